/*
 * Tests Preferences' payment choices under Robolectric against the test backend, one flow per
 * test. Each test reaches Preferences through Trip (Bogotá) or Pay (Lima with a chosen
 * destination) and makes its choice in the screen's dialogs. It then requests the service and
 * checks the result as substrings of the backend's JSON record. The Yape tests also leave the app
 * for a checkout page, pay there through Pay.call, and come back.
 */
package com.dormelor.citytaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.Map;

import pushNotification.FirebaseMessaging;

/** Preferences' payment choice: a card with its security code, a promo code, a voucher, Yape less a promo code, and Peru's user data. */
@RunWith(RobolectricTestRunner.class)
public class PaymentChoiceTest {

    /**
     * The waiting screen holds the service id through Usuario, and the backend's record of that
     * service comes back as raw JSON text.
     */
    private static String service(Activity waiting) {
        return Trip.service(Trip.user.obtenerIdServicio(waiting));
    }

    @Test
    public void payByCardWithAFreshTokenFromItsSecurityCode() throws Exception {
        Preferences preferences = Pay.preferencesInLima();
        Pay.choose(preferences, "**** **** **** 4444");
        // Picking the card opens a security-code dialog, and the test types into the EditText
        // nested inside its secure input.
        Dialog cvv = Pay.dialogWith(R.id.security_code);
        Pay.field(cvv.findViewById(R.id.security_code)).setText("123");
        cvv.findViewById(R.id.accept).performClick();
        // The test waits until no progress dialog is showing, so the card is still selected once
        // that work is done.
        AppRunner.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        assertEquals("**** **** **** 4444", ((Spinner) preferences.findViewById(R.id.payment)).getSelectedItem());

        String service = service(Trip.request(preferences));
        // The token must equal the id of the first card the backend lists for Peru.
        JSONArray cards = new JSONArray(Pay.call("GET", "/api/creditcards?country_iso_code=PE", null));
        String id = cards.getJSONObject(0).getString("id");
        assertTrue(service, service.contains("\"payment\":\"CREDIT_CARD\"") && service.contains("\"payment_token\":\"" + id + "\""));
    }

    @Test
    public void anUnknownPromoCodeThenAValidOne() {
        Preferences preferences = Trip.preferences();
        Switch promo = preferences.findViewById(R.id.is_promo);
        // Pay.dialogWith finds only a showing dialog, and the first one is closed at the end of
        // its round. So the second round needs a new dialog after the switch is checked again.
        for (String code : new String[] {"NOEXISTE", "bienvenido"}) {
            promo.setChecked(true);
            Dialog dialog = Pay.dialogWith(R.id.promo_code);
            ((EditText) dialog.findViewById(R.id.promo_code)).setText(code);
            dialog.findViewById(R.id.accept).performClick();
            AppRunner.waitFor(() -> !dialog.isShowing());
            // Only the unknown code must raise the invalid-promo alert; the valid one just closes
            // its dialog.
            if (code.equals("NOEXISTE")) assertEquals(preferences.getString(R.string.invalid_promo_code), Pay.alert());
        }
        // The rider typed "bienvenido", but the app shows and sends the code as "BIENVENIDO", with
        // its value and description.
        assertEquals("BIENVENIDO\n3000 COP\nBienvenida a CityTaxi", ((TextView) preferences.findViewById(R.id.my_promo_code)).getText().toString());
        assertTrue(service(Trip.request(preferences)).contains("\"promotional_code\":\"BIENVENIDO\""));
    }

    @Test
    public void pickAVoucherOfTheRidersCompany() {
        Preferences preferences = Trip.preferences();
        AppRunner.waitFor(() -> preferences.findViewById(R.id.voucher_layout).isShown());
        ((Switch) preferences.findViewById(R.id.is_voucher)).setChecked(true);
        Dialog dialog = Pay.dialogWith(R.id.vouchers);
        RecyclerView vouchers = dialog.findViewById(R.id.vouchers);
        // Exactly two vouchers of the rider's company must be listed before the first is picked.
        AppRunner.waitFor(() -> vouchers.getChildCount() == 2);
        vouchers.getChildAt(0).performClick();
        ((EditText) dialog.findViewById(R.id.motive)).setText("Visita a cliente");
        dialog.findViewById(R.id.accept).performClick();
        AppRunner.waitFor(() -> !dialog.isShowing());
        assertEquals(preferences.getString(R.string.success_code_voucher), ShadowToast.getTextOfLatestToast());
        // The voucher choice must outlast a reload of the payment methods and still reach the
        // request as VOUCHER with code AND-2231.
        Pay.leaveAndComeBack(preferences);
        String service = service(Trip.request(preferences));
        assertTrue(service, service.contains("\"payment\":\"VOUCHER\"") && service.contains("\"voucher_code\":\"AND-2231\""));
    }

