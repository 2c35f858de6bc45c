/*
 * Drives the CityPoints screen under Robolectric: each test logs in, opens the screen from the
 * drawer and waits for a loaded balance, then works the history, a transfer or a redemption
 * through dialogs and the activities started after it. Tests assert relative to the balance read
 * at the start, so they pass in any run order. Each dialog is taken with
 * ShadowDialog.getLatestDialog right after the click that shows it, so a dialog opened in between
 * would send later lookups to the wrong one.
 */
package com.dormelor.citytaxi;

import static com.dormelor.citytaxi.Drawer.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * CityPoints from the drawer. The seeded rider earned points for her two services; each test
 * reads the balance first, as others of the run may have spent some.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCityPointsTest {

    /**
     * The cast to TextView also covers edit fields; an id missing from the dialog gives a
     * NullPointerException.
     */
    private static void type(Dialog d, int id, String text) {
        ((TextView) d.findViewById(id)).setText(text);
    }

    /** Logs in and opens My CityPoints, once its balance has loaded. */
    private static Principal points() {
        Principal p = AppRunner.logIn();
        Drawer.open(p, R.id.my_citypoints);
        // The balance reads "0" until the server answers, so a rider whose real balance is zero
        // would never satisfy this wait.
        AppRunner.waitFor(() -> !text(p, R.id.balance).equals("0"));
        return p;
    }

    private static int balance(Activity p) {
        // Integer.parseInt throws on any grouping separator, such as "1.200".
        return Integer.parseInt(text(p, R.id.balance));
    }

    /** The screen that the current one opens once the server has answered. */
    private static Activity next(Activity current) {
        // Peeking, rather than taking, leaves the started intent queued.
        AppRunner.waitFor(() -> shadowOf(current.getApplication()).peekNextStartedActivity() != null);
        return AppRunner.follow(current);
    }

    /** Taps the shown item of the list whose text view {@code id} reads {@code label}. */
    private static void tap(Activity a, int list, int id, String label) {
        RecyclerView rv = a.findViewById(list);
        // Only children laid out by the RecyclerView are searched, so the label must be among the
        // items on screen; the first match wins.
        AppRunner.waitFor(() -> rv.getChildCount() > 0);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (text(rv.getChildAt(i), id).equals(label)) {
                rv.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError(label + " is not shown");
    }

    /** Picks the product; the partner's cashier types his code and the invoice number. */
    private static String redeem(Activity products, String product) {
        tap(products, R.id.recycler_citypoints_products, R.id.product_name, product);
        Dialog d = ShadowDialog.getLatestDialog();
        type(d, R.id.admin_code, "A93X");
        // The invoice number depends on the product name's length, so the two redemptions differ:
        // "Almuerzo ejecutivo" gives "F-18" and "Arepa de choclo" gives "F-15".
        type(d, R.id.obs, "F-" + product.length());
        return Drawer.alertAfter(() -> d.findViewById(R.id.accept).performClick());
    }

    @Test
    public void showsTheBalanceAndTheHistory() {
        Principal p = points();
        p.findViewById(R.id.history).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // The newest history row repeats the current balance, and the last row is the oldest
        // entry, the first seeded service.
        assertEquals(text(p, R.id.balance), text(list.getAdapter().getView(0, null, list), R.id.balance));
        int oldest = list.getAdapter().getCount() - 1;
        assertEquals("Servicio 1001", text(list.getAdapter().getView(oldest, null, list), R.id.description));
    }

    @Test
    public void transfersPoints() {
        Principal p = points();
        int before = balance(p);
        p.findViewById(R.id.transfer).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        Runnable accept = () -> d.findViewById(R.id.accept).performClick();
        // Empty fields are rejected first, before any format checks.
        assertEquals(p.getString(R.string.invalid_data), Drawer.toastAfter(accept));
        type(d, R.id.citypoints, "0");
        type(d, R.id.account, "viajero");
        type(d, R.id.password, "secreto1");
        assertEquals(p.getString(R.string.email_valido), Drawer.toastAfter(accept));
        type(d, R.id.account, "viajero@citytaxi.example");
        // Once the account is a valid e-mail, an amount of zero is rejected.
        assertEquals(p.getString(R.string.invalid_citypoints), Drawer.toastAfter(accept));
        type(d, R.id.citypoints, "99999999999"); // more than an int holds
        assertEquals(p.getString(R.string.invalid_citypoints), Drawer.toastAfter(accept));
        type(d, R.id.citypoints, String.valueOf(before + 1));
        // One point over the balance passes local checks and fails with an alert instead of a
        // toast.
        assertEquals(p.getString(R.string.failed_transfer_review), Drawer.alertAfter(accept));
        type(d, R.id.citypoints, "30");
        type(d, R.id.password, "equivocada");
        assertEquals(p.getString(R.string.failed_transfer_review_data), Drawer.alertAfter(accept));
        type(d, R.id.password, "secreto1");
        accept.run();
        // Success closes the dialog and lowers the balance by exactly the 30 sent.
        AppRunner.waitFor(() -> !d.isShowing() && balance(p) == before - 30);
    }

    @Test
    public void redeemsAProductOfAPartner() {
        Principal p = points();
        int before = balance(p);
        p.findViewById(R.id.change).performClick();
        Activity categories = next(p);
        tap(categories, R.id.recycler_categories, R.id.category_name, "Restaurantes");
        Activity partners = next(categories);
        tap(partners, R.id.recycler_citypoints, R.id.change_name, "Arepas La 93");
        Activity products = next(partners);
        // The expensive product is refused, so only the 80 of the second redemption is taken from
        // the balance.
        assertEquals(p.getString(R.string.no_citypoints), redeem(products, "Almuerzo ejecutivo")); // 2500
        assertEquals(p.getString(R.string.success_change_points), redeem(products, "Arepa de choclo")); // 80
        // The stacked screens are finished top-down and Principal resumed so it reloads the
        // balance.
        products.finish();
        partners.finish();
        categories.finish();
        AppRunner.resume(p);
        AppRunner.waitFor(() -> balance(p) == before - 80);
    }
}
