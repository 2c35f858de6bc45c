package com.dormelor.citytaxi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import barcode.BarcodeCaptureActivity;

/** The rider takes over, by its QR code, a service that a hotel's reception requested for a guest. */
@RunWith(RobolectricTestRunner.class)
public class ScanQrTest {

    /** From the reception's app, by the hotel: near taxis 103 and 104, away from Trip's pickup. */
    private static String hotelRequestsATaxi() throws Exception {
        // The hotel's email is passed as its access token, so the account must have signed up
        // first. Returns the new service's id.
        return new JSONObject(Push.post("https://localhost/api/service/request", "recepcion@hotel.example", "latitude", "4.665",
                "longitude", "-74.055", "address", "Calle 93 # 11-20", "payment_method", "CASH")).getString("id");
    }

    /** The code the reception shows: the id, AES-encrypted with the key that ScanQr holds. */
    private static String encrypted(String id) throws Exception {
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key is 32 ASCII characters, which is 32 bytes and so AES-256. It must match the key
        // ScanQr decrypts with. ECB uses no IV, so the same id always gives the same code.
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("12345678901234561234567812345678".getBytes(), "AES"));
        StringBuilder hex = new StringBuilder();
        // Upper-case hex, two characters a byte. PKCS5 pads to whole 16-byte blocks, so a 10-byte
        // id gives 32 characters.
        for (byte b : aes.doFinal(id.getBytes())) hex.append(String.format("%02X", b));
        return hex.toString();
    }

    /** The camera is a device: the test hands ScanQr the result as BarcodeCaptureActivity returns it. */
    private static AsignacionServicio scan(ScanQr screen, String code) {
        screen.findViewById(R.id.scan).performClick();
        // The scan button starts BarcodeCaptureActivity. Its intent is taken here so the result
        // can be returned as its reply.
        Intent capture = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(capture.getComponent().getClassName().equals(BarcodeCaptureActivity.class.getName()));
        Barcode barcode = new Barcode();
        barcode.rawValue = barcode.displayValue = code;
        // Result code 0 equals CommonStatusCodes.SUCCESS of Play services.
        shadowOf(screen).receiveResult(capture, 0, new Intent().putExtra(BarcodeCaptureActivity.BARCODE_OBJECT, barcode));
        // ScanQr starts the trip screen only after the backend has answered the take-over.
        AppRunner.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return (AsignacionServicio) AppRunner.follow(screen);
    }

    @Test
    public void takeOverWithAnEncryptedCodeAndWithAPlainOne() throws Exception {
        Principal principal = AppRunner.logIn();
        // The hotel's account must exist before hotelRequestsATaxi posts as it.
        Push.post("https://localhost/api", "", "email", "recepcion@hotel.example", "name", "Hotel Andino", // it signs up
                "phone", "+576016510000", "password", "recepcion1");
        ((NavigationView) principal.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.scan, 0);
        ScanQr screen = (ScanQr) AppRunner.follow(principal);

        String first = hotelRequestsATaxi();
        assertTrue(AppRunner.describe(scan(screen, encrypted(first))).contains("Jorge Díaz\n  0877 - TAQ307"));
        // After the take-over the service belongs to the logged-in rider, not to the hotel.
        assertTrue(Trip.service(first).contains("\"rider\":\"pasajero@citytaxi.example\",\"state\":\"assigned\""));
        String second = hotelRequestsATaxi();
        // The second code is the plain id, so ScanQr must accept both forms.
        AsignacionServicio trip = scan(screen, second);
        assertTrue(AppRunner.describe(trip).contains("Luis Martínez\n  3321 - WGN128"));
        assertTrue(Trip.service(second).contains("\"rider\":\"pasajero@citytaxi.example\""));

        Trip.endAndRate(trip, 5); // the taken-over trip
        assertTrue(Trip.service(second).contains("\"rating\":{\"value\":5.0"));
    }
}
