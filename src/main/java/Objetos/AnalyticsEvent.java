/*
 * Records Firebase Analytics events from one shared instance that is created lazily. Every log
 * call catches and discards any exception, so a failed log never reaches the screen that called
 * it.
 */
package Objetos;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsEvent {
    private static AnalyticsEvent analyticsEvent;
    private Context context;

    public FirebaseAnalytics firebaseAnalytics;

    /**
     * Only the first call builds the instance, so later calls get that same object and their
     * context argument is not used.
     */
    public static AnalyticsEvent getInstance(Context context) {
        if (analyticsEvent == null)
            analyticsEvent = new AnalyticsEvent(context);
        return analyticsEvent;
    }

    private AnalyticsEvent(Context context) {
        this.context = context;
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Always logs under the fixed event name "select_item", with the screen passed as the "View"
     * parameter.
     */
    public void addEventContent(String content) {
        try {
            if (firebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("View", content);
                firebaseAnalytics.logEvent("select_item", bundle);
            }
        } catch (Exception e) {

        }
    }

    /**
     * The action string itself becomes the event name, and the event is sent with no parameters.
     */
    public void addEventAction(String action) {
        try {
            if (firebaseAnalytics != null) {
                firebaseAnalytics.logEvent(action, null);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Unlike the two methods above, this one has no null check; a null handle ends up in the empty
     * catch instead.
     */
    public void addEventLogin(Bundle bundle) {
        try {
            firebaseAnalytics.logEvent("login", bundle);
        } catch (Exception e) {

        }
    }

    public void addEventRecover(Bundle bundle) {
        try {
            firebaseAnalytics.logEvent("Recover", bundle);
        } catch (Exception e) {

        }
    }

    public void addEventSignUp(Bundle bundle) {
        try {
            firebaseAnalytics.logEvent("sign_up", bundle);
        } catch (Exception e) {

        }
    }

    public void addEventLocation(Bundle bundle) {
        try {
            firebaseAnalytics.logEvent("Location", bundle);
        } catch (Exception e) {

        }
    }

}
