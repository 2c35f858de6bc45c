/*
 * Robolectric test of an expired request: the lapse event's push, delivered to the app's messaging
 * service, opens SinMoviles, whose request button sends the request again. The old and new service
 * records are then compared.
 */
package com.dormelor.citytaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** No taxi confirmed the request: the expiration push opens SinMoviles, which retries the same request. */
@RunWith(RobolectricTestRunner.class)
public class SinMovilesTest {

    @Test
    public void noVehiclesThenRetryTheSameRequest() throws Exception {
        Push.token();
        EsperandoAsignacion waiting = Trip.request(Trip.preferences());
        String first = Trip.user.obtenerIdServicio(waiting);
        Push.deliver(Push.event(first, "lapse"));
        SinMoviles none = (SinMoviles) AppRunner.follow(waiting);
        none.findViewById(R.id.request).performClick();
        // A change in the stored service id shows the retry created a new request.
        AppRunner.waitFor(() -> !first.equals(Trip.user.obtenerIdServicio(none)));
        String second = Trip.user.obtenerIdServicio((EsperandoAsignacion) AppRunner.follow(none));
        assertTrue(Trip.service(first).contains("\"state\":\"expired\""));
        JSONObject before = new JSONObject(Trip.service(first)).getJSONObject("options");
        JSONObject after = new JSONObject(Trip.service(second)).getJSONObject("options");
        assertEquals("true", after.getString("isRetryRequest"));
        // Each key is passed as the assertion message, so a failure names the option that differs.
        for (String key : new String[] {"address", "latitude", "longitude", "payment_method", "model", "trunk", "push"}) {
            assertEquals(key, before.getString(key), after.getString(key));
        }
    }
}
