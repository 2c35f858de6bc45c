/*
 * Drives the trip screen AsignacionServicio, obtained from Trip.assigned(), through what a rider
 * does once a taxi is assigned. The tests cover the driver's details and the car approaching on
 * the map, cancelling with a reason, confirming arrival and sharing, reporting a different taxi
 * and then rating, panic and problem reports, and chat. Most tests read the service id from the
 * screen and then check the server's record through Trip.service(id), matching fragments of its
 * JSON text.
 */
package com.dormelor.citytaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The trip screen that WaitingService's poll opens, and what the rider does on it. */
@RunWith(RobolectricTestRunner.class)
public class AsignacionServicioTest {

    /** The car's marker: it has the lateral as title. */
    private static Marker car(MapboxMap map) {
        // Scans every marker on the map. The result is null while the car has not been placed yet.
        for (Marker m : map.getMarkers()) {
            if ("1590".equals(m.getTitle())) return m;
        }
        return null;
    }

    /** Metres from the car to the pickup. */
    private static float carToPickup(MapboxMap map) {
        // A one-element array, because Location.distanceBetween writes its result into an array.
        // NaN stays when there is no car marker, which the first wait below uses to mean "not
        // drawn yet".
        float[] d = {Float.NaN};
        Marker m = car(map);
        if (m != null) Location.distanceBetween(m.getPosition().getLatitude(), m.getPosition().getLongitude(), Trip.LAT, Trip.LNG, d);
        return d[0];
    }

    @Test
    public void thePollOpensTheTripWithTheDriverAndTheCarComesCloser() throws Exception {
        AsignacionServicio trip = Trip.assigned();
        assertTrue(AppRunner.describe(trip).contains("Diana Torres\n  1590 - SZK764\n  Kia Picanto - 2022"));

        MapboxMap map = Trip.map(trip);
        // Waits until the car marker exists, so the first distance is a real number.
        AppRunner.waitFor(() -> !Float.isNaN(carToPickup(map)));
        float first = carToPickup(map);
        Icon heading = car(map).getIcon();
        // Needs at least 5 m of progress. If the first reading is 300 m, the wait ends once the
        // distance is under 295 m.
        AppRunner.waitFor(() -> carToPickup(map) < first - 5);
        // assertNotSame compares identity, so the marker must carry a new Icon object after the
        // move.
        assertNotSame(heading, car(map).getIcon()); // each fix turns the car to its own heading
        AppRunner.waitFor(() -> !map.getPolylines().isEmpty());
        Polyline route = map.getPolylines().get(0); // Mapbox Directions, from the car to the rider
        // The route's last point must be the pickup, within 1e-5 degrees of latitude.
        assertEquals(Trip.LAT, route.getPoints().get(route.getPoints().size() - 1).getLatitude(), 1e-5);

        // The rider leaves while a location request is on its way.
        trip.posicionVehiculo();
        AppRunner.destroy(trip);
        Trip.pollStaysStopped(trip);
    }

    @Test
    public void cancelWithAReason() {
        AsignacionServicio trip = Trip.assigned();
        String id = Trip.user.obtenerIdServicio(trip);
        // Opens the list of reasons; the chosen row and the positive button below send the
        // cancellation.
        trip.findViewById(R.id.cancelar_asignacion).performClick();
        ((ListView) trip.findViewById(R.id.lista_alerta)).performItemClick(null, 1, 1); // the taxi took too long
        trip.findViewById(R.id.boton_positivo_alerta).performClick();
        // The screen finishes only after the cancel goes through, so follow then finds Principal.
        AppRunner.waitFor(trip::isFinishing);
        assertTrue(AppRunner.follow(trip) instanceof Principal);
        // Row position 1 is stored on the server as motive "3". The .* around each fragment lets
        // other fields sit between them.
        assertTrue(Trip.service(id).matches(".*\"state\":\"cancelled\".*\"motive\":\"3\".*"));
    }

