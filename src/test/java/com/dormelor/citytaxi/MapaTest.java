/*
 * Tests Mapa, the home fragment inside Principal, after a real log-in through AppRunner. The
 * helpers set up a GPS fix and permissions, read texts, get the map once it has loaded, and move
 * between screens so that Principal is paused while another screen is open and resumed when it
 * comes back. The tests cover the permission gate, the pickup address and nearest taxis, choosing
 * a destination and a fare card, panic with a verified and an unverified phone, and the one-time
 * help tour. Values the app stores are read and written through the shared usuario.
 */
package com.dormelor.citytaxi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.mobiwise.materialintro.view.MaterialIntroView;
import com.google.android.material.navigation.NavigationView;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import Fragmentos.Fragmentos_menu.Mapa;
import Objetos.Usuario;

/** The jobs of Mapa, the home screen inside Principal, from the log-in on. */
@RunWith(RobolectricTestRunner.class)
public class MapaTest {

    /**
     * Reads and writes the app's stored values by key. obtener and guardar take the activity as
     * their context.
     */
    static final Usuario usuario = new Usuario();

    /** The phone has a GPS fix near Calle 63 in Bogotá. */
    static void fixNearCalle63() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(4.6533);
        here.setLongitude(-74.0572);
        here.setTime(System.currentTimeMillis());
        // The shadow LocationManager records this as the last known GPS location and passes it to
        // registered listeners.
        shadowOf((LocationManager) AppRunner.context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    /** The rider allowed the permissions and, with {@code fix}, the phone has a GPS fix near Calle 63. */
    static Principal home(boolean fix) {
        // Granting every permission before log-in keeps Principal from asking. The first test
        // leaves out READ_PHONE_STATE to see that request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        if (fix) fixNearCalle63();
        Principal principal = AppRunner.logIn();
        // Only waited for with a fix, since the nearest-taxi line is awaited only after a location
        // has been set. Without one, the 20 s wait would end in an AssertionError.
        if (fix) AppRunner.waitFor(() -> principal.findViewById(R.id.mas_cercano).isShown());
        return principal;
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        // The id must name a TextView, otherwise the cast throws.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static MapboxMap map(Activity activity) {
        // A one-element array lets the callback hand the map out. The callback runs on the main
        // looper, which waitFor keeps running.
        MapboxMap[] map = new MapboxMap[1];
        ((MapView) activity.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        AppRunner.waitFor(() -> map[0] != null);
        return map[0];
    }

    /** Opens the screen that the activity started; the activity goes to the background. */
    static Activity open(Activity from) {
        Activity next = AppRunner.follow(from);
        ((Instrumentation) ReflectionHelpers.getField(from, "mInstrumentation")).callActivityOnPause(from);
        return next;
    }

    /** A screen brought Principal back to the front. */
    static void back(Principal principal) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Principal.class.getName(), intent.getComponent().getClassName());
        // Principal must come back through FLAG_ACTIVITY_REORDER_TO_FRONT, which reuses the
        // existing instance instead of creating a new one.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        // Runs pause and then resume on Principal's controller, so its resume code runs again.
        AppRunner.resume(principal);
    }

    static void pick(ListView list, int row) {
        // The clicked view comes from the adapter for that row, and the row index is passed as
        // both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    @Test
    public void theMapStartsOnceThePhoneStateIsAllowed() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        fixNearCalle63();
        Principal principal = AppRunner.logIn();
        // With only phone state missing, the request must ask for exactly that one permission.
        ShadowActivity.PermissionsRequest asked = shadowOf(principal).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, asked.requestedPermissions);
        // No address is shown before the permission is granted.
        assertTrue(text(principal, R.id.direccion).isEmpty());

