/*
 * Two checks of the card-input libraries. One shows that the security code field brings its helper
 * text back after an error once the rider types again. The other sends a CardTokenBody that
 * carries a Device through a Parcel and reads it back, checking fields from the body and the
 * device's fingerprint.
 */
package com.dormelor.citytaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;
import android.os.Parcel;
import android.widget.EditText;

import com.quanerex.android.andesui.textfield.AndesTextfieldCode;
import com.quanerex.android.secureinputs.presentation.components.securitycode.SecurityCodeInputAndes;
import com.quanerex.android.tokenization.core.model.internal.CardTokenBody;
import com.quanerex.android.tokenization.core.model.internal.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The card inputs' security code field, and the token request body that carries the device. */
@RunWith(RobolectricTestRunner.class)
public class CardInputsTest {

    @Test
    public void theSecurityCodeShowsItsHelperAgainWhenTheRiderTypesAfterAnError() {
        // A bare Activity that has gone through setup gives the input a context to build its views
        // in.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SecurityCodeInputAndes input = new SecurityCodeInputAndes(activity);
        input.setHelper("3 dígitos al dorso");
        input.showError("Código inválido");
        EditText field = Pay.field(input);
        // The helper and error text are read from the AndesTextfieldCode that holds the EditText,
        // not from the EditText itself.
        AndesTextfieldCode code = (AndesTextfieldCode) field.getParent();
        assertEquals("Código inválido", code.getHelper());
        // Typing a single digit is enough to replace the error with the helper.
        field.setText("1");
        assertEquals("3 dígitos al dorso", code.getHelper());
    }

    @Test
    public void aTokenBodyWithTheDeviceGoesThroughAParcel() {
        Device device = new Device(RuntimeEnvironment.getApplication(), () -> true);
        CardTokenBody body = new CardTokenBody(null, "123", null, true, device, "4242424242424242", 12, 2030, null);
        Parcel parcel = Parcel.obtain();
        body.writeToParcel(parcel, 0);
        // Rewinds the parcel; reading without this would start after the written data.
        parcel.setDataPosition(0);
        CardTokenBody back = CardTokenBody.CREATOR.createFromParcel(parcel);
        assertEquals(Build.MODEL, back.getDevice().getFingerprint().getModel());
        assertTrue(back.getDevice().getFingerprint().getEscEnabled());
        // Compared as an Integer because the getter returns a boxed value.
        assertEquals(Integer.valueOf(2030), back.getExpirationYear());
    }
}
