/*
 * GPS fixes land in onLocationChanged and the typed destination is geocoded in cmdDestino_Click,
 * both writing into GlobalClass. The runnable objConsultarEstatus drives the status polling.
 * onResume runs it once, and while GlobalClass.Estatus is 1 it starts an ejecutarcomando task and
 * reposts itself on objHandler; onPause cancels the pending post. Each ETR reply handled in
 * onPostExecute can change Estatus, which ends the loop on its next turn.
 */
package com.branenia.taxi_master;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

/**
 * Start screen: takes the pickup from GPS and the destination from the geocoder, shows
 * GlobalClass.Mensaje, opens the other screens and, while a request is open, asks the server for
 * its status every 10 seconds.
 */
public class MainActivity extends AppCompatActivity implements LocationListener {

    ActionBar objActionBar;
    ColorDrawable objColorDrawable;

    TextView lblMensaje;
    EditText txtDestino;

    /**
     * Created on the main thread, so the delayed polls also run there.
     */
    Handler objHandler = new Handler();

    /**
     * Written by the polling runnable just before each task starts, and read by that task's
     * background thread.
     */
    String strComando = "";
    String strDatosRecividos = "";
    int inputChar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //SETEAR EL TITULO Y COLOR DEL ACTIONBAR
        objActionBar= getSupportActionBar();
        objActionBar.setTitle("Taxi");
        objColorDrawable = new ColorDrawable(Color.parseColor("#004E98"));
        objActionBar.setBackgroundDrawable(objColorDrawable);

        //INICIALIZAR
        lblMensaje=(TextView)findViewById(R.id.lblMensaje);
        txtDestino=(EditText)findViewById(R.id.txtDestino);

        //IMEI Y TELEFONO DEL DISPOSITIVO
        TelephonyManager objTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Read once at creation and kept in GlobalClass for the other screens.
        GlobalClass.IMEI = objTelephonyManager.getDeviceId();
        GlobalClass.strNoTelefono = objTelephonyManager.getLine1Number();

        //UBICACION DE RECOGIDA POR GPS
        LocationManager objLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Minimum time 0 and distance 0 ask for every GPS fix. Each fix overwrites the pickup
        // coordinates in onLocationChanged.
        objLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lblMensaje.setText(GlobalClass.Mensaje);
        // Runs the first poll at once rather than after 10 seconds. It does nothing unless a
        // request is open.
        objConsultarEstatus.run();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops the pending poll, so no status requests go out while the screen is in the
        // background. onResume restarts the loop.
        objHandler.removeCallbacks(objConsultarEstatus);
    }

    // Mientras haya una solicitud abierta pregunta su estatus ahora y cada 10 segundos
    Runnable objConsultarEstatus = new Runnable() {
        public void run() {
            // Only status 1 keeps the loop alive. Once a reply sets another value, the next turn
            // sends nothing and does not repost, so polling stops until onResume runs it again.
            if (GlobalClass.Estatus == 1) {
                strComando = "ETR|" + GlobalClass.IdSolicitud + "|";
                new ejecutarcomando().execute();
                objHandler.postDelayed(this, 10000);
            }
        }
    };

    public void onLocationChanged(Location location) {
        GlobalClass.dblLatitud = location.getLatitude();
        GlobalClass.dblLongitud = location.getLongitude();
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onProviderDisabled(String provider) {
    }

    public void cmdDestino_Click(View view) {
        List<Address> addresses = null;

        //BUSCAR LA DIRECCION DE DESTINO
        if (txtDestino.getText().toString().trim().matches("") == false) {
            try {
                // Asks for at most one match and blocks the UI thread while it runs. An
                // IOException is only logged and also ends in the alert.
                addresses = new Geocoder(this).getFromLocationName(txtDestino.getText().toString(), 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Only the first match is used, and its first address line is stored as the destination
        // text.
        if (addresses != null && addresses.size() > 0) {
            Address address = addresses.get(0);
            GlobalClass.dblLatitudDestino = address.getLatitude();
            GlobalClass.dblLongitudDestino = address.getLongitude();
            GlobalClass.UbicacionDestino = address.getAddressLine(0);
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("Mensaje")
                    .setMessage("No se encontro la direccion de destino")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The checks are independent, so each menu id opens its own screen and every item still
        // reaches the superclass.
        if (id == R.id.mnuSolicitar) startActivity(new Intent(this, ConfirmarSolicitud.class));
        if (id == R.id.mnuCotizar) startActivity(new Intent(this, ConfirmarCotizacion.class));
        if (id == R.id.mnuCancelar) startActivity(new Intent(this, CancelarSolicitud.class));
        if (id == R.id.mnuHistorial) startActivity(new Intent(this, ListadoSolicitudes.class));
        if (id == R.id.mnuInformacion) startActivity(new Intent(this, InformacionEmpresaTaxi.class));
        if (id == R.id.mnuAvisos) startActivity(new Intent(this, Avisos.class));

        return super.onOptionsItemSelected(item);
    }

    //CLASE PARA PREGUNTAR EL ESTATUS DE LA SOLICITUD AL SERVIDOR
    private class ejecutarcomando extends AsyncTask< Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Cleared before connecting, so a failed connection leaves it empty and onPostExecute
            // changes nothing.
            strDatosRecividos="";
            try {
                Socket socket = new Socket();
                socket.connect(new InetSocketAddress(GlobalClass.IP, GlobalClass.PUERTO_TCP), 25000);
                OutputStream out = socket.getOutputStream();
                out.write(strComando.getBytes());
                out.flush();

                //LEER LA RESPUESTA HASTA '@' O FIN DE LA CONEXION
                InputStream in = socket.getInputStream();
                // Reads byte by byte up to the '@' terminator, which is dropped, or until the
                // server closes the stream.
                while ((inputChar = in.read()) != '@' && inputChar != -1) {
                    strDatosRecividos += (char) inputChar;
                }
                socket.close();

            } catch (IOException e) {
                // Sin conexion se vuelve a preguntar en 10 segundos
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {

            // ETR|OK|estatus|telefono|compania|logo|foto|aviso|
            if (strDatosRecividos.startsWith("ETR|OK")) {
                // The -1 limit keeps trailing empty fields. "ETR|OK|2|t|c|l|f||" gives nine parts
                // with Datos[7] empty, whereas the default split would drop them and leave no
                // index 7. A status of "1" parses to 1.0 and keeps polling.
                String[] Datos = strDatosRecividos.split("\\|", -1);
                GlobalClass.Estatus = Double.parseDouble(Datos[2]);
                GlobalClass.TelefonoAtencionTaxi = Datos[3];
                GlobalClass.NombreCiaTaxi = Datos[4];
                GlobalClass.LogoTaxi = Datos[5];
                GlobalClass.FotoChofer = Datos[6];
                GlobalClass.UltimoAviso = Datos[7];
            } else if (strDatosRecividos.equals("") == false) {
                // Any other non-empty reply, such as an error text from the server, is shown as
                // the message.
                lblMensaje.setText(strDatosRecividos);
            }
        }
    }
}
