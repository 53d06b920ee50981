/*
 * Drives the home screen from start to finish. A GPS fix and a geocoded destination make the quote
 * screen show both points. A request made from the menu starts the status polling that fills the
 * company and notice fields. The information screen hides the logo when none is known.
 */
package com.branenia.taxi_master;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InicioTest extends PruebaTaxi {

    /**
     * Reads the text of a TextView by id on any screen.
     */
    static String texto(android.app.Activity pantalla, int id) {
        return ((TextView) pantalla.findViewById(id)).getText().toString();
    }

    @Test
    public void posicionYDestinoDejanListaLaCotizacion() throws Exception {
        LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Enabled before the activity is built, since onCreate registers with this provider.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity inicio = Robolectric.buildActivity(MainActivity.class).setup().get();
        Location ubicacion = new Location(LocationManager.GPS_PROVIDER);
        ubicacion.setLatitude(LATITUD);
        ubicacion.setLongitude(LONGITUD);
        shadowOf(gps).simulateLocation(ubicacion);
        // esperar idles the main looper until the simulated fix has been stored.
        esperar(() -> GlobalClass.dblLatitud == LATITUD);

        // The destination field is still empty, so no geocoding happens and the not-found alert
        // appears.
        inicio.findViewById(R.id.cmdDestino).performClick();
        assertEquals("No se encontro la direccion de destino",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The shadow geocoder now answers with one address, and its first line becomes
        // UbicacionDestino.
        ShadowGeocoderPrueba.direcciones.add(direccion("Coyoacan, CDMX", LATITUD - 0.1, LONGITUD));
        inicio.txtDestino.setText("Coyoacan");
        inicio.findViewById(R.id.cmdDestino).performClick();
        assertEquals("Coyoacan, CDMX", GlobalClass.UbicacionDestino);

        shadowOf(inicio).clickMenuItem(R.id.mnuCotizar);
        ConfirmarCotizacion confirmar = Robolectric.buildActivity(ConfirmarCotizacion.class, shadowOf(inicio).getNextStartedActivity()).setup().get();
        assertEquals("  Origen (OK)", texto(confirmar, R.id.lblUbicacionOrigen));
        assertEquals("  Destino (OK)", texto(confirmar, R.id.lblUbicacionDestino));
    }

    @Test
    public void solicitudDesdeElInicioTraeMensajeEmpresaYAviso() throws Exception {
        TelephonyManager telefono = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // Set before the activity is built, because onCreate reads both values.
        shadowOf(telefono).setDeviceId("IMEI-inicio");
        shadowOf(telefono).setLine1Number("5553334444");
        ActivityController<MainActivity> controlador = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity inicio = controlador.get();
        assertEquals("IMEI-inicio", GlobalClass.IMEI);

        shadowOf(inicio).clickMenuItem(R.id.mnuSolicitar);
        assertEquals(ConfirmarSolicitud.class.getName(), shadowOf(inicio).getNextStartedActivity().getComponent().getClassName());
        // Pausing removes the pending poll while the request is made on another screen. Resuming
        // shows the new message and, since Estatus is then 1, polls at once.
        controlador.pause();
        solicitar("Pepe", 4);
        controlador.resume();
        assertTrue(texto(inicio, R.id.lblMensaje).startsWith("Estamos procesando su solicitud"));

        // The first status reply fills the company name that the information screen shows.
        esperar(() -> !GlobalClass.NombreCiaTaxi.equals(""));
        shadowOf(inicio).clickMenuItem(R.id.mnuInformacion);
        InformacionEmpresaTaxi informacion = Robolectric.buildActivity(InformacionEmpresaTaxi.class, shadowOf(inicio).getNextStartedActivity()).setup().get();
        assertEquals("Telefono de Atencion:5551234567\n", texto(informacion, R.id.lblTelefonoAtencion));
        assertEquals("Compañia:Radio Taxi Centro\n", texto(informacion, R.id.lblNombreCiaTaxi));

        // Clearing the notice and advancing the main looper by 10 seconds fires the next poll,
        // whose reply fills the notice again.
        GlobalClass.UltimoAviso = "";
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        esperar(() -> !GlobalClass.UltimoAviso.equals(""));
        shadowOf(inicio).clickMenuItem(R.id.mnuAvisos);
        Avisos avisos = Robolectric.buildActivity(Avisos.class, shadowOf(inicio).getNextStartedActivity()).setup().get();
        assertTrue(texto(avisos, R.id.lblAviso).startsWith("Su taxi va en camino: Carmen Vega"));
    }

    @Test
    public void informacionSinLogoLoOculta() {
        // LogoTaxi is empty after reiniciar, so only the name is known.
        GlobalClass.NombreCiaTaxi = "Sitio Reforma";
        InformacionEmpresaTaxi pantalla = Robolectric.buildActivity(InformacionEmpresaTaxi.class).setup().get();
        assertEquals(View.GONE, pantalla.findViewById(R.id.picLogoTaxi).getVisibility());
    }
}
