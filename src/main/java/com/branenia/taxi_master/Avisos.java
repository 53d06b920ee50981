/*
 * Shows the latest notice text held in GlobalClass.UltimoAviso on a screen with a blue action bar
 * and an Up arrow. The text is read once in onCreate, so a notice that changes while the screen is
 * open is not shown until it is opened again.
 */
package com.branenia.taxi_master;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

public class Avisos extends AppCompatActivity {

    ActionBar objActionBar;
    ColorDrawable objColorDrawable;

    TextView lblAviso;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avisos);

        //SETEAR EL TITULO Y COLOR DEL ACTIONBAR
        objActionBar= getSupportActionBar();
        objActionBar.setDisplayHomeAsUpEnabled(true);
        objActionBar.setTitle("Avisos");
        objColorDrawable = new ColorDrawable(Color.parseColor("#004E98"));
        objActionBar.setBackgroundDrawable(objColorDrawable);

        //INICIALIZAR
        lblAviso=(TextView)findViewById(R.id.lblAviso);

        //MOSTRAR AVISO
        lblAviso.setText(GlobalClass.UltimoAviso);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The Up arrow closes this screen. The call still falls through to the superclass so that
        // the framework's default handling also runs.
        if (id == android.R.id.home)
        {
            finish();
        }


        return super.onOptionsItemSelected(item);

    }
}
