/*
 * Holds the shared setup and helpers for the Robolectric tests. reiniciar runs before every test
 * and launches the server process on first use. esperar lets tests wait for replies handled on the
 * main looper. direccion builds the Address objects fed to ShadowGeocoderPrueba. solicitar places
 * a full request through the ConfirmarSolicitud screen.
 */
package com.branenia.taxi_master;

import android.location.Address;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in dispatch server once, points the app at it and gives each test a fresh
 * GlobalClass and its own IMEI.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGeocoderPrueba.class)
public abstract class PruebaTaxi {
    /**
     * The pickup point the tests use. The quote and history tests expect 119.52 for a trip from
     * here to 0.1 degrees south.
     */
    static final double LATITUD = 19.4326, LONGITUD = -99.1332;
    static int puerto;

    @Before
    public void reiniciar() throws Exception {
        // Being static, puerto is zero only before the first launch, so later tests reuse the same
        // server. The shutdown hook destroys it when the JVM exits.
        if (puerto == 0) {
            // Runs the source file directly with the current JDK's java launcher, passing port 0.
            // stderr is merged into the output read below.
            final Process servidor = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "stubs/server/ServidorDespacho.java", "0").redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(servidor::destroy));
            String linea = new BufferedReader(new InputStreamReader(servidor.getInputStream())).readLine();
            // The port is the text after the last space of the first output line, so a line ending
            // in " 40123" gives 40123.
            puerto = Integer.parseInt(linea.substring(linea.lastIndexOf(' ') + 1));
        }
        GlobalClass.IP = "127.0.0.1";
        GlobalClass.PUERTO_TCP = puerto;
        // A new IMEI per test keeps one test's requests and history on the shared server apart
        // from the others.
        GlobalClass.IMEI = "IMEI" + System.nanoTime();
        GlobalClass.strNoTelefono = "5551112222";
        GlobalClass.dblLatitud = GlobalClass.dblLongitud = GlobalClass.dblLatitudDestino = GlobalClass.dblLongitudDestino = 0;
        GlobalClass.UbicacionCliente = GlobalClass.UbicacionDestino = GlobalClass.IdSolicitud = GlobalClass.Mensaje = "";
        GlobalClass.TelefonoAtencionTaxi = GlobalClass.NombreCiaTaxi = GlobalClass.LogoTaxi = GlobalClass.FotoChofer = "";
        GlobalClass.UltimoAviso = GlobalClass.IdSolicitudHistorial = "";
        GlobalClass.Estatus = 0;
        GlobalClass.Bloqueado = false;
        ShadowGeocoderPrueba.direcciones = new ArrayList<Address>();
    }

    /** Runs the main looper until the condition holds, as the background replies come in. */
    static void esperar(Callable<Boolean> condicion) throws Exception {
        // Uses a ten-second deadline. Each turn sleeps 20 ms so the socket thread can progress,
        // then idles the main looper so a posted onPostExecute can run.
        long fin = System.currentTimeMillis() + 10000;
        while (!condicion.call()) {
            assertTrue("la condicion no se cumplio a tiempo", System.currentTimeMillis() < fin);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static Address direccion(String linea, double latitud, double longitud) {
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, linea);
        address.setLatitude(latitud);
        address.setLongitude(longitud);
        return address;
    }

    /** Sends a request of that taxi type from ConfirmarSolicitud, going to 0.1 degrees south. */
    static ConfirmarSolicitud solicitar(String nombre, int tipo) throws Exception {
        GlobalClass.dblLatitud = LATITUD;
        GlobalClass.dblLongitud = LONGITUD;
        GlobalClass.dblLatitudDestino = LATITUD - 0.1;
        GlobalClass.dblLongitudDestino = LONGITUD;
        GlobalClass.UbicacionCliente = "Av. Juarez 10";
        GlobalClass.UbicacionDestino = "Coyoacan";
        final ConfirmarSolicitud pantalla = Robolectric.buildActivity(ConfirmarSolicitud.class).setup().get();
        pantalla.txtNombre.setText(nombre);
        // tipo 1 to 4 picks cmdTipoTaxi1 to cmdTipoTaxi4. Slot 0 only pads the array so the number
        // matches the button.
        pantalla.findViewById(new int[]{0, R.id.cmdTipoTaxi1, R.id.cmdTipoTaxi2, R.id.cmdTipoTaxi3, R.id.cmdTipoTaxi4}[tipo]).performClick();
        shadowOf(pantalla).clickMenuItem(R.id.mnuEnviar);
        esperar(pantalla::isFinishing);
        return pantalla;
    }
}
