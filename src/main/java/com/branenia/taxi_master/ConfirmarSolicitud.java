/*
 * Lets the user confirm a taxi request: pick one of four vehicle types, then review the name,
 * pickup address and destination address. The addresses come from GlobalClass; when no pickup
 * address is stored, it is reverse-geocoded from the stored coordinates. The Send menu item builds
 * a pipe-delimited STR command. A background task sends it over TCP and reads the reply up to '@'.
 * onPostExecute parses the reply into GlobalClass.IdSolicitud, Mensaje, Estatus and Bloqueado,
 * then closes the screen. strComando, strDatosRecividos and TipoTaxi are fields shared by the menu
 * handler, the toggle handlers and the task.
 */
package com.branenia.taxi_master;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Vector;

public class ConfirmarSolicitud extends AppCompatActivity {

    ActionBar objActionBar;
    ColorDrawable objColorDrawable;

    ToggleButton cmdTipoTaxi1;
    ToggleButton cmdTipoTaxi2;
    ToggleButton cmdTipoTaxi3;
    ToggleButton cmdTipoTaxi4;

    TextView lblDescripcionTipoTaxi;

    LatLng objLatLng;

    ProgressBar objProgreso;
    EditText txtNombre;
    EditText txtDireccion;
    EditText txtDireccionDestino;

    MenuItem mnuEnviar;

    String strComando = "";
    String strDatosRecividos = "";
    int inputChar;
    String[] Datos;

