/*
 * Shows three tabs of places: favourites, nearby and recent. Each tab is a fragment class that
 * FragmentTabHost creates inside the standard tabcontent container. The toolbar's back arrow
 * finishes the activity, and every resume logs an analytics content event.
 */
package com.dormelor.citytaxi;

import Fragmentos.Fragmentos_tabs.Cercanos;
import Fragmentos.Fragmentos_tabs.Favoritos;
import Fragmentos.Fragmentos_tabs.Recientes;

import Objetos.AnalyticsEvent;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTabHost;

public class LugaresCercanos extends AppCompatActivity {

    //TabHost
    private FragmentTabHost pestanas;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lugares_cercanos);
        setToolbar ();

        context = this;

        /*** Inicializar elementos**/
        pestanas = (FragmentTabHost) this.findViewById(android.R.id.tabhost);
        // setup must bind the fragment manager and container before any addTab call.
        pestanas.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);//Realizamos el setup

        // The tags "favoritos", "google" and "ultimos" identify the tabs; the first tab added is
        // the one shown on open.
        pestanas.addTab(pestanas.newTabSpec("favoritos").setIndicator(getResources().getString(R.string.favoritos_tab)),
                Favoritos.class, null);//Añado la primera pestaña

        pestanas.addTab(pestanas.newTabSpec("google").setIndicator(getResources().getString(R.string.cercanos_tab)),
                Cercanos.class, null);//Añado la segunda pestaña

        pestanas.addTab(pestanas.newTabSpec("ultimos").setIndicator(getResources().getString(R.string.recientes_tab)),
                Recientes.class, null);//Añado la tercera pestaña
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsEvent.getInstance(context).addEventContent("LugaresCercanos");
    }

    private void setToolbar ()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_favs);
        toolbar.setTitle(getString(R.string.favoritos));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The up arrow is handled by this listener, which simply finishes, rather than by
        // parent-activity navigation.
        toolbar.setNavigationOnClickListener( v -> {
            try{finish();}catch(Exception e){}
        });
    }


}
