/*
 * Shows one past trip on a map. onCreate asks the server over TCP for the trip whose id is in
 * GlobalClass.IdSolicitudHistorial. A background task then draws the returned points as a start
 * marker, an end marker and a blue line. If GlobalClass.FotoChofer is set, a second task downloads
 * that photo into the picFotoChofer view, and tapping the photo opens the same address in a
 * viewer. The TCP task reads its command from the strComando field and leaves the reply in
 * strDatosRecividos, so the command must be built before execute() is called.
 */
package com.branenia.taxi_master;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Vector;

public class HistorialGraficado extends AppCompatActivity {

    ActionBar objActionBar;
    ColorDrawable objColorDrawable;

    public GoogleMap mMap;

    // *** Tcp/Ip *****************************************
    String strDatosRecividos = "";
    int inputChar;
    String strComando;
    /**
     * Reply split on "$". Element 0 is the piece that starts with "TRH", the middle elements are
     * point records, and the last is whatever follows the final "$".
     */
    String Historial[];
    String Datos[];
    ArrayList<LatLng> PuntosHistorial;

    ProgressBar objProgreso;
    TextView lblAvisos;
    TextView lblEstatus;
    TextView lblEstatus2;

    /**
     * Suppresses the warning for SupportMapFragment.getMap(), used in setUpMapIfNeeded.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historial_graficado);

        objActionBar = getSupportActionBar();
        objActionBar.setDisplayHomeAsUpEnabled(true);
        objActionBar.setTitle("Detalles del Viaje");
        objColorDrawable =new ColorDrawable(Color.parseColor("#004E98"));
        objActionBar.setBackgroundDrawable(objColorDrawable);
        // The map is fetched before the request is sent so onPostExecute can draw on it. If
        // getMap() returns null, mMap stays null and the drawing fails inside the task's catch.
        setUpMapIfNeeded();

        lblAvisos = (TextView)findViewById(R.id.lblAvisos);
        objProgreso =(ProgressBar)findViewById(R.id.progressBar1);
        lblEstatus = (TextView)findViewById(R.id.lblEstatus);
        lblEstatus2 = (TextView)findViewById(R.id.lblEstatus2);

        // TRH|IdSolicitudHistorial|
        strComando= "TRH|";
        // Builds the request "TRH|<id>|", for example "TRH|57|" for id 57.
        strComando= strComando + GlobalClass.IdSolicitudHistorial + "|";
        new ejecutarcomandoTCP().execute();

        // The photo is requested only when a file name is set. A failed download clears the name,
        // so a later visit skips the download and picFotoChofer_Click does nothing.
        if (!GlobalClass.FotoChofer.equals("")) {
            new DownloadImageTask((ImageView) findViewById(R.id.picFotoChofer)).execute("http://www.taxiservice.example/FotosChoferes/" + GlobalClass.FotoChofer);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen, and the item is still passed to the superclass.
        if (item.getItemId() == android.R.id.home){
            finish(); }
        return super.onOptionsItemSelected(item);
    }

    private void setUpMapIfNeeded() {
        if (mMap == null) {
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
            if (mMap != null) {
                setUpMap();
            }
        }
    }
    private void setUpMap() {
        mMap.setMyLocationEnabled(false);
    }

    public void picFotoChofer_Click(View v) {
        // Same file-name check as in onCreate. With no photo the tap does nothing; otherwise the
        // system picks an app to show the image address.
        if (!GlobalClass.FotoChofer.equals("")) {
            startActivity(new Intent(Intent
                    .ACTION_VIEW, Uri.parse("http://www.taxiservice.example/FotosChoferes/" + GlobalClass.FotoChofer)));
        }
    }

    /**
     * Splits on a literal separator, not a regular expression, and keeps empty pieces, including a
     * trailing one. For example, split("A|B|", "|") adds "A", then "B", then the empty rest,
     * giving three elements. The result always has at least one element, because the remainder is
     * added after the loop.
     */
    private String[] split(String original, String separator) {
        Vector nodes = new Vector();

        int index = original.indexOf(separator);
        while(index >= 0) {
            nodes.addElement( original.substring(0, index) );
            original = original.substring(index + separator.length());
            index = original.indexOf(separator);
        }
        nodes.addElement( original );

        // Create split string array
        String[] result = new String[ nodes.size() ];
        if( nodes.size() > 0 ) {
            for(int loop = 0; loop < nodes.size(); loop++)
            {
                result[loop] = (String)nodes.elementAt( loop );
            }
        }
        return result;

    }