    /**
     * Values 1 to 4, matching whichever toggle button is checked. It is sent as one field of the
     * STR command.
     */
    int TipoTaxi=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmar_solicitud);

        //SETEAR EL TITULO Y COLOR DEL ACTIONBAR
        objActionBar= getSupportActionBar();
        objActionBar.setDisplayHomeAsUpEnabled(true);
        objActionBar.setTitle("Confirmar");
        objColorDrawable = new ColorDrawable(Color.parseColor("#004E98"));
        objActionBar.setBackgroundDrawable(objColorDrawable);

        //INICIALIZAR
        cmdTipoTaxi1 = (ToggleButton) findViewById(R.id.cmdTipoTaxi1);
        cmdTipoTaxi2 = (ToggleButton) findViewById(R.id.cmdTipoTaxi2);
        cmdTipoTaxi3 = (ToggleButton) findViewById(R.id.cmdTipoTaxi3);
        cmdTipoTaxi4 = (ToggleButton) findViewById(R.id.cmdTipoTaxi4);
        lblDescripcionTipoTaxi = (TextView) findViewById(R.id.lblDescripcionTipoTaxi);

        //MOSTRAR DESCRIPCION
        lblDescripcionTipoTaxi.setText("[ Vehículo convencional sin A/C en buen estado con espacio de hasta 4 pasajeros ]");
        // Starts with type 1 selected, so the four toggles and TipoTaxi agree before the user
        // touches anything.
        cmdTipoTaxi1.setChecked(true);
        cmdTipoTaxi2.setChecked(false);
        cmdTipoTaxi3.setChecked(false);
        cmdTipoTaxi4.setChecked(false);
        TipoTaxi=1;

        objProgreso=(ProgressBar)findViewById(R.id.progressBar1);
        txtNombre=(EditText)findViewById(R.id.txtNombre);
        txtDireccion=(EditText)findViewById(R.id.txtDireccion);
        txtDireccionDestino=(EditText)findViewById(R.id.txtDireccionDestino);

        // Built from the pickup coordinates. It is only used as input to the reverse geocoder.
        objLatLng = new LatLng(GlobalClass.dblLatitud,GlobalClass.dblLongitud);

        //MOSTRAR LAS DIRECCION DE LA CONFIRMACION DE LA UBICACION DE RECOGIDA Y DESTINO
        txtDireccion.setText(GlobalClass.UbicacionCliente);
        txtDireccionDestino.setText(GlobalClass.UbicacionDestino);

        //OBTENER LA DIRECCION CON LA LATITUD Y LONGITUD
        if(GlobalClass.UbicacionCliente.equals("")){
            // Geocodes only when no pickup address is stored. Once a result is stored in
            // GlobalClass, later openings skip the lookup.
            new ReverseGeocodingTask(getBaseContext()).execute(objLatLng);
        }


    }
    // AsyncTask para buscar la direccion a partir de una posicion latitud,longitud
    private class ReverseGeocodingTask extends AsyncTask<LatLng, Void, String>{
        /**
         * Context handed to the Geocoder in doInBackground.
         */
        Context mContext;
        public ReverseGeocodingTask(Context context){
            super();
            mContext = context;
        }

        // Buscando la direccion en segundo plano
        @Override
        protected String doInBackground(LatLng... params) {
            Geocoder geocoder = new Geocoder(mContext);
            double latitude = params[0].latitude;
            double longitude = params[0].longitude;

            List<Address> addresses = null;
            String addressText="";

            try {
                // Asks for at most one address. On IOException, addresses stays null and the task
                // returns an empty string.
                addresses = geocoder.getFromLocation(latitude, longitude,1);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (addresses != null && addresses.size() > 0 ){
                Address address = addresses.get(0);

                // Line 0, then line 1 when the address has one.
                if(address.getMaxAddressLineIndex()>=0)
                    addressText = addressText + address.getAddressLine(0);

                // A second address line, when present, is joined after the first with ", ".
                if (address.getMaxAddressLineIndex()>=1)
                    addressText = addressText + ", " + address.getAddressLine(1);

            }

            //LIMPIAR LAS DIRECCIONES Y DEJARLAS NORMAL
            addressText = addressText.replace("\\","");
            addressText = addressText.replace("u00c1", "A");
            addressText = addressText.replace("u00c9", "E");
            addressText = addressText.replace("u00cd", "I");
            // This maps to an uppercase Ñ, which stays as it is because only the lowercase ñ is
            // folded below.
            addressText = addressText.replace("u00d1", "Ñ");
            addressText = addressText.replace("u00d3", "O");
            addressText = addressText.replace("u00da", "U");
            addressText = addressText.replace("u00e1", "a");
            addressText = addressText.replace("u00e9", "e");
            addressText = addressText.replace("u00ed", "i");
            // The ñ produced here is folded again to "n" at the end of the chain.
            addressText = addressText.replace("u00f1", "ñ");
            addressText = addressText.replace("u00f3", "o");
            addressText = addressText.replace("u00fa", "u");
            // Accented lowercase vowels and ñ are folded to plain letters, so for example "Mérida"
            // becomes "Merida". Uppercase accented letters typed directly are left unchanged.
            addressText = addressText.replace("á", "a");
            addressText = addressText.replace("é", "e");
            addressText = addressText.replace("í", "i");
            addressText = addressText.replace("ó", "o");
            addressText = addressText.replace("ú", "u");
            addressText = addressText.replace("ñ","n");

            return addressText;
        }

        @Override
        protected void onPostExecute(String addressText) {
            // Mostrando la direccion encontrada en el txtDireccion
            txtDireccion.setText(addressText);
            // Stored so the geocoder is not run again the next time the screen opens with this
            // location.
            GlobalClass.UbicacionCliente=addressText;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_confirmar_solicitud, menu);
        // Kept so the Send item can be disabled while a request is in flight.
        mnuEnviar=menu.findItem(R.id.mnuEnviar);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home)
        {
            finish();
        }

        if (id == R.id.mnuEnviar) {

            // Both the pickup address and the name must be non-blank; the destination address is
            // not checked.
            if (txtDireccion.getText().toString().trim().matches("") || txtNombre.getText().toString().trim().matches("") ){
                new AlertDialog.Builder(this)
                        .setTitle("Mensaje")
                        .setMessage("Debe especificar su nombre y la direccion")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .show();
            }
            else
            {
                // Disabling Send stops a second tap from starting another task and sending a
                // duplicate request before this screen closes.
                mnuEnviar.setEnabled(false);
                GlobalClass.BorrarHistorial=true;
                objProgreso.setVisibility(View.VISIBLE);
                //MANDAR COMANDO
                strComando="STR|";
                // The command has 15 '|'-terminated fields in a fixed order: STR, phone, pickup
                // latitude, pickup longitude, pickup address, empty, IMEI, "0", type, empty,
                // empty, name, destination latitude, destination longitude, destination address.
                // The server reads them by position, so none can be dropped or reordered. For
                // example: "STR|555|19.4|-99.1|Calle A||123|0|2|||Ana|19.5|-99.2|Calle B|".
                strComando=strComando + GlobalClass.strNoTelefono + "|";
                strComando=strComando + GlobalClass.dblLatitud + "|";
                strComando=strComando + GlobalClass.dblLongitud + "|";
                strComando=strComando + txtDireccion.getText() + "|";
                strComando=strComando + "" + "|";
                strComando=strComando + GlobalClass.IMEI + "|";
                strComando=strComando + "0"+ "|";
                strComando=strComando + TipoTaxi + "|";
                strComando=strComando + "" + "|";
                strComando=strComando + "" + "|";
                strComando=strComando + txtNombre.getText() + "|";
                strComando=strComando + GlobalClass.dblLatitudDestino + "|";
                strComando=strComando + GlobalClass.dblLongitudDestino + "|";
                strComando=strComando + txtDireccionDestino.getText() + "|";

                EnviarComando();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Makes the four toggles behave like radio buttons. A click on an unchecked button checks it,
     * clears the other three, and updates the description and TipoTaxi. A click on the button
     * already checked unchecks it, so the else branch checks it again and exactly one stays
     * selected.
     */
    public void cmdTipoTaxi1_Click(View view) {

        if (cmdTipoTaxi1.isChecked()) {
            lblDescripcionTipoTaxi.setText("[ Vehículo convencional sin A/C en buen estado con espacio de hasta 4 pasajeros ]");
            cmdTipoTaxi2.setChecked(false);
            cmdTipoTaxi3.setChecked(false);
            cmdTipoTaxi4.setChecked(false);
            TipoTaxi=1;
        }else{
            cmdTipoTaxi1.setChecked(true);
        }
    }

    /**
     * Same pattern as type 1, selecting type 2.
     */
    public void cmdTipoTaxi2_Click(View view) {

        if (cmdTipoTaxi2.isChecked()) {
            lblDescripcionTipoTaxi.setText("[ Vehículo convencional con A/C en muy buen estado con espacio de hasta 4 pasajeros ]");
            cmdTipoTaxi1.setChecked(false);
            cmdTipoTaxi3.setChecked(false);
            cmdTipoTaxi4.setChecked(false);
            TipoTaxi=2;
        }else{
            cmdTipoTaxi2.setChecked(true);
        }
    }

    /**
     * Same pattern, selecting type 3.
     */
    public void cmdTipoTaxi3_Click(View view) {

        if (cmdTipoTaxi3.isChecked()) {
            lblDescripcionTipoTaxi.setText("[ Vehículo seminuevo con A/C con espacio de hasta 4 pasajeros ]");
            cmdTipoTaxi1.setChecked(false);
            cmdTipoTaxi2.setChecked(false);
            cmdTipoTaxi4.setChecked(false);
            TipoTaxi=3;
        }else{
            cmdTipoTaxi3.setChecked(true);
        }
    }

    /**
     * Same pattern, selecting type 4.
     */
    public void cmdTipoTaxi4_Click(View view) {

        if (cmdTipoTaxi4.isChecked()) {
            lblDescripcionTipoTaxi.setText("[ Vehiculo con capacidad para varios pasajeros ]");
            cmdTipoTaxi1.setChecked(false);
            cmdTipoTaxi2.setChecked(false);
            cmdTipoTaxi3.setChecked(false);
            TipoTaxi=4;
        }else{
            cmdTipoTaxi4.setChecked(true);
        }
    }

    //METODO QUE MANDA EL COMANDO AL SERVIDOR
    private void EnviarComando() {

        ejecutarcomando task=new ejecutarcomando();
        task.execute();
    }

    //CLASE PARA EJECUTAR EL COMANDO AL SERVIDOR
    private class ejecutarcomando extends AsyncTask< Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Socket socket = new Socket();
                // The connect attempt gives up after 25000 ms with an IOException, which becomes a
                // toast.
                socket.connect(new InetSocketAddress(GlobalClass.IP, GlobalClass.PUERTO_TCP), 25000);
                OutputStream out = socket.getOutputStream();
                out.write(strComando.getBytes());
                out.flush();

                //LEER LA RESPUESTA HASTA '@' O FIN DE LA CONEXION
                InputStream in = socket.getInputStream();
                // Reset before reading so that no reply from an earlier run is left over. On a
                // network failure it stays empty.
                strDatosRecividos="";
                // Each byte is cast to a char. Reading stops at '@', which is not kept, or at end
                // of stream.
                while ((inputChar = in.read()) != '@' && inputChar != -1) {
                    strDatosRecividos += (char) inputChar;
                }

                in.close();
                out.close();
                socket.close();

            } catch (final UnknownHostException e) {
                // Toasts must be shown on the UI thread, and doInBackground runs off it.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(),"Error al enviar la solicitud, favor de revisar su conexion a internet.",Toast.LENGTH_LONG).show();
                    }
                });
            } catch (final IOException e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(),"Error al enviar la solicitud, favor de revisar su conexion a internet.",Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {

            //LIMPIAR EL TELEFONO DEL TAXI
            GlobalClass.TelefonoAtencionTaxi="";
            //LIMPIAR EL LOGO
            GlobalClass.LogoTaxi="";

            if (strDatosRecividos.startsWith("STR|OK")) {

                //HABILITAR RECIBIR SOLICITUD
                GlobalClass.Bloqueado=false;

                //EXTRAER EL ID DE LA SOLICITUD
                Datos = split(strDatosRecividos,"|");
                // For a reply like "STR|OK|87", element 2 is the new request id, "87", and the
                // status becomes 1. For "STR|OK||", the id is empty, so the user is told no taxi
                // is available and the status stays 0.
                GlobalClass.IdSolicitud=Datos[2];

                if (GlobalClass.IdSolicitud.equals("")){
                    GlobalClass.Mensaje="No se encontro ningun Taxi disponible en este momento, favor de intentar mas tarde.";
                    GlobalClass.Estatus=0;
                }else {
                    GlobalClass.Mensaje="Estamos procesando su solicitud, en unos minutos le enviaremos la informacion del Taxi.";
                    GlobalClass.Estatus=1;
                }

                finish();

            }else
            {
                //SI ES BLOQUEADO
                if (strDatosRecividos.startsWith("STR|BLOQUEADO")) {
                    //EXTRAER EL MENSAJE
                    Datos = split(strDatosRecividos,"|");
                    // For a BLOQUEADO reply, the third field holds the server's message text,
                    // which is shown as it is. The block flag is set until a later STR|OK clears
                    // it.
                    GlobalClass.Mensaje=Datos[2];
                    GlobalClass.Bloqueado=true;
                }else
                {
                    //MANDAR EL ERROR ENCONTRADO
                    GlobalClass.Mensaje=strDatosRecividos;
                }
                finish();
            }
            // Runs after finish() on every path; the activity is only destroyed later, so the
            // spinner can still be hidden.
            objProgreso.setVisibility(View.GONE);
        }
    }

    //METODO DE SPLIT
    private String[] split(String original, String separator) {
        // Splits on the literal separator with indexOf, not as a regex. The final remainder is
        // always added, so trailing empty fields are kept and the result has at least one element.
        // For example, "STR|OK||" gives ["STR","OK","",""].
        Vector nodes = new Vector();
        int index = original.indexOf(separator);
        while (index >= 0) {
            nodes.addElement(original.substring(0, index));
            original = original.substring(index + separator.length());
            index = original.indexOf(separator);
        }
        nodes.addElement(original);
        // Create split string array
        String[] result = new String[nodes.size()];
        if (nodes.size() > 0) {
            for (int loop = 0; loop < nodes.size(); loop++)
                result[loop] = (String) nodes.elementAt(loop);
        }
        return result;
    }

}
