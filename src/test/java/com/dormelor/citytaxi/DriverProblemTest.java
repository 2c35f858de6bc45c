/*
 * Covers DriverProblem, the screen a problem push opens. problem() delivers that push and starts
 * the activity it queued. In the first test the screen requests another taxi at once: the old
 * service ends in state problem and the retry gets assigned to device 102. An arrival push for the
 * old id then starts nothing. In the second test the wheel preference leaves no free taxi, so the
 * request fails. Resuming must not retry, and closing returns to Principal with no stored service
 * id.
 */
package com.dormelor.citytaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The driver reports a problem: DriverProblem requests another taxi as it opens, or the rider gives up. */
@RunWith(RobolectricTestRunner.class)
public class DriverProblemTest {

    /**
     * Push.event raises the event on the backend and returns its push. Push.deliver hands it to
     * the app. The activity the push queued is then taken from Robolectric's list and started for
     * real.
     */
    private static DriverProblem problem(String id) throws Exception {
        Push.deliver(Push.event(id, "problem"));
        return (DriverProblem) AppRunner.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void anotherTaxiAndALatePushOfTheOldServiceIsIgnored() throws Exception {
        Push.token();
        EsperandoAsignacion waiting = Trip.request(Trip.preferences());
        String first = Trip.user.obtenerIdServicio(waiting);
        // The confirm push is not delivered here; only the backend's state is needed before the
        // problem arrives.
        Push.event(first, "confirm");
        Map<String, String> arrival = Push.event(first, "arrive"); // FCM delivers it late
        DriverProblem problem = problem(first);
        // DriverProblem finishes by itself once the new request is placed, and follow returns the
        // screen it opened next.
        AppRunner.waitFor(problem::isFinishing);
        String second = Trip.user.obtenerIdServicio(AppRunner.follow(problem));
        assertTrue(Trip.service(first).contains("\"state\":\"problem\""));
        assertTrue(Trip.service(second).matches(".*\"state\":\"assigned\",\"device_id\":\"102\".*\"isRetryRequest\":\"true\".*"));

        Push.deliver(arrival);
        // The stored id is now the second service, so the arrival for the first must open nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void noOtherTaxiMeetsThePreferencesSoTheRiderGivesUp() throws Exception {
        Push.token();
        Preferences preferences = Trip.preferences();
        preferences.findViewById(R.id.car_preferences).performClick();
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.wheel)).setChecked(true); // only taxi 105 has one
        String id = Trip.user.obtenerIdServicio(Trip.request(preferences));
        Push.event(id, "confirm");
        DriverProblem problem = problem(id);
        // The toast is the only sign the automatic request failed.
        AppRunner.waitFor(() -> problem.getString(R.string.hubo_un_error_solicitando).equals(ShadowToast.getTextOfLatestToast()));
        // The request button stays enabled for a manual retry.
        AppRunner.resume(problem); // back from another app: no new request goes out
        assertTrue(problem.findViewById(R.id.request).isEnabled());
        problem.findViewById(R.id.close).performClick();
        assertTrue(AppRunner.follow(problem) instanceof Principal);
        // An empty stored id shows the abandoned service was cleared.
        assertEquals("", Trip.user.obtenerIdServicio(problem));
    }
}
