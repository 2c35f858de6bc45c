/*
 * Checks the profile screen opened from the drawer: the user data it shows, a phone change through
 * a verification code, a new photo from the gallery, a password change, the notification switches
 * and logging out. Each test logs in, either as the default rider or as a named account, and acts
 * through the dialogs the profile opens, taking the latest dialog right after each click. The
 * phone test then logs in as a second account to confirm the change reached the first rider only.
 */
package com.dormelor.citytaxi;

import static com.dormelor.citytaxi.Drawer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import Objetos.Usuario;

/** The profile's jobs, from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class PerfilTest {

    private static Principal perfil(Principal principal) {
        Drawer.open(principal, R.id.perfil);
        return principal;
    }

    @Test
    public void showsTheUser() {
        // These values come from the seeded default rider.
        Principal p = perfil(AppRunner.logIn());
        assertEquals("Laura Gómez", text(p, R.id.nombre_perfil));
        assertEquals("pasajero@citytaxi.example", text(p, R.id.email_perfil));
        assertEquals("+573001234567", text(p, R.id.telefono_perfil));
    }

    @Test
    public void aValidatedNewPhoneIsShownForThisRiderOnly() {
        Principal p = perfil(AppRunner.logIn());
        p.findViewById(R.id.edit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.aceptar_confirmacion).performClick();
        // Confirming the edit dialog starts the phone validation screen.
        ValidatePhone validate = (ValidatePhone) AppRunner.follow(p);
        ((TextView) validate.findViewById(R.id.phone_number)).setText("+57 300 765 4322");
        validate.findViewById(R.id.send_code).performClick();
        AppRunner.waitFor(() -> validate.findViewById(R.id.code_layout).isShown());
        // The '+' is URL-encoded as %2B. The regex below keeps only the digits of the "code"
        // field; if the reply has no such field, replaceAll returns it unchanged.
        String sent = AppRunner.get("https://verify.service.example/last_code?phone=%2B573007654322");
        ((TextView) validate.findViewById(R.id.verify_code)).setText(sent.replaceAll(".*\"code\":\"(\\d+)\".*", "$1"));
        validate.findViewById(R.id.validate_code).performClick();
        AppRunner.waitFor(validate::isFinishing);
        AppRunner.resume(p);
        // Spaces are dropped: "+57 300 765 4322" is shown as "+573007654322".
        assertEquals("+573007654322", text(p, R.id.telefono_perfil));

        p.findViewById(R.id.cerrar_sesion).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.aceptar_confirmacion).performClick();
        // Logging out first lets the next login as a different account load that account's own
        // profile.
        Principal next = perfil(Drawer.logIn("viajero@citytaxi.example", "secreto2"));
        assertEquals("+573109876543", text(next, R.id.telefono_perfil));
    }

    @Test
    public void changesThePhotoFromTheGallery() {
        Principal p = perfil(Drawer.logIn("pasajero@citytaxi.example", "secreto1"));
        // Flag 0 is Base64.DEFAULT.
        byte[] png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=", 0);
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // The supplier builds a fresh stream on each read of this URI, so the app can open it more
        // than once.
        shadowOf(p.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(png));
        p.findViewById(R.id.icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick(); // the gallery
        Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Feeds the picked URI back as if the gallery had returned it.
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        Usuario usuario = new Usuario();
        AppRunner.waitFor(() -> !usuario.obtener("user_photo", p).isEmpty());
        // The stored photo URL must serve the same bytes that were picked.
        assertEquals(new String(png, StandardCharsets.UTF_8), AppRunner.get(usuario.obtener("user_photo", p)));
    }

    @Test
    public void changesThePassword() {
        // A separate account keeps the password change from breaking the other tests' logins.
        Principal p = perfil(Drawer.logIn("clave@citytaxi.example", "vieja123"));
        p.findViewById(R.id.change_password).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        Runnable accept = () -> d.findViewById(R.id.accept).performClick();
        // With empty fields, the local check rejects the password before any server call.
        assertEquals(p.getString(R.string.invalid_password), Drawer.toastAfter(accept));
        ((TextView) d.findViewById(R.id.old_pass)).setText("equivocada");
        ((TextView) d.findViewById(R.id.new_pass)).setText("nueva456");
        ((TextView) d.findViewById(R.id.confirm_pass)).setText("nueva457");
        assertEquals(p.getString(R.string.confirm_new_pass), Drawer.toastAfter(accept));
        ((TextView) d.findViewById(R.id.confirm_pass)).setText("nueva456");
        // Matching new passwords pass locally; the wrong old one is refused by the server in an
        // alert.
        assertEquals(p.getString(R.string.invalid_old_password), Drawer.alertAfter(accept));
        ((TextView) d.findViewById(R.id.old_pass)).setText("vieja123");
        assertEquals(p.getString(R.string.success_change), Drawer.alertAfter(accept));
        // Success closes the dialog.
        assertFalse(d.isShowing());
    }

    @Test
    public void savesTheNotificationSwitches() {
        Principal p = perfil(AppRunner.logIn());
        p.findViewById(R.id.config_notifications).performClick();
        // The switches appear only once their state has loaded.
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.emailm) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        Switch marketing = d.findViewById(R.id.emailm);
        // Flipping the current state, whatever it is, keeps the test valid on repeated runs.
        boolean was = marketing.isChecked();
        marketing.setChecked(!was);
        assertEquals(p.getString(R.string.saved_preferences),
                Drawer.alertAfter(() -> d.findViewById(R.id.accept).performClick()));

        p.findViewById(R.id.config_notifications).performClick(); // read back from the server
        // A new dialog, not d, proves the value was read back rather than kept on screen.
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != d
                && ShadowDialog.getLatestDialog().findViewById(R.id.emailm) != null);
        assertEquals(!was, ((Switch) ShadowDialog.getLatestDialog().findViewById(R.id.emailm)).isChecked());
    }

    @Test
    public void logsOutToInicio() {
        Principal p = perfil(AppRunner.logIn());
        p.findViewById(R.id.cerrar_sesion).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.aceptar_confirmacion).performClick();
        assertTrue(AppRunner.follow(p) instanceof Inicio);
        // Logging out clears the stored e-mail to an empty string.
        assertEquals("", new Usuario().obtener("email", p));
    }
}
