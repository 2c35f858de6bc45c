/*
 * Robolectric tests that book a taxi for a later time through the app's screens and then check the
 * booking both as My bookings shows it and as the local test servers store it. book fills the form
 * with the phone in Lima's zone, and the After hook restores the device zone. One test cancels the
 * pending booking; the other has the server accept and confirm it, then calls the driver.
 */
package com.dormelor.citytaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.TimeZone;

import Objetos.Booking;

/** Booking a taxi for later from the drawer, and the booking under My bookings. */
@RunWith(RobolectricTestRunner.class)
public class BookServiceTest {

    /**
     * Saved because the default zone is process-wide and would otherwise carry over into other
     * tests.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();
    /**
     * Tomorrow in Lima's zone, matching the zone that book sets on the phone.
     */
    private LocalDate day = LocalDate.now(ZoneId.of("America/Lima")).plusDays(1);
    private int hour = 10;

    @After
    public void restoreZone() {
        TimeZone.setDefault(deviceZone);
    }

    /**
     * The rider books a taxi at the pickup in Bogotá, for tomorrow at 10:30, with a reference; WaitingBooking's
     * Accept goes home. The phone keeps Lima's time zone (UTC-5, as Bogotá's).
     */
    private Principal book() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/Lima"));
        if (day.getDayOfMonth() == 1) { // BookService compares days of the month only: book later today
            day = day.minusDays(1);
            // For example, if tomorrow is the 1st, the booking moves to today two hours from now;
            // at 22:00 that gives 24 and the test is skipped instead of failing.
            hour = LocalTime.now(ZoneId.of("America/Lima")).getHour() + 2;
            assumeTrue(hour < 24);
        }
        BookService book = (BookService) Drawer.open(Drawer.principal(), R.id.book);
        ((TextView) book.findViewById(R.id.referencia_solicitud)).setText("Portería");
        book.findViewById(R.id.select_date).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((DatePicker) d.findViewById(R.id.date)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        d.findViewById(R.id.accept).performClick();
        book.findViewById(R.id.select_hour).performClick();
        // The time picker is a dialog of its own, so the latest dialog is read again.
        d = ShadowDialog.getLatestDialog();
        ((TimePicker) d.findViewById(R.id.time)).setHour(hour);
        ((TimePicker) d.findViewById(R.id.time)).setMinute(30);
        d.findViewById(R.id.accept).performClick();
        book.findViewById(R.id.book).performClick();
        WaitingBooking waiting = (WaitingBooking) next(book);
        waiting.findViewById(R.id.aceptar).performClick();
        // follow returns the last activity started, the home screen here.
        return (Principal) AppRunner.follow(waiting);
    }

    /** The screen that this one opens once the backend has answered. */
    private static Activity next(Activity from) {
        // peek leaves the intent in place, so follow can still take and open it.
        AppRunner.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return AppRunner.follow(from);
    }

    private static ListView myBookings(Principal home) {
        Drawer.open(home, R.id.my_bookings);
        // The list can be absent until the screen is shown and empty until the server answers, so
        // both are awaited.
        AppRunner.waitFor(() -> home.findViewById(R.id.list) != null && ((ListView) home.findViewById(R.id.list)).getCount() > 0);
        ListView list = home.findViewById(R.id.list);
        // A ListView creates its row views only on layout, so describe and the item click need it
        // sized first.
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * An empty action reads the booking as JSON; any other action is POSTed and must get 200, and
     * then the result is empty.
     */
    private static String booking(String id, String action) throws Exception {
        if (action.isEmpty()) return AppRunner.get("https://localhost/standin/bookings/" + id);
        HttpURLConnection c = (HttpURLConnection) new URL("https://localhost/standin/bookings/" + id + "/" + action).openConnection();
        c.setRequestMethod("POST");
        assertEquals(200, c.getResponseCode());
        return "";
    }

    @Test
    public void bookATaxiThenSeeAndCancelItInMyBookings() throws Exception {
        Principal home = book();
        ListView list = myBookings(home);
        // LocalDate prints as year-month-day, so with hour 10 the text ends in 10:30:00.
        String date = day + String.format(" %02d:30:00", hour);
        String row = AppRunner.describe(home);
        // Read from what the app stored, as the pickup text depends on the map's lookup.
        String pickup = Trip.user.obtener("direccion", home).trim(); // as the map found it
        assertTrue(row, row.contains("Mis reservas\n  " + date + "\n  " + pickup + ", Portería\n  Bogotá\n  Pendiente"));
        String id = ((Booking) list.getItemAtPosition(0)).getServiceId();
        // Sent in UTC, with the pickup's zone from Google's time-zone lookup (not the phone's).
        String utc = day.atTime(hour, 30).atZone(ZoneId.of("America/Lima")).toInstant().toString();
        assertTrue(booking(id, ""), booking(id, "").contains("\"reservation_utc\":\"" + utc + "\",\"timezone\":\"America/Bogota\""));

        // Row 0 is the booking found above.
        shadowOf(list).performItemClick(0);
        BookConfirmation shown = (BookConfirmation) AppRunner.follow(home);
        assertTrue(AppRunner.describe(shown).contains("Reserva pendiente\n  " + date));
        shown.findViewById(R.id.cancel_booking).performClick();
        // Accepts the confirmation dialog that Cancel opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.aceptar_confirmacion).performClick();
        assertTrue(next(shown) instanceof Principal);
        assertEquals(shown.getString(R.string.el_servicio_ha_sido_cancelado), ShadowToast.getTextOfLatestToast());
        assertTrue(booking(id, "").contains("\"state\":\"CANCELED_BY_USER\""));
    }

    @Test
    public void callTheDriverOfAConfirmedBooking() throws Exception {
        Principal home = book();
        // The rider's newest booking, as the backend lists it: its nearest driver takes it, then confirms it.
        HttpURLConnection c = (HttpURLConnection) new URL("https://localhost/api/reservations").openConnection();
        // Same headers as the app sends, so the backend lists this rider's bookings.
        Trip.user.getHeadersAPI(Trip.user, home).forEach(c::setRequestProperty);
        String id = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getJSONArray("data").getJSONObject(0).getString("id");
        // Accept must come before confirm, as a driver takes a booking before confirming it.
        booking(id, "accept");
        booking(id, "confirm");

        shadowOf(myBookings(home)).performItemClick(0);
        BookConfirmation shown = (BookConfirmation) AppRunner.follow(home);
        String text = AppRunner.describe(shown);
        // The driver's name is expected, followed by a line holding a number and the plate.
        assertTrue(text, text.contains("Reserva confirmada") && text.contains("Diana Torres\n  1590 - SZK764"));
        shown.findViewById(R.id.call).performClick();
        // Robolectric records the call intent instead of dialling, so its action and number can be
        // checked.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+573101110105", call.getDataString());
    }
}
