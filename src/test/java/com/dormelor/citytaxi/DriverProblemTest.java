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

/** The driver reports a problem with the service: DriverProblem requests another taxi, or the rider gives up. */
@RunWith(RobolectricTestRunner.class)
public class DriverProblemTest {

    @Test
    public void anotherTaxiIsRequestedAndALatePushOfTheOldServiceIsIgnored() throws Exception {
        Push.token();
        EsperandoAsignacion waiting = Trip.request(Trip.preferences());
        String first = Trip.user.obtenerIdServicio(waiting);
        Push.deliver(Push.event(first, "confirm"));
        AppRunner.follow(waiting);
        Map<String, String> arrival = Push.event(first, "arrive"); // FCM delivers it late
        Push.deliver(Push.event(first, "problem"));
        DriverProblem problem = (DriverProblem) AppRunner.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        AppRunner.waitFor(problem::isFinishing); // it requested another taxi as it opened
        EsperandoAsignacion again = (EsperandoAsignacion) AppRunner.follow(problem);
        String second = Trip.user.obtenerIdServicio(again);
        assertTrue(Trip.service(first).contains("\"state\":\"problem\""));
        assertTrue(Trip.service(second).matches(".*\"state\":\"assigned\",\"device_id\":\"102\".*\"isRetryRequest\":\"true\".*"));

        Push.deliver(arrival);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void noOtherTaxiMeetsThePreferencesSoTheRiderGivesUp() throws Exception {
        Push.token();
        Preferences preferences = Trip.preferences();
        preferences.findViewById(R.id.car_preferences).performClick();
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.wheel)).setChecked(true); // only Diana Torres's car has one
        EsperandoAsignacion waiting = Trip.request(preferences);
        String id = Trip.user.obtenerIdServicio(waiting);
        Push.event(id, "confirm");
        Push.deliver(Push.event(id, "problem"));
        DriverProblem problem = (DriverProblem) AppRunner.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        AppRunner.waitFor(() -> problem.getString(R.string.hubo_un_error_solicitando).equals(ShadowToast.getTextOfLatestToast()));

        problem.findViewById(R.id.close).performClick();
        assertTrue(AppRunner.follow(problem) instanceof Principal);
        assertEquals("", Trip.user.obtenerIdServicio(problem));
        assertTrue(Trip.service(id).contains("\"state\":\"problem\""));
    }
}
