/*
 * Runs the screen a rider sees once a driver has been assigned. It reads the assignment from the
 * launching intent's string array, saves it through Usuario, fills the driver, vehicle, fare and
 * payment views, and wires the action buttons. Once the map is ready, a Handler loop polls the
 * device-location endpoint, animates a rotated taxi marker, and asks the Mapbox Directions API for
 * a route toward the rider or toward the trip destination. The keys estado_asignacion and
 * view_state, read back through usuario.obtener, switch the buttons between the waiting set
 * (cancel, arrived) and the arrived set (share, finish). Cancelling, rating or skipping the rating
 * all end in finishService, which clears those keys and returns to Principal.
 */
package com.dormelor.citytaxi;

import Objetos.AnalyticsEvent;
import Objetos.ImageUtils;
import Objetos.Parametros;
import Objetos.Requests;
import Objetos.Servicio;
import Objetos.Usuario;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import co.mobiwise.materialintro.animation.MaterialIntroListener;
import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.shape.ShapeType;
import co.mobiwise.materialintro.view.MaterialIntroView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mapbox.api.directions.v5.DirectionsCriteria;
import com.mapbox.api.directions.v5.MapboxDirections;
import com.mapbox.api.directions.v5.models.DirectionsResponse;
import com.mapbox.api.directions.v5.models.DirectionsRoute;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

import servicios.WaitingService;

import zendesk.support.request.RequestActivity;

import static com.mapbox.core.constants.Constants.PRECISION_6;

public class AsignacionServicio extends AppCompatActivity {

