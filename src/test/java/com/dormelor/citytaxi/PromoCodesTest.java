package com.dormelor.citytaxi;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sending a referral code from the drawer's promotional codes. */
@RunWith(RobolectricTestRunner.class)
public class PromoCodesTest {

    @Test
    public void sendsAReferralCode() {
        Principal p = AppRunner.logIn();
        Drawer.open(p, R.id.codes);
        Runnable send = () -> p.findViewById(R.id.save_promo).performClick();
        // An empty field is refused with a toast.
        assertEquals(p.getString(R.string.invalid_code), Drawer.toastAfter(send));
        TextView code = p.findViewById(R.id.promo_code);
        code.setText("mateo6543"); // Mateo Rojas's code: first name and the last digits of his phone
        assertEquals(p.getString(R.string.success_code), Drawer.alertAfter(send));
        // The field is emptied once the code is accepted.
        assertEquals("", code.getText().toString());
    }
}
