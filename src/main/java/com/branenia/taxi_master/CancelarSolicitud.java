/*
 * Asks the server to cancel the current taxi request. The user must enter a reason; the Send menu
 * item then builds a pipe-delimited CTR command into a shared field and starts a background task.
 * That task sends the command over a TCP socket and reads the reply up to '@'. onPostExecute then
 * updates GlobalClass and closes the screen. The command must be fully built before EnviarComando
 * runs, because the task reads strComando from the activity.
 */
package com.branenia.taxi_master;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Vector;

public class CancelarSolicitud extends AppCompatActivity {

    ActionBar objActionBar;
    ColorDrawable objColorDrawable;

    ProgressBar objProgreso;

    EditText txtMotivo;

    /**
     * Written on the UI thread before the task starts, and read by doInBackground; each send
     * overwrites it.
     */
    String strComando = "";
    /**
     * Filled by the background task and read in onPostExecute. It stays empty when the connection
     * fails, because the exception is caught before any byte arrives.
     */
    String strDatosRecividos = "";
    int inputChar;
    String[] Datos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancelar_solicitud);

        //SETEAR EL TITULO Y COLOR DEL ACTIONBAR
        objActionBar= getSupportActionBar();
        objActionBar.setDisplayHomeAsUpEnabled(true);
        objActionBar.setTitle("Cancelar");
        objColorDrawable = new ColorDrawable(Color.parseColor("#004E98"));
        objActionBar.setBackgroundDrawable(objColorDrawable);

        //INICIALIZAR
        objProgreso=(ProgressBar) findViewById(R.id.progressBar1);
        txtMotivo=(EditText)findViewById(R.id.txtMotivo);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cancelar_solicitud, menu);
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

            // matches("") is true only for an empty string, so after trim() a reason made only of
            // spaces is rejected too.
            if (txtMotivo.getText().toString().trim().matches("")){
                new AlertDialog.Builder(this)
                        .setTitle("Mensaje")
                        .setMessage("Proporcione la razon por la que desea cancelar la solicitud del taxi")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .show();
            }
            else
            {
                // Set before the reply arrives, so it is true whether or not the cancellation
                // succeeds.
                GlobalClass.BorrarHistorial=true;
                objProgreso.setVisibility(View.VISIBLE);
                //MANDAR COMANDO
                strComando = "CTR|";
                // The command is CTR, then the request id, the reason and the IMEI, each followed
                // by '|'. For example, id 42, reason "tarde" and IMEI 123 give
                // "CTR|42|tarde|123|".
                strComando = strComando + GlobalClass.IdSolicitud + "|";
                strComando = strComando + txtMotivo.getText() + "|";
                strComando = strComando + GlobalClass.IMEI + "|";

                EnviarComando();
            }
        }

        return super.onOptionsItemSelected(item);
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
                // The connect attempt gives up after 25000 ms with an IOException, which the catch
                // below turns into a toast.
                socket.connect(new InetSocketAddress(GlobalClass.IP, GlobalClass.PUERTO_TCP), 25000);
                OutputStream out = socket.getOutputStream();
                out.write(strComando.getBytes());
                out.flush();

                //LEER LA RESPUESTA HASTA '@' O FIN DE LA CONEXION
                InputStream in = socket.getInputStream();
                strDatosRecividos="";
                // Each byte read is cast to a char, so the reply is assumed to be single-byte
                // text. The '@' terminator itself is not added to the string.
                while ((inputChar = in.read()) != '@' && inputChar != -1) {
                    strDatosRecividos += (char) inputChar;
                }

                in.close();
                out.close();
                socket.close();

            } catch (final UnknownHostException e) {
                // doInBackground runs off the UI thread, so the toast is posted back to the UI
                // thread to be shown.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(),"Error al cancelar la solicitud, favor de revisar su conexion a internet.",Toast.LENGTH_LONG).show();
                    }
                });
            } catch (final IOException e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(),"Error al cancelar la solicitud, favor de revisar su conexion a internet.",Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {

            // A successful reply starts with "CTR|OK". For "CTR|OK|15", split gives
            // ["CTR","OK","15"], and element 2 becomes the new request id.
            if (strDatosRecividos.startsWith("CTR|OK")) {
            //LIMPIAR EL TELEFONO DEL TAXI
            GlobalClass.TelefonoAtencionTaxi="";
            //LIMPIAR EL LOGO
            GlobalClass.LogoTaxi="";

            //EXTRAER EL ID DE LA SOLICITUD
            Datos = split(strDatosRecividos,"|");
            GlobalClass.IdSolicitud=Datos[2];

            GlobalClass.Mensaje="La solicitud a sido cancelada.";
            // Status 0 is the value ConfirmarSolicitud also sets when no request is active.
            GlobalClass.Estatus=0;
            finish();
            }else {
                //MANDAR EL ERROR ENCONTRADO
                GlobalClass.Mensaje=strDatosRecividos;
                finish();
            }

            // finish() does not destroy the activity at once, so this line still runs on both
            // paths and hides the spinner.
            objProgreso.setVisibility(View.GONE);
        }
    }

    //METODO DE SPLIT
    private String[] split(String original, String separator) {
        // Splits on the literal separator using indexOf, so "|" needs no regex escaping. The last
        // remainder is always added, which keeps trailing empty fields and gives at least one
        // element. For example, "CTR|OK|15|" gives ["CTR","OK","15",""], and "" gives [""].
        Vector nodes = new Vector();
        int index = original.indexOf(separator);
        while (index >= 0) {
            nodes.addElement(original.substring(0, index));
            // Drops the piece just taken and its separator, then searches the rest of the string.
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
