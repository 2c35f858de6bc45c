/*
 * Feeds backend pushes to the app and checks which screen each one opens. Trip pushes go to a
 * running activity, or through SplashScreen as a tapped notification's launcher intent. Booking
 * pushes are raised by posting events on the backend. A topic message honours the rider's
 * send_push setting. book() posts a reservation and returns its id. booking() triggers an event on
 * it and returns the last push sent to Push.TOKEN, so tests that use it call Push.token() first.
 * Each step follows the activity the step before it started, so the order of deliveries matters.
 */
package com.dormelor.citytaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

/** The backend's pushes, as the system hands them to pushNotification.FirebaseMessaging. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingTest {
    /**
     * How the driver and vehicle appear in describe() output; two tests use it as a prefix.
     */
    private static final String DRIVER = "Diana Torres\n  1590 - SZK764";
    /**
     * Used both to send the reservation time in UTC and to find the local time on the confirmation
     * screen.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    @Test
    public void theDriversPushesOpenTheTripScreensAlsoWhenTappedThroughSplashScreen() throws Exception {
        // Registers the rider's push token before any push addressed to it is raised.
        Push.token();
        EsperandoAsignacion waiting = Trip.request(Trip.preferences());
        String id = Trip.user.obtenerIdServicio(waiting);
        Push.deliver(Push.event(id, "confirm"));
        AsignacionServicio trip = (AsignacionServicio) AppRunner.follow(waiting);
        // The waiting screen must close once the trip screen opens.
        assertTrue(waiting.isFinishing());
        assertTrue(AppRunner.describe(trip).contains(DRIVER + "\n  Kia Picanto - 2022"));

        // In the background the system shows the push; a tap opens the launcher with its data.
        Intent tap = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(AppRunner.context(), SplashScreen.class.getName());
        // Each entry of the push data becomes an intent extra, as for a tapped notification.
        Push.event(id, "arrive").forEach(tap::putExtra);
        SplashScreen splash = (SplashScreen) AppRunner.start(tap);
        // SplashScreen forwards to the trip screen because of those extras, and finishes itself.
        AsignacionServicio arrived = (AsignacionServicio) AppRunner.follow(splash);
        assertTrue(splash.isFinishing());
        // An arrival push ends the trip screen's description with the driver's question and its
        // two answers.
        assertTrue(AppRunner.describe(arrived).endsWith("\"Diana Torres\" ha indicado que llegó en el vehículo de placa SZK764 y lateral 1590, ¿es cierto?\n  Si\n  No"));

        Push.deliver(Push.event(id, "chat", "message", "Estoy frente a la portería"));
        Chat chat = (Chat) AppRunner.follow(arrived);
        assertTrue(AppRunner.describe(chat).contains("Estoy frente a la portería"));

        // The change code comes from the stored service; the backend's push adds the new fare
        // under new_fare_value.
        Map<String, String> change = Push.event(id, "destination", "code", Trip.user.obtenerServicio(chat).getChangeCode(),
                "latitude", "4.6584", "longitude", "-74.0551", "address", "Carrera 11 # 93-20");
        Push.deliver(change);
        // The change shows as a dialog over the chat; follow is only needed to advance the app.
        AppRunner.follow(chat);
        assertEquals("Carrera 11 # 93-20", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.address)).getText().toString());
        // The dialog's value must begin with the fare the push carried.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.value)).getText().toString().startsWith(change.get("new_fare_value")));
    }

    /** A booking as BookService sends it: the stored push token, the time in UTC and its zone (its screens are the bookings' tests). */
    private static String book(ZonedDateTime at) throws Exception {
        // The zone id travels next to the UTC time. Example: 10:00 in America/Bogota, which is
        // UTC-5, goes out as 15:00.
        return new JSONObject(Push.post("https://localhost/api/service/request", "pasajero@citytaxi.example",
                "latitude", "4.61", "longitude", "-74.07", "address", "Calle 19 # 4-71", "payment_method", "CASH",
                "push", Trip.user.obtener("push", AppRunner.context()), "reserve", "true", "timezone", at.getZone().getId(),
                "reservation_date", DATE.format(at.withZoneSameInstant(ZoneOffset.UTC)))).getString("id");
    }

    /** What the drivers' side or the dispatch does with a booking; returns the push the backend sent. */
    private static Map<String, String> booking(String id, String event) throws Exception {
        // The event name is the last path segment, as in bookings/<id>/accept.
        Push.post("https://localhost/standin/bookings/" + id + "/" + event, null);
        return Push.last(Push.TOKEN);
    }

    @Test
    public void theBookingsPushesOpenTheirScreens() throws Exception {
        Push.token();
        Principal principal = AppRunner.logIn();
        // Tomorrow in Bogotá with the nanoseconds cut, so the seconds-precision format matches
        // exactly on the confirmation screen.
        ZonedDateTime at = ZonedDateTime.now(ZoneId.of("America/Bogota")).plusDays(1).withNano(0);
        // A booking that lapses without a driver opens WithoutBooking.
        Push.deliver(booking(book(at), "lapse"));
        WithoutBooking none = (WithoutBooking) AppRunner.follow(principal);
        none.findViewById(R.id.close).performClick();
        assertTrue(AppRunner.follow(none) instanceof Principal);

        // A new booking is used for accept and start because the first has lapsed.
        String booking = book(at);
        Push.deliver(booking(booking, "accept"));
        BookConfirmation confirmation = (BookConfirmation) AppRunner.follow(principal);
        // DOTALL mode lets the time and the driver's name match across lines of the description.
        assertTrue(AppRunner.describe(confirmation).matches("(?s).*" + DATE.format(at) + ".*Diana Torres.*"));

        Push.deliver(booking(booking, "start"));
        AsignacionServicio trip = (AsignacionServicio) AppRunner.follow(confirmation);
        assertEquals(booking, Trip.user.obtenerIdServicio(trip)); // later pushes about it match now
        assertTrue(AppRunner.describe(trip).contains(DRIVER));
    }

    /** A message pushed to every rider opens Message, whose link opens in the browser. */
    @Test
    public void thePushedMessageAndItsLink() throws Exception {
        Principal principal = AppRunner.logIn();
        // A device installs every provider of the manifest; AppRunner.boot does Firebase's only.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.dormelor.citytaxi.com.squareup.picasso");
        Push.post("https://localhost/standin/campaign", null, "title", "Viernes de descuento", "message", "Hoy 20 % menos.",
                "url", "https://localhost/img/campaign/viernes.png", "link", "https://www.citytaxi.example/viernes");
        Trip.user.guardar("send_push", "0", principal); // as Perfil saves the rider's choice: no push messages
        // The message sent to the all-riders topic is delivered exactly as the backend sent it.
        Push.deliver(Push.last("/topics/ALL_TAXIA_USERS"));
        // With send_push at 0 the message must start no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        Trip.user.guardar("send_push", "1", principal);
        Push.deliver(Push.last("/topics/ALL_TAXIA_USERS"));
        Message message = (Message) AppRunner.follow(principal);
        assertTrue(AppRunner.describe(message).contains("Viernes de descuento\n  Hoy 20 % menos."));
        // A visible image shows the campaign url was loaded through the Picasso provider set up
        // above.
        assertEquals(View.VISIBLE, message.findViewById(R.id.image_message).getVisibility());
        // The link opens on a long press of see_more; the started intent is a plain view intent
        // carrying the campaign link.
        message.findViewById(R.id.see_more).performLongClick();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.citytaxi.example/viernes", browser.getDataString());
    }
}
