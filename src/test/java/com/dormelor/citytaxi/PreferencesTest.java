/*
 * Requests a taxi through Trip's helpers and checks the service on the server: a cash request
 * later cancelled from the waiting screen, and a request whose preferences no taxi meets. Server
 * state is read back as JSON text and matched with regexes, so the field order in each pattern,
 * state before payment and state before motive, is part of what is asserted.
 */
package com.dormelor.citytaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Requesting a taxi from Principal's Request button, and waiting for it. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void requestATaxiPaidInCashThenCancelWhileWaiting() {
        Preferences preferences = Trip.preferences();
        // Cash is the preselected payment.
        assertEquals(preferences.getString(R.string.efectivo), ((Spinner) preferences.findViewById(R.id.payment)).getSelectedItem());
        EsperandoAsignacion waiting = Trip.request(preferences);
        // The service id is kept in the user store until the service ends.
        String id = Trip.user.obtenerIdServicio(waiting);
        assertTrue(Trip.service(id).matches(".*\"state\":\"assigned\".*\"payment\":\"CASH\".*"));

        waiting.findViewById(R.id.cancelar_esperando).performClick();
        ((ListView) waiting.findViewById(R.id.lista_alerta)).performItemClick(null, 0, 0);
        waiting.findViewById(R.id.boton_positivo_alerta).performClick();
        AppRunner.waitFor(waiting::isFinishing);
        assertEquals(waiting.getString(R.string.el_servicio_ha_sido_cancelado), ShadowToast.getTextOfLatestToast());
        assertTrue(AppRunner.follow(waiting) instanceof Principal);
        assertTrue(Trip.service(id).matches(".*\"state\":\"cancelled\".*\"motive\":\"2\".*"));
        // Cancelling clears the stored service id.
        assertEquals("", Trip.user.obtenerIdServicio(waiting));
    }

    @Test
    public void aRequestThatNoTaxiMeetsShowsTheServerMessage() {
        Preferences preferences = Trip.preferences();
        ((Spinner) preferences.findViewById(R.id.model)).setSelection(1); // this year's cars only
        // Idling lets the spinner's selection listener run before the request.
        AppRunner.idle(java.time.Duration.ofSeconds(1));
        preferences.findViewById(R.id.request).performClick();
        // Progress dialogs shown while the request is in flight are skipped.
        AppRunner.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        assertEquals("No hay taxis disponibles cerca que cumplan tus preferencias",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A refused request leaves the preferences screen open for another try.
        assertFalse(preferences.isFinishing());
    }
}
