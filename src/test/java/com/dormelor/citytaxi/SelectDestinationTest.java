/*
 * Robolectric tests for choosing a trip's destination: Principal's destino button opens
 * SelectDestination, where the rider picks a typed suggestion, a favourite or, through
 * SelectDestinationMap, a point on the map. principal() grants location permissions and sets a GPS
 * fix before logging in, so a pickup is stored first. Each successful path then goes through
 * backTo(), which waits for the picking screen to finish and resumes the existing Principal, and
 * fares(), which waits for the fare cards. The stored values are read back through a Usuario and
 * compared with what Principal shows.
 */
package com.dormelor.citytaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import Objetos.Usuario;

/** The destination jobs, from Principal's destination button to the fare cards on the map. */
@RunWith(RobolectricTestRunner.class)
public class SelectDestinationTest {

    private final Usuario user = new Usuario();

    /** Logged in, with location allowed and a GPS fix in Bogotá: the pickup is set on the map. */
    private Principal principal() {
        // Permissions and the last known fix are set before logIn(), so they are in place when
        // Principal starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        LocationManager gps = (LocationManager) AppRunner.context().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(4.6533);
        fix.setLongitude(-74.0570);
        shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Principal principal = AppRunner.logIn();
        // Waits until a pickup latitude has been stored, so each test starts with the pickup set.
        AppRunner.waitFor(() -> !stored("latitud").isEmpty());
        return principal;
    }

    private String stored(String key) {
        return user.obtener(key, AppRunner.context());
    }

    private SelectDestination open(Principal principal) {
        principal.findViewById(R.id.destino).performClick();
        return (SelectDestination) AppRunner.follow(principal);
    }

    private void pick(SelectDestination select, String row) {
        ListView list = select.findViewById(R.id.predicciones);
        // Suggestions arrive later than the text change, so the wait comes before the click; both
        // match rows by contained text, not whole text.
        AppRunner.waitFor(() -> shadowOf(list).findIndexOfItemContainingText(row) >= 0);
        shadowOf(list).clickFirstItemContainingText(row);
    }

