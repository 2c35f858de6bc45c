package com.dormelor.citytaxi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import Objetos.Usuario;

/** Test helper for the jobs behind the drawer: open an item, log in as a rider, read what they see. */
final class Drawer {

    private Drawer() {}

    /** Taps the drawer's item, as after opening the drawer with the toolbar's button. */
    static void open(Principal principal, int item) {
        ((NavigationView) principal.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        AppRunner.idle(Duration.ofSeconds(1));
    }

    /**
     * A rider who has granted the app the permissions that the map asks for: a request left
     * unanswered would take the next activity result meant for the profile's gallery pick.
     */
    static Principal logIn() {
        grant();
        return AppRunner.logIn();
    }

    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Logs in from the start as the given rider, as AppRunner.logIn does for the seed rider. */
    static Principal logIn(String email, String password) {
        grant();
        Inicio inicio = (Inicio) AppRunner.launch();
        AppRunner.waitFor(() -> !new Usuario().getApiUrl(inicio).isEmpty());
        inicio.findViewById(R.id.iniciar).performClick();
        ((TextView) inicio.findViewById(R.id.correo)).setText(email);
        ((TextView) inicio.findViewById(R.id.password)).setText(password);
        inicio.findViewById(R.id.iniciar_sesion).performClick();
        AppRunner.waitFor(inicio::isFinishing);
        return (Principal) AppRunner.follow(inicio);
    }

    /** The message of the next alert (not a progress dialog) that the action brings up. */
    static String alertAfter(Runnable action) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        AppRunner.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    static String toastAfter(Runnable action) {
        ShadowToast.reset();
        action.run();
        AppRunner.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** POSTs a form to the stand-in API as the app does, and returns the HTTP status. */
    static int post(String path, String... form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("https://localhost/api" + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("x-citytaxi-application-id", "YOUR_APPLICATION_ID");
            c.setRequestProperty("x-citytaxi-master-key", "YOUR_MASTER_KEY");
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < form.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(form[i]).append('=')
                        .append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            return c.getResponseCode();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
