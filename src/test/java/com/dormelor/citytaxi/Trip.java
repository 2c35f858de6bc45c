package com.dormelor.citytaxi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Handler;
import android.location.Location;
import android.location.LocationManager;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;

import Objetos.Usuario;
import servicios.WaitingService;

/** Test helper: the rider's way from the start to a requested and assigned taxi in Bogotá. */
final class Trip {
    /** Some 2.8 km from the nearest taxi, so that the car is on its way for minutes. */
    static final double LAT = 4.6100, LNG = -74.0700;
    static final Usuario user = new Usuario();

    private Trip() {}

    /** Mapa's Request button, with location permitted and a GPS fix at the pickup, opens Preferences. */
    static Preferences preferences() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        LocationManager manager = app.getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Principal principal = AppRunner.logIn();
        shadowOf(manager).simulateLocation(fix);
        AppRunner.waitFor(() -> ((TextView) principal.findViewById(R.id.direccion)).getText().toString().contains("#"));
        principal.findViewById(R.id.solicitar).performClick();
        return (Preferences) AppRunner.follow(principal);
    }

    static EsperandoAsignacion request(Preferences preferences) {
        preferences.findViewById(R.id.request).performClick();
        AppRunner.waitFor(preferences::isFinishing);
        return (EsperandoAsignacion) AppRunner.follow(preferences);
    }

    /**
     * The system runs the WaitingService that the waiting screen started; its poll broadcasts the
     * driver. A device hands a broadcast to the receiver with the context that registered it (the
     * waiting screen), where Robolectric passes its base context: so the test delivers it. The rider
     * then sees the car.
     */
    static AsignacionServicio assigned() {
        EsperandoAsignacion waiting = request(preferences());
        Application app = RuntimeEnvironment.getApplication();
        BroadcastReceiver receiver = shadowOf(app).getReceiversForIntent(new Intent(WaitingService.MY_ACTION)).get(0);
        app.unregisterReceiver(receiver);
        Robolectric.buildService(WaitingService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        AppRunner.waitFor(() -> broadcast(app) != null, 30000);
        receiver.onReceive(waiting, broadcast(app));
        AsignacionServicio trip = (AsignacionServicio) AppRunner.follow(waiting);
        AppRunner.waitFor(() -> map(trip).getMarkers().size() == 2); // the rider and the car's first fix
        return trip;
    }

    private static Intent broadcast(Application app) {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> WaitingService.MY_ACTION.equals(i.getAction())).findFirst().orElse(null);
    }

    static MapboxMap map(Activity activity) {
        MapboxMap[] map = new MapboxMap[1];
        ((MapView) activity.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        AppRunner.idle(java.time.Duration.ZERO);
        return map[0];
    }

    /** The rider ends the trip and rates it, with the rating's items (a low rating needs one). */
    static void endAndRate(AsignacionServicio trip, float stars, int... items) {
        trip.findViewById(R.id.terminar_asignacion).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.aceptar_confirmacion).performClick();
        Dialog rating = ShadowDialog.getLatestDialog();
        ((RatingBar) rating.findViewById(R.id.calificacion)).setRating(stars);
        for (int item : items) rating.findViewById(item).performClick();
        rating.findViewById(R.id.aceptar_calificacion).performClick();
        AppRunner.waitFor(trip::isFinishing);
    }

    /** A destroyed screen's location poll: the answers still on their way schedule it no more. */
    static void pollStaysStopped(Activity screen) throws InterruptedException {
        Handler handler = ReflectionHelpers.getField(screen, "handler");
        Runnable poll = ReflectionHelpers.getField(screen, "posicion");
        for (int i = 0; i < 40; i++) { // 40 s of the poll's clock
            AppRunner.idle(java.time.Duration.ofSeconds(1));
            if (handler.hasCallbacks(poll)) throw new AssertionError("polled again after onDestroy");
            Thread.sleep(50);
        }
    }

    /** The stand-in backend's record of a service. */
    static String service(String id) {
        return AppRunner.get("https://localhost/standin/trips/" + id);
    }

    /** What the driver's app does at the end of the trip. */
    static void driverFinishes(String id) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://localhost/standin/trips/" + id + "/finish").openConnection();
        c.setRequestMethod("POST");
        if (c.getResponseCode() != 200) throw new AssertionError(c.getResponseCode());
    }
}
