/*
 * Login, sign-up and password-recovery entry screen for a taxi app: it fetches a remote
 * configuration, asks for phone, location and notification permissions, and plays a looping
 * background video with a rotating tagline. The three forms are overlays inside one container that
 * are shown or hidden with the logo sliding to match. Each form validates its fields through
 * Usuario and then posts to the API through Requests, showing a blocking progress dialog that both
 * callbacks close. On successful login or sign-up the profile is stored through Usuario, and
 * principal() decides between the main screen and phone validation. Location and the push token
 * are gathered at start-up, before the user submits, so that registrar() can send them.
 */
package com.dormelor.citytaxi;

import Objetos.AnalyticsEvent;
import Objetos.Requests;
import Objetos.Usuario;

import Volley.CustomVolleyRequestQueue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Inicio extends AppCompatActivity {

    // Static elements
    private static final int REQUEST = 777;
    /**
     * All three permissions are requested together whenever any one is missing, but only phone
     * state and fine location decide whether location is read afterwards.
     */
    private static final String[] PERMS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.POST_NOTIFICATIONS
    } ;

    // Helpers
    private Usuario usuario;
    /**
     * Set to this activity in inicializarObjetos; every Usuario helper call, dialog and request in
     * this class uses it.
     */
    private Context context;
    /**
     * Terms dialog returned by usuario.termsAlert; the accept lambda reads this field at click
     * time, after the assignment has completed.
     */
    private Dialog dialog;
    private RequestQueue queue;
    /**
     * Only the latest dialog is kept, so a second iniciarProgressDialog before a close would leave
     * the earlier one on screen.
     */
    private ProgressDialog pd;

    // Layouts
    private RelativeLayout contenedor, login, registro, recordarPass;
    private ImageView logo;

    // Textviews
    private TextView tipoServicio, cerrarLogin, cerrarRegistro, cerrarRecordar, phone;

    // EditText
    private TextInputEditText emailSignUp;

    // Buttons
    private Button iniciar, registrar;

    // Video
    private VideoView video;

    // Rotating words shown in tipoServicio
    private String [] palabras = new String[3];

    // Location
    private LocationManager locManager;
    /**
     * Sent verbatim as latitude and longitude at sign-up; they stay "0" unless initLocation found
     * a last known location first.
     */
    private String lat = "0", lng = "0";

    // Thread and runnable
    private Handler handler;
    /**
     * Index of the next tagline word; starting at 1 means the first word shown, after two seconds,
     * is palabras[1], because the layout supplies the initial text.
     */
    private int palabra = 1;
    /**
     * Set true in inicializarObjetos and false in onDestroy; cambiarTexto checks it before
     * scheduling each new word, which ends the loop.
     */
    private boolean corriendo = false;

    // Temp
    private String pushId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: objects and context must exist before permissions and preferences are
        // touched, views must be bound before listeners, the resize hook and the tagline loop use
        // them, and the layouts are hidden before the terms dialog appears.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inicio);

        inicializarObjetos();
        verifyPermission();
        obtenerElementosPorId();
        setClickListener();
        obtenerUrl();
        redimensionar();
        cambiarTexto();
        getPush();
        ocultarLayouts();
        verifyTerms();
        // A video that cannot be loaded or started only loses the background; the rest of the
        // screen keeps working.
        try {
            prepararVideo();
        } catch (Exception e) {
        }
    }

    /**
     * Shows the terms dialog on every launch until the stored "TERMS" value is exactly "true";
     * closing it any other way leaves the flag unset, so it appears again next time.
     */
    public void verifyTerms(){
        String terms = usuario.obtener("TERMS", context);
        if ( !terms.equals("true") ){
            dialog = usuario.termsAlert(context, this, view -> {
                acceptTerms();
                dialog.dismiss();
            });
        }
    }

    public void acceptTerms(){
        usuario.guardar("TERMS", "true", context);
    }

    /**
     * The container has no height until its first layout pass, so the video width is computed from
     * inside a global layout callback instead of directly here.
     */
    private void redimensionar() {
        try {
            contenedor.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself first, so the resize runs only once,
                            // even though global layout fires on every later layout change.
                            contenedor.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            redimensionarVideo();
                        }
                    });
        } catch (Exception e) {
        }
    }

    /**
     * Builds an android.resource URI from the package name and a raw resource id; screens shorter
     * than 800 pixels get the background1 clip, and taller ones get background.
     */
    public void prepararVideo(){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        String urlVideo = "android.resource://" + getPackageName() + "/";
        if ( metrics.heightPixels < 800 ) {
            urlVideo += R.raw.background1;
        }else{
            urlVideo += R.raw.background;
        }
        Uri uriVideo = Uri.parse(urlVideo);

        video.setVideoURI(uriVideo);
        video.requestFocus();
        video.start();

        // Looping can only be set on the MediaPlayer, which exists once preparation finishes, so
        // it is applied in the prepared callback rather than after start().
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });
    }

    @Override
    protected void onResume() {
        // Each time the screen returns to the front, the stored "temp_all" value, if non-empty,
        // replaces the phone field text; onDestroy clears it so it does not survive the activity.
        super.onResume();
        String temp = usuario.obtener("temp_all", context);
        if ( !temp.isEmpty() ) {
            phone.setText(usuario.obtener("temp_all", context));
        }
        AnalyticsEvent.getInstance(context).addEventContent("OnResume");
    }

    public void inicializarObjetos(){
        // The five-second tagline words are read from string resources here, so cambiarTexto can
        // index palabras 0 to 2 without touching resources again.
        usuario = new Usuario();
        context = this;
        queue = CustomVolleyRequestQueue.getInstance(this).getRequestQueue();
        handler = new Handler();
        corriendo = true;
        palabras[0] = getResources().getString(R.string.facil);
        palabras[1] = getResources().getString(R.string.rapido);
        palabras[2] = getResources().getString(R.string.seguro);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The temporary phone value is cleared on destroy, so a new instance of this screen starts
        // with the field's default text.
        usuario.guardar("temp_all", "", context);
        // Stops the tagline loop; a runnable already posted may still run once, but the
        // cambiarTexto call it makes will schedule nothing more.
        corriendo = false;
    }

    public void obtenerElementosPorId(){

        video = findViewById(R.id.video);
        contenedor = findViewById(R.id.contenedor);
        tipoServicio = findViewById(R.id.tipo_servicio);
        login = findViewById(R.id.login);
        registro = findViewById(R.id.registro);
        iniciar = findViewById(R.id.iniciar);
        registrar = findViewById(R.id.registrar);
        cerrarLogin = findViewById(R.id.cerrar_login);
        cerrarRegistro = findViewById(R.id.cerrar_registro);
        recordarPass = findViewById(R.id.recordar_password);
        cerrarRecordar = findViewById(R.id.cerrar_recordar);
        logo = findViewById(R.id.logo);
        phone = findViewById(R.id.telefono);
        emailSignUp = findViewById(R.id.correo_registro);

        // Tapping the phone field starts the phone-validation flow only while it still shows the
        // default R.string.phone text; once it holds any other value, taps do nothing.
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = phone.getText().toString();
                if(text.equals(getString(R.string.phone))){
                    try {
                        loginPhone();
                    } catch (Exception e) {
                    }
                }
            }
        });

        // If the device e-mail cannot be read, the sign-up field is left empty instead of stopping
        // setup.
        try{
            emailSignUp.setText(usuario.getDeviceEmail(context));
        }catch (Exception e){
        }
    }

    /**
     * Must run after obtenerElementosPorId, because the listeners are attached to the view fields
     * bound there.
     */
    private void setClickListener() {
        configurarLogin();
        configurarRegistro();
        configurarRecordarPass();
    }

    private void configurarLogin() {
        // The login fields are looked up once and captured by the listeners below, which read
        // their current text on each click.
        TextInputEditText correo = findViewById(R.id.correo);
        TextInputEditText password = findViewById(R.id.password);

        iniciar.setOnClickListener(new View.OnClickListener() {@Override
            public void onClick(View v) {
                esperarYMostrar(true, R.id.login, 0);
            }});

        cerrarLogin.setOnClickListener(new View.OnClickListener() {@Override
            public void onClick(View v) {
                esperarYMostrar(false, R.id.login, 0);
            }});

        // The close button for the recovery form is wired here with the login handlers, not in
        // configurarRecordarPass.
        cerrarRecordar.setOnClickListener(new View.OnClickListener() {@Override
            public void onClick(View v) {
                esperarYMostrar(false, R.id.recordar_password,0);
            }});

        Button recordarPass = findViewById(R.id.recordar_pass);
        recordarPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty login e-mail is copied into the recovery field so the user does not
                // retype it; the local correo declared next refers to the recovery field,
                // shadowing the login field only inside that block.
                String email = correo.getText().toString().trim();
                if ( !email.isEmpty() ) {
                    TextInputEditText correo = findViewById(R.id.correo_recordar);
                    correo.setText(email);
                }
                // Hiding login first also hides the keyboard and resets the logo, and then showing
                // recovery moves the logo to fit the new form.
                esperarYMostrar(false, R.id.login, 0);
                esperarYMostrar(true, R.id.recordar_password,0);
            }
        });

        Button iniciarSesion = findViewById(R.id.iniciar_sesion);
        iniciarSesion.setOnClickListener(new View.OnClickListener() {@Override

            public void onClick(View v) {
                String email = correo.getText().toString().trim();
                String pass = password.getText().toString();

                // Both fields must pass validarCampo before the e-mail format is checked, so an
                // empty form gets the "complete the fields" toast rather than the e-mail one.
                if ( usuario.validarCampo(email) && usuario.validarCampo(pass) ){
                    if ( usuario.validarEmail(email) ) {
                        login(email, pass);
                    } else {
                        usuario.mostrarToast(getResources().getString(R.string.email_valido), context);
                    }
                } else {
                    usuario.mostrarToast(getResources().getString(R.string.completa_los_campos), context);
                }
            }
        });
    }

    private void configurarRegistro() {
        registrar.setOnClickListener(new View.OnClickListener() {@Override
        public void onClick(View v) {
            esperarYMostrar(true, R.id.registro, 0);
        }});

        cerrarRegistro.setOnClickListener(new View.OnClickListener() {@Override
        public void onClick(View v) {
            esperarYMostrar(false, R.id.registro, 0);
        }});

        TextInputEditText password = findViewById(R.id.password_registro);
        TextInputEditText nombre = findViewById(R.id.nombre);

        Button registrarse = findViewById(R.id.registrarse);
        registrarse.setOnClickListener(new View.OnClickListener() {@Override
        public void onClick(View v) {
            // Registration needs all four fields to pass validarCampo and the phone to differ from
            // the default R.string.phone text; then it checks the e-mail format and the password
            // rule, in that order, each failing with its own toast.
            String email = emailSignUp.getText().toString().trim();
            String pass = password.getText().toString();
            String name = nombre.getText().toString();
            String numero = phone.getText().toString();

            if ( usuario.validarCampo(email) && usuario.validarCampo(pass) && usuario.validarCampo(name) && usuario.validarCampo(numero) && !numero.equals(getString(R.string.phone))){
                // The e-mail was already trimmed when read, so trimming again leaves it unchanged.
                String emailFix = email.trim();
                if ( usuario.validarEmail(emailFix) ) {
                    if ( usuario.validarPass(pass) ) {
                        registrar(emailFix, pass, name, numero, "Email");
                    } else {
                        usuario.mostrarToast(getResources().getString(R.string.pass_minimo), context);
                    }
                } else {
                    usuario.mostrarToast(getResources().getString(R.string.email_valido), context);
                }
            } else {
                usuario.mostrarToast(getResources().getString(R.string.completa_los_campos), context);
            }
        }});
    }

    private void configurarRecordarPass(){
        TextInputEditText correo = findViewById(R.id.correo_recordar);
        Button recordar = findViewById(R.id.recordar);
        recordar.setOnClickListener(new View.OnClickListener() {@Override
        public void onClick(View v) {

            String email = correo.getText().toString().trim();

            // An empty field and an invalid address both show the same "valid e-mail" toast.
            if ( usuario.validarCampo(email) ){
                if ( usuario.validarEmail(email) ) {
                    recoverPassword(email);
                } else {
                    usuario.mostrarToast(getResources().getString(R.string.email_valido), context);
                }
            } else {
                usuario.mostrarToast(getResources().getString(R.string.email_valido), context);
            }
        }});
    }

    private void login(String email, String pass){

        // Records the attempt before any network call, so failed logins are counted as well.
        AnalyticsEvent.getInstance(context).addEventAction("Login.Traditional");

        iniciarProgressDialog();
        Requests requests = new Requests(context);
        String api = usuario.getApiUrl(context);
        String url = api + "/login";
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", pass);
        Map<String, String> headers = usuario.getHeadersAPI(usuario, context);
        // Posts the e-mail and password to the API base URL stored by obtenerUrl plus "/login"; if
        // that URL has not been stored yet, the request depends on what getApiUrl returns.
        requests.post(url, params, headers, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The progress dialog is closed first on every response path, so a parse failure
                // cannot leave the screen blocked.
                cerrarProgressDialog();
                try {
                    JSONObject mJson = new JSONObject(response);
                    eventoLoginFabric(email, "", true);
                    // Name, e-mail and phone are required: a missing key throws and goes to the
                    // catch below, which shows the generic error toast, and nothing more is stored
                    // from that point on.
                    String name = mJson.getString("name");
                    String mail = mJson.getString("email");
                    String phone = mJson.getString("phone");
                    usuario.guardar("email", mail, context);
                    usuario.guardar("nombre", name, context);
                    usuario.guardar("telefono", phone, context);
                    // The photo is optional; without it the other three values stay saved and
                    // login continues.
                    try{
                        String photoUrl = mJson.getString("photo");
                        usuario.guardar("user_photo", photoUrl, context);
                    }catch (Exception e){

                    }
                    principal();
                } catch (Exception e) {
                    eventoLoginFabric(email, "" + e.toString(), false);
                    usuario.mostrarToast(getResources().getString(R.string.hubo_un_error_ejecutando), context);
                }
            }
        }, error -> {
            cerrarProgressDialog();
            try {
                // Maps the HTTP status: 401 shows wrong user, 422 shows wrong password, and any
                // other code, or a failure to read the code, shows the generic error.
                int errorCode = usuario.getStatusCode(error);
                if ( errorCode == 401 ) {
                    eventoLoginFabric(email, "" + error.toString(), false);
                    usuario.mostrarToast(getResources().getString(R.string.usuario_incorrecto), context);
                } else if ( errorCode == 422 ) {
                    eventoLoginFabric(email, "" + error.toString(), false);
                    usuario.mostrarToast(getResources().getString(R.string.invalid_pass), context);
                }else{
                    eventoLoginFabric(email, "" + error.toString(), false);
                    usuario.mostrarToast(getResources().getString(R.string.hubo_un_error_ejecutando), context);
                }
            } catch (Exception e) {
                eventoLoginFabric(email, "" + e.toString(), false);
                usuario.mostrarToast(getResources().getString(R.string.hubo_un_error_ejecutando), context);
            }
        });
    }

    private void recoverPassword(String email){
        iniciarProgressDialog();
        Requests requests = new Requests(context);
        String api = usuario.getApiUrl(context);
        // The e-mail is posted to the API base plus "/rememberpassword"; success shows a dialog
        // with the e-mail appended, and a 422 status means the address is not registered.
        String url = api + "/rememberpassword";
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        Map<String, String> headers = usuario.getHeadersAPI(usuario, context);
        requests.post(url, params, headers, response -> {
            cerrarProgressDialog();
            usuario.alerta(context, getResources().getString(R.string.recover_password) + " " + email );
        }, error -> {
            cerrarProgressDialog();
            try {
                int errorCode = usuario.getStatusCode(error);
                if ( errorCode == 422 ) {
                    usuario.alerta(context, getResources().getString(R.string.email_doesnt_exist));
                }else{
                    usuario.alerta(context, getResources().getString(R.string.fail_recover));
                }
            } catch (Exception e) {
                usuario.alerta(context, getResources().getString(R.string.fail_recover));
            }
        });
    }

    public void iniciarProgressDialog(){
        // Indeterminate and not cancelable, so the user cannot dismiss it; only
        // cerrarProgressDialog closes it, and both request callbacks call it.
        pd = ProgressDialog.show(context, getResources().getString(R.string.un_segundo), getResources().getString(R.string.realizando_peticion), true, false);
    }

    public void cerrarProgressDialog(){
        // Before the first request pd is null, and the resulting exception is swallowed, so
        // calling this early is harmless.
        try {
            pd.dismiss();
        }catch (Exception e){

        }
    }

    public void principal(){
        verifyPhone();
    }

    private void verifyPhone(){
        // The stored phone comes from the login response or from the sign-up form.
        String phone = usuario.obtener("telefono", context);
        // A placeholder phone number means the user still has to validate a real one
        if ( !phone.equals("3333333333") ) {
            Intent intent = new Intent(this, Principal.class);
            startActivity(intent);
            // finish() removes this screen from the back stack, so Back from the main screen does
            // not return to login.
            finish();
        } else {
            validateUserPhone();
        }
    }

    public void obtenerUrl(){
        // Fetched on every start; each stored value below is written only if every earlier key was
        // present, because the first missing key throws and skips the rest, including the version
        // check.
        String url = "https://app-config.example/user_production.json";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String serverUrl = response.getString("url");
                    String version = response.getString("version");
                    usuario.guardar("url", serverUrl, context);

                    String urlApi = response.getString("url_api");
                    usuario.guardar("url_api", urlApi, context);

                    String cityApi = response.getString("city_api");
                    usuario.guardar("url_citytaxiapi", cityApi, context);

                    String taxiaPlus = response.getString("taxia_plus");
                    usuario.guardar("taxia_plus", taxiaPlus, context);

                    String share = response.getString("share");
                    usuario.guardar("share", share, context);

                    // When verificarVersion reports the app version as not live, the user is asked
                    // to update; the screen itself stays usable.
                    boolean live = usuario.verificarVersion(version);
                    if ( !live ) {
                        usuario.confirmacionActualizacion(context);
                    }
                } catch (JSONException e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // A 30-second timeout, one retry and a backoff multiplier of 1, so the second attempt also
        // waits 30 seconds, up to about a minute in total.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1f));
        queue.add(jsonObjectRequest);
    }

    public void registrar(String correo, String password, String nombre, String numero, String provider) {
        // Records the sign-up attempt before the request is sent.
        AnalyticsEvent.getInstance(context).addEventAction("Singup.Traditional");
        String api = usuario.getApiUrl(context);
        iniciarProgressDialog();
        Requests requests = new Requests(context);
        Map<String, String> params = new HashMap<>();
        params.put("email", correo);
        params.put("name", nombre);
        params.put("phone", numero);
        params.put("password", password);
        // The coordinates and push token are whatever was captured at start-up; if the location or
        // token callbacks have not produced values by now, "0" and an empty string are sent.
        params.put("latitude", lat);
        params.put("longitude", lng);
        params.put("so", "Android");
        params.put("version", "6.99990");
        params.put("push", !pushId.isEmpty() ? pushId : "");
        params.put("verified_phone", "true");
        Map<String, String> headers = usuario.getHeadersAPI(usuario, context);
        // Unlike login and recovery, the sign-up request is posted to the API base URL itself,
        // with no path appended.
        requests.post(api, params, headers, response -> {
            cerrarProgressDialog();
            // On success the profile is stored from the form values, not from the response body,
            // and then principal() chooses the next screen.
            usuario.guardar("email", correo, context);
            usuario.guardar("nombre", nombre, context);
            usuario.guardar("telefono", numero, context);
            principal();

        }, error -> {
            cerrarProgressDialog();
            try {
                int errorCode = usuario.getStatusCode(error);
                // A 400 status is treated as an e-mail already in use and opens usedEmail; every
                // other failure shows the try-later toast.
                if ( errorCode == 400 ) {
                    usedEmail(correo);
                }else{
                    usuario.mostrarToast(getResources().getString(R.string.no_se_pudo_registrar_mas_tarde), context);
                }
            } catch (Exception e) {
                usuario.mostrarToast(getResources().getString(R.string.no_se_pudo_registrar_mas_tarde), context);
            }
        });
    }

    private void getPush(){
        // The token arrives asynchronously; on failure pushId stays empty, and registrar sends
        // whatever value it holds when the user submits.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                return;
            }
            pushId = task.getResult();
        });

    }

    private void usedEmail(String email){
        // A borderless, cancelable confirm dialog; both buttons clear and re-enable the sign-up
        // e-mail field, and accept also starts password recovery for the e-mail that was rejected.
        Dialog myDialog = new Dialog(context);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        myDialog.setContentView(R.layout.confirm_alert_pass);
        myDialog.setCancelable(true);
        myDialog.show();
        Button aceptar = myDialog.findViewById(R.id.accept);
        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                emailSignUp.setEnabled(true);
                emailSignUp.setText("");
                // Uses the e-mail captured when the dialog was built, so clearing the field just
                // before does not affect the request.
                recoverPassword(email);
            }
        });
        Button cancelar = myDialog.findViewById(R.id.cancel);
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                emailSignUp.setEnabled(true);
                emailSignUp.setText("");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the superclass; no request code is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // ------------------------------------------------------------------------
    // Resize layouts
    // ------------------------------------------------------------------------

    private void redimensionarVideo(){
        // Sizes the video to a 16:9 width based on the container height, for example a container
        // 1080 pixels tall gives 1080 * 16 / 9 = 1920; the integer division truncates, so 1000
        // gives 1777.
        try {
            ViewGroup.LayoutParams params = video.getLayoutParams();
            int height = contenedor.getHeight();
            params.width = (height * 16)/9;
            video.setLayoutParams(params);
        } catch (Exception e) {
        }
    }

    // ------------------------------------------------------------------------
    // Show or hide
    // ------------------------------------------------------------------------

    private void cambiarTexto(){
        // Each pass resets the index to 0 once it reaches 3 before scheduling, so the runnable
        // only reads indexes 0 to 2, cycling 1, 2, 0, 1 every two seconds.
        if ( corriendo ) {
            if ( palabra >= 3 ) {
                palabra = 0;
            }
            // Handler was created on the main thread in inicializarObjetos, so runOnUiThread here
            // runs the update right away on that same thread.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tipoServicio.setText(palabras[palabra]);
                            palabra += 1;
                            // Recursion through postDelayed rather than a loop: each run schedules
                            // the next one, and the chain stops only when corriendo is false.
                            cambiarTexto();
                        }
                    });
                }
            }, 2000);
        }
    }

    private void ocultarLayouts() {
        // All three forms start hidden, so only the buttons that open them are visible at first.
        login.setVisibility(View.GONE);
        registro.setVisibility(View.GONE);
        recordarPass.setVisibility(View.GONE);
    }

    /**
     * s is a delay in milliseconds passed to postDelayed; every caller in this class passes 0, so
     * the change happens at once. Showing a form also moves the logo above it, while hiding one
     * dismisses the keyboard and returns the logo to its resting place.
     */
    private void esperarYMostrar(boolean show, int view, int s) {
        if ( s > 0 ) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if ( show ) {
                        animarParaMostrar(view);
                        animarLogo(view);
                    } else {
                        ocultarTeclado();
                        moverLogo(0);
                        animarParaOcultar(view);
                    }
                }
            }, s);
        } else {
            if ( show ) {
                animarParaMostrar(view);
                animarLogo(view);
            } else {
                ocultarTeclado();
                moverLogo(0);
                animarParaOcultar(view);
            }
        }
    }

    /**
     * The change is instant; despite the name, no animation runs.
     */
    private void animarParaOcultar(int view) {
        View item = findViewById(view);
        item.setVisibility(View.GONE);
    }

    private void animarParaMostrar(int view) {
        View item = findViewById(view);
        item.setVisibility(View.VISIBLE);
    }

    private void ocultarTeclado() {
        try{
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            // With no focused view, getCurrentFocus returns null and the exception is swallowed,
            // so there is no keyboard to hide and nothing happens.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * Computes a negative Y offset that lifts the logo above the form being shown. For example, a
     * logo 200 tall gives 100, a container 1600 tall gives 800, a form 900 tall gives a difference
     * of 700 and half of it 350, so y = -((900 - 800) + 350) + 100 = -350.
     */
    private void animarLogo(int view) {
        try {
            View item = findViewById(view);
            float y;
            // Both heights are halved with integer division before conversion to float, so an odd
            // height such as 201 gives 100, not 100.5.
            float logoY = logo.getHeight()/2;
            float layoutY = contenedor.getHeight()/2;
            int itemY = item.getHeight();
            int diferencia = contenedor.getHeight() - itemY;
            int b = diferencia/2;
            y = -(( itemY - layoutY ) + b);
            y += logoY;

            moverLogo((int) y);
        } catch (Exception e) {
        }
    }

    private void moverLogo(int y) {
        try{
            // translationY is measured from the logo's laid-out position, so moverLogo(0) returns
            // it to where the layout placed it; each call replaces any running animation.
            logo.animate().translationY(y).setDuration(600);
        } catch (Exception e) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only phone state and fine location are checked here; a denied notification permission
        // alone does not block location or show the toast.
        if ( requestCode == REQUEST ) {
            if ( canAccessState() && canAccessLocation() ) {
                initLocation();
            } else {
                usuario.mostrarToast(getResources().getString(R.string.permisos), context);
            }
        }
    }

    private void verifyPermission(){
        // If every permission is already granted, the dialog is skipped and location is read at
        // once; otherwise it is read later, from onRequestPermissionsResult.
        if ( !canAccessState() || !canAccessLocation() || !canAccessNotifications() ) {
            requestPermissions(PERMS, REQUEST);
        } else{
            initLocation();
        }
    }

    private boolean canAccessState() {
        return (hasPermission(Manifest.permission.READ_PHONE_STATE));
    }

    private boolean canAccessLocation() {
        return(hasPermission(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    private boolean canAccessNotifications() {
        return(hasPermission(Manifest.permission.POST_NOTIFICATIONS));
    }

    private boolean canAccessWrite() {
        return(hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    private boolean hasPermission(String perm) {
        // If checkSelfPermission throws, the permission is reported as granted.
        boolean verificate = true;
        try {
            verificate = (PackageManager.PERMISSION_GRANTED==ActivityCompat.checkSelfPermission(this, perm));
        } catch (Exception e) {
        }
        return verificate;
    }

    private void initLocation() {
        locManager = (LocationManager) Inicio.this.getSystemService(Context.LOCATION_SERVICE);

        // Either fine or coarse permission is enough to continue; with neither, lat and lng keep
        // their current values.
        if ( ActivityCompat.checkSelfPermission(Inicio.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(Inicio.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
            return;
        }
        // A one-time read of the cached network fix with no updates requested; it can be null, for
        // example right after boot, and showLoc then leaves the "0" defaults.
        Location loc = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        showLoc(loc);
    }

    private void showLoc(Location loc) {
        if (loc != null) {
            // Stored as strings because they are sent as form parameters in registrar.
            lat = ""+loc.getLatitude();
            lng = ""+loc.getLongitude();
        }
    }

    public void loginPhone(){
        Intent intent = new Intent(context, ValidatePhone.class);
        // The "from" extra tells ValidatePhone which flow started it: "signup" from the phone
        // field here, "fb" from validateUserPhone.
        intent.putExtra("from", "signup");
        startActivity(intent);
    }


    private void validateUserPhone(){
        // Reached from verifyPhone when the stored phone is the placeholder; this activity is not
        // finished, so it remains below the validation screen.
        Intent intent = new Intent(context, ValidatePhone.class);
        intent.putExtra("from", "fb");
        startActivity(intent);
    }

    public void eventoLoginFabric(String email, String error, boolean status){

    }

}
