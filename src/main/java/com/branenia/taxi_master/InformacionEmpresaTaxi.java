/*
 * Shows the taxi company's contact phone, name and logo from values kept in GlobalClass. onCreate
 * fills each label only when its value is non-empty. When a logo file name is set, it starts a
 * background download whose result goes into picLogoTaxi; with no logo name, the image view is
 * removed from the layout.
 */
package com.branenia.taxi_master;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

public class InformacionEmpresaTaxi extends AppCompatActivity {

    ActionBar objActionBar;
    ColorDrawable objColorDrawable;

    ImageView picLogoTaxi;
    TextView lblTelefonoAtencion;
    TextView lblNombreCiaTaxi;
    ProgressBar objProgreso;

    String LogoURL = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informacion_empresa_taxi);

        objActionBar = getSupportActionBar();
        objActionBar.setDisplayHomeAsUpEnabled(true);
        objActionBar.setTitle("Informacion");
        objColorDrawable =new ColorDrawable(Color.parseColor("#004E98"));
        objActionBar.setBackgroundDrawable(objColorDrawable);

        lblTelefonoAtencion = (TextView)findViewById(R.id.lblTelefonoAtencion);
        lblNombreCiaTaxi    = (TextView)findViewById(R.id.lblNombreCiaTaxi);
        picLogoTaxi         = (ImageView)findViewById(R.id.picLogoTaxi);
        objProgreso        = (ProgressBar) findViewById(R.id.progressBar1);
        objProgreso.setVisibility(View.INVISIBLE);

        // Each label keeps its layout text when its value is empty.
        if (GlobalClass.TelefonoAtencionTaxi.equals("")==false){
            lblTelefonoAtencion.setText("Telefono de Atencion:" + GlobalClass.TelefonoAtencionTaxi + "\n");
        }
        if (GlobalClass.NombreCiaTaxi.equals("")==false){
            lblNombreCiaTaxi.setText("Compañia:" + GlobalClass.NombreCiaTaxi + "\n");
        }


        if (GlobalClass.LogoTaxi.equals("")==false) {

            // Descarga el logo solo si cambio la URL o aun no hay imagen
            if (LogoURL.equals("http://www.taxiservice.example/LogosTaxi/" + GlobalClass.LogoTaxi) == false || picLogoTaxi.getDrawable()==null) {
                LogoURL = "http://www.taxiservice.example/LogosTaxi/" + GlobalClass.LogoTaxi;
                new DownloadImageTask(picLogoTaxi).execute(LogoURL);
            }
        }
        else{
            // Clears any image and uses GONE rather than INVISIBLE, so the logo takes no space.
            picLogoTaxi.setImageResource(android.R.color.transparent);
            picLogoTaxi.setVisibility(View.GONE);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            finish(); }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Click handler taking a View; it has the same effect as the up arrow.
     */
    public void cmdCerrar_Click(View v) {
        finish();
    }

    //******************** carga la Imagen del Logo *******************************************************************************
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
                // A failed download clears the global logo name, so the next time this screen
                // opens it takes the no-logo branch and hides the view.
                GlobalClass.LogoTaxi = "";
            }
            return bitmap;
        }

        /**
         * Runs on the UI thread. A null result, from a failed download or undecodable data, leaves
         * the view without an image, and the spinner is removed either way.
         */
        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
            objProgreso.setVisibility(View.GONE);
        }
    }
}
