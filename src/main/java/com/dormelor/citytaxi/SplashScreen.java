/*
 * Runs the launch screen. Without a stored email it opens Inicio and finishes. Otherwise a "view"
 * extra from a notification tap is passed to a FirebaseMessaging handler; any other launch waits
 * three seconds and then opens Principal. While it is shown, it loops a background video sized to
 * the container's height and cycles a word every half second. The corriendo flag, set in
 * inicializarObjetos and cleared in onDestroy, stops that cycle.
 */
package com.dormelor.citytaxi;

import Objetos.AnalyticsEvent;
import Objetos.Usuario;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import pushNotification.FirebaseMessaging;

public class SplashScreen extends AppCompatActivity {

    private Context context;
    private Usuario usuario;
    private VideoView video;
    private RelativeLayout contenedor;
    private boolean corriendo = false;
    private TextView tipoServicio;
    /**
     * Holds the three rotating words; filled from string resources in inicializarObjetos before
     * cambiarTexto first reads them.
     */
    private final String[] palabras = new String[3];
    private int palabra = 1;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash_screen);
        inicializarObjetos();
        // Without a session, the video and text setup is skipped entirely.
        if (verificarSesion()) {
            verifyIntent();
            obtenerElementosPorId();
            redimensionar();
            cambiarTexto();
            try {
                prepararVideo();
            } catch (Exception e) {
            }
        } else {
            startActivity(new Intent(this, Inicio.class));
            finish();
        }
    }

    /**
     * Missing extras, a missing "view" key, or an exception while reading them all fall back to
     * the timed splash.
     */
    private void verifyIntent() {
        Bundle bundle = (getIntent().getExtras());
        if (bundle != null) {
            try {
                String view = bundle.getString("view");
                if (view != null) {
                    manageNotification(view, bundle);
                } else {
                    configurarSplash();
                }
            } catch (Exception e) {
                configurarSplash();
            }
        } else {
            configurarSplash();
        }
    }

    /**
     * Turns the extras into a string map and dispatches on the view name; unknown names schedule
     * the normal splash. finish() is called after the switch for every value.
     */
    private void manageNotification(String view, Bundle bundle) {
        Map<String, String> data = bundleToMap(bundle);
        FirebaseMessaging fm = new FirebaseMessaging();
        switch (view) {
            case "assigned":
                fm.assigned(data, context, "assigned");
                break;
            case "confirmed_booking":
                fm.bookingAccepted(data, context, "CONFIRMED");
                break;
            case "init_booking":
                fm.assigned(data, context, "booking");
                break;
            case "accepted_booking":
                fm.bookingAccepted(data, context, "ACCEPTED");
                break;
            case "arrival":
                fm.arrival(data, context);
                break;
            case "problem":
                fm.problem(data, context);
                break;
            case "chat":
                fm.chat(data, context);
                break;
            case "expiration":
                fm.notifyExpiration(context);
                break;
            case "no_booking":
                fm.notifyExpirationBooking(context);
                break;
            case "message":
                fm.message(data, context);
                break;
            case "change_destination":
                fm.changeDestination(data, context);
                break;
            case "bill":
                fm.bill(data, context);
                break;
            default:
                configurarSplash();
        }
        finish();
    }

    private void inicializarObjetos() {
        context = this;
        usuario = new Usuario();
        corriendo = true;
        handler = new Handler();

        palabras[0] = getResources().getString(R.string.facil);
        palabras[1] = getResources().getString(R.string.rapido);
        palabras[2] = getResources().getString(R.string.seguro);
    }

    public boolean verificarSesion() {
        boolean iniciada = false;
        String email = usuario.obtener("email", context);
        // A session exists only when the stored email is non-empty.
        if (!email.equals("") && email != null && !email.isEmpty()) {
            iniciada = true;
        } else {
            iniciada = false;
        }
        return iniciada;
    }

    private void obtenerElementosPorId() {
        video = (VideoView) findViewById(R.id.video);
        contenedor = (RelativeLayout) findViewById(R.id.contenedor);
        tipoServicio = (TextView) findViewById(R.id.tipo_servicio);
    }

    private void configurarSplash() {
        // The task runs on the Timer's own thread after 3000 ms; it opens Principal with a fade
        // transition and finishes this activity.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Intent mainIntent = new Intent().setClass(
                        SplashScreen.this, Principal.class);
                startActivity(mainIntent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, 3000L);
    }

    public void prepararVideo() {

        int height = context.getResources().getDisplayMetrics().heightPixels;
        Uri uri;
        String str = "android.resource://" + getPackageName() + "/";

        // Screens under 800 px tall use background1 and others use background; the URI joins the
        // package name with the raw resource id.
        if (height < 800) {
            uri = Uri.parse(str + R.raw.background1);
        } else {
            uri = Uri.parse(str + R.raw.background);
        }
        video.setVideoURI(uri);
        video.requestFocus();
        video.start();
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping can be set only on the prepared MediaPlayer, so it is done in this
                // callback.
                mp.setLooping(true);
            }
        });
    }

    /**
     * Each call schedules a single update 500 ms later, which shows palabras[palabra], moves the
     * index forward and calls this again. The index wraps to 0 on reaching 3, so from the starting
     * value 1 the words show as 1, 2, 0, 1 and so on. Once corriendo is false, no further update
     * is scheduled.
     */
    private void cambiarTexto() {
        if (corriendo) {
            if (palabra >= 3) {
                palabra = 0;
            }
            handler.postDelayed(new Runnable() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            tipoServicio.setText(palabras[palabra]);
                            palabra++;
                            cambiarTexto();
                        }
                    });
                }
            }, 500);
        }
    }

    /**
     * The container's height is 0 until the first layout pass, so resizing waits for it. The
     * listener removes itself and therefore runs once.
     */
    private void redimensionar() {
        try {
            contenedor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    contenedor.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    redimensionarVideo();
                }
            });
        } catch (Exception e) {
        }
    }

    private void redimensionarVideo() {
        try {
            ViewGroup.LayoutParams params = video.getLayoutParams();
            // Width comes from the container height at a 16:9 ratio, e.g. 720 px high gives
            // 720*16/9 = 1280 px; multiplying before dividing keeps the integer result exact here.
            params.width = contenedor.getHeight() * 16 / 9;
            video.setLayoutParams(params);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsEvent.getInstance(context).addEventContent("SplashScreen");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        corriendo = false;
    }

    /**
     * Each extra is stored as its toString() value; null values and a null bundle give no entries.
     */
    private Map<String, String> bundleToMap(Bundle bundle) {
        Map<String, String> map = new HashMap<>();

        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value != null) {
                    map.put(key, value.toString());
                }
            }
        }

        return map;
    }

}
