/*
 * Unit tests of the static card checks in Payment: brand id derived from the card number, number
 * validity and expiry against today's calendar.
 */
package Objetos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

/** The card checks that adding a card rests on. */
public class PaymentTest {

    @Test
    public void brandFromTheNumber() {
        // Ids by leading digit in these numbers: 37 gives 3, 4 gives 1, 5 gives 2.
        assertEquals(3, Payment.franchiseId("378282246310005"));
        assertEquals(1, Payment.franchiseId("4111111111111111"));
        assertEquals(2, Payment.franchiseId("5555555555554444"));
    }

    @Test
    public void luhnCheck() {
        assertTrue(Payment.validateCard("4111111111111111"));
        // Only the last digit changes, which breaks the Luhn sum.
        assertFalse(Payment.validateCard("4111111111111112"));
        // Spaces are rejected, not stripped, so callers must pass digits only.
        assertFalse(Payment.validateCard("4111 1111 1111 1111"));
        assertFalse(Payment.validateCard("411111111111"));
    }

    @Test
    public void expiryIsNotInThePast() {
        Calendar now = Calendar.getInstance();
        String year = String.valueOf(now.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, hence +1; the month is not zero-padded.
        String month = String.valueOf(now.get(Calendar.MONTH) + 1);
        assertTrue(Payment.validateDate(month, year));
        // Month 13 fails even in a future year, so the month range is checked apart from the date.
        assertFalse(Payment.validateDate("13", String.valueOf(now.get(Calendar.YEAR) + 1)));
        assertFalse(Payment.validateDate("12", String.valueOf(now.get(Calendar.YEAR) - 1)));
    }
}
