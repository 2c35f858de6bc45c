/*
 * Screen without state that either restarts the booking in BookService or returns to Principal;
 * the close button and the back key share one method.
 */
package com.dormelor.citytaxi;

import Objetos.AnalyticsEvent;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Se abre con el push "no_booking": ningún conductor aceptó la reserva. Permite reservar de nuevo
 * o volver a Principal.
 */
public class WithoutBooking extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_without_booking);
        Button bookAgain = findViewById(R.id.book_again);
        Button close = findViewById(R.id.close);
        bookAgain.setOnClickListener(v -> {
            // This screen finishes after starting BookService, so going back from BookService does
            // not return here.
            startActivity(new Intent(this, BookService.class));
            finish();
        });
        close.setOnClickListener(v -> volverAPrincipal());
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsEvent.getInstance(this).addEventContent("WithoutBooking");
    }

    @Override
    public void onBackPressed() {
        volverAPrincipal();
    }

    private void volverAPrincipal() {
        Intent intent = new Intent(this, Principal.class);
        // CLEAR_TOP removes the activities above an existing Principal in the task; finish()
        // closes this screen in case it is not among them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