    @Test
    public void prepayWithYapeLessAPromoThenGetItBackWhenNoTaxiComes() throws Exception {
        Preferences preferences = Pay.preferencesInLima();
        ((Switch) preferences.findViewById(R.id.is_promo)).setChecked(true);
        Dialog promo = Pay.dialogWith(R.id.promo_code);
        ((EditText) promo.findViewById(R.id.promo_code)).setText("limaviaja");
        promo.findViewById(R.id.accept).performClick();
        AppRunner.waitFor(() -> !promo.isShowing());
        // The checkout intent's data URL carries the order as its pref_id query parameter.
        Intent tab = yapeCheckout(preferences);
        String order = Uri.parse(tab.getDataString()).getQueryParameter("pref_id");
        BigDecimal fare = new BigDecimal(Trip.user.obtener("calculated_value", preferences));
        // The page charges the fare less the promo's 5.00. For example, a calculated_value of 18.5
        // gives 18.5 - 5.00 = 13.50 with BigDecimal, so the page must read "Paga S/ 13.50 con
        // Yape".
        assertTrue(AppRunner.get(tab.getDataString()).contains("Paga S/ " + fare.subtract(new BigDecimal("5.00")) + " con Yape"));
        // The rider pays on the checkout page, then comes back to the app.
        Pay.call("POST", tab.getDataString(), "pref_id=" + order + "&phone=987654321&otp=123456");
        // Back in the app after paying, the screen finishes on its own and opens the waiting
        // screen.
        AppRunner.resume(preferences);
        AppRunner.waitFor(preferences::isFinishing);
        EsperandoAsignacion waiting = (EsperandoAsignacion) AppRunner.follow(preferences);
        assertTrue(service(waiting).contains("\"payment\":\"YAPE\""));
        assertTrue(service(waiting).contains("\"payment_preference_order_id\":\"" + order + "\""));
        assertTrue(service(waiting).contains("\"promotional_code\":\"LIMAVIAJA\""));

        // No driver takes it: the device gets the backend's push, and the app refunds the prepayment.
        FirebaseMessaging messaging = Robolectric.buildService(FirebaseMessaging.class).create().get();
        // The backend's expiration push, with data view=expiration, moves the rider from the
        // waiting screen to SinMoviles.
        messaging.onMessageReceived(new RemoteMessage.Builder("rider").setData(Map.of("view", "expiration")).build());
        SinMoviles none = (SinMoviles) AppRunner.follow(waiting);
        assertEquals(none.getString(R.string.success_refund_yape), Pay.alert());
        // The backend's payment record for the order must now hold a refund.
        assertTrue(Pay.call("GET", "/api/yape/payment/" + order, null).contains("\"preference_refunds\":{\"amount\""));
    }

    @Test
    public void aScreenBuiltAgainWhileYapeIsOpenStillRequestsThePaidService() throws Exception {
        Preferences preferences = Pay.preferencesInLima();
        Intent tab = yapeCheckout(preferences);
        String order = Uri.parse(tab.getDataString()).getQueryParameter("pref_id");
        Pay.call("POST", tab.getDataString(), "pref_id=" + order + "&phone=987654321&otp=123456");
        // The test rebuilds the screen while the checkout is open, and the new instance must still
        // request the service with the same order.
        Preferences back = (Preferences) AppRunner.recreate(preferences);
        AppRunner.waitFor(back::isFinishing);
        EsperandoAsignacion waiting = (EsperandoAsignacion) AppRunner.follow(back);
        assertTrue(service(waiting).contains("\"payment_preference_order_id\":\"" + order + "\""));
    }

    /** The rider picks Yape and requests: the app opens the checkout page. */
    private static Intent yapeCheckout(Preferences preferences) {
        Pay.choose(preferences, "Yape");
        preferences.findViewById(R.id.request).performClick();
        // The request first asks for confirmation; only after accepting does the app start the
        // checkout activity.
        Pay.dialogWith(R.id.aceptar_confirmacion).findViewById(R.id.aceptar_confirmacion).performClick();
        Intent[] tab = new Intent[1];
        // getNextStartedActivity consumes what it returns, so the lambda keeps the intent instead
        // of asking twice.
        AppRunner.waitFor(() -> (tab[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return tab[0];
    }

    @Test
    public void givePerusDocumentAndBirthDate() throws Exception {
        Preferences preferences = Pay.preferencesInLima();
        // In Lima this dialog appears without any tap, and the test waits until the document types
        // are loaded before filling it.
        Dialog dialog = Pay.dialogWith(R.id.datepicker_birthdate);
        AppRunner.waitFor(() -> ((Spinner) dialog.findViewById(R.id.identification_type)).getSelectedItem() != null);
        ((EditText) dialog.findViewById(R.id.dni_number)).setText("45678912");
        ((DatePicker) dialog.findViewById(R.id.datepicker_birthdate)).updateDate(1990, 2, 5);
        dialog.findViewById(R.id.accept).performClick();
        assertEquals(preferences.getString(R.string.success_user_data_saved), Pay.alert());
        assertEquals("{\"document_type_id\":\"51\",\"identification_number\":\"45678912\",\"birth_date\":\"1990-03-05\"}",
                Pay.call("GET", "/api/users/document_and_birthdate", null));
    }
}
