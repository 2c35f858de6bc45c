package com.dormelor.citytaxi;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import pushNotification.FirebaseMessaging;

/** Test helper: the system's part of a push, the backend's events that send them, other apps' calls. */
final class Push {
    static final String TOKEN = "rider-device-6";

    private Push() {}

    /** As the system does on the app's first start. */
    static void token() {
        AppRunner.boot();
        // The app is booted before the messaging service is created, so onNewToken runs inside a
        // started app.
        Robolectric.buildService(FirebaseMessaging.class).create().get().onNewToken(TOKEN);
    }

    static void deliver(Map<String, String> data) {
        // Each delivery creates a new service instance, so no state is carried over on the service
        // object between deliveries.
        Robolectric.buildService(FirebaseMessaging.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder(TOKEN).setData(data).build());
    }

    /** An event (the driver's app, the dispatch) on a service; returns the push the backend sent. */
    static Map<String, String> event(String id, String event, String... form) throws Exception {
        post("https://localhost/standin/trips/" + id + "/" + event, null, form);
        // This is the last message for TOKEN. If the event sent no push it is an older one; if
        // none was ever sent, getJSONObject(-1) throws.
        return last(TOKEN);
    }

    /** The last message that FCM holds for a token or topic. */
    static Map<String, String> last(String to) throws Exception {
        JSONArray sent = new JSONArray(AppRunner.get("https://fcm.googleapis.com/standin/sent?to=" + URLEncoder.encode(to, "UTF-8")));
        JSONObject data = sent.getJSONObject(sent.length() - 1).getJSONObject("data");
        Map<String, String> map = new HashMap<>();
        // optString gives every value as a string, since RemoteMessage data holds only strings.
        data.keys().forEachRemaining(key -> map.put(key, data.optString(key)));
        return map;
    }

    /** A form POST; with a token, as the app of that account. Returns the body. */
    static String post(String url, String token, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        // form holds name, value pairs. Only the values are URL-encoded, and an odd length throws
        // on the last name.
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // Only null sends no headers. An empty token, as in the hotel's sign-up, still sends all
        // three, with an empty access token.
        if (token != null) {
            c.setRequestProperty("x-citytaxi-application-id", "other-app");
            c.setRequestProperty("x-citytaxi-master-key", "other-app");
            c.setRequestProperty("x-citytaxi-access-token", token);
        }
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // Any status of 300 or more fails the test, and the URL is shown.
        if (c.getResponseCode() >= 300) throw new AssertionError(c.getResponseCode() + " " + url);
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