    /** A chosen destination brings the Principal below back to the front (no new one). */
    private void backTo(Principal principal, Activity from) {
        // The picking screen finishing marks that the choice was made; the Principal intent it
        // started is checked, then the same Principal instance is resumed instead of building
        // another.
        AppRunner.waitFor(from::isFinishing);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Principal.class.getName(), next.getComponent().getClassName());
        AppRunner.resume(principal);
    }

    /** Waits for the fare cards and returns what the map screen shows. */
    private String fares(Principal principal) {
        // The extra second of idling lets the cards fill in after the layout becomes visible.
        AppRunner.waitFor(() -> principal.findViewById(R.id.predicted_layout).isShown());
        AppRunner.idle(Duration.ofSeconds(1));
        return AppRunner.describe(principal);
    }

    /** The selected fare option's range, as its card shows it. */
    private String selectedFare() throws Exception {
        JSONObject o = new JSONObject(stored("selected_destination"));
        String s = o.getString("currencySymbol"), c = " " + o.getString("currencyCode");
        String fare = s + o.getString("fareWithCharges") + c;
        // With symbol $, code COP, minWithCharges 12000 and fareWithCharges 15000, early payment
        // gives "$15000 COP" and otherwise "$12000 COP - $15000 COP".
        return o.getBoolean("earlyPayment") ? fare : s + o.getString("minWithCharges") + c + " - " + fare;
    }

    @Test
    public void typeATextAndPickASuggestion() throws Exception {
        Principal principal = principal();
        SelectDestination select = open(principal);
        ((TextView) select.findViewById(R.id.buscar)).setText("parque 93");
        pick(select, "Parque de la 93");
        backTo(principal, select);
        String shown = fares(principal);

        // The flag "si" marks that a destination is set; the no-match test expects "no" instead.
        assertEquals("si", stored("destino"));
        assertEquals("4.6767,-74.0483", stored("latitud_destino") + "," + stored("longitud_destino"));
        String place = "Parque de la 93, Calle 93A # 11A-11, Bogotá, Colombia";
        assertEquals(place, stored("direccion_destino"));
        // destination_description must be a JSON array with at least two elements.
        assertTrue(new JSONArray(stored("destination_description")).length() > 1);
        assertTrue(shown, shown.contains(place) && shown.contains(selectedFare()));
    }

    @Test
    public void aTextThatMatchesNothingGivesNoSuggestion() {
        Principal principal = principal();
        SelectDestination select = open(principal);
        ((TextView) select.findViewById(R.id.buscar)).setText("zzqx zzqx");
        String none = select.getString(R.string.sin_coincidencias);
        // The only row is the no-match text itself; clicking it must neither finish the screen nor
        // set a destination.
        pick(select, none);
        ListView list = select.findViewById(R.id.predicciones);
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(select.isFinishing());
        assertEquals("no", stored("destino"));

        ((TextView) select.findViewById(R.id.buscar)).setText("");
        // Clearing the text must bring back the list without a search, which holds a favourite
        // row.
        AppRunner.waitFor(() -> shadowOf(list).findIndexOfItemContainingText("Portería principal") >= 0);
    }

    @Test
    public void pickAFavourite() throws Exception {
        Principal principal = principal();
        SelectDestination select = open(principal);
        // Principal keeps the places of past services as favourites.
        pick(select, "Calle 69 # 3-44, Portería principal, Bogotá");
        backTo(principal, select);
        String shown = fares(principal);

        assertEquals("4.6584,-74.0551", stored("latitud_destino") + "," + stored("longitud_destino"));
        assertTrue(shown, shown.contains("Calle 69 # 3-44, Portería principal, Bogotá")
                && shown.contains(selectedFare()));
    }

    private LatLng target(SelectDestinationMap screen) {
        // getMapAsync may call back later, so the one-element array lets the lambda hand the
        // camera target out, and the wait covers that delay.
        LatLng[] target = new LatLng[1];
        ((MapView) screen.findViewById(R.id.map)).getMapAsync(m -> target[0] = m.getCameraPosition().target);
        AppRunner.waitFor(() -> target[0] != null);
        return target[0];
    }

    /** The address under the map's centre, once the lookup that a camera stop starts has answered. */
    private String address(SelectDestinationMap screen) {
        TextView field = screen.findViewById(R.id.address);
        // The short idle lets the camera stop start its address lookup before the field's
        // visibility is waited on.
        AppRunner.idle(Duration.ofMillis(100));
        AppRunner.waitFor(field::isShown);
        return field.getText().toString();
    }

    /**
     * Drags from the map's centre straight down by dy pixels over 100 ms: with dy = 150 the finger
     * goes down at the centre, moves 75 px and lifts 150 px lower; a negative dy drags up.
     */
    private String addressAfterDrag(SelectDestinationMap screen, float dy) {
        View map = screen.findViewById(R.id.map);
        long t = SystemClock.uptimeMillis();
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
        return address(screen);
    }

    @Test
    public void pickAPointOnTheMapAndConfirmIt() throws Exception {
        Principal principal = principal();
        SelectDestination select = open(principal);
        select.findViewById(R.id.dest_map).performClick();
        SelectDestinationMap screen = (SelectDestinationMap) AppRunner.follow(select);
        // Before any drag the map centres on the GPS fix, so this is that fix's address.
        assertEquals("Calle 64 # 5-55, Bogotá", address(screen));

        // Far out of any served city there is no address, and it cannot be confirmed.
        assertEquals(screen.getString(R.string.no_available), addressAfterDrag(screen, -30000));
        // Saving while no address is available must show the invalid-destination toast.
        screen.findViewById(R.id.save).performClick();
        assertEquals(screen.getString(R.string.invalid_destination), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.location).performClick();
        assertEquals("Calle 64 # 5-55, Bogotá", address(screen));
        String picked = addressAfterDrag(screen, 150);
        // Dragged straight down: a street further north on the same avenue.
        assertTrue(picked, picked.matches("Calle 6[5-9] # 5-55, Bogotá"));
        // The camera target is read before saving so the stored coordinates can be compared with
        // it.
        LatLng point = target(screen);
        screen.findViewById(R.id.save).performClick();
        backTo(principal, screen);
        String shown = fares(principal);

        // Both sides are strings, so the stored coordinates must equal the target's doubles as
        // Java prints them.
        assertEquals(point.getLatitude() + "," + point.getLongitude(),
                stored("latitud_destino") + "," + stored("longitud_destino"));
        assertEquals(picked, stored("direccion_destino"));
        assertTrue(shown, shown.contains(picked) && shown.contains(selectedFare()));
    }
}