    @Test
    public void myTaxiArrivedThenShareTheTrip() {
        AsignacionServicio trip = Trip.assigned();
        String id = Trip.user.obtenerIdServicio(trip);
        trip.findViewById(R.id.llego_asignacion).performClick();
        // The latest dialog is the one the arrival button just opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.aceptar_llego).performClick();
        // The share button appearing marks that the arrival was handled, so the server check that
        // follows sees "arrived".
        AppRunner.waitFor(() -> trip.findViewById(R.id.compartir).getVisibility() == View.VISIBLE);
        assertTrue(Trip.service(id).contains("\"state\":\"arrived\""));

        trip.findViewById(R.id.compartir).performClick();
        // Sharing starts a chooser, and the text that is shared sits in the intent carried as its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Pulls the share token out of the service JSON with a capturing group. Without a token
        // field the whole string is left unchanged and the assertion fails.
        String token = Trip.service(id).replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
        assertEquals("Laura Gómez " + trip.getString(R.string.monitorear_servicio) + " https://share.citytaxi.example/trip/" + token,
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aDifferentTaxiCameThenFinishAndRate() {
        AsignacionServicio trip = Trip.assigned();
        String id = Trip.user.obtenerIdServicio(trip);
        trip.findViewById(R.id.llego_asignacion).performClick();
        // "Another vehicle" in the arrival dialog opens a second dialog, which is now the latest
        // one.
        ShadowDialog.getLatestDialog().findViewById(R.id.otro_vehiculo).performClick();
        Dialog different = ShadowDialog.getLatestDialog();
        ((TextView) different.findViewById(R.id.lateral_diferente)).setText("XYZ123");
        different.findViewById(R.id.boton_aceptar_diferente).performClick();
        // The finish button appearing marks that the different-taxi report was handled.
        AppRunner.waitFor(() -> trip.findViewById(R.id.terminar_asignacion).getVisibility() == View.VISIBLE);
        assertTrue(Trip.service(id).contains("\"reported_taxi\":\"XYZ123\""));

        // A rating of 2 with option 3 shows up below as value 2.0 with items ["3"] and empty
        // comments.
        Trip.endAndRate(trip, 2, R.id.opcion3);
        assertTrue(AppRunner.follow(trip) instanceof Principal);
        assertTrue(Trip.service(id).contains("\"state\":\"finished\""));
        assertTrue(Trip.service(id).contains("\"rating\":{\"value\":2.0,\"comments\":\"\",\"items\":[\"3\"]}"));
    }

    @Test
    public void panicDuringTheTripAndReportAProblem() {
        AsignacionServicio trip = Trip.assigned();
        String id = Trip.user.obtenerIdServicio(trip);
        trip.findViewById(R.id.panic).performLongClick();
        // The phone vibrating is the sign that the long press raised the panic.
        AppRunner.waitFor(() -> shadowOf(trip.getSystemService(Vibrator.class)).isVibrating());
        // The alert is stored with the rider's latitude as text, starting with 4.6.
        assertTrue(Trip.service(id).contains("\"alerts\":[{\"latitude\":\"4.6"));

        shadowOf(trip).clickMenuItem(R.id.problem);
        // The problem screen lists the service id among its labels.
        assertTrue(AppRunner.describe(AppRunner.follow(trip)).contains("Etiquetas: id, " + id));
    }

    @Test
    public void chatWithTheDriver() {
        AsignacionServicio trip = Trip.assigned();
        trip.findViewById(R.id.chat).performClick();
        // The chat button starts Chat, which follow opens.
        Chat chat = (Chat) AppRunner.follow(trip);
        ((TextView) chat.findViewById(R.id.message)).setText("Estoy en la portería");
        chat.findViewById(R.id.send).performClick();
        // The sent message shows on the chat screen itself.
        assertTrue(AppRunner.describe(chat).contains("Estoy en la portería"));
        // Polls the push server's record of sent messages to the driver until it holds the same
        // text.
        AppRunner.waitFor(() -> AppRunner.get("https://fcm.googleapis.com/standin/sent?to=fcm-driver-105")
                .contains("\"message\":\"Estoy en la portería\""));
    }
}