    /**
     * Requested with code REQUEST when a call button is tapped without CALL_PHONE.
     * onRequestPermissionsResult only acts on code 13, so nothing dials after the grant and the
     * rider has to tap the button again.
     */
    private static final String[] PERMS = {Manifest.permission.CALL_PHONE};
    private static final int REQUEST=1903;
    /**
     * These strings hold the assignment fields copied by index from the intent array in
     * inializarObjetos. onCreate also packs them into the Servicio it saves.
     */
    private String lateral;
    private String tiempo;
    private String nombre_taxista;
    private String push;
    private String placa;
    private String telefono;
    private String id_dispositivo;
    private String marca;
    private String modelo;
    private MapboxMap map;
    private CircleImageView imagen;
    private CircleImageView logo_empresa;
    private LinearLayout llego;
    private LinearLayout cancelar;
    private TextView nombre_taxista_text;
    private TextView lateral_text;
    private Usuario usuario;
    private Context context;
    private Marker marker;
    private Marker userMarker;
    /**
     * The handler and the posicion runnable form the polling loop. posicion calls
     * posicionVehiculo, whose reply handlers post posicion again through preguntarPosicionTaxista.
     * onDestroy and finishService remove any pending run.
     */
    private Handler handler;
    private Requests requests;
    private Runnable posicion;
    /**
     * Stays true until the first taxi position arrives. That first position adds the marker, and
     * every later one animates it.
     */
    private boolean firts = true;
    /**
     * Lets validateDestination draw the destination route and marker a single time. For the two
     * iso_code values it checks, the route is redrawn on each call instead.
     */
    private boolean firstDestination = true;
    /**
     * On the first location reply for most countries, posicionVehiculo draws the taxi-to-rider
     * route. Afterwards this flag sends it to validateDestination instead.
     */
    private boolean firstDriverPosition = true;
    private String fotoTaxista;
    private LinearLayout alerta_inferior;
    /**
     * The raw intent array is kept because the "changed" start-up branch reads indices 17 and 19
     * from it after inializarObjetos has run.
     */
    private String[] datos;
    /**
     * Index of the checked reason in the cancel list. 5 is the last entry and means "do not
     * cancel", so no request is sent for it.
     */
    private int seleccion;
    /**
     * Six toggles for the low-rating option buttons. Index i belongs to opcion(i+1) and is sent to
     * the server as the string i+1.
     */
    private boolean[] calificaciones;
    private TextView empresa;
    private TextView marca_vehiculo;
    private TextView direccion_servicio;
    private String nombre_empresa;
    private String url_empresa;
    private ProgressDialog pd;
    private LinearLayout asignacion;
    private MapView mapView;
    /**
     * Stays null until the second position. Each new position ends the previous animation so the
     * marker first jumps to its last target, then glides to the new fix.
     */
    private ValueAnimator markerAnimator;
    private String latitud_taxista;
    private String longitud_taxista;
    private String calificacion;
    private MarkerOptions markerViewOptions;
    private LinearLayout terminar;
    private LinearLayout compartir;
    private LinearLayout llamar;
    private IconFactory iconFactory;
    private String telefonoEmpresa;
    private LinearLayout llamarEmpresa;
    private TextView code;
    private LinearLayout chat;
    /**
     * Counts coach-mark steps already chained, so each later step opens at most once per run of
     * showCase.
     */
    private int coachCount = 0;
    private String changeCode;
    private String type;
    private TextToSpeech tts;
    private String voucherCode = "";
    private TextView sign;
    private ImageView speak;
    private String paymentMethod;
    private LinearLayout qrPayment;
    private ImageView paymentImage;
    private ImageButton zoomIn;
    private ImageButton zoomOut;
    /**
     * True only in the waiting state (mostrarCompartir(false) sets it). It gates the
     * minutes-to-arrival title that getTime writes.
     */
    private boolean showTime = false;
    /**
     * Makes sure only one destination marker is ever added, even when validateDestination runs on
     * every poll.
     */
    private boolean isDestinationMarkerAdded = false;
    private PolylineOptions destinationPolyne;
    private PolylineOptions driverPolyline;
    private LinearLayout signLayout;
    /**
     * True between onResume and onPause. Route requests are skipped while it is false, so a
     * backgrounded screen does not call the Directions API.
     */
    private boolean isScreenActive = false;
    private SecureRandom random = new SecureRandom();
    /**
     * Set after mapView.onDestroy so a location reply already in flight does not touch the
     * destroyed map.
     */
    private boolean isMapViewDestroyed = false;
    private ImageView panic;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Mapbox SDK has to be initialised with the access token before setContentView
        // inflates the MapView.
        Mapbox.getInstance(this, getString(R.string.mapbox));
        setContentView(R.layout.activity_asignacion_servicio);
        setToolbar();
        setTitle(getResources().getString(R.string.title_activity_asignacion_servicio));
        // Must run before obtenerElementosPorId, which reads paymentMethod, voucherCode,
        // telefonoEmpresa, type and the other fields that inializarObjetos fills from the intent.
        inializarObjetos();
        obtenerElementosPorId(savedInstanceState);
        descargarImagenTaxista();
        usuario.guardar("estado", "asignado", context);
        Servicio servicio = new Servicio(lateral, tiempo, nombre_taxista, push, placa, telefono, id_dispositivo, marca, modelo, calificacion, url_empresa, nombre_empresa
                , fotoTaxista, telefonoEmpresa, changeCode, paymentMethod, voucherCode);
        // A failure to save the Servicio is ignored. The screen keeps working from the in-memory
        // fields.
        try {
            usuario.guardarServicio(servicio, context);
        } catch (IOException e) {}
        // Stops the WaitingService once the assignment screen has taken over. Stopping a service
        // that is not running is harmless.
        stopService();
        getCalculatedValue();
        // Clears leftover notifications now that the assignment is on screen.
        removeNotifications();
    }

    private void removeNotifications() {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // cancelAll removes every notification this app has posted, not only the one about the
            // assignment.
            notificationManager.cancelAll();
        } catch (Exception e){}
    }

    private void stopService() {
        try {
            stopService(new Intent(AsignacionServicio.this, WaitingService.class));
        } catch (Exception e){}
    }

    protected void onResume() {
        super.onResume();
        // The MapView must receive each activity lifecycle callback to keep its rendering and
        // resources in step with the activity.
        mapView.onResume();
        // isMapViewDestroyed is reset here as well, so polling replies are allowed to draw again
        // after resuming.
        isScreenActive = true;
        isMapViewDestroyed = false;
        AnalyticsEvent.getInstance(context).addEventContent("AsignacionServicio");
        AnalyticsEvent.getInstance(context).addEventContent("ServiceAssigned");
        // Restores the button set from the stored state. Any value other than "llego", including
        // an empty string, counts as still waiting.
        if (!usuario.obtener("estado_asignacion",context).equals("llego")) {
            mostrarCompartir(false);
        } else {
            mostrarCompartir(true);
        }
        // The calificar flag is set by alertaTerminar and cleared by finishService. Leaving and
        // re-entering the screen therefore reopens the rating dialog until the service ends.
        if (usuario.obtener("calificar",context).equals("calificar")) { alertaCalificacion(); }
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @SuppressLint("SetTextI18n")
    private void getCalculatedValue() {
        TextView paid_value = (TextView) findViewById(R.id.paid_value);
        TextView destination_address = (TextView) findViewById(R.id.destination_address);
        LinearLayout destination = (LinearLayout) findViewById(R.id.destination);
        LinearLayout change_code_layout = (LinearLayout) findViewById(R.id.change_code_layout);
        TextView change_code = (TextView) findViewById(R.id.change_code);
        // saved_value "true" means a fare and destination were computed at request time. Otherwise
        // both the destination row and the change-code row are hidden.
        if (usuario.obtener("saved_value", context).equals("true")) {
            paid_value.setText(usuario.obtener("calculated_value", context) +
                    " " + usuario.obtener("calculated_currency", context));
            destination_address.setText(usuario.obtener("direccion_destino", context));
            change_code.setText(changeCode);

        } else {
            destination.setVisibility(View.GONE);
            change_code_layout.setVisibility(View.GONE);
        }
    }


    @SuppressLint("SetTextI18n")
    private void changeValue(String calculatedValue, String destinationAddress, String currency) {
        // Saves the values before showing them. getCalculatedValue and the destination marker
        // title (direccion_destino) read the same keys later.
        usuario.guardar("direccion_destino", destinationAddress, context);
        usuario.guardar("calculated_value", calculatedValue, context);
        usuario.guardar("calculated_currency", currency, context);
        TextView paid_value = (TextView) findViewById(R.id.paid_value);
        TextView destination_address = (TextView) findViewById(R.id.destination_address);
        paid_value.setText(calculatedValue + " " + currency);
        destination_address.setText(destinationAddress);
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    private void initTTS() {
        // The engine binds asynchronously, and the empty onInit means nothing waits for it to be
        // ready. Failures from an early speak are swallowed by the try in speak.
        tts = new TextToSpeech(getApplicationContext(),
                new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {}
                });
    }

    private void showCase() {
        // The show_case flag gates the whole coach sequence. It is set to "true" as soon as the
        // first step is queued, so the sequence appears once per service, and finishService resets
        // it to "false".
        if (!usuario.obtener("show_case", context).equals("true")) {
            final TextView change_code = (TextView) findViewById(R.id.change_code);
            // Three fresh random usage ids keep MaterialIntroView's per-id show-once memory from
            // suppressing these steps. Repetition is controlled only by show_case.
            final String[] ids = getIds();
            showCase(code, getResources().getString(R.string.code_show_case), ids[0], new MaterialIntroListener() {
                @Override
                public void onUserClicked(String materialIntroViewId) {
                    // Trace: coachCount starts at 0. The first click raises it to 1 and opens the
                    // chat step. Clicking that step checks coachCount < 2 with the value 1, raises
                    // it to 2, and opens the change-code step only when a fare was saved.
                    if (coachCount < 3) {
                        coachCount ++;
                        showCase(chat, getResources().getString(R.string.chat_show_case), ids[1], new MaterialIntroListener() {
                            @Override
                            public void onUserClicked(String materialIntroViewId) {
                                if (usuario.obtener("saved_value", context).equals("true") && coachCount < 2) {
                                    coachCount ++;
                                    showCase(change_code, getString(R.string.change_dest_showcase), ids[2], new MaterialIntroListener() {
                                        @Override
                                        public void onUserClicked(String materialIntroViewId) {}
                                    });
                                }
                            }
                        });
                    }
                }
            });
            usuario.guardar("show_case", "true", context);
        }
    }

    private void showCasePanic() {
        // Uses the fixed id "panic" rather than a random one, so the library tracks this step
        // across runs. Its click then chains into the main sequence.
        showCase(panic, getString(R.string.coach_panic), "panic", new MaterialIntroListener() {
            @Override
            public void onUserClicked(String s) {
                showCase();
            }
        });
    }

    private String[] getIds() {
        return new String[]{randomId(), randomId(), randomId()};
    }

    private String randomId() {
        // Draws 130 random bits and prints them in base 5, which gives a string of up to 56
        // digits. Collisions between the three ids are therefore negligible.
        return new BigInteger(130, random).toString(5);
    }

    private void speak(String text) {
        try {
            // QUEUE_FLUSH drops any utterance still playing. The toast shows the same text, so the
            // voucher stays visible even if speech fails.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
            usuario.mostrarToast(text, context);
        } catch (Exception e){}
    }

    @Override
    public void onPause() {
        // The flag is cleared first, so location replies that arrive while paused skip route
        // requests.
        isScreenActive = false;
        try {
            // shutdown releases the speech engine; tts is not recreated on resume.
            if (tts != null) { tts.stop(); tts.shutdown(); }
        } catch (Exception e){}
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        // Removing the callbacks stops the next scheduled poll. The map flag is set after
        // mapView.onDestroy so any reply still in flight skips the marker code.
        super.onDestroy();
        isScreenActive = false;
        handler.removeCallbacks(posicion);
        mapView.onDestroy();
        isMapViewDestroyed = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    public void inializarObjetos(){
        usuario = new Usuario();
        context = this;
        requests = new Requests(context);
        usuario.saveAssigned(context);
        iconFactory = IconFactory.getInstance(context);
        handler = new Handler();
        // Exceptions from posicionVehiculo are swallowed here so they never reach the main looper.
        posicion = new Runnable() {
            @Override
            public void run() {
            try {
                posicionVehiculo();
            } catch (Exception e){
            }}
        };
        // Index layout read below: 0 lateral, 1 tiempo, 2 name, 3 push id, 4 plate, 5 phone, 6
        // device id, 7 brand, 8 model, 10 rating, 11 company, 12 company logo URL, 13 photo, 14
        // company phone, 15 type, 16 change code, 17 payment method, 18 voucher. Index 9 is not
        // read.
        datos= getIntent().getStringArrayExtra("asignacion");
        lateral = datos[0];
        tiempo = datos[1];
        nombre_taxista = datos[2];
        push = datos[3];
        placa = datos[4];
        telefono = datos[5];
        id_dispositivo = datos[6];
        marca = datos[7];
        modelo = datos[8];
        calificacion = datos[10];
        nombre_empresa = datos[11];
        url_empresa = datos[12];
        fotoTaxista = datos[13];
        // Only the company phone has a fallback. If index 14 cannot be read it becomes "", which
        // later hides the company call button.
        try { telefonoEmpresa = datos[14]; } catch (Exception e) { telefonoEmpresa = ""; }
        type = datos[15];
        changeCode = datos[16];
        paymentMethod = datos[17];
        voucherCode = datos[18];
        // Saves the driver's device id, name, photo and push id under chat keys. The chat button
        // opens Chat without extras, so these keys are what it shares with that activity.
        usuario.guardar("device_chat", id_dispositivo,context);
        usuario.guardar("name_chat", nombre_taxista,context);
        usuario.guardar("photo_chat", fotoTaxista,context);
        usuario.guardar("receiver", push,context);
    }


    public void obtenerElementosPorId(Bundle savedInstanceState){
        mapView = (MapView) findViewById(R.id.mapView);
        // MapView.onCreate has to receive the saved bundle before getMapAsync is called inside
        // validateStartMap.
        mapView.onCreate(savedInstanceState);
        // The map only starts once READ_PHONE_STATE is granted. Otherwise the permission is
        // requested with code 13, and onRequestPermissionsResult starts the map later.
        validateStartMap();
        imagen = (CircleImageView) findViewById(R.id.imagen_taxista);
        logo_empresa = (CircleImageView) findViewById(R.id.imagen_empresa);
        nombre_taxista_text = (TextView) findViewById(R.id.nombre_taxista);
        lateral_text = (TextView)findViewById(R.id.lateral);
        llego = (LinearLayout) findViewById(R.id.llego_asignacion);
        cancelar = (LinearLayout) findViewById(R.id.cancelar_asignacion);
        compartir = (LinearLayout) findViewById(R.id.compartir);
        terminar = (LinearLayout) findViewById(R.id.terminar_asignacion);
        asignacion = (LinearLayout) findViewById(R.id.asignacion);
        alerta_inferior = (LinearLayout) findViewById(R.id.alerta_inferior);
        empresa = (TextView) findViewById(R.id.nombre_empresa);
        marca_vehiculo = (TextView) findViewById(R.id.marca_vehiculo);
        direccion_servicio = (TextView) findViewById(R.id.direccion_asignacion);
        code = (TextView) findViewById(R.id.code);
        chat = (LinearLayout) findViewById(R.id.chat);
        alerta_inferior.setVisibility(View.GONE);
        llamar = (LinearLayout) findViewById(R.id.boton_llamada);
        llamarEmpresa = (LinearLayout) findViewById(R.id.boton_llamada_empresa);
        qrPayment = (LinearLayout) findViewById(R.id.qr_payment);
        paymentImage = (ImageView) findViewById(R.id.payment_image);

        // The QR payment button is shown only for the two wallet payment methods. The second
        // method also swaps in its own image, while the first keeps the layout's default image.
        if (paymentMethod.equals("BANCOLOMBIA_QR") || paymentMethod.equals("MERCADOPAGO")) {
            if (paymentMethod.equals("MERCADOPAGO")) {
                paymentImage.setImageResource(R.drawable.mercadopago);
            }
        } else {
            qrPayment.setVisibility(View.GONE);
        }

        try {
            sign = (TextView) findViewById(R.id.sign);
            signLayout = (LinearLayout) findViewById(R.id.sign_layout);
            speak = (ImageView) findViewById(R.id.speak);
            // The voucher row appears only when voucherCode is non-null, non-empty and not the
            // literal text "null". Text-to-speech is initialised only in that case, and the
            // speaker icon reads the code aloud.
            if (voucherCode != null) {
                if (!voucherCode.isEmpty() && !voucherCode.equals("null")) {
                    sign.setText(voucherCode);
                    initTTS();
                    speak.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            speak(voucherCode);
                        }
                    });
                } else {
                    signLayout.setVisibility(View.GONE);
                }
            } else {
                signLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {}

        // An empty company phone hides the button. A null phone makes isEmpty throw, and the catch
        // hides the button in the same way.
        try { if (telefonoEmpresa.isEmpty()) { llamarEmpresa.setVisibility(View.GONE); } } catch (Exception e) { llamarEmpresa.setVisibility(View.GONE); }

        nombre_taxista_text.setText(nombre_taxista);
        lateral_text.setText(lateral + " - " + placa);
        code.setText(usuario.getCode(context));
        marca_vehiculo.setText(marca + " - " + modelo);
        // The pickup line joins the address and reference stored for the last request, separated
        // by ", ".
        direccion_servicio.setText(usuario.obtener("direccion_ultima_solicitud", context) +
                ", " + usuario.obtener("referencia_ultima_solicitud", context));
        empresa.setText(nombre_empresa);
        zoomIn = (ImageButton) findViewById(R.id.zoom_in);
        zoomOut = (ImageButton) findViewById(R.id.zoom_out);
        panic = (ImageView) findViewById(R.id.panic);

        // A long press, not a tap, sends the panic alert. Returning true consumes the event so no
        // click follows.
        panic.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                reportPanic();
                return true;
            }
        });

        // Zooms one level around the current camera target. The try covers taps made before
        // onMapReady, while map is still null.
        zoomIn.setOnClickListener(view -> {
            try {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                        map.getCameraPosition().target.getLatitude(),
                        map.getCameraPosition().target.getLongitude()),
                        map.getCameraPosition().zoom + 1));
            } catch (Exception e) { }
        });

        zoomOut.setOnClickListener(view -> {
            try {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                        map.getCameraPosition().target.getLatitude(),
                        map.getCameraPosition().target.getLongitude()),
                        map.getCameraPosition().zoom - 1));
            } catch (Exception e) { }
        });

        try {
            escucharEventos();
        } catch (Exception e) {}
        // view_state decides what happens at start-up. "arrival" shows the arrival prompt once
        // (guarded by notification_showed). "assigned" posts a status update and the panic coach
        // mark. "changed" applies a destination change. Any other value does nothing extra.
        String view_state = usuario.obtener("view_state", context);
        if (view_state.equals("arrival")) {
            showTime = false;
            if (!usuario.obtener("notification_showed", context).equals("true")) {
                alertaLlegada();
                try {
                    // The arrival branch passes 3 to updateJsonServiceInformation. The assigned
                    // branch below passes 2 for push-type assignments and 1 otherwise.
                    usuario.updateJsonServiceInformation(3, context);
                } catch (Exception e) {}
            }
        } else if (view_state.equals("assigned")) {
            try {
                if (type.equals("push")) {
                    usuario.updateJsonServiceInformation(2, context);
                } else {
                    usuario.updateJsonServiceInformation(1, context);
                }
                showCasePanic();
            } catch (Exception e) {}
        } else if (view_state.equals("changed")) {
            showTime = false;
            try {
                // Takes the new fare from index 17 and the new address from index 19. The currency
                // comes from the stored calculated_currency because the intent carries none.
                String calculatedValue = datos[17];
                String destinationAddress = datos[19];
                String currency = usuario.obtener("calculated_currency", context);
                changeValue(calculatedValue, destinationAddress, currency);
                alertChangeDestination(destinationAddress, calculatedValue, currency);
                // Re-reads the payment method from the saved Servicio and shows the QR button
                // again for the wallet methods, since the earlier check may have hidden it.
                paymentMethod = usuario.obtenerServicio(context).getPaymentMethod();
                if (paymentMethod.equals("BANCOLOMBIA_QR")) {
                    qrPayment.setVisibility(View.VISIBLE);
                } else if (paymentMethod.equals("MERCADOPAGO")) {
                    qrPayment.setVisibility(View.VISIBLE);
                    paymentImage.setImageResource(R.drawable.mercadopago);
                }
            }catch (Exception e) {}
        }
        configurarCalificacionTaxista(calificacion);
    }

    private void startMap() {
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap mapboxMap) {
                map = mapboxMap;
                // The style is set and the markers are added straight after, through the
                // annotations API in iniciarMapa.
                map.setStyle("mapbox://styles/mapbox/streets-v11");
                iniciarMapa();
            }
        });
    }

    private float getAngle(String degrees) {
        // Subtracts 90 and wraps negative results by adding 360. For example "45" gives -45 and
        // then 315, "120" gives 30, and text that does not parse gives 0.
        float rotation = -90;
        float newDegrees;
        try {
            newDegrees = Float.valueOf(degrees);
        } catch (Exception e) {
            return 0;
        }
        newDegrees += rotation;
        if (newDegrees >= 0) {
            return newDegrees;
        } else {
            return newDegrees + 360;
        }
    }


    public void configurarCalificacionTaxista(String calificacion){
        try {
            TextView estrella_1 = (TextView) findViewById(R.id.estrella_1);
            TextView estrella_2 = (TextView) findViewById(R.id.estrella_2);
            TextView estrella_3 = (TextView) findViewById(R.id.estrella_3);
            TextView estrella_4 = (TextView) findViewById(R.id.estrella_4);
            TextView estrella_5 = (TextView) findViewById(R.id.estrella_5);
            // An integer rating n fills stars 1 to n. A fractional rating fills the stars below it
            // and half-fills the next, so 3.5 fills stars 1-3 and half-fills star 4. Stars not set
            // keep the layout background.
            float calificacion_taxista = Float.valueOf(calificacion);
            if (calificacion_taxista > 0) {
                if (calificacion_taxista > 0 && calificacion_taxista < 1) {  estrella_1.setBackgroundResource(R.drawable.media_estrella); }
                else if (calificacion_taxista == 1) { estrella_1.setBackgroundResource(R.drawable.estrella); }
                else if (calificacion_taxista > 1 && calificacion_taxista < 2) { estrella_1.setBackgroundResource(R.drawable.estrella); estrella_2.setBackgroundResource(R.drawable.media_estrella); }
                else if (calificacion_taxista == 2) { estrella_1.setBackgroundResource(R.drawable.estrella); estrella_2.setBackgroundResource(R.drawable.estrella); }
                else if (calificacion_taxista > 2 && calificacion_taxista < 3) { estrella_1.setBackgroundResource(R.drawable.estrella); estrella_2.setBackgroundResource(R.drawable.estrella); estrella_3.setBackgroundResource(R.drawable.media_estrella); }
                else if (calificacion_taxista == 3) { estrella_1.setBackgroundResource(R.drawable.estrella); estrella_2.setBackgroundResource(R.drawable.estrella); estrella_3.setBackgroundResource(R.drawable.estrella); }
                else if (calificacion_taxista > 3 && calificacion_taxista < 4) { estrella_1.setBackgroundResource(R.drawable.estrella); estrella_2.setBackgroundResource(R.drawable.estrella); estrella_3.setBackgroundResource(R.drawable.estrella); estrella_4.setBackgroundResource(R.drawable.media_estrella); }
                else if (calificacion_taxista == 4) { estrella_1.setBackgroundResource(R.drawable.estrella); estrella_2.setBackgroundResource(R.drawable.estrella); estrella_3.setBackgroundResource(R.drawable.estrella); estrella_4.setBackgroundResource(R.drawable.estrella); }
                else if (calificacion_taxista > 4 && calificacion_taxista < 5) { estrella_1.setBackgroundResource(R.drawable.estrella); estrella_2.setBackgroundResource(R.drawable.estrella); estrella_3.setBackgroundResource(R.drawable.estrella); estrella_4.setBackgroundResource(R.drawable.estrella); estrella_5.setBackgroundResource(R.drawable.media_estrella); }
                else if (calificacion_taxista == 5) { estrella_1.setBackgroundResource(R.drawable.estrella); estrella_2.setBackgroundResource(R.drawable.estrella); estrella_3.setBackgroundResource(R.drawable.estrella); estrella_4.setBackgroundResource(R.drawable.estrella); estrella_5.setBackgroundResource(R.drawable.estrella); }
            } else {
                // A rating of zero or less shows all five stars full. A value above 5 matches no
                // branch, and text that does not parse throws and is caught, leaving the layout
                // unchanged.
                estrella_1.setBackgroundResource(R.drawable.estrella); estrella_2.setBackgroundResource(R.drawable.estrella); estrella_3.setBackgroundResource(R.drawable.estrella); estrella_4.setBackgroundResource(R.drawable.estrella); estrella_5.setBackgroundResource(R.drawable.estrella);
            }
        }catch (Exception e){}
    }

    public void escucharEventos(){
        // Cancel, arrived, finish and the driver photo each open a confirmation dialog or panel.
        // Nothing is sent to the server until the rider confirms there.
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertaCancelacion();
            }
        });
        llego.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertaLlegoMiTaxi();
            }
        });
        llamar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyPermission(telefono);
                AnalyticsEvent.getInstance(context).addEventAction("CallDriver");
            }
        });
        llamarEmpresa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyPermission(telefonoEmpresa);
                AnalyticsEvent.getInstance(context).addEventAction("CallEnterprise");
            }
        });
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvent.getInstance(context).addEventAction("ShareService");
                // The shared text is the rider's stored name, a fixed sentence and the monitoring
                // URL from Parametros.getShareUrl.
                compartir(context,getResources().getString(R.string.compartir_citytaxi),
                        usuario.obtener("nombre",context)+" "+
                                getResources().getString(R.string.monitorear_servicio)+" "+ Parametros.getShareUrl(context));
            }
        });
        terminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertaTerminar();
            }
        });
        imagen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertaPerfilTaxista();
            }
        });
        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty push id means there is no chat receiver, so a toast is shown instead of
                // opening Chat.
                if (!push.isEmpty()) {
                    Intent intent = new Intent(AsignacionServicio.this, Chat.class);
                    startActivity(intent);
                } else {
                    usuario.mostrarToast(getResources().getString(R.string.no_messages), context);
                }
            }
        });
        qrPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Reads the paymentMethod field at tap time, so the value refreshed by the
                    // "changed" start-up branch applies.
                    if (paymentMethod.equals("BANCOLOMBIA_QR")) {
                        openBancolombia();
                    } else if (paymentMethod.equals("MERCADOPAGO")) {
                        openMercadoPago();
                    }
                } catch (Exception e) {}
            }
        });
    }

    private void openBancolombia() {
        try {
            // getLaunchIntentForPackage returns null when the app is not installed. In that case
            // its store listing opens through ACTION_VIEW.
            Intent i = getPackageManager().getLaunchIntentForPackage("com.todo1.mobile");
            if (i != null) {
                startActivity(i);
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.todo1.mobile")));
            }
        } catch (Exception e) {}
    }

    private void openMercadoPago() {
        try {
            // Same pattern as openBancolombia: launch the wallet app when installed, otherwise
            // open its store page.
            Intent i = this.getPackageManager().getLaunchIntentForPackage("com.mercadopago.wallet");
            if (i != null) {
                this.startActivity(i);
            } else {
                this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mercadopago.wallet")));
            }
        } catch (Exception e) {}
    }


    private void verifyPermission(String phone) {
        // ACTION_CALL dials at once and needs CALL_PHONE. Without the permission, this only asks
        // for it and places no call.
        if (!canCall()){
            requestPermissions(PERMS,REQUEST);
        }else{
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone)));
        }
    }

    public void compartir(Context context, String asunto,String informacion){
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, asunto);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, informacion);
        // createChooser always shows the app picker, even when a default share target exists.
        context.startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.compartir_informacion_servicio)));
    }

    public void iniciarMapa() {
        try {
            // Attribution and logo are hidden before the rider and taxi markers are drawn.
            map.getUiSettings().setAttributionEnabled(false);
            map.getUiSettings().setLogoEnabled(false);
            pintarMarcadores();
            } catch (Exception e){}
    }

    private void setToolbar(){
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar_asignacion);
        setSupportActionBar(toolbar);
    }

    public void descargarImagenTaxista(){
        try {
            // Picasso shows the avatar while the photo loads and keeps it if the download fails.
            // The try covers exceptions thrown by load itself.
            Picasso.get().load(fotoTaxista)
                    .placeholder(R.drawable.avatar)
                    .error(R.drawable.avatar).into(imagen);
        } catch (Exception e){}
        try {
            Picasso.get().load(url_empresa)
                    .placeholder(R.drawable.ic_launcher)
                    .error(R.drawable.ic_launcher).into(logo_empresa);
        } catch (Exception e){}
    }

    /**
     * Posts one run of posicion after the delay. Every reply path in posicionVehiculo calls this
     * with 8000, so each request waits for the previous reply and the loop lasts while the
     * activity is alive.
     */
    public void preguntarPosicionTaxista(int milisegundos){
        // A reply that arrives after onDestroy schedules nothing more.
        if (!isDestroyed()) {
            handler.postDelayed(posicion,milisegundos);
        }
    }

    public void posicionVehiculo(){
        // GETs the last known location of the assigned device id. The reply must contain latitude,
        // longitude and angle strings, or getString throws.
        final String url = usuario.getApiUrl(context) + "/device/last/location/" + id_dispositivo;
        final Response.Listener<String> successListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String latitud = jsonObject.getString("latitude");
                    String longitud = jsonObject.getString("longitude");
                    String angle = jsonObject.getString("angle");
                    latitud_taxista = latitud;
                    longitud_taxista = longitud;
                    // A latitude of "0" is treated as no fix, so marker and ETA updates are
                    // skipped. The route branch below and the reschedule still run.
                    if (!latitud.equals("0") && !isMapViewDestroyed) {
                        try {
                            Icon icon;
                            // Before arrival the car icon is used, in a white variant when
                            // Parametros.specialDomains accepts the stored iso_code. After arrival
                            // the plain marker drawable is used. Either one is rotated by the
                            // reported angle.
                            if (!usuario.obtener("estado_asignacion", context).equals("llego")) {
                                if (Parametros.specialDomains(usuario.obtener("iso_code", context))) {
                                    icon = updateMarkerRotation(angle, R.drawable.car_icon_white);
                                } else {
                                    icon = updateMarkerRotation(angle, R.drawable.taxia_car_icon);
                                }
                            } else {
                                icon = updateMarkerRotation(angle, R.drawable.marker);
                            }
                            mostrarMovimientoMarcadores(latitud_taxista, longitud_taxista, icon, angle);
                        } catch (Exception e){}
                        try {
                            if (showTime) {
                                getTime(latitud_taxista, longitud_taxista);
                            }
                        } catch (Exception e){}
                    }
                    // Trace: after arrival, every reply goes to validateDestination. Before
                    // arrival, most countries draw the taxi-to-rider route on the first reply and
                    // then go to validateDestination. The two listed iso_code values keep taking
                    // the else branch, redrawing the driver route on each poll.
                    if (usuario.obtener("estado_asignacion", context).equals("llego") || (
                            !firstDriverPosition && !usuario.obtener("iso_code", context).equals("PY")
                                    && !usuario.obtener("iso_code", context).equals("PE"))) {
                        validateDestination();
                    } else {
                        firstDriverPosition = false;
                        if (isScreenActive) {
                            getDriverRoute("driver_polyline", "0", "0");
                        }
                    }
                    // The reschedule sits both here and in the catch, so a malformed reply (a
                    // missing key throws JSONException) still keeps the polling going.
                    preguntarPosicionTaxista(8000);
                } catch (Exception e) { preguntarPosicionTaxista(8000); }
            }
        };

        // Network failures also retry after 8 seconds, so the loop survives temporary outages.
        final Response.ErrorListener errorListener = error -> { preguntarPosicionTaxista(8000); };

        requests.get(url, usuario.getHeadersAPI(usuario, context), successListener, errorListener);

    }

    private void mostrarMovimientoMarcadores(String latitud, String longitud, Icon icon,
                                             String angle) {
        try {
            // The first fix places the marker directly at its position, with no animation.
            if(firts){
                firts =false;
                markerViewOptions = new MarkerOptions()
                        .position(new LatLng(Double.valueOf(latitud), Double.valueOf(longitud)))
                        .title(lateral).icon(icon);
                marker = map.addMarker(markerViewOptions);
            } else {
                try {
                    // end() jumps a running animation to its final value, so the next glide starts
                    // from where the previous one was meant to finish.
                    markerAnimator.end();
                    // Straight-line metres from the rider's stored coordinates to the new taxi
                    // fix, shown in the marker title as "lateral - N metres".
                    int distance = getDistance(
                            Double.valueOf(usuario.obtener("latitud",getApplicationContext())),
                            Double.valueOf(usuario.obtener("longitud",getApplicationContext())),
                            Double.valueOf(latitud), Double.valueOf(longitud));
                    marker.setTitle(lateral +
                            " - " + distance + " " +
                            getResources().getString(R.string.metros));
                } catch (Exception e){}

                // Before arrival the marker is re-created at its current position with the new
                // rotated icon. After arrival only the icon is swapped.
                if (!usuario.obtener("estado_asignacion",context).equals("llego")) {
                    markerViewOptions.position(marker.getPosition()).icon(icon);
                    marker.remove();
                    marker = map.addMarker(markerViewOptions);
                } else {
                    marker.setIcon(icon);
                }
                // ObjectAnimator drives the marker's "position" property through LatLngEvaluator
                // for 8000 ms, the same as the poll interval, so the marker moves continuously
                // between fixes.
                markerAnimator = ObjectAnimator.ofObject(marker, "position",
                        new LatLngEvaluator(), marker.getPosition(), new LatLng(Double.valueOf(latitud), Double.valueOf(longitud)));

                markerAnimator.setDuration(8000);
                markerAnimator.start();
            }
        } catch (Exception e){}
    }

    /**
     * Interpolates latitude and longitude linearly between two points. It returns the same mutated
     * LatLng on every frame, so a caller must not keep the result across frames.
     */
    private static class LatLngEvaluator implements TypeEvaluator<LatLng> {

        private LatLng latLng = new LatLng();

        @Override
        public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
            // Example: start latitude 4.60, end 4.62 and fraction 0.5 give 4.60 + 0.02 × 0.5 =
            // 4.61. Longitude is computed the same way.
            latLng.setLatitude(startValue.getLatitude()
                    + ((endValue.getLatitude() - startValue.getLatitude()) * fraction));
            latLng.setLongitude(startValue.getLongitude()
                    + ((endValue.getLongitude() - startValue.getLongitude()) * fraction));
            return latLng;
        }
    }

    /**
     * Haversine great-circle distance on a sphere of radius 6371 km, converted to metres and
     * rounded. Two points 0.001° of latitude apart on the same meridian come out at about 111
     * metres. Any exception returns 1000.
     */
    private int getDistance(double lat1, double lon1, double lat2, double lon2) {
        try {
            double R = 6371;
            double dLat = Math.toRadians(lat2 - lat1);
            double dLon = Math.toRadians(lon2 - lon1);
            double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.sin(dLon / 2) * Math.sin(dLon / 2)
                    * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
            double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
            double distance = R * c * 1000;
            return (int) Math.round(distance);
        } catch (Exception e) {
            return 1000;
        }
    }

    public void alertaCancelacion(){
        // The cancel reasons use an in-layout panel that replaces the assignment panel, rather
        // than a dialog.
        TextView titulo = (TextView)findViewById(R.id.titulo_alerta);
        titulo.setText(getResources().getString(R.string.cancelar_servicio));
        alerta_inferior.setVisibility(View.VISIBLE);
        asignacion.setVisibility(View.GONE);
        final ListView listView = (ListView)findViewById(R.id.lista_alerta);
        final String[] mensajes = new String[]{
                getResources().getString(R.string.no_puedo_esperar),
                getResources().getString(R.string.el_taxi_tardo),
                getResources().getString(R.string.el_taxi_tomo_otro_rumbo),
                getResources().getString(R.string.direccion_incorrecta),
                getResources().getString(R.string.el_taxi_nunca_llego),
                getResources().getString(R.string.no_deseo_cancelar)
        };
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, android.R.id.text1, mensajes);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The last entry ("do not cancel") starts checked, so pressing accept without choosing
        // sends nothing.
        listView.setItemChecked(5,true);
        seleccion=5;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                seleccion=i;
            }
        });
        Button positivo = (Button)findViewById(R.id.boton_positivo_alerta);
        positivo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps the list position to the motive code sent to the server: 0→2, 1→3, 2→4,
                // 3→6, 4→7. Position 5 skips the request.
                if (seleccion!=5) {
                    int motivo=0;
                    if(seleccion == 0){
                        motivo =2;
                    } else if (seleccion==1){
                        motivo =3;
                    } else if (seleccion==2){
                        motivo=4;
                    } else if (seleccion==3){
                        motivo=6;
                    } else if (seleccion==4){
                        motivo=7;
                    }
                    cancelarServicio(motivo);
                }
                // The panel closes right after the tap, whatever the request's outcome. The
                // progress dialog and toasts from cancelarServicio report the result.
                alerta_inferior.setVisibility(View.GONE);
                asignacion.setVisibility(View.VISIBLE);
            }
        });
        Button negativo = (Button)findViewById(R.id.boton_negativo_alerta);
        negativo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alerta_inferior.setVisibility(View.GONE);
                asignacion.setVisibility(View.VISIBLE);
            }
        });
    }


    @SuppressLint("SetTextI18n")
    public void alertChangeDestination(String address, String calculatedValue, String currency) {
        // Not cancellable, so only the accept button closes this notice of a changed destination
        // and price.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alert_change);
        dialog.setCancelable(false);
        dialog.show();
        TextView addressView = (TextView)dialog.findViewById(R.id.address);
        TextView value = (TextView)dialog.findViewById(R.id.value);
        addressView.setText(address);
        value.setText(calculatedValue + " " + currency);

        Button btn_accept = (Button)dialog.findViewById(R.id.accept);
        btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              dialog.dismiss();
            }
        });
    }

    public void alertaLlegoMiTaxi(){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alerta_llego);
        dialog.setCancelable(true);
        TextView mensaje = (TextView)dialog.findViewById(R.id.texto_llego);
        // Asks the rider to confirm that the named driver arrived in the vehicle with the shown
        // plate.
        mensaje.setText(getResources().getString(R.string.estas_seguro_que)+" "+"\""+nombre_taxista+" "+"\""+ " " + getResources().getString(R.string.ha_llegado_en_taxi) + " " + placa + "?");
        Button llego = (Button)dialog.findViewById(R.id.aceptar_llego);
        Button cancelar = (Button)dialog.findViewById(R.id.cancelar_llego);
        Button otro_vehiculo = (Button)dialog.findViewById(R.id.otro_vehiculo);
        try {
            CircleImageView imagen = (CircleImageView) dialog.findViewById(R.id.imagen_alerta_llego);
            Picasso.get().load(fotoTaxista)
                    .placeholder(R.drawable.avatar)
                    .error(R.drawable.avatar).into(imagen);
        } catch (Exception e){}
        dialog.show();
        llego.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the arrival report before dismissing. The "other vehicle" button instead
                // opens the wrong-taxi dialog.
                llegoMiTaxi();
                dialog.dismiss();
            }
        });
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        otro_vehiculo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                alertaTaxiDiferente();
            }
        });
    }

    public void cancelarServicio(int motivo){
        AnalyticsEvent.getInstance(context).addEventAction("CancelServiceAssigned");
        iniciarProgressDialog();
        // POSTs the service id and motive code. On success the stored service_information is
        // blanked before the screen returns to Principal.
        String url = usuario.getCityTaxiApiUrl(context) + "/service/cancel";
        Requests requests = new Requests(context);
        Map<String,String> parametros = new HashMap<>();
        parametros.put("service_id",usuario.obtenerIdServicio(context));
        parametros.put("motive",motivo+"");
        final Response.Listener<String> successListener = response -> {
            usuario.guardar("service_information", "", context);
            cerrarProgressDialog();
            usuario.mostrarToast(getResources().getString(R.string.el_servicio_ha_sido_cancelado),context);
            volverAPrincipal();
        };
        final Response.ErrorListener errorListener = error -> {
            // On failure only a toast is shown. The screen stays in its current state and the
            // rider can try again.
            usuario.mostrarToast(getResources().getString(R.string.no_se_pudo_cancelar),context);
            cerrarProgressDialog();
        };
        requests.post(url, parametros, usuario.getHeadersAPI(usuario, context), successListener, errorListener);

    }

    public void llegoMiTaxi(){
        AnalyticsEvent.getInstance(context).addEventAction("ArrivalService");
        iniciarProgressDialog();
        // Reports the rider-confirmed arrival with the taxi's last polled coordinates. These stay
        // null until the first location reply has been parsed.
        String url = usuario.getCityTaxiApiUrl(context) + "/service/state/userarrival";
        Map<String,String> parametros = new HashMap<>();
        parametros.put("service_id",usuario.obtenerIdServicio(context));
        parametros.put("device_id",id_dispositivo);
        parametros.put("user_email",usuario.obtener("email",context));
        parametros.put("latitude",latitud_taxista);
        parametros.put("longitude",longitud_taxista);
        final Response.Listener<String> successListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cerrarProgressDialog();
                // The UI switches to the arrived button set on both success and failure.
                mostrarCompartir(true);
            }
        };
        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cerrarProgressDialog();
                mostrarCompartir(true);
            }
        };
        requests.post(url, parametros, usuario.getHeadersAPI(usuario, context), successListener, errorListener);
    }

    public void iniciarProgressDialog(){
        // Shows an indeterminate dialog that the rider cannot cancel. Keeping it in pd lets
        // cerrarProgressDialog close it; a second call replaces the reference.
        pd = ProgressDialog.show(context, getResources().getString(R.string.un_segundo),
                getResources().getString(R.string.realizando_peticion), true,false);
    }

    public void cerrarProgressDialog(){
        try {
            // The guard covers a pd that was never created or whose window is already gone.
            pd.dismiss();
        } catch (Exception e){}
    }

    /**
     * volverAPrincipal, addMessageFirebase and finishService form the single exit path shared by
     * cancel, rate and skip-rating.
     */
    public void volverAPrincipal(){
        addMessageFirebase();
    }

    private void addMessageFirebase() {
        AnalyticsEvent.getInstance(context).addEventAction("EndService");
        finishService();
    }

    private void finishService() {
        try {
            // Polling is stopped first so no reply runs against the cleared keys.
            handler.removeCallbacks(posicion);
        } catch (Exception e){}
        // Resets the assignment keys so the next launch does not restore this service. show_case
        // goes back to "false" so the coach marks show again on the next assignment.
        usuario.guardar("id","",context);
        usuario.guardar("view_state","",context);
        usuario.guardar("notification_showed", "false", context);
        usuario.guardarEnPreferencias(context,"id","");
        usuario.guardar("estado","",context);
        usuario.guardar("estado_asignacion", "", context);
        usuario.guardar("calificar", "", context);
        usuario.guardar("service_options", "", context);
        usuario.guardar("show_case", "false", context);
        usuario.removeAssigned(context);
        usuario.deleteMessages(context);
        usuario.savePreviousOrderId(context, "");
        usuario.savePreviousYapeService(context, "false");
        Intent i = new Intent(context,Principal.class);
        // CLEAR_TOP with NEW_TASK reuses a running Principal and drops the activities above it.
        // Calling finish() first removes this screen.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        finish();
        startActivity(i);
    }

    public void alertaCalificacion(){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.calificar_servicio);
        // Not cancellable: the rider either submits a rating or taps the skip button.
        dialog.setCancelable(false);
        final TextView mensaje = (TextView)dialog.findViewById(R.id.texto_alerta_calificacion);
        mensaje.setText(getResources().getString(R.string.que_puntuacion)+" "+"\""+nombre_taxista+"\""+" "+
                getResources().getString(R.string.en_su_vehiculo)+" "+placa+"?");
        final EditText observaciones = (EditText)dialog.findViewById(R.id.observaciones_calificacion);
        final RatingBar calificacion = (RatingBar)dialog.findViewById(R.id.calificacion);
        final LinearLayout opciones_calificacion = (LinearLayout)dialog.findViewById(R.id.opciones_calificacion);
        final CircleImageView imagen = (CircleImageView)dialog.findViewById(R.id.imagen_calificar);
        opciones_calificacion.setVisibility(View.GONE);
        calificacion.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // A rating of 3 or less swaps the driver photo and question for the six option
                // buttons. A higher rating swaps them back.
                if (rating<=3) {
                    opciones_calificacion.setVisibility(View.VISIBLE);
                    imagen.setVisibility(View.GONE);
                    mensaje.setVisibility(View.GONE);
                } else {
                    opciones_calificacion.setVisibility(View.GONE);
                    imagen.setVisibility(View.VISIBLE);
                    mensaje.setVisibility(View.VISIBLE);
                }
            }
        });
        try {
            Picasso.get().load(fotoTaxista)
                    .placeholder(R.drawable.avatar)
                    .error(R.drawable.avatar).into(imagen);
        } catch (Exception e){}
        Button opcion1 = (Button)dialog.findViewById(R.id.opcion1);
        Button opcion2 = (Button)dialog.findViewById(R.id.opcion2);
        Button opcion3 = (Button)dialog.findViewById(R.id.opcion3);
        Button opcion4 = (Button)dialog.findViewById(R.id.opcion4);
        Button opcion5 = (Button)dialog.findViewById(R.id.opcion5);
        Button opcion6 = (Button)dialog.findViewById(R.id.opcion6);
        // A new array each time the dialog opens, so options picked in an earlier dialog do not
        // carry over.
        calificaciones = new boolean[6];
        Arrays.fill(calificaciones,false);
        modificarClickListenerOpcionesCalificacion(opcion1,0);
        modificarClickListenerOpcionesCalificacion(opcion2,1);
        modificarClickListenerOpcionesCalificacion(opcion3,2);
        modificarClickListenerOpcionesCalificacion(opcion4,3);
        modificarClickListenerOpcionesCalificacion(opcion5,4);
        modificarClickListenerOpcionesCalificacion(opcion6,5);
        dialog.show();
        Button calificar = (Button)dialog.findViewById(R.id.aceptar_calificacion);
        calificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String observacion = observaciones.getText().toString();
                final String valor = String.valueOf(calificacion.getRating());
                final String[] opciones = obtenerItemsSeleccionadosCalificacion();
                // Ratings above 3 submit at once. A rating of 3 or less needs at least one option
                // selected, so, for example, 2 stars with no option only shows a toast.
                if(calificacion.getRating() > 3) {
                    dialog.dismiss();
                    calificarServicio(valor,observacion,opciones);
                } else if(opciones.length > 0) {
                    dialog.dismiss();
                    calificarServicio(valor,observacion,opciones);
                } else {
                    usuario.mostrarToast(getResources().getString(R.string.selecciona_al_menos_opcion),context);
                }
            }
        });
        Button cancelar = (Button)dialog.findViewById(R.id.cancelar_calificacion);
        // Skipping the rating thanks the rider and ends the service without any rating request.
        cancelar.setOnClickListener(view -> {
            usuario.mostrarToast(getResources().getString(R.string.gracias), context);
            volverAPrincipal();
        });
    }

    /**
     * Builds a comma list and splits it. With toggles 0 and 2 on, it builds "1,3," and split drops
     * the trailing empty piece, giving ["1","3"]. With none on it returns an empty array.
     */
    public String[] obtenerItemsSeleccionadosCalificacion(){
        String seleccion = "";
        for (int i=0;i<calificaciones.length;i++){
            if(calificaciones[i]){
                seleccion +=(i+1)+",";
            }
        }
        // The explicit empty branch avoids "".split(","), which would return one empty string
        // instead of no items.
        if(!seleccion.isEmpty()) { return seleccion.split(","); }
        else { return new String[]{}; }
    }

    public void modificarClickListenerOpcionesCalificacion(final Button boton, final int posicion){
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The colour is picked from the state before the tap: selected buttons turn grey,
                // unselected ones turn highlighted. Then the flag flips.
                if(calificaciones[posicion]){
                    usuario.cambiarColorBoton(R.color.gris_boton,R.color.darker_gray,boton,context);
                } else {
                    usuario.cambiarColorBoton(R.color.amarillo,R.color.morado,boton,context);
                }
                calificaciones[posicion] = (calificaciones[posicion]) ? false:true;
            }
        });
    }

    public void alertaTerminar(){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alerta_confirmacion);
        dialog.setCancelable(true);
        TextView mensaje = (TextView)dialog.findViewById(R.id.texto_alerta_confirmacion);
        mensaje.setText(getResources().getString(R.string.deseas_terminar_servicio));
        dialog.show();
        Button aceptar = (Button)dialog.findViewById(R.id.aceptar_confirmacion);
        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Sets calificar before opening the dialog, so onResume keeps reopening the rating
                // until finishService clears the flag.
                usuario.guardar("calificar","calificar",context);
                alertaCalificacion();
            }
        });
        Button cancelar = (Button)dialog.findViewById(R.id.cancelar_confirmacion);
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void alertaPerfilTaxista(){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alerta_perfil_taxista);
        dialog.setCancelable(true);
        TextView nombre = (TextView)dialog.findViewById(R.id.nombre_taxista);
        nombre.setText(nombre_taxista);
        try {
            CircleImageView imagen = (CircleImageView) dialog.findViewById(R.id.imagen_perfil_taxista);
            Picasso.get().load(fotoTaxista)
                    .placeholder(R.drawable.avatar)
                    .error(R.drawable.avatar).into(imagen);
        } catch (Exception e){}
        dialog.show();
        Button otro_vehiculo = (Button)dialog.findViewById(R.id.aceptar_perfil);
        otro_vehiculo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            dialog.dismiss();
            }
        });
    }

    public void alertaTaxiDiferente(){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.taxi_diferente);
        dialog.setCancelable(true);
        // The field is named placa but holds the text the rider types. It is sent as taxi_id
        // without validation, and an empty value is sent as is.
        final EditText placa = (EditText) dialog.findViewById(R.id.lateral_diferente);
        TextView texto = (TextView)dialog.findViewById(R.id.texto_diferente);
        texto.setText(getResources().getString(R.string.lamentamos_diferente));
        dialog.show();
        Button aceptar = (Button)dialog.findViewById(R.id.boton_aceptar_diferente);
        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lateral = placa.getText().toString();
                taxiDiferente(lateral);
                dialog.dismiss();
            }
        });
        Button volver = (Button)dialog.findViewById(R.id.boton_volver_diferente);
        volver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void taxiDiferente(String lateral){
        iniciarProgressDialog();
        String url = usuario.getCityTaxiApiUrl(context) + "/service/state/taxidifferent";
        Map<String,String> parametros = new HashMap<>();
        parametros.put("service_id",usuario.obtenerIdServicio(context));
        parametros.put("taxi_id",lateral);
        final Response.Listener<String> successListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cerrarProgressDialog();
                // Both outcomes switch to the arrived button set, the same as llegoMiTaxi.
                mostrarCompartir(true);
            }
        };
        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cerrarProgressDialog();
                mostrarCompartir(true);
            }
        };
        requests.post(url, parametros, usuario.getHeadersAPI(usuario, context), successListener, errorListener);
    }

    public void mostrarCompartir(boolean mostrar){
        // showTime is the opposite of mostrar, so the ETA title is only written while waiting. The
        // arrived branch also puts back the screen title that getTime had replaced.
        showTime = !mostrar;
        try {
            if(mostrar){
                setTitle(getString(R.string.title_activity_asignacion_servicio));
                cancelar.setVisibility(View.GONE);
                llego.setVisibility(View.GONE);
                compartir.setVisibility(View.VISIBLE);
                terminar.setVisibility(View.VISIBLE);
                // In arrived mode validateDestination is tried at once, so the destination route
                // can appear without waiting for the next poll.
                validateDestination();
            } else {
                compartir.setVisibility(View.GONE);
                terminar.setVisibility(View.GONE);
                cancelar.setVisibility(View.VISIBLE);
                llego.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){}
    }

    public void alertaLlegada(){
        // notification_showed is set before the dialog opens, so a later start with view_state
        // "arrival" does not show it again.
        usuario.guardar("notification_showed", "true", context);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alerta_llego);
        dialog.setCancelable(false);
        TextView mensaje = (TextView)dialog.findViewById(R.id.texto_llego);
        mensaje.setText(getResources().getString(R.string.el_conductor)+" "+"\""+nombre_taxista+"\""+" "+
                getResources().getString(R.string.ha_indicado)+" "+placa+" "+getResources().getString(R.string.y_lateral)+" "+
                lateral+getResources().getString(R.string.es_cierto));
        Button aceptar = (Button)dialog.findViewById(R.id.aceptar_llego);
        Button otro = (Button)dialog.findViewById(R.id.otro_vehiculo);
        try {
            CircleImageView imagen = (CircleImageView) dialog.findViewById(R.id.imagen_alerta_llego);
            Picasso.get().load(fotoTaxista)
                    .placeholder(R.drawable.avatar)
                    .error(R.drawable.avatar).into(imagen);
        } catch (Exception e){}
        dialog.show();
        aceptar.setText("Si");
        // "Si" saves both state keys as arrived, so onResume and posicionVehiculo take the arrived
        // branches from then on.
        aceptar.setOnClickListener(view -> {
            usuario.guardar("estado", "llegada", context);
            usuario.guardar("estado_asignacion", "llego", context);
            mostrarCompartir(true);
            validateDestination();
            dialog.dismiss();
        });
        otro.setText("No");
        // "No" opens the dialog that cancels the service.
        otro.setOnClickListener(view -> {
            dialog.dismiss();
            alertaMiTaxiNoLlego();
        });
        Button cancelar = (Button)dialog.findViewById(R.id.cancelar_llego);
        cancelar.setVisibility(View.GONE);
        removeNotifications();
    }

    /**
     * Reuses the wrong-taxi layout with the text field and back button hidden and cancelling
     * disabled. Accept is the only way out, and it cancels with motive 7.
     */
    public void alertaMiTaxiNoLlego(){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.taxi_diferente);
        dialog.setCancelable(false);
        final EditText placa = (EditText) dialog.findViewById(R.id.lateral_diferente);
        placa.setVisibility(View.GONE);
        TextView texto = (TextView)dialog.findViewById(R.id.texto_diferente);
        texto.setText(getResources().getString(R.string.lamentamos_vehiculo)+" "+"\""+nombre_taxista+"\""+" "+
                getResources().getString(R.string.sera_sancionado));
        dialog.show();
        Button aceptar = (Button)dialog.findViewById(R.id.boton_aceptar_diferente);
        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelarServicio(7);
                dialog.dismiss();
            }
        });
        Button volver = (Button)dialog.findViewById(R.id.boton_volver_diferente);
        volver.setVisibility(View.GONE);
    }

    public void calificarServicio(String rating, String observaciones, String[] items){
        AnalyticsEvent.getInstance(context).addEventAction("RateService");
        iniciarProgressDialog();
        final String url = usuario.getApiUrl(context) + "/rating/service";
        Requests requests = new Requests(context);
        Map<String,String> parametros = new HashMap<>();
        parametros.put("email",usuario.obtener("email",context));
        parametros.put("value",rating);
        parametros.put("service_id",usuario.obtenerIdServicio(context));
        parametros.put("comments",observaciones);
        // Selected options are sent as indexed keys items[0], items[1], and so on, each holding an
        // option number from 1 to 6.
        for (int i=0;i<items.length;i++){
            parametros.put("items["+i+"]",items[i]);
        }
        final Response.Listener<String> successListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cerrarProgressDialog();
                usuario.mostrarToast(getResources().getString(R.string.gracias),context);
                // Success and failure both thank the rider and end the service, so a failed rating
                // never blocks leaving.
                volverAPrincipal();
            }
        };
        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cerrarProgressDialog();
                usuario.mostrarToast(getResources().getString(R.string.gracias),context);
                volverAPrincipal();
            }
        };
        requests.post(url, parametros, usuario.getHeadersAPI(usuario, context), successListener, errorListener);
    }


  private void pintarMarcadores(){
      try {
          // Rider coordinates come from the stored latitud and longitud. If they do not parse, the
          // catch skips the camera move, the rider marker and the first poll.
          double latitud = Double.valueOf(usuario.obtener("latitud",getApplicationContext()));
          double longitud = Double.valueOf(usuario.obtener("longitud",getApplicationContext()));
          map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                  new LatLng(latitud, longitud),16));
          if(!usuario.obtener("estado_asignacion",context).equals("llego")) {
              Icon icon = IconFactory.getInstance(context).fromResource(R.drawable.marker);
              MarkerOptions options = new MarkerOptions()
                      .position(new LatLng(latitud, longitud))
                      .icon(icon);
          // userMarker is kept so removeUserMarker can drop it once the destination route is
          // drawn.
          userMarker = map.addMarker(options);
          }
          // The first location poll runs one second after the map is ready. Later polls use the
          // 8000 ms interval.
          preguntarPosicionTaxista(1000);
      } catch (Exception e){}
    }

    private void showCase(View view, String text, String id, MaterialIntroListener listener) {
        // performClick(false) keeps the highlighted view from firing its own click. Dismissing on
        // touch calls the listener, which chains the next step.
        new MaterialIntroView.Builder(this)
                .enableDotAnimation(true)
                .setFocusGravity(FocusGravity.CENTER)
                .setFocusType(Focus.NORMAL)
                .setTargetPadding(50)
                .setDelayMillis(200)
                .enableIcon(false)
                .enableFadeAnimation(true)
                .performClick(false)
                .setMaskColor(R.color.transparencia_fuerte)
                .setInfoText(text)
                .dismissOnTouch(true)
                .setShape(ShapeType.CIRCLE)
                .setTarget(view)
                .setListener(listener)
                .setUsageId(id)
                .show();
    }

    @Override
    public void onBackPressed() {
        try {
            // Back sends the task to the home screen instead of finishing. The activity stays
            // alive, and so does its polling while it is not destroyed.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e){}
    }

    private boolean canCall() {
        return (hasPermission(Manifest.permission.CALL_PHONE));
    }

    private boolean hasPermission(String perm) {
        // Starts as true, so if the check throws, the permission is treated as granted.
        boolean revision = true;
        try {
            if (ActivityCompat.checkSelfPermission(AsignacionServicio.this,perm)== PackageManager.PERMISSION_GRANTED){
                revision=true;
            } else {
                revision=false;
            }
        } catch (Exception e){}
        return revision;
    }
  
    public boolean onCreateOptionsMenu(Menu menu){
        // Inflates the assigned menu. Its problem item is handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.assigned,menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item){
        if (item.getItemId() == R.id.problem) {
            problem();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void problem() {
        // Opens the Zendesk support request form tagged with "id" and the current service id.
        RequestActivity.builder()
                .withTags("id",usuario.obtenerIdServicio(context))
                .show(context);
    }

    private void reportPanic() {
        // POSTs the rider's stored coordinates to the alert endpoint. The phone vibrates for 1500
        // ms on success and stays silent on failure.
        String url = usuario.getApiUrl(context) + "/alert";
        Map<String, String> parameters = new HashMap<>();
        parameters.put("latitude", usuario.obtener("latitud", context));
        parameters.put("longitude", usuario.obtener("longitud", context));
        final Response.Listener<String> successListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                usuario.vibrar(1500, context);
            }
        };
        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {}
        };
        requests.post(url, parameters, usuario.getHeadersAPI(usuario, context), successListener, errorListener);
    }

    private void getTime(String startLat, String startLong) {
        double endLatitude = Double.valueOf(startLat);
        double endLongitude = Double.valueOf(startLong);
        // The parameters are used as the end point. usuario.obtenerDistancia measures to the taxi
        // and usuario.getTime turns that distance into minutes, which overwrite the title on each
        // poll while waiting.
        int distance = usuario.obtenerDistancia(context, endLatitude, endLongitude);
        int mins = usuario.getTime(distance);
        try {
            if (showTime) {
                setTitle(mins + " " + getString(R.string.minutos));
            }
       } catch (Exception e){}
    }

    private void getDriverRoute(String polyline, String destinationLatitude, String destinationLongitude) {
        // "driver_polyline" takes the rider's stored position as start and the taxi as end.
        // "destination_polyline" takes the taxi as start and the trip destination as end. Any
        // other name leaves all four at zero.
        double startLatitude = 0, startLongitude = 0, endLatitude = 0, endLongitude = 0;
        if (polyline.equals("driver_polyline")) {
            startLatitude = Double.valueOf(usuario.obtener("latitud", getApplicationContext()));
            startLongitude = Double.valueOf(usuario.obtener("longitud", getApplicationContext()));
            endLatitude = Double.valueOf(latitud_taxista);
            endLongitude = Double.valueOf(longitud_taxista);
        } else if (polyline.equals("destination_polyline")) {
            startLatitude = Double.valueOf(latitud_taxista);
            startLongitude = Double.valueOf(longitud_taxista);
            endLatitude = Double.valueOf(destinationLatitude);
            endLongitude = Double.valueOf(destinationLongitude);
        }
        // The request's origin is the end point and its destination is the start point.
        // Point.fromLngLat takes longitude first.
        MapboxDirections client = MapboxDirections.builder()
                .accessToken(getString(R.string.mapbox))
                .profile(DirectionsCriteria.PROFILE_DRIVING)
                .origin(Point.fromLngLat(endLongitude, endLatitude))
                .destination(Point.fromLngLat(startLongitude, startLatitude))
                .build();
        client.enqueueCall(new Callback<DirectionsResponse>() {
            @Override
            public void onResponse(Call<DirectionsResponse> call, retrofit2.Response<DirectionsResponse> response) {
                // Only the first route of a successful, non-empty response is drawn. Failures and
                // empty results are ignored, and the route already on the map stays.
                if (response.isSuccessful()) {
                    DirectionsResponse res = response.body();
                    if (res != null && !res.routes().isEmpty()) {
                        DirectionsRoute route = res.routes().get(0);
                        drawRoute(route, polyline);
                    }
                }
            }

            @Override
            public void onFailure(Call<DirectionsResponse> call, Throwable t) {}
        });
    }

    private void drawRoute(DirectionsRoute route, String polyline) {
        // Decodes the route geometry at six-digit precision, as PRECISION_6 states, into a list of
        // Points.
        LineString lineString = LineString.fromPolyline(route.geometry(), PRECISION_6);
        List<Point> coordinates = lineString.coordinates();
        List<LatLng> points = new ArrayList<>();
        if (coordinates.size() > 0) {
            for (int i = 0; i < coordinates.size(); i++) {
                Point point = coordinates.get(i);
                points.add(new LatLng(
                        point.latitude(),
                        point.longitude()));
            }
            // Both polylines are removed before a new one is added, so at most one route is shown
            // at a time.
            removeDriverPolyline();
            if (polyline.equals("driver_polyline")) {
                driverPolyline = new PolylineOptions()
                        .addAll(points)
                        .width(5)
                        .color(ContextCompat.getColor(context, R.color.morado));
                map.addPolyline(driverPolyline);
            } else {
                destinationPolyne = new PolylineOptions()
                        .addAll(points)
                        .width(5)
                        .color(ContextCompat.getColor(context, R.color.morado));
                map.addPolyline(destinationPolyne);
            }
        }
    }

    private void removeDriverPolyline() {
        try {
            // Each removal is guarded because the options are null until a route is drawn.
            map.removePolyline(driverPolyline.getPolyline());
        } catch (Exception e) {}
        try {
            map.removePolyline(destinationPolyne.getPolyline());
        } catch (Exception e) {}
    }

    private void validateDestination() {
        // Needs both taxi coordinates, plus either the first call or one of the two listed
        // iso_code values. firstDestination is cleared even when the JSON below lacks a usable
        // destination.
        if (latitud_taxista != null && longitud_taxista != null
                && (firstDestination || usuario.obtener("iso_code", context).equals("PY")
                    || usuario.obtener("iso_code", context).equals("PE"))) {
            firstDestination = false;
            try {
                // service_options must be a JSON object with destination_lat and destination_long.
                // An empty string, as after finishService, or a missing key throws JSONException,
                // which is ignored.
                JSONObject json = new JSONObject(usuario.obtener("service_options", context));
                String destinationLatitude = json.getString("destination_lat");
                String destinationLongitude = json.getString("destination_long");
                // The text values "null" and "NULL" count as no destination. The screen must also
                // be visible before any route request is sent.
                if (destinationLatitude != null && destinationLongitude != null && !destinationLatitude.isEmpty()
                        && !destinationLongitude.isEmpty() && !destinationLatitude.equals("null") && !destinationLongitude.equals("null")
                        && !destinationLatitude.equals("NULL") && !destinationLongitude.equals("NULL") && isScreenActive) {
                    getDriverRoute("destination_polyline", destinationLatitude, destinationLongitude);
                    addDestinationMarker(Double.valueOf(destinationLatitude), Double.valueOf(destinationLongitude));
                    // Once the destination is shown, the rider's pickup marker is removed from the
                    // map.
                    removeUserMarker();
                }
            } catch (JSONException e) {}
        }
    }

    private void addDestinationMarker(double destinationLatitude, double destinationLongitude) {
        // The flag keeps this to one marker per activity instance, even when validateDestination
        // runs on every poll.
        if (!isDestinationMarkerAdded) {
            isDestinationMarkerAdded = true;
            Icon icon = iconFactory.fromResource(R.drawable.destination_marker);
            map.addMarker(new MarkerOptions()
                    .title(usuario.obtener("direccion_destino", context))
                    .position(new LatLng(destinationLatitude, destinationLongitude))
                    .icon(icon));
            try {
                // Centres the camera on the destination, one zoom level out from the current view.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                        destinationLatitude, destinationLongitude),
                        map.getCameraPosition().zoom - 1));
            } catch (Exception e) {}
        }
    }

    private void removeUserMarker() {
        try {
            map.removeMarker(userMarker);
        } catch (Exception e) {}
    }


    private void validateStartMap() {
        // The map waits for READ_PHONE_STATE. Request code 13 is the one
        // onRequestPermissionsResult checks.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 13);
        } else {
            startMap();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied request only shows a toast, and the map is not started for this activity
        // instance.
        if (requestCode == 13) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startMap();
            } else {
                usuario.mostrarToast(getString(R.string.required_permission), context);
            }
        }
    }

    private Icon updateMarkerRotation(String angle, int markerIcon) {
        // Decodes the drawable and rotates it by the reported angle. A non-numeric angle makes
        // parseFloat throw, and the try in posicionVehiculo catches it.
        Bitmap markerImage = ImageUtils.rotateBitmap(
                BitmapFactory.decodeResource(getResources(), markerIcon), Float.parseFloat(angle));

        return IconFactory.getInstance(context).fromBitmap(markerImage);
    }

}
