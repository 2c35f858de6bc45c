/*
 * Application subclass whose onCreate subscribes the device to a messaging topic, ignoring any
 * failure, so Fresco image loading is still initialized afterwards.
 */
package com.dormelor.citytaxi;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.messaging.FirebaseMessaging;

public class NotificationSuscriptor extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            FirebaseMessaging.getInstance().subscribeToTopic("ALL_TAXIA_USERS");
        } catch (Exception e) {

        }
        Fresco.initialize(this);
    }
}
