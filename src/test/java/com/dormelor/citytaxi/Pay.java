package com.dormelor.citytaxi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import Objetos.Usuario;

/** Test helper: the rider logged in at a point of a served city, and what the jobs of cards and payments share. */
final class Pay {
    static final double[] BOGOTA = {4.6100, -74.0700}, LIMA = {-12.0600, -77.0400}, ASUNCION = {-25.2900, -57.6000};

    private Pay() {}

    /** Logged in with a GPS fix at the point; the map has found its address and country. */
    static Principal principal(double[] at) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(at[0]);
        fix.setLongitude(at[1]);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Principal principal = AppRunner.logIn();
        shadowOf(manager).simulateLocation(fix);
        AppRunner.waitFor(() -> !new Usuario().obtener("iso_code", principal).isEmpty());
        return principal;
    }

    /** The drawer's option, as the rider taps it once the map has settled. */
    static void drawer(Principal principal, int item) {
        AppRunner.idle(java.time.Duration.ofSeconds(5));
        ((NavigationView) principal.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        AppRunner.idle(java.time.Duration.ofSeconds(1));
    }

    /** In Lima a destination is required: the rider picks one from Principal, then taps Request. */
    static Preferences preferencesInLima() {
        Principal principal = principal(LIMA);
        principal.findViewById(R.id.destino).performClick();
        SelectDestination select = (SelectDestination) AppRunner.follow(principal);
        ((TextView) select.findViewById(R.id.buscar)).setText("plaza mayor");
        ListView list = select.findViewById(R.id.predicciones);
        AppRunner.waitFor(() -> shadowOf(list).findIndexOfItemContainingText("Plaza Mayor de Lima") >= 0);
        shadowOf(list).clickFirstItemContainingText("Plaza Mayor de Lima");
        AppRunner.waitFor(select::isFinishing);
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AppRunner.resume(principal);
        AppRunner.waitFor(() -> principal.findViewById(R.id.predicted_layout).isShown());
        principal.findViewById(R.id.solicitar).performClick();
        return (Preferences) AppRunner.follow(principal);
    }

    /** Waits for the payment choice to hold the entry, then picks it. */
    static void choose(Activity screen, String entry) {
        Spinner payment = screen.findViewById(R.id.payment);
        AppRunner.waitFor(() -> position(payment, entry) >= 0);
        payment.setSelection(position(payment, entry));
        AppRunner.idle(java.time.Duration.ofSeconds(1));
    }

    /** The rider leaves the screen and comes back to it, which loads the payment methods again. */
    static void leaveAndComeBack(Activity screen) {
        Spinner payment = screen.findViewById(R.id.payment);
        Object shown = payment.getAdapter();
        AppRunner.resume(screen);
        AppRunner.waitFor(() -> payment.getAdapter() != shown);
        AppRunner.idle(java.time.Duration.ofSeconds(1));
    }

    private static int position(Spinner spinner, String entry) {
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).equals(entry)) return i;
        }
        return -1;
    }

    /** The latest shown dialog that holds the view. */
    static Dialog dialogWith(int id) {
        Dialog[] found = new Dialog[1];
        AppRunner.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(id) != null) found[0] = d;
            return found[0] != null;
        });
        return found[0];
    }

    /** The message of the latest alert (progress dialogs aside), once there is one. */
    static String alert() {
        AppRunner.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The text field inside a secure input (or the view itself). */
    static EditText field(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText e = field(((ViewGroup) view).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    /** The backend as the rider's app sees it (access token = the seed rider's e-mail), or a form post to a page. */
    static String call(String method, String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url.startsWith("/") ? "https://localhost" + url : url).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("x-citytaxi-application-id", "test");
        c.setRequestProperty("x-citytaxi-master-key", "test");
        c.setRequestProperty("x-citytaxi-access-token", "pasajero@citytaxi.example");
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        return new String((c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(), StandardCharsets.UTF_8);
    }
}
