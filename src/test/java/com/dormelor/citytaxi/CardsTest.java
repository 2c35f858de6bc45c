/*
 * Drives the cards screen under Robolectric, for riders placed at different cities. Each test goes
 * through the same steps. cards() logs in at the given coordinates and opens the drawer's cards
 * item. Then the test deletes a card, or uses add() to reach the country's add screen and fill it.
 * row() polls the RecyclerView until a masked number shows. saved() takes the add screen back to
 * the list, in order: accept the success alert, wait for the screen to finish, resume Principal.
 * Only then can a new row be looked up.
 */
package com.dormelor.citytaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Drawer -> cards: the rider's cards of her country, deleting one and adding one in CO, PY and PE. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    /**
     * The coordinates passed to Pay decide which country's cards and add screen the rider gets;
     * the item id adicionar_tarjeta is the drawer entry that opens the list.
     */
    private static Principal cards(double[] at) {
        Principal principal = Pay.principal(at);
        Pay.drawer(principal, R.id.adicionar_tarjeta);
        return principal;
    }

    /**
     * Scans only the rows currently laid out as children, so a card scrolled out of view would
     * never match. The one-element array lets the lambda hand its match back out. If several rows
     * show the same text, the last one wins.
     */
    private static View row(Principal principal, String number) {
        RecyclerView list = principal.findViewById(R.id.recycler_tarjetas);
        View[] row = new View[1];
        AppRunner.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView shown = list.getChildAt(i).findViewById(R.id.numero_tarjeta);
                if (shown.getText().toString().equals(number)) row[0] = list.getChildAt(i);
            }
            return row[0] != null;
        });
        return row[0];
    }

    /** The screen that the add button opens for the rider's country; back on the list when it ends. */
    private static Activity add(Principal principal) {
        // The escanear button is the add button on this screen. follow returns the next activity
        // Principal started, and the caller casts it to that country's screen type.
        principal.findViewById(R.id.escanear).performClick();
        return AppRunner.follow(principal);
    }

    /**
     * Principal is resumed only after the add screen is finishing, so the list is in front again
     * before any row is searched.
     */
    private static void saved(Principal principal, Activity screen) {
        assertEquals(screen.getString(R.string.tarjeta_adicionada_correctamente), Pay.alert());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(screen::isFinishing);
        AppRunner.resume(principal);
    }

    @Test
    public void listAndDeleteACard() throws Exception {
        Principal principal = cards(Pay.BOGOTA);
        // A long press on the row opens the delete confirmation.
        row(principal, "**** **** **** 4242").performLongClick();
        Pay.dialogWith(R.id.aceptar_confirmacion).findViewById(R.id.aceptar_confirmacion).performClick();
        // After the row leaves the screen, the backend's own Colombian list is asked too, so a
        // card that was only hidden on screen would fail the test.
        AppRunner.waitFor(() -> !AppRunner.describe(principal).contains("4242"));
        assertFalse(Pay.call("GET", "/api/creditcards?country_iso_code=CO", null).contains("\"4242\""));
    }

    @Test
    public void addACardInColombiaAfterANumberThatTheChecksRefuse() throws Exception {
        Principal principal = cards(Pay.BOGOTA);
        AddCreditCard screen = (AddCreditCard) add(principal);
        ((EditText) screen.findViewById(R.id.card_name)).setText("Laura Gomez");
        ((EditText) screen.findViewById(R.id.card_number)).setText("4111111111111112");
        ((Spinner) screen.findViewById(R.id.year)).setSelection(2);
        ((EditText) screen.findViewById(R.id.cvv)).setText("123");
        ((EditText) screen.findViewById(R.id.card_cc)).setText("52123456");
        ((EditText) screen.findViewById(R.id.phone)).setText("3001234567");
        // The refused number is rejected on the device with a toast; the same screen stays open
        // for a second try.
        screen.findViewById(R.id.save).performClick();
        assertEquals(screen.getString(R.string.invalid_card_number), ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.card_number)).setText("4111111111111111");
        // This path leaves with back instead of the alert's button, which is why saved() is not
        // used here.
        screen.findViewById(R.id.save).performClick();
        assertEquals(screen.getString(R.string.tarjeta_adicionada_correctamente), Pay.alert());
        screen.onBackPressed();
        AppRunner.resume(principal);
        // row() both waits and asserts: it blocks until the new card's last digits appear.
        row(principal, "**** **** **** 1111");
    }

    @Test
    public void addACardInParaguayThroughTheHostedPage() throws Exception {
        Principal principal = cards(Pay.ASUNCION);
        AddCreditCardBancard screen = (AddCreditCardBancard) add(principal);
        ((EditText) screen.findViewById(R.id.dni)).setText("4567890");
        screen.findViewById(R.id.save).performClick();
        WebView page = screen.findViewById(R.id.webview_card);
        // The hosted form loads into the WebView only after save; waiting for it to turn visible
        // avoids reading a URL that is not yet set.
        AppRunner.waitFor(() -> page.getVisibility() == View.VISIBLE);
        // The rider fills the hosted page, which sends the browser on to its result page.
        Matcher process = Pattern.compile("name=\"process_id\" value=\"(\\w+)\"").matcher(AppRunner.get(shadowOf(page).getLastLoadedUrl()));
        // The process id taken from the loaded form is posted back with the card data; the answer
        // must carry a redirect url.
        assertTrue(process.find());
        String answer = Pay.call("POST", "https://userpayment.apismobility.example/cards/new",
                "process_id=" + process.group(1) + "&number=4000056655665556&expiry=12/30&cvv=123");
        Matcher result = Pattern.compile("url=([^\"]+)").matcher(answer);
        assertTrue(answer, result.find());
        // Passing the result url to the screen's WebViewClient is what lets the app close the
        // flow; true means the client took that navigation over.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, result.group(1)));
        saved(principal, screen);
        row(principal, "**** **** **** 5556");
    }

    @Test
    public void addACardInPeruWithATokenOfItsData() throws Exception {
        Principal principal = cards(Pay.LIMA);
        AddCreditCardMercadoPago screen = (AddCreditCardMercadoPago) add(principal);
        // The identification types arrive asynchronously, and filling the form before the spinner
        // has an item would leave it unset.
        AppRunner.waitFor(() -> ((Spinner) screen.findViewById(R.id.identification_type)).getSelectedItem() != null);
        Pay.field(screen.findViewById(R.id.card_number)).setText("4009175332806176");
        Pay.field(screen.findViewById(R.id.expiration_date)).setText("1230");
        Pay.field(screen.findViewById(R.id.security_code)).setText("123");
        // ids and values pair up by index, so both arrays must keep the same length and order.
        int[] ids = {R.id.dni_number, R.id.firstname, R.id.lastname, R.id.street_name, R.id.street_number, R.id.city};
        String[] values = {"45678912", "Laura", "Gómez", "Jirón de la Unión", "300", "Lima"};
        for (int i = 0; i < ids.length; i++) ((EditText) screen.findViewById(ids[i])).setText(values[i]);
        screen.findViewById(R.id.save).performClick();
        saved(principal, screen);
        row(principal, "**** **** **** 6176");
    }
}
