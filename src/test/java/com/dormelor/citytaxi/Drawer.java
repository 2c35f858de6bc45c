package com.dormelor.citytaxi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import Objetos.Usuario;

/** Test helper for the jobs behind the drawer. */
final class Drawer {

    /**
     * Static helpers only.
     */
    private Drawer() {}

    /** Taps the drawer's item, as after opening the drawer with the toolbar's button. */
    static Activity open(Principal principal, int item) {
        ((NavigationView) principal.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return AppRunner.follow(principal);
    }

    /** The rider logged in at Trip's pickup in Bogotá, with its address on the map. */
    static Principal principal() {
        // Granted in advance so that no permission request is left open over the map.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        LocationManager gps = AppRunner.context().getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Trip.LAT);
        fix.setLongitude(Trip.LNG);
        // An enabled provider with a last fix lets the first location read find the pickup.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Principal principal = AppRunner.logIn();
        // Sent after login, so listeners the map registered then receive the fix.
        shadowOf(gps).simulateLocation(fix);
        // The address lookup has finished once the text holds a '#', as in "Calle 19 # 4-71".
        AppRunner.waitFor(() -> text(principal, R.id.direccion).contains("#"));
        return principal;
    }

    /**
     * Logs in a rider who has granted the permissions the map asks for: the map starts only then,
     * and a request left unanswered takes the next activity result meant for a fragment.
     */
    static Principal logIn(String email, String password) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        Inicio inicio = (Inicio) AppRunner.launch();
        // Logging in needs the API URL. An empty URL means it has not loaded yet.
        AppRunner.waitFor(() -> !new Usuario().getApiUrl(inicio).isEmpty());
        inicio.findViewById(R.id.iniciar).performClick();
        ((TextView) inicio.findViewById(R.id.correo)).setText(email);
        ((TextView) inicio.findViewById(R.id.password)).setText(password);
        inicio.findViewById(R.id.iniciar_sesion).performClick();
        // Inicio finishes only once the backend accepts the login.
        AppRunner.waitFor(inicio::isFinishing);
        return (Principal) AppRunner.follow(inicio);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The message of the next alert (not a progress dialog) that the action brings up. */
    static String alertAfter(Runnable action) {
        // Remembered so that an alert already showing is not taken as the answer.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        // ProgressDialog is an AlertDialog, so the spinner shown while waiting would otherwise
        // match.
        AppRunner.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    static String toastAfter(Runnable action) {
        // Cleared so that a toast from before the action cannot end the wait.
        ShadowToast.reset();
        action.run();
        AppRunner.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }
}
