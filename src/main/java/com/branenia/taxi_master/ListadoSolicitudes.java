/*
 * Lists the user's past trips. onCreate sends a "GTR" request carrying GlobalClass.IMEI over TCP,
 * and the background task parses the "$"-separated reply into rows of a two-line list. Tapping a
 * row finds the same record again in the kept reply array Solicitudes. It copies nine of that
 * record's fields into GlobalClass.VariableArray, stores its id in
 * GlobalClass.IdSolicitudHistorial and opens DetallesHistorial. The click handler therefore
 * depends on Solicitudes still holding the reply the list was built from.
 */
package com.branenia.taxi_master;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class ListadoSolicitudes extends AppCompatActivity {

    ActionBar objActionBar;
    ColorDrawable objColorDrawable;
    private ListView lstSolicitudes;
    SimpleAdapter adapterListView;
    ArrayList<HashMap<String, String>> data;

    /**
     * Built once and reused for every click; its target class is set in onCreate before the list
     * can be tapped.
     */
    Intent frmDetallesHistorial= new Intent();

    String strComando;
    int inputChar;
    String strDatosRecividos ="";

    ProgressBar objProgreso;
    String Solicitudes[];
    String Datos[];
    String[] strTitulo;
    String[] strSubTitulo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listado_solicitudes);


        objActionBar = getSupportActionBar();
        objActionBar.setDisplayHomeAsUpEnabled(true);
        objActionBar.setTitle("Historial de Viajes");
        objColorDrawable =new ColorDrawable(Color.parseColor("#004E98"));
        objActionBar.setBackgroundDrawable(objColorDrawable);

        frmDetallesHistorial.setClass(ListadoSolicitudes.this, DetallesHistorial.class);

        lstSolicitudes = (ListView) findViewById(R.id.lstSolicitudes);
        objProgreso =(ProgressBar)findViewById(R.id.progressBar1);
        objProgreso.setVisibility(View.INVISIBLE);


        // The request is "GTR|<IMEI>|0|||", with the fixed "0" and the two empty fields sent as
        // they are.
        strComando= "GTR|";
        strComando= strComando + GlobalClass.IMEI + "|";
        strComando= strComando + "0" + "|";
        strComando= strComando + "" + "|";
        strComando= strComando + "" + "|";

        objProgreso.setVisibility(View.VISIBLE);
        new ejecutarcomandoTCP().execute();


        lstSolicitudes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                // Each row is the HashMap built in onPostExecute, so "Id" holds field 1 of that
                // record.
                HashMap<String, String> rowInfo = (HashMap<String, String>) adapterListView.getItem(i);
                String strTmp = rowInfo.get("Id");
                GlobalClass.IdSolicitudHistorial = strTmp;


                // Scans with the same bounds as the list build, and the first record whose field 1
                // equals the id wins. If none matches, nothing opens, though the id was already
                // stored.
                for(int j=0;j<=Solicitudes.length-2;j++) {
                    if(Solicitudes[j].trim().equals("") == false && Solicitudes[j].equals("$@") == false) {
                        Datos = split(Solicitudes[j], "|");

                        if (Datos[1].equals(strTmp)==true){
                            // VariableArray needs at least nine slots and the record at least 28
                            // fields. The activity starts only after all nine slots are written.
                            GlobalClass.VariableArray[0]= Datos[27];
                            GlobalClass.VariableArray[1]= Datos[26];
                            GlobalClass.VariableArray[2]= Datos[12];
                            GlobalClass.VariableArray[3]= Datos[14];
                            GlobalClass.VariableArray[4]= Datos[17];
                            GlobalClass.VariableArray[5]= Datos[25];
                            GlobalClass.VariableArray[6]= Datos[7];
                            GlobalClass.VariableArray[7]= Datos[24];
                            GlobalClass.VariableArray[8]= Datos[4];
                            startActivity(frmDetallesHistorial);
                            break;
                        }
                    }
                }
            }
        });

    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            finish(); }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Same literal-separator split as the map screen, keeping empty pieces: "GTR|NO|" gives "GTR",
     * "NO" and "".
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
                // Allows up to 25 seconds to connect and 6 seconds per read. A timeout raises an
                // IOException caught below.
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
                // doInBackground runs off the UI thread, so the toast is posted to it. The reply
                // text is not replaced here, so an empty or partial reply still goes on to
                // onPostExecute.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Error, favor de revisar su conexion a internet.", Toast.LENGTH_LONG).show();
                    }
                });

            } catch (IOException e1) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Error, favor de revisar su conexion a internet.", Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            try {
                objProgreso.setVisibility(View.INVISIBLE);

                if (strDatosRecividos.trim().equals("")==false) {
                    if (strDatosRecividos.startsWith("GTR")){
                        Datos = split(strDatosRecividos, "|");
                        // Field 1 of the reply equal to "NO", in any letter case, means there are
                        // no trips, and the list is left unset.
                        if (Datos[1].toUpperCase().equals("NO") == false) {
                            Solicitudes = split(strDatosRecividos,"$");

                            strTitulo = new String[Solicitudes.length-2];
                            strSubTitulo = new String[Solicitudes.length-2];

                            data = new ArrayList<HashMap<String, String>>();
                            // The loop starts at index 0, so the piece beginning with "GTR|" is
                            // read as a record like the others. Only the piece after the last "$"
                            // is skipped.
                            for(int i=0;i<=Solicitudes.length-2;i++) {
                                if(Solicitudes[i].trim().equals("")==false && Solicitudes[i].equals("$@") ==false) {
                                    Datos = split(Solicitudes[i], "|");

                                    HashMap<String, String> item = new HashMap<String, String>();
                                    item.put("Id", Datos[1]);
                                    item.put("Titulo", Datos[27]);
                                    // Status field 9 of "8" or "9" shows CANCELADA. Any other
                                    // value shows fields 4 and 25 under the labels Chofer and
                                    // Total.
                                    if (Datos[9].equals("9") || Datos[9].equals("8")) {
                                        item.put("SubTitulo", "CANCELADA");
                                    }
                                    else{
                                        item.put("SubTitulo", "Chofer: " + Datos[4] + ", Total: " + Datos[25]);
                                    }
                                    data.add(item);
                                }
                            }

                            // SimpleAdapter binds only as many keys as there are view ids, so
                            // Titulo and SubTitulo are shown. Id stays in the row map for the
                            // click handler.
                            adapterListView = new SimpleAdapter(
                                    ListadoSolicitudes.this,
                                    data,
                                    android.R.layout.simple_list_item_2,
                                    new String[] {"Titulo", "SubTitulo","Id" },
                                    new int[] {android.R.id.text1, android.R.id.text2 });

                            lstSolicitudes.setAdapter(adapterListView);


                        }
                    }
                }
            }
            catch (Throwable t) {}
                // Runs after the catch, so the spinner ends hidden even when parsing throws, for
                // example on a record with fewer than 28 fields.
                objProgreso.setVisibility(View.INVISIBLE);
        }
    }
}
