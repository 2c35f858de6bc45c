/*
 * Drives the app under Robolectric from the drawer's nearest-drivers list to a requested service.
 * It checks the list's order, picks the second driver, and pays with the first Colombian card the
 * backend returns. It then reads the backend's record of the service to check the assigned device
 * and the card token.
 */
package com.dormelor.citytaxi;

import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The drivers near the rider, from the drawer, and a request to the one the rider picks, paid by card. */
@RunWith(RobolectricTestRunner.class)
public class NearestCarsTest {

    @Test
    public void listTheNearestDriversAndRequestOne() throws Exception {
        NearestCars near = (NearestCars) Drawer.open(Drawer.principal(), R.id.near);
        RecyclerView list = near.findViewById(R.id.recycler_nearest);
        AppRunner.waitFor(() -> list.getAdapter() != null);
        // RecyclerView creates view holders only during layout, so without this the holder lookup
        // below can return null.
        list.layout(0, 0, 1080, 1920);
        String shown = AppRunner.describe(near);
        // (?s) lets . match line breaks, so one pattern checks the three drivers' order and
        // distances across rows.
        assertTrue(shown, shown.matches("(?s).*Diana Torres.*2780 metros.*Andrea Ruiz\n  SXT915 - 2210.*4272 metros.*Carlos Pérez.*"));

        // Not the nearest: the second one.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        NearestPreferences chosen = (NearestPreferences) AppRunner.follow(near);
        assertTrue(AppRunner.describe(chosen).contains("Andrea Ruiz"));
        JSONObject card = new JSONArray(Pay.call("GET", "/api/creditcards?country_iso_code=CO", null)).getJSONObject(0);
        // The spinner shows a card as its masked prefix plus the backend's "number" field, and the
        // card's "id" is the token expected below.
        Pay.choose(chosen, "**** **** **** " + card.getString("number"));
        Pay.leaveAndComeBack(chosen);
        chosen.findViewById(R.id.request).performClick();
        AppRunner.waitFor(chosen::isFinishing);
        EsperandoAsignacion waiting = (EsperandoAsignacion) AppRunner.follow(chosen);
        String service = Trip.service(Trip.user.obtenerIdServicio(waiting));
        // The record must say the service went to device 102, the second row's driver.
        assertTrue(service, service.matches(".*\"state\":\"assigned\",\"device_id\":\"102\".*"));
        assertTrue(service, service.contains("\"payment\":\"CREDIT_CARD\"") && service.contains("\"payment_token\":\"" + card.getString("id") + "\""));
    }
}