    private class ejecutarcomandoTCP extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {

            try {
                Socket Canal = new Socket();
                // Connect waits up to 25 seconds. The 6-second read timeout set below applies to
                // each read, and when it expires it throws an IOException that is handled as
                // "ERROR".
                Canal.connect(new InetSocketAddress(GlobalClass.IP, GlobalClass.PUERTO_TCP), 25000);
                OutputStream output = Canal.getOutputStream();
                output.write(strComando.getBytes());
                output.flush();
                Canal.setSoTimeout(6000);
                InputStream inFromServer = Canal.getInputStream();
                strDatosRecividos = "";
                // La respuesta termina con '@'
                while ((inputChar = inFromServer.read()) != 64 && inputChar != -1) {
                    strDatosRecividos = strDatosRecividos + (char) inputChar;
                }
                inFromServer.close();
                output.close();
                Canal.close();


            } catch (UnknownHostException e1) {
                // Any failure replaces whatever was read with "ERROR", which onPostExecute turns
                // into a status message.
                strDatosRecividos = "ERROR";

            } catch (IOException e1) {
                strDatosRecividos = "ERROR";
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            try {

                // Runs on the UI thread once the reply is in, so the waiting notice and spinner
                // are hidden whatever the outcome.
                lblAvisos.setVisibility(View.INVISIBLE);
                objProgreso.setVisibility(View.INVISIBLE);

                if (strDatosRecividos.trim().equals("") ==false) {

                    if (strDatosRecividos.startsWith("ERROR")) {
                        lblEstatus2.setText("Revisar conexion a internet");
                    }

                    if (strDatosRecividos.startsWith("TRH")){
                        Historial = split(strDatosRecividos,"$");
                        PuntosHistorial = new ArrayList<LatLng>();
                        // Removes earlier markers and lines before this trip is drawn.
                        mMap.clear();

                        // Skips the piece at index 0 and the piece after the final "$". For
                        // "TRH|57$1|19.4|-99.1$2|19.5|-99.2$" the array has four elements, so i
                        // runs from 1 to 2: index 1 gets the Inicio marker and index 2 the Termino
                        // marker. With a single point, both markers land on index 1.
                        for(int i=1;i<=Historial.length-2;i++) {
                            if(Historial[i].trim().equals("") == false && Historial[i].equals("$@") == false) {
                                // In each point record, field 1 is the latitude and field 2 the
                                // longitude. A record with fewer fields or a non-numeric value
                                // throws, and the catch below stops drawing with whatever is
                                // already on the map.
                                Datos = split(Historial[i],"|");

                                if (i==1){
                                    Marker m = mMap.addMarker(new MarkerOptions()
                                            .title("Inicio")
                                            .position(new LatLng( Double.parseDouble(Datos[1]), Double.parseDouble(Datos[2]) ))
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.startroute)));
                                    m.showInfoWindow();
                                }

                                if (i==Historial.length-2) {
                                    Marker m = mMap.addMarker(new MarkerOptions()
                                            .title("Termino")
                                            .position(new LatLng(Double.parseDouble(Datos[1]), Double.parseDouble(Datos[2])))
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.endroute)));
                                    m.showInfoWindow();
                                }

                                PuntosHistorial.add(new LatLng(Double.parseDouble(Datos[1]), Double.parseDouble(Datos[2])));
                            }
                        }

                        // Agrega Linea en el Mapa
                        if (PuntosHistorial != null) {
                            // Joins the collected points in reply order with a 4-pixel blue line.
                            // Blank records were skipped, so they add no vertex.
                            PolylineOptions polyOptions = new PolylineOptions();
                            polyOptions.addAll(PuntosHistorial);
                            polyOptions.width(4);
                            polyOptions.color(Color.BLUE);
                            mMap.addPolyline(polyOptions);
                        }
                    }

                }
            }
            catch (Throwable t) {}
        }
    }



    //******************** carga la Imagen de Foto Chofer *******************************************************************************
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
                GlobalClass.FotoChofer ="";
            }
            // Null when the download fails or the data cannot be decoded, and onPostExecute then
            // leaves the view without an image.
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }
}
