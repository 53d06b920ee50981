/*
 * Work is split across two threads. onCreate builds the pipe-separated CTZ command from the four
 * GlobalClass coordinates and starts ejecutarcomando. Its doInBackground sends the command over a
 * new TCP socket and collects the reply into a field of the activity. onPostExecute, back on the
 * UI thread, hides the spinner and fills lblCotizacion from that field.
 */
package com.branenia.taxi_master;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Screen that sends a CTZ command with the pickup and destination points and shows the fare.
 */
public class Cotizacion extends AppCompatActivity {

    ActionBar objActionBar;
    ColorDrawable objColorDrawable;

    TextView lblCotizacion;
    ProgressBar objProgreso;

    /**
     * With the pickup at 19.4326, -99.1332 the command starts "CTZ|19.4326|-99.1332|".
     */
    String strComando = "";
    /**
     * Stays empty if the connection fails before any byte arrives, and in that case the label is
     * set to empty text.
     */
    String strDatosRecividos = "";
    int inputChar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cotizacion);

        //SETEAR EL TITULO Y COLOR DEL ACTIONBAR
        objActionBar= getSupportActionBar();
        objActionBar.setDisplayHomeAsUpEnabled(true);
        objActionBar.setTitle("Cotizacion");
        objColorDrawable = new ColorDrawable(Color.parseColor("#004E98"));
        objActionBar.setBackgroundDrawable(objColorDrawable);

        //INICIALIZAR
        lblCotizacion=(TextView)findViewById(R.id.lblCotizacion);
        objProgreso=(ProgressBar)findViewById(R.id.progressBar1);

        //MANDAR COMANDO
        strComando = "CTZ|" + GlobalClass.dblLatitud + "|" + GlobalClass.dblLongitud + "|";
        strComando = strComando + GlobalClass.dblLatitudDestino + "|" + GlobalClass.dblLongitudDestino + "|";
        new ejecutarcomando().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            finish(); }
        return super.onOptionsItemSelected(item);
    }

    //CLASE PARA EJECUTAR EL COMANDO AL SERVIDOR
    private class ejecutarcomando extends AsyncTask< Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Socket socket = new Socket();
                // Gives up after 25 seconds. The command goes out as the string's bytes in the
                // platform default charset.
                socket.connect(new InetSocketAddress(GlobalClass.IP, GlobalClass.PUERTO_TCP), 25000);
                OutputStream out = socket.getOutputStream();
                out.write(strComando.getBytes());
                out.flush();

                //LEER LA RESPUESTA HASTA '@' O FIN DE LA CONEXION
                InputStream in = socket.getInputStream();
                strDatosRecividos="";
                // Each byte becomes one char. The '@' terminator is not kept.
                while ((inputChar = in.read()) != '@' && inputChar != -1) {
                    strDatosRecividos += (char) inputChar;
                }
                socket.close();

            } catch (final IOException e) {
                // Toasts need the UI thread. onPostExecute still runs after this.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(),"Error al cotizar, favor de revisar su conexion a internet.",Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            objProgreso.setVisibility(View.GONE);

            // CTZ|OK|<importe>|
            if (strDatosRecividos.startsWith("CTZ|OK")) {
                lblCotizacion.setText("Costo aproximado: $" + strDatosRecividos.split("\\|")[2]);
            }else {
                lblCotizacion.setText(strDatosRecividos);
            }
        }
    }
}
