/*
 * Runs the end of a trip through the app and the local test servers: a trip is assigned and
 * finished server-side, the push the backend sent is read back from the messaging endpoint and
 * delivered by hand to the FirebaseMessaging service. The Bill screen that the push opens is then
 * checked for its total, its charge breakdown and the rating it sends to the backend.
 */
package com.dormelor.citytaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import pushNotification.FirebaseMessaging;

/** The bill that the backend pushes when the driver ends the trip. */
@RunWith(RobolectricTestRunner.class)
public class BillTest {

    @Test
    public void theBillShowsTheChargesAndSendsARating() throws Exception {
        // Firebase must be initialised before the messaging service is built.
        AppRunner.boot();
        FirebaseMessaging messaging = Robolectric.buildService(FirebaseMessaging.class).create().get();
        // Registers the device token so pushes addressed to it can be looked up afterwards.
        messaging.onNewToken("rider-device-1"); // as the system does on the app's first start
        AsignacionServicio trip = Trip.assigned();
        String id = Trip.user.obtenerIdServicio(trip);
        Trip.driverFinishes(id);
        JSONArray pushes = new JSONArray(AppRunner.get("https://fcm.googleapis.com/standin/sent?to=rider-device-1"));
        // The newest push for the device is the last element.
        JSONObject data = pushes.getJSONObject(pushes.length() - 1).getJSONObject("data");
        Map<String, String> map = new HashMap<>();
        // RemoteMessage data holds strings only, so each value is flattened with optString.
        data.keys().forEachRemaining(key -> map.put(key, data.optString(key)));
        messaging.onMessageReceived(new RemoteMessage.Builder("rider-device-1").setData(map).build()); // the device's part
        // Advances the looper so the activity started by the push handler is opened.
        Bill bill = (Bill) AppRunner.follow(trip);
        assertEquals(data.getString("value_with_charges"), ((TextView) bill.findViewById(R.id.total)).getText().toString());

        bill.findViewById(R.id.details).performClick();
        ListView charges = ShadowDialog.getLatestDialog().findViewById(R.id.bill);
        // Position 1 is the second row of the breakdown.
        assertEquals(Map.of("charge", "Recargo por solicitud", "value", "700"), charges.getAdapter().getItem(1));

        ShadowDialog.getLatestDialog().dismiss();
        ((RatingBar) bill.findViewById(R.id.rating)).setRating(4);
        bill.findViewById(R.id.rate).performClick();
        // Hidden as soon as Rate is clicked, before the server answers.
        assertEquals(View.GONE, bill.findViewById(R.id.rating_layout).getVisibility());
        // The rating is sent asynchronously and stored as a decimal, so 4 reads back as 4.0.
        AppRunner.waitFor(() -> Trip.service(id).contains("\"rating\":{\"value\":4.0"));
        assertTrue(Trip.service(id).contains("\"state\":\"finished\""));
    }
}
