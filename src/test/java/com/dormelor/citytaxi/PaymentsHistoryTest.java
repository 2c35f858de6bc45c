package com.dormelor.citytaxi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Drawer -> payments: the rider's card payments, newest first, and the bill of the service that one paid. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsHistoryTest {

    @Test
    public void aFinishedCardTripIsListedAndOpensItsBill() throws Exception {
        // A card-paid trip, as the rider's app requests it, that the driver then ends.
        AppRunner.boot();
        // The first Colombian card; its number is what the history row must show.
        JSONObject card = new JSONArray(Pay.call("GET", "/api/creditcards?country_iso_code=CO", null)).getJSONObject(0);
        // The service is requested directly on the backend with the rider's token, not through the
        // screens.
        String id = new JSONObject(Push.post("https://localhost/api/service/request", "pasajero@citytaxi.example", "latitude", "4.61",
                "longitude", "-74.07", "address", "Calle 19 # 4-20", "payment_method", "CREDIT_CARD", "payment_token", card.getString("id"))).getString("id");
        Trip.driverFinishes(id);
        Principal principal = Pay.principal(Pay.BOGOTA);
        Pay.drawer(principal, R.id.payment_history);
        RecyclerView list = principal.findViewById(R.id.recycler_payments);
        AppRunner.waitFor(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        // The newest row pairs the card's number with the id of the service it paid.
        assertEquals(card.getString("number") + " " + id, ((TextView) row.findViewById(R.id.number)).getText() + " " + ((TextView) row.findViewById(R.id.id)).getText());
        // The bill needs the service from the history, which the screen asks for after the payments.
        AppRunner.waitFor(() -> {
            // Tapping does nothing until the service history has loaded, so the tap is repeated
            // until a start is queued; peek leaves it for follow.
            row.performClick();
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        Bill bill = (Bill) AppRunner.follow(principal);
        // The backend's newest payment, whose value the bill must show as its total.
        JSONObject payment = new JSONObject(Pay.call("GET", "/api/creditcards/payments", null)).getJSONArray("data").getJSONObject(0);
        assertEquals(payment.getString("value"), ((TextView) bill.findViewById(R.id.total)).getText().toString());
    }
}
