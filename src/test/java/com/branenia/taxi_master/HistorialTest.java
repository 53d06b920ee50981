/*
 * Checks the trip history against the local dispatch server: the list of one device's trips, the
 * details screen, the map of a trip, and the map's error text when no server answers. Trips are
 * created through PruebaTaxi.solicitar. Because each test gets a new IMEI, the list holds only
 * that test's trips.
 */
package com.branenia.taxi_master;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.net.ServerSocket;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HistorialTest extends PruebaTaxi {

    static ListadoSolicitudes historial() throws Exception {
        // The rows come from a server reply, so the test waits until adapterListView has been set.
        final ListadoSolicitudes pantalla = Robolectric.buildActivity(ListadoSolicitudes.class).setup().get();
        esperar(() -> pantalla.adapterListView != null);
        return pantalla;
    }

    static String subtitulo(ListadoSolicitudes pantalla, int fila) {
        // Each row is a HashMap, and its "SubTitulo" entry holds the driver line or the cancelled
        // mark checked below.
        return ((HashMap<String, String>) pantalla.adapterListView.getItem(fila)).get("SubTitulo");
    }

    @Test
    public void historialListaLosViajesConLaCanceladaMarcada() throws Exception {
        solicitar("Pepe", 1);
        solicitar("Pepe", 1);
        CancelarSolicitud cancelar = Robolectric.buildActivity(CancelarSolicitud.class).setup().get();
        cancelar.txtMotivo.setText("Me equivoque");
        shadowOf(cancelar).clickMenuItem(R.id.mnuEnviar);
        esperar(cancelar::isFinishing);

        ListadoSolicitudes pantalla = historial();
        // Two requests give two rows. The test expects the first row to name a driver and the
        // second to read CANCELADA.
        assertEquals(2, pantalla.adapterListView.getCount());
        assertTrue(subtitulo(pantalla, 0).startsWith("Chofer: "));
        assertEquals("CANCELADA", subtitulo(pantalla, 1));
    }

    @Test
    public void detallesDelViajeYSuRecorridoEnElMapa() throws Exception {
        solicitar("Pepe", 1);
        ListadoSolicitudes listado = historial();
        ListView lista = (ListView) listado.findViewById(R.id.lstSolicitudes);
        lista.performItemClick(null, 0, 0);

        Intent intent = shadowOf(listado).getNextStartedActivity();
        DetallesHistorial detalles = Robolectric.buildActivity(DetallesHistorial.class, intent).setup().get();
        String texto = ((TextView) detalles.findViewById(R.id.lblDetalles)).getText().toString();
        // Total 119.52 is the same fare the quote screen gives for this 0.1-degree trip.
        assertTrue(texto, texto.contains("Origen: Av. Juarez 10\nDestino: Coyoacan\nPasajero: Pepe\nTipo: 1\nTotal: 119.52\n"));

        // The method ignores its View argument, so null is enough.
        detalles.cmdRecorrido_Click(null);
        // Clearing the log first makes the indexes below count only this map's entries.
        ShadowLog.clear();
        HistorialGraficado mapa = Robolectric.buildActivity(HistorialGraficado.class, shadowOf(detalles).getNextStartedActivity()).setup().get();
        esperar(() -> ShadowLog.getLogsForTag("GoogleMap").size() == 4);
        assertEquals("marker Inicio (19.4326,-99.1332)", ShadowLog.getLogsForTag("GoogleMap").get(1).msg);
        assertEquals("marker Termino (19.3326,-99.1332)", ShadowLog.getLogsForTag("GoogleMap").get(2).msg);
        assertEquals("polyline (19.4326,-99.1332) (19.3326,-99.1332)", ShadowLog.getLogsForTag("GoogleMap").get(3).msg);

        GlobalClass.FotoChofer = "juan.jpg";
        mapa.findViewById(R.id.picFotoChofer).performClick();
        assertEquals("http://www.taxiservice.example/FotosChoferes/juan.jpg", shadowOf(mapa).getNextStartedActivity().getDataString());
    }

    @Test
    public void mapaSinServidorPideRevisarLaConexion() throws Exception {
        // Port 0 takes a free port, and closing it at once leaves a port where the connection is
        // refused.
        ServerSocket cerrado = new ServerSocket(0);
        GlobalClass.PUERTO_TCP = cerrado.getLocalPort();
        cerrado.close();
        final HistorialGraficado mapa = Robolectric.buildActivity(HistorialGraficado.class).setup().get();
        final TextView lblEstatus2 = (TextView) mapa.findViewById(R.id.lblEstatus2);
        esperar(() -> lblEstatus2.getText().toString().equals("Revisar conexion a internet"));
    }
}
