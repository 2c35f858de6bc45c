/*
 * Logs in a rider whose history holds two trips. It opens the newest trip's bill and checks it
 * shows the same address as that row. It then deletes the other trip and checks that only trip
 * 2002 remains after a reload. A reload is detected by the list getting a new adapter object, so
 * each wait compares against the adapter seen before the resume.
 */
package com.dormelor.citytaxi;

import static com.dormelor.citytaxi.Drawer.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Trip history from the drawer: a trip's bill, and hiding a trip. */
@RunWith(RobolectricTestRunner.class)
public class HistorialServiciosTest {

    @Test
    public void opensATripsBillAndHidesATrip() {
        Principal p = Drawer.logIn("viajero@citytaxi.example", "secreto2");
        Drawer.open(p, R.id.historial_servicios);
        ListView list = p.findViewById(R.id.lista_historial);
        // The adapter is set when the history answer arrives; waiting for two items also guards
        // against a partial list.
        AppRunner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Without a recycled view, getView inflates a fresh row, so the row need not be on screen.
        View newest = list.getAdapter().getView(0, null, list);
        list.performItemClick(newest, 0, 0);
        Activity bill = AppRunner.follow(p);
        assertEquals(text(newest, R.id.direccion_historial), text(bill, R.id.address));
        bill.finish();

        Object shown = list.getAdapter();
        AppRunner.resume(p); // back from the bill, the history is read again
        AppRunner.waitFor(() -> list.getAdapter() != shown && list.getAdapter().getCount() == 2);
        // Index 1 is the older trip; its delete button opens a confirmation dialog.
        list.getAdapter().getView(1, null, list).findViewById(R.id.delete).performClick();
        assertEquals(p.getString(R.string.success_delete), Drawer.toastAfter(() ->
                ShadowDialog.getLatestDialog().findViewById(R.id.aceptar_confirmacion).performClick()));
        Object left = list.getAdapter();
        AppRunner.resume(p); // the server's history no longer has it
        AppRunner.waitFor(() -> list.getAdapter() != left);
        assertEquals(1, list.getAdapter().getCount());
        // The remaining row is the newest trip, now at index 0.
        assertEquals("2002", text(list.getAdapter().getView(0, null, list), R.id.service_id));
    }
}
