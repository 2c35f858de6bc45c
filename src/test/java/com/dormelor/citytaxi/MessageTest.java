package com.dormelor.citytaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A marketing message pushed to every rider opens Message, whose link opens in the browser. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    @Test
    public void thePushedMessageAndItsLink() throws Exception {
        Principal principal = AppRunner.logIn();
        // The device installs every provider of the manifest; AppRunner.boot does Firebase's only.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.dormelor.citytaxi.com.squareup.picasso");
        Push.post("https://localhost/standin/campaign", null, "title", "Viernes de descuento",
                "message", "Hoy tus viajes tienen 20 % de descuento.", "url", "https://localhost/img/campaign/viernes.png",
                "link", "https://www.citytaxi.example/viernes");
        Trip.user.guardar("send_push", "0", principal); // Perfil's setting: push messages off
        Push.deliver(Push.last("/topics/ALL_TAXIA_USERS"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        Trip.user.guardar("send_push", "1", principal);
        Push.deliver(Push.last("/topics/ALL_TAXIA_USERS"));
        Message message = (Message) AppRunner.follow(principal);
        assertTrue(AppRunner.describe(message).contains("Viernes de descuento\n  Hoy tus viajes tienen 20 % de descuento."));
        assertEquals(View.VISIBLE, message.findViewById(R.id.image_message).getVisibility());

        message.findViewById(R.id.see_more).performLongClick();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.citytaxi.example/viernes", browser.getDataString());
    }
}
