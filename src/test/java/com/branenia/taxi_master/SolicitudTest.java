/*
 * Checks requesting and cancelling a taxi against the local dispatch server. It covers the
 * required name, the reply fields a request stores in GlobalClass, the case of no free taxi of a
 * type, a blocked phone number, the required cancellation reason, and the pickup address filled
 * from the geocoder.
 */
package com.branenia.taxi_master;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SolicitudTest extends PruebaTaxi {

    @Test
    public void solicitudConNombreRecibeIdYSinNombreNoSeEnvia() throws Exception {
        ConfirmarSolicitud pantalla = Robolectric.buildActivity(ConfirmarSolicitud.class).setup().get();
        // No name or address is set yet, so the send is refused and the screen stays open.
        shadowOf(pantalla).clickMenuItem(R.id.mnuEnviar);
        assertEquals("Debe especificar su nombre y la direccion",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(pantalla.isFinishing());

        solicitar("Pepe", 2);
        assertFalse(GlobalClass.IdSolicitud.equals(""));
        // Estatus 1 is the value that makes MainActivity poll the request's status.
        assertEquals(1, GlobalClass.Estatus, 0);
        assertTrue(GlobalClass.Mensaje.startsWith("Estamos procesando su solicitud"));
    }

    @Test
    public void sinTaxiLibreDelTipoNoHaySolicitud() throws Exception {
        solicitar("Pepe", 3);
        // The test expects the second request of type 3 to find no free taxi and to leave no
        // request open.
        solicitar("Paco", 3);
        assertEquals("", GlobalClass.IdSolicitud);
        assertEquals(0, GlobalClass.Estatus, 0);
        assertTrue(GlobalClass.Mensaje.startsWith("No se encontro ningun Taxi disponible"));
    }

    @Test
    public void telefonoBloqueadoRecibeElMotivo() throws Exception {
        // The server treats this number as blocked.
        GlobalClass.strNoTelefono = "5550000000";
        solicitar("Pepe", 1);
        assertTrue(GlobalClass.Bloqueado);
        assertEquals("Su telefono esta bloqueado por cancelar demasiadas solicitudes.", GlobalClass.Mensaje);
    }

    @Test
    public void cancelarPideMotivoYCancela() throws Exception {
        solicitar("Pepe", 1);
        CancelarSolicitud pantalla = Robolectric.buildActivity(CancelarSolicitud.class).setup().get();
        // An empty reason is refused and the screen stays open.
        shadowOf(pantalla).clickMenuItem(R.id.mnuEnviar);
        assertEquals("Proporcione la razon por la que desea cancelar la solicitud del taxi",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(pantalla.isFinishing());

        pantalla.txtMotivo.setText("Ya no lo necesito");
        shadowOf(pantalla).clickMenuItem(R.id.mnuEnviar);
        esperar(pantalla::isFinishing);
        assertEquals("La solicitud a sido cancelada.", GlobalClass.Mensaje);
        assertEquals(0, GlobalClass.Estatus, 0);
    }

    @Test
    public void direccionDeUnaLineaLlenaLaDireccionDeRecogida() throws Exception {
        ShadowGeocoderPrueba.direcciones.add(direccion("Av. Reforma 222", LATITUD, LONGITUD));
        final ConfirmarSolicitud pantalla = Robolectric.buildActivity(ConfirmarSolicitud.class).setup().get();
        // The pickup address appears only after a wait, filled from the geocoder's first address
        // line.
        esperar(() -> GlobalClass.UbicacionCliente.equals("Av. Reforma 222"));
        assertEquals("Av. Reforma 222", ((TextView) pantalla.findViewById(R.id.txtDireccion)).getText().toString());
    }
}
