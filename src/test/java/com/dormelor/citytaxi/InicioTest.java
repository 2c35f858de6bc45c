/*
 * Exercises Inicio's account flows: config download, the terms dialog, log-in checks, sign-up with
 * a phone verified in ValidatePhone, and password recovery. inicio() launches a new Inicio and
 * waits until the API url is stored; each test starts with it. toastAfter and alertAfter reset or
 * remember the last toast or alert before acting, so a message from an earlier step cannot end the
 * wait. The version set on StandIn is cleared after each test so it does not reach the next one.
 */
package com.dormelor.citytaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import Objetos.Usuario;
import standin.StandIn;

/** The account jobs of Inicio against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    /**
     * Reads stored settings through whichever activity is passed to each call.
     */
    private final Usuario usuario = new Usuario();

    @After
    public void currentVersion() {
        // Null returns the backend to its normal version, so later tests get no update prompt.
        StandIn.setVersion(null);
    }

    private Inicio inicio() {
        Inicio inicio = (Inicio) AppRunner.launch();
        // An empty url means the config has not arrived yet.
        AppRunner.waitFor(() -> !usuario.getApiUrl(inicio).isEmpty());
        return inicio;
    }

    private void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private String toastAfter(Runnable action) {
        // Without the reset, a toast from an earlier step would end the wait at once.
        ShadowToast.reset();
        action.run();
        AppRunner.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private String alertAfter(Runnable action) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        // Progress dialogs are AlertDialogs too, so they are skipped until a new message alert
        // replaces the one seen before the action.
        AppRunner.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void configIsStoredAndANewerVersionAsksToUpdate() {
        Inicio inicio = inicio();
        // The three base urls come from the config the launch downloaded.
        assertEquals("https://localhost/api", usuario.getApiUrl(inicio));
        assertEquals("https://localhost/ct", usuario.getCityTaxiApiUrl(inicio));
        assertEquals("https://localhost/tp", usuario.getUrlTaxiaPlus(inicio));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With 99.0 set, a new launch shows the update prompt as its alert message.
        StandIn.setVersion("99.0");
        assertEquals(inicio.getString(R.string.existe_nueva_version), alertAfter(this::inicio));
    }

    @Test
    public void termsAreAskedUntilAccepted() {
        inicio();
        // The terms dialog appears on the first launch.
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        inicio();
        Dialog again = ShadowDialog.getLatestDialog();
        // The terms were not accepted, so the next launch builds a new dialog.
        assertTrue(again != terms && again.isShowing());
        again.findViewById(R.id.aceptar).performClick();
        assertFalse(again.isShowing());
        inicio();
        // After acceptance no new dialog is created, so the latest is still the accepted one.
        assertTrue(ShadowDialog.getLatestDialog() == again);
    }

    @Test
    public void logIn() {
        Inicio inicio = inicio();
        inicio.findViewById(R.id.iniciar).performClick();
        // Empty fields are refused with a toast before any request is sent.
        assertEquals(inicio.getString(R.string.completa_los_campos),
                toastAfter(() -> inicio.findViewById(R.id.iniciar_sesion).performClick()));
        type(inicio, R.id.correo, "pasajero@citytaxi.example");
        type(inicio, R.id.password, "equivocada");
        assertEquals(inicio.getString(R.string.invalid_pass),
                toastAfter(() -> inicio.findViewById(R.id.iniciar_sesion).performClick()));

        // A full log-in through AppRunner stores the rider's name.
        assertEquals("Laura Gómez", usuario.obtener("nombre", AppRunner.logIn()));
    }

    @Test
    public void signUpWithAValidatedPhone() {
        Inicio inicio = inicio();
        inicio.findViewById(R.id.registrar).performClick();
        // nanoTime keeps the email unused from run to run against the same backend.
        String email = "nuevo" + System.nanoTime() + "@citytaxi.example";
        type(inicio, R.id.nombre, "Ana Ruiz");
        type(inicio, R.id.correo_registro, email);
        type(inicio, R.id.password_registro, "clave123");
        assertEquals(inicio.getString(R.string.completa_los_campos), // the field still shows its label
                toastAfter(() -> inicio.findViewById(R.id.registrarse).performClick()));
        inicio.findViewById(R.id.telefono).performClick();
        ValidatePhone validate = (ValidatePhone) AppRunner.follow(inicio);
        type(validate, R.id.phone_number, "+57 300 765 4321");
        validate.findViewById(R.id.send_code).performClick();
        AppRunner.waitFor(() -> validate.findViewById(R.id.code_layout).isShown());

        type(validate, R.id.verify_code, "000000");
        assertEquals(validate.getString(R.string.invalid_code),
                toastAfter(() -> validate.findViewById(R.id.validate_code).performClick()));
        // The verification service is asked for the code it sent; the plus of the phone number is
        // URL-encoded as %2B.
        String sent = AppRunner.get("https://verify.service.example/last_code?phone=%2B573007654321");
        // The regex keeps only the digits of the code field from the JSON answer.
        type(validate, R.id.verify_code, sent.replaceAll(".*\"code\":\"(\\d+)\".*", "$1"));
        validate.findViewById(R.id.validate_code).performClick();
        AppRunner.waitFor(validate::isFinishing);

        AppRunner.resume(inicio);
        // The verified number returns to the form without spaces.
        assertEquals("+573007654321", ((TextView) inicio.findViewById(R.id.telefono)).getText().toString());
        inicio.findViewById(R.id.registrarse).performClick();
        AppRunner.waitFor(inicio::isFinishing);
        assertEquals(email, usuario.obtener("email", inicio));
        assertTrue(AppRunner.follow(inicio) instanceof Principal);
    }

    @Test
    public void signUpWithAUsedEmailOffersToRecoverThePassword() {
        Inicio inicio = inicio();
        type(inicio, R.id.nombre, "Laura");
        type(inicio, R.id.correo_registro, "pasajero@citytaxi.example");
        type(inicio, R.id.password_registro, "clave123");
        type(inicio, R.id.telefono, "+573001234567");
        // The terms dialog is remembered so the wait below needs a different dialog that has an
        // accept button.
        Dialog terms = ShadowDialog.getLatestDialog();
        inicio.findViewById(R.id.registrarse).performClick();
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != terms
                && ShadowDialog.getLatestDialog().findViewById(R.id.accept) != null);
        // Accepting that dialog sends the recovery request; the alert names the used email.
        assertEquals(inicio.getString(R.string.recover_password) + " pasajero@citytaxi.example",
                alertAfter(() -> ShadowDialog.getLatestDialog().findViewById(R.id.accept).performClick()));
    }

    @Test
    public void recoverPassword() {
        Inicio inicio = inicio();
        type(inicio, R.id.correo_recordar, "pasajero@citytaxi.example");
        assertEquals(inicio.getString(R.string.recover_password) + " pasajero@citytaxi.example",
                alertAfter(() -> inicio.findViewById(R.id.recordar).performClick()));
        type(inicio, R.id.correo_recordar, "nadie@citytaxi.example");
        // An unknown email gets its own alert instead of the recovery message.
        assertEquals(inicio.getString(R.string.email_doesnt_exist),
                alertAfter(() -> inicio.findViewById(R.id.recordar).performClick()));
    }
}
