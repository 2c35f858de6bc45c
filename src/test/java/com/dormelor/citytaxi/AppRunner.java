package com.dormelor.citytaxi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import Objetos.Usuario;
import standin.StandIn;

/** Runs the app as a device does: an activity from its intent, then each screen that it starts. */
public final class AppRunner {

    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    private AppRunner() {}

    /**
     * Starts the launcher activity SplashScreen and follows the screens it opens. SplashScreen
     * opens Principal from a Timer thread after 3 s of real time, so its first step is awaited.
     */
    public static Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(context(), SplashScreen.class.getName());
        Activity splash = start(intent);
        try {
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        } catch (AssertionError stays) {
            return splash;
        }
        return follow(splash);
    }

    /** Logs in from the start as the stand-in's known passenger and returns Principal. */
    public static Principal logIn() {
        Inicio inicio = (Inicio) launch();
        waitFor(() -> !new Usuario().getApiUrl(inicio).isEmpty());
        inicio.findViewById(R.id.iniciar).performClick();
        ((TextView) inicio.findViewById(R.id.correo)).setText("pasajero@citytaxi.example");
        ((TextView) inicio.findViewById(R.id.password)).setText("secreto1");
        inicio.findViewById(R.id.iniciar_sesion).performClick();
        waitFor(inicio::isFinishing);
        return (Principal) follow(inicio);
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static Activity start(Intent intent) {
        boot();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Does the host's part that Robolectric leaves out: a device installs the manifest's content
     * providers (FirebaseInitProvider initialises Firebase) before the application's onCreate. The
     * stand-in servers start too.
     */
    public static void boot() {
        try {
            StandIn.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (FirebaseApp.getApps(context()).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider.class,
                    "com.dormelor.citytaxi.firebaseinitprovider");
            RuntimeEnvironment.getApplication().onCreate();
        }
    }

    /** Lets a few seconds pass, then opens each activity started meanwhile; returns the last. */
    public static Activity follow(Activity current) {
        for (int i = 0; i < 10; i++) {
            idle(Duration.ofSeconds(4));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                return current;
            }
            if (next.getComponent() != null) { // other apps (browser, dialer) are not followed
                current = start(next);
            } else {
                System.out.println("Not followed: " + next);
            }
        }
        return current;
    }

    /** Brings a screen back to the front, as when the one above it finishes. */
    public static void resume(Activity activity) {
        controllers.get(activity).pause().resume();
    }

    /** The screen as the system builds it again (a rotation, or memory reclaimed while away). */
    public static Activity recreate(Activity activity) {
        ActivityController<? extends Activity> controller = controllers.remove(activity).recreate();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** The system ends a screen that has finished or was cleared from the task. */
    public static void destroy(Activity activity) {
        controllers.remove(activity).destroy();
    }

    public static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Runs the main looper until the condition holds (answers from the servers come meanwhile). */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 20000);
    }

    public static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            idle(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Reads a page of the stand-in servers, as a test looks at their side. */
    public static String get(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity's name and the texts that a person sees on it and on a dialog over it. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName());
        texts(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("\n with a dialog:");
            texts(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                out.append("\n  ").append(text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