        app.grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The permission result is fed to Principal directly, as the system would after the rider
        // accepts.
        principal.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        AppRunner.waitFor(() -> text(principal, R.id.direccion).equals("Carrera 6 # 63-66"));
    }

    @Test
    public void pickupNearestTaxisAndRequest() {
        Principal principal = home(true);
        assertEquals("Carrera 6 # 63-66", text(principal, R.id.direccion));
        // The pickup latitude is stored as text and must match the fix within 1e-6.
        assertEquals(4.6533, Double.parseDouble(usuario.obtener("latitud", principal)), 1e-6);
        assertEquals(principal.getString(R.string.taxi_mas_cercano) + " 2 " + principal.getString(R.string.minutos),
                text(principal, R.id.mas_cercano));
        // Markers are checked by position, so index 0 is the rider and the taxis start at index 1.
        var markers = map(principal).getMarkers(); // the rider, then the three nearest taxis
        assertEquals(4, markers.size());
        assertEquals(4.6525, markers.get(1).getPosition().getLatitude(), 1e-9);
        assertEquals(4.6560, markers.get(2).getPosition().getLatitude(), 1e-9);

        principal.findViewById(R.id.solicitar).performClick();
        Intent request = shadowOf(principal).getNextStartedActivity();
        assertEquals(Preferences.class.getName(), request.getComponent().getClassName());
        // The request carries five taxis, more than the three drawn on the map. Each entry starts
        // with the taxi id before its first comma, and the order is checked too.
        assertArrayEquals(new String[]{"101", "103", "102", "104", "105"},
                Arrays.stream(request.getStringArrayExtra("taxis")).map(t -> t.split(",")[0]).toArray());
    }

    @Test
    public void destinationShowsTheFareCardsAndOneIsChosen() {
        Principal principal = home(true);
        principal.findViewById(R.id.destino).performClick();
        SelectDestination select = (SelectDestination) open(principal);
        ListView favourites = select.findViewById(R.id.predicciones);
        // Picks the favourite row whose text contains the address, then returns to Principal.
        pick(favourites, shadowOf(favourites).findIndexOfItemContainingText("Calle 69 # 3-44"));
        back(principal);
        AppRunner.waitFor(() -> principal.findViewById(R.id.predicted_layout).isShown());
        assertEquals("Calle 69 # 3-44, Portería principal, Bogotá", text(principal, R.id.destino_seleccionado));
        // The chosen destination's route is a single polyline.
        assertEquals(1, map(principal).getPolylines().size());
        RecyclerView cards = principal.findViewById(R.id.rv_predicted_values);
        assertEquals(4, cards.getAdapter().getItemCount()); // taxi with no preference, pet, wheelchair; van
        View pet = null;
        for (int i = 0; i < cards.getChildCount(); i++) {
            // Finds the card described as "Mascota". If there is none, pet stays null and the
            // click below throws.
            if (text(cards.getChildAt(i), R.id.descripcion).equals("Mascota")) pet = cards.getChildAt(i);
        }
        pet.performClick();
        // Choosing the pet card stores the preference "pet" and the calculated id "111".
        assertEquals("pet", usuario.obtener("selected_preferences", principal));
        assertEquals("111", usuario.obtener("calculated_id", principal));
        assertEquals(1, ((RecyclerView) principal.findViewById(R.id.rv_predicted_values_items)).getAdapter().getItemCount());

        // Nearest taxis asked for just before the destination was chosen answer after its route.
        Mapa mapa = (Mapa) principal.getSupportFragmentManager().findFragmentById(R.id.main_content);
        // Clearing positions lets the wait below tell when the late answer has arrived.
        ReflectionHelpers.setField(mapa, "positions", null);
        // Setting destino to "no" during the call and back to "si" before the answer arrives
        // mimics a request sent before a destination existed.
        usuario.guardar("destino", "no", principal);
        mapa.taxisCercanos();
        usuario.guardar("destino", "si", principal);
        AppRunner.waitFor(() -> ReflectionHelpers.getField(mapa, "positions") != null);
        // The late answer neither drops the route nor draws a second one.
        assertEquals(1, map(principal).getPolylines().size());
    }

    @Test
    public void panicSendsTheAlertWhenThePhoneIsVerifiedAndAsksToVerifyItOtherwise() {
        Principal principal = home(true);
        principal.findViewById(R.id.panic).performLongClick();
        Vibrator vibrator = (Vibrator) principal.getSystemService(Context.VIBRATOR_SERVICE);
        // A 1500 ms vibration is the sign the verified phone's panic went through.
        AppRunner.waitFor(() -> shadowOf(vibrator).getMilliseconds() == 1500);

        // Log out, then sign up with a phone number that was never verified.
        ((NavigationView) principal.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.salir, 0);
        // Confirms the log-out, after which follow lands on Inicio with the stored email cleared.
        ShadowDialog.getLatestDialog().findViewById(R.id.aceptar_confirmacion).performClick();
        Inicio inicio = (Inicio) AppRunner.follow(principal);
        assertEquals("", usuario.obtener("email", inicio));
        int[] fields = {R.id.nombre, R.id.correo_registro, R.id.password_registro, R.id.telefono};
        // nanoTime makes the email different on each run, so each run signs up a new address. The
        // values line up with the fields by index.
        String[] values = {"Pedro Sol", "pedro" + System.nanoTime() + "@citytaxi.example", "clave123", "3007654321"};
        for (int i = 0; i < 4; i++) ((TextView) inicio.findViewById(fields[i])).setText(values[i]);
        inicio.findViewById(R.id.registrarse).performClick();
        // Sign-up finishes Inicio, and follow opens the new Principal.
        AppRunner.waitFor(inicio::isFinishing);
        Principal unverified = (Principal) AppRunner.follow(inicio);
        // An unverified phone gets the outdated-phone dialog on arrival, which is cancelled here.
        assertEquals(unverified.getString(R.string.outdated_phone), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelar_confirmacion).performClick();

        unverified.findViewById(R.id.panic).performLongClick();
        // Panic now asks to verify the phone instead of sending an alert.
        assertEquals(unverified.getString(R.string.must_verify_panic), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.aceptar_confirmacion).performClick();
        Intent validate = shadowOf(unverified).getNextStartedActivity();
        assertEquals(ValidatePhone.class.getName(), validate.getComponent().getClassName());
        // Accepting opens ValidatePhone and tells it the request came from the map.
        assertEquals("map", validate.getStringExtra("from"));
    }

    private static String dialogText() {
        // Reads the confirmation text of the most recent dialog.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.texto_alerta_confirmacion);
    }

    private static MaterialIntroView intro(Activity activity) {
        // The tour view is added straight into the decor view, so only its direct children are
        // searched. The result is null when no step is showing.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof MaterialIntroView) return (MaterialIntroView) decor.getChildAt(i);
        }
        return null;
    }

    @Test
    public void helpTourShowsOnce() {
        // Without a fix, home skips waiting for the nearest-taxi line, and the tour is tested on
        // its own.
        Principal principal = home(false);
        for (int step : new int[]{R.string.coach_panic, R.string.coach_address, R.string.coach_destination,
                R.string.coach_preferences}) {
            // The steps must appear in this order, and each click dismisses the current one before
            // the next is awaited.
            AppRunner.waitFor(() -> intro(principal) != null);
            assertEquals(principal.getString(step), ((TextView) intro(principal).getChildAt(0)).getText().toString());
            intro(principal).performClick();
            AppRunner.waitFor(() -> intro(principal) == null);
        }
        ((NavigationView) principal.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.solicitud, 0);
        // Opening the request item and letting 3 s pass gives a tour step time to appear; none
        // must show a second time.
        AppRunner.idle(java.time.Duration.ofSeconds(3));
        assertNull(intro(principal));
    }
}
