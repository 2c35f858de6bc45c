/*
 * Screen without state whose only job is to route the user back to Principal through one shared
 * method.
 */
package com.dormelor.citytaxi;

import Objetos.AnalyticsEvent;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Confirma que la reserva fue recibida; el conductor que la acepte llega por push. Aceptar o Atrás
 * vuelven a Principal.
 */
public class WaitingBooking extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waiting_booking);
        Button aceptar = findViewById(R.id.aceptar);
        aceptar.setOnClickListener(v -> volverAPrincipal());
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsEvent.getInstance(this).addEventContent("WaitingBooking");
    }

    @Override
    public void onBackPressed() {
        volverAPrincipal();
    }

    private void volverAPrincipal() {
        Intent intent = new Intent(this, Principal.class);
        // CLEAR_TOP removes the activities above an existing Principal; finish() also closes this
        // screen in case it is not among them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
