/*
 * Requests a correspondent from the map's button. An amount above the limit is refused with a
 * toast while the amount dialog stays open. A valid amount and a transaction type are then sent,
 * and the confirmation must show the backend's fee. Finally the created service is read back from
 * the backend, assigned, with the amount and the fee as earnings.
 */
package com.dormelor.citytaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A taxi that brings cash for a bank transaction, from the map's correspondent button (shown in Bogotá). */
@RunWith(RobolectricTestRunner.class)
public class CorrespondentTest {

    @Test
    public void requestACorrespondentWithAnAmountAndAType() {
        Principal principal = Drawer.principal();
        AppRunner.waitFor(() -> principal.findViewById(R.id.corresponsal).isShown());
        principal.findViewById(R.id.corresponsal).performClick();
        Correspondent screen = (Correspondent) AppRunner.follow(principal);

        // Other opens a dialog for a free amount instead of a preset one.
        screen.findViewById(R.id.other).performClick();
        Dialog amount = ShadowDialog.getLatestDialog();
        ((TextView) amount.findViewById(R.id.value)).setText("1000001");
        // 1000001 is refused, so the accepted limit lies at or below 1000000.
        amount.findViewById(R.id.accept).performClick();
        assertEquals(screen.getString(R.string.invalid_value), ShadowToast.getTextOfLatestToast());
        assertTrue(amount.isShowing());
        ((TextView) amount.findViewById(R.id.value)).setText("150000");
        amount.findViewById(R.id.accept).performClick();
        ((Spinner) screen.findViewById(R.id.transaction)).setSelection(1);
        screen.findViewById(R.id.request).performClick();
        // The bank's fee from the backend: $3000 and 2 % of the amount.
        String confirm = AppRunner.describe(screen);
        // Worked number: 3000 plus 2 % of 150000 (3000) gives the $6000 shown.
        assertTrue(confirm, confirm.contains("with a dialog:\n  Valor del servicio\n  $6000"));
        ShadowDialog.getLatestDialog().findViewById(R.id.accept).performClick();
        AppRunner.waitFor(screen::isFinishing);

        EsperandoAsignacion waiting = (EsperandoAsignacion) AppRunner.follow(screen);
        // The id the waiting screen stored is used to fetch the service from the backend, which
        // must hold the amount and 6000 as earnings.
        String service = Trip.service(Trip.user.obtenerIdServicio(waiting));
        assertTrue(service, service.matches(".*\"state\":\"assigned\".*\"transaction_type\":\"Depósito\".*"
                + "\"correspondent_value\":\"150000\",\"earnings\":\"6000\".*"));
    }
}
