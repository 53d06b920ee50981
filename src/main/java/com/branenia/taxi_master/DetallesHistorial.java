/*
 * onCreate joins each label of Etiquetas with the VariableArray entry at the same index into one
 * text for lblDetalles, so the two must keep the same order. cmdRecorrido_Click launches
 * HistorialGraficado through an intent prepared once in onCreate.
 */
package com.branenia.taxi_master;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the trip that ListadoSolicitudes copied into GlobalClass.VariableArray and opens its map.
 */
public class DetallesHistorial extends AppCompatActivity {

    ActionBar objActionBar;
    ColorDrawable objColorDrawable;
    /**
     * Gets its target class only when setClass runs in onCreate. It carries no extras, so the map
     * screen receives nothing through it but the launch.
     */
    Intent frmHistorialGraficado = new Intent();

    TextView lblDetalles;

    // En el orden en que ListadoSolicitudes llena VariableArray
    String[] Etiquetas = {"Fecha", "Origen", "Destino", "Pasajero", "Tipo", "Total", "Telefono", "Compania", "Chofer"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalles_historial);

        //SETEAR EL TITULO Y COLOR DEL ACTIONBAR
        objActionBar= getSupportActionBar();
        objActionBar.setDisplayHomeAsUpEnabled(true);
        objActionBar.setTitle("Detalles");
        objColorDrawable = new ColorDrawable(Color.parseColor("#004E98"));
        objActionBar.setBackgroundDrawable(objColorDrawable);

        //INICIALIZAR
        frmHistorialGraficado.setClass(this, HistorialGraficado.class);
        lblDetalles=(TextView)findViewById(R.id.lblDetalles);

        //MOSTRAR LOS DATOS DEL VIAJE
        String strDetalles = "";
        // Adds one line per label, e.g. "Total: 119.52\n", and a null entry prints as "null".
        // Etiquetas has 9 labels and VariableArray 9 slots, so the index stays inside the array.
        for (int i = 0; i < Etiquetas.length; i++) {
            strDetalles = strDetalles + Etiquetas[i] + ": " + GlobalClass.VariableArray[i] + "\n";
        }
        lblDetalles.setText(strDetalles);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            finish(); }
        return super.onOptionsItemSelected(item);
    }

    public void cmdRecorrido_Click(View v) {
        startActivity(frmHistorialGraficado);
    }
}
