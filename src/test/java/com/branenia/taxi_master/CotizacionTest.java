/*
 * Checks that the quote flow waits for both points and then shows the server's fare. Each test
 * starts with zero coordinates, so setting only the pickup leaves the destination pending and the
 * Siguiente item disabled. The second ConfirmarCotizacion sees both points because they persist in
 * GlobalClass between screens.
 */
package com.branenia.taxi_master;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CotizacionTest extends PruebaTaxi {

    @Test
    public void siguienteSoloConAmbosPuntosYMuestraLaTarifa() throws Exception {
        GlobalClass.dblLatitud = LATITUD;
        GlobalClass.dblLongitud = LONGITUD;
        ConfirmarCotizacion soloOrigen = Robolectric.buildActivity(ConfirmarCotizacion.class).setup().get();
        assertEquals("  Origen (OK)", ((TextView) soloOrigen.findViewById(R.id.lblUbicacionOrigen)).getText().toString());
        assertEquals("  Destino (Pendiente)", ((TextView) soloOrigen.findViewById(R.id.lblUbicacionDestino)).getText().toString());
        assertFalse(soloOrigen.mnuSiguiente.isEnabled());

        GlobalClass.dblLatitudDestino = LATITUD - 0.1;
        GlobalClass.dblLongitudDestino = LONGITUD;
        ConfirmarCotizacion ambos = Robolectric.buildActivity(ConfirmarCotizacion.class).setup().get();
        assertTrue(ambos.mnuSiguiente.isEnabled());
        shadowOf(ambos).clickMenuItem(R.id.mnuSiguiente);

        // Passing the intent that ConfirmarCotizacion started builds Cotizacion as if it had been
        // launched from there.
        Cotizacion cotizacion = Robolectric.buildActivity(Cotizacion.class, shadowOf(ambos).getNextStartedActivity()).setup().get();
        // The label is filled only after the background reply, so it is polled until it shows 25
        // plus 8.5 × 11.12 = 94.52, that is 119.52.
        final TextView lblCotizacion = (TextView) cotizacion.findViewById(R.id.lblCotizacion);
        // 0.1 degrees of latitude are 11.12 km: 25 + 8.5 a km
        esperar(() -> lblCotizacion.getText().toString().equals("Costo aproximado: $119.52"));
    }
}
