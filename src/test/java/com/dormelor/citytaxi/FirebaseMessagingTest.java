package com.dormelor.citytaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** The backend's pushes, as the system hands them to pushNotification.FirebaseMessaging. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingTest {

    @Test
    public void theDriversPushesOpenTheTripScreensWithTheirData() throws Exception {
        Push.token();
        EsperandoAsignacion waiting = Trip.request(Trip.preferences());
        String id = Trip.user.obtenerIdServicio(waiting);

        Push.deliver(Push.event(id, "confirm"));
        AsignacionServicio trip = (AsignacionServicio) AppRunner.follow(waiting);
        assertTrue(waiting.isFinishing());
        assertTrue(AppRunner.describe(trip).contains("Diana Torres\n  1590 - SZK764\n  Kia Picanto - 2022"));

        Push.deliver(Push.event(id, "arrive"));
        AsignacionServicio arrived = (AsignacionServicio) AppRunner.follow(trip);
        assertTrue(AppRunner.describe(arrived).endsWith("El conductor \"Diana Torres\" ha indicado que llegó en el vehículo de placa SZK764 y lateral 1590, ¿es cierto?\n  Si\n  No"));

        Push.deliver(Push.event(id, "chat", "message", "Estoy frente a la portería"));
        Chat chat = (Chat) AppRunner.follow(arrived);
        assertTrue(AppRunner.describe(chat).contains("Estoy frente a la portería"));

        String code = Trip.user.obtenerServicio(chat).getChangeCode();
        Map<String, String> change = Push.event(id, "destination", "code", code, "latitude", "4.6584", "longitude", "-74.0551",
                "address", "Carrera 11 # 93-20");
        Push.deliver(change);
        AsignacionServicio changed = (AsignacionServicio) AppRunner.follow(chat);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Carrera 11 # 93-20", ((TextView) alert.findViewById(R.id.address)).getText().toString());
        assertTrue(((TextView) alert.findViewById(R.id.value)).getText().toString().startsWith(change.get("new_fare_value")));
        assertTrue(AppRunner.describe(changed).contains("Carrera 11 # 93-20"));
    }

    /** The booking that BookService sends (its screens belong to the bookings' tests). */
    private static String book(String date) throws Exception {
        return new JSONObject(Push.post("https://localhost/api/service/request", "pasajero@citytaxi.example",
                "latitude", String.valueOf(Trip.LAT), "longitude", String.valueOf(Trip.LNG), "address", "Calle 19 # 4-71",
                "hint", "Torre B", "payment_method", "CASH", "push", Push.TOKEN, "reserve", "true",
                "reservation_date", date)).getString("id");
    }

    @Test
    public void theBookingsPushesOpenTheirScreens() throws Exception {
        Push.token();
        Principal principal = AppRunner.logIn();
        Push.deliver(Push.event(book("2030-01-15 07:30:00"), "lapse-booking"));
        assertTrue(AppRunner.follow(principal) instanceof WithoutBooking);

        String booking = book("2030-01-16 07:30:00");
        Push.deliver(Push.event(booking, "accept-booking"));
        BookConfirmation confirmation = (BookConfirmation) AppRunner.follow(principal);
        assertTrue(AppRunner.describe(confirmation).contains("2030-01-16 07:30:00"));
        assertTrue(AppRunner.describe(confirmation).contains("Diana Torres"));

        Push.deliver(Push.event(booking, "start-booking"));
        AsignacionServicio trip = (AsignacionServicio) AppRunner.follow(confirmation);
        assertEquals(booking, Trip.user.obtenerIdServicio(trip)); // later pushes about it now match
        assertTrue(AppRunner.describe(trip).contains("Diana Torres\n  1590 - SZK764"));
    }

    /** With the app in the background the system shows the push; tapping it opens the launcher with its data. */
    @Test
    public void aTappedPushGoesThroughSplashScreen() throws Exception {
        Push.token();
        EsperandoAsignacion waiting = Trip.request(Trip.preferences());
        Map<String, String> data = Push.event(Trip.user.obtenerIdServicio(waiting), "confirm");
        Intent tap = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(AppRunner.context(), SplashScreen.class.getName());
        data.forEach(tap::putExtra);
        SplashScreen splash = (SplashScreen) AppRunner.start(tap);
        assertTrue(splash.isFinishing());
        assertTrue(AppRunner.describe(AppRunner.follow(splash)).contains("Diana Torres\n  1590 - SZK764"));
    }
}
