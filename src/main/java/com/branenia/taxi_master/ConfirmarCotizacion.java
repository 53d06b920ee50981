package com.branenia.taxi_master;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * Shows whether the pickup and destination points are set and lets the user go on to Cotizacion
 * only when both are.
 */
public class ConfirmarCotizacion extends AppCompatActivity {

    ActionBar objActionBar;
    ColorDrawable objColorDrawable;
    Intent frmCotizacion = new Intent();

    TextView lblUbicacionOrigen;
    TextView lblUbicacionDestino;

    MenuItem mnuSiguiente;
    /**
     * Read by onCreateOptionsMenu, which runs after onCreate, so the checks below decide the menu
     * state.
     */
    Boolean Continuar=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmar_cotizacion);

        //SETEAR EL TITULO Y COLOR DEL ACTIONBAR
        objActionBar= getSupportActionBar();
        objActionBar.setDisplayHomeAsUpEnabled(true);
        objActionBar.setTitle("Confirmar");
        objColorDrawable = new ColorDrawable(Color.parseColor("#004E98"));
        objActionBar.setBackgroundDrawable(objColorDrawable);

        //INICIALIZAR
        frmCotizacion.setClass(this,Cotizacion.class);
        lblUbicacionOrigen=(TextView)findViewById(R.id.lblUbicacionOrigen);
        lblUbicacionDestino=(TextView)findViewById(R.id.lblUbicacionDestino);

        //VALIDAR SI LAS UBICACIONES FUERON INDICADAS
        if (GlobalClass.dblLatitud==0)
        {
            Continuar=false;
            lblUbicacionOrigen.setText("  Origen (Pendiente)");
        }else {
            lblUbicacionOrigen.setText("  Origen (OK)");
        }

        if (GlobalClass.dblLatitudDestino==0)
        {
            Continuar=false;
            lblUbicacionDestino.setText("  Destino (Pendiente)");
        }else {
            lblUbicacionDestino.setText("  Destino (OK)");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_confirmar_cotizacion, menu);

        mnuSiguiente=menu.findItem(R.id.mnuSiguiente);

        // The Next item is disabled when either point is missing.
        if (Continuar==false)
        {
            mnuSiguiente.setEnabled(false);
        }else {
            mnuSiguiente.setEnabled(true);
        }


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

        if (id == R.id.mnuSiguiente) {
            GlobalClass.Mensaje="";
            // The result of Cotizacion never comes back here, because this screen is finished
            // right after starting it.
            startActivityForResult(frmCotizacion, 0);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

}
