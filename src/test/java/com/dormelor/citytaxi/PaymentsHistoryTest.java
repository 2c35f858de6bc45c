package com.dormelor.citytaxi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Drawer -> payments: the rider's card payments, and the bill of the service that one paid. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsHistoryTest {

    @Test
    public void aCardPaymentOpensTheBillOfItsService() throws Exception {
        Principal principal = Pay.principal(Pay.BOGOTA);
        Pay.drawer(principal, R.id.payment_history);
        RecyclerView list = principal.findViewById(R.id.recycler_payments);
        AppRunner.waitFor(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertEquals("4242 1002", ((TextView) row.findViewById(R.id.number)).getText() + " " + ((TextView) row.findViewById(R.id.id)).getText());
        // The bill needs the service from the history, which the screen asks for after the payments.
        AppRunner.waitFor(() -> {
            row.performClick();
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        Bill bill = (Bill) AppRunner.follow(principal);
        JSONObject payment = new JSONObject(Pay.call("GET", "/api/creditcards/payments", null)).getJSONArray("data").getJSONObject(0);
        assertEquals(payment.getString("value"), ((TextView) bill.findViewById(R.id.total)).getText().toString());
    }
}
