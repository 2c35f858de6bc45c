/*
 * Keeps the rider on a waiting screen after a ride request until a driver is assigned or the rider
 * cancels. onCreate marks the stored state as requested, starts WaitingService and registers a
 * receiver for "MY_ACTION" broadcasts. When a broadcast arrives, its "data" string array goes to
 * AsignacionServicio and this screen finishes. Cancelling goes through a bottom alert that picks a
 * reason, posts to "/service/cancel", and on success clears the saved service state and opens
 * Principal. Each lifecycle callback is forwarded to the MapView, and the map only starts once
 * READ_PHONE_STATE has been granted.
 */
package com.dormelor.citytaxi;

import Objetos.AnalyticsEvent;
import Objetos.Requests;
import Objetos.Usuario;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.skyfishjy.library.RippleBackground;

import java.util.HashMap;
import java.util.Map;

import servicios.WaitingService;

public class EsperandoAsignacion extends AppCompatActivity {

    private Usuario usuario;
    private Requests requests;
    private Context context;
    private MapView mapView;
    private MapboxMap map;
    /**
     * Taxi positions from the "taxis" extra, replaced by an empty array when the extra is missing
     * so the field is never null.
     */
    private String[] posiciones;
    private ProgressDialog pd;
    private Button cancelar;
    private RippleBackground rippleBackground;
    private LinearLayout alerta_inferior;
    /**
     * Index of the option picked in the cancel alert; 2 is the "do not cancel" entry and the
     * preselected default.
     */
    private int seleccion;
    /**
     * Value of the "from" extra; when it equals "request" the "another" layout is hidden.
     */
    private String from;
    private LinearLayout another;
    private int posicionOferta=0;
    private MyReceiver myReceiver;
    private IconFactory iconFactory;

    /**
     * Points at the most recently created instance, set in onCreate.
     */
    public static EsperandoAsignacion waitService;

    /**
     * Request code sent with the phone-state permission request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_READ_PHONE_STATE=13;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mapbox is initialised with the token string before setContentView, because the layout
        // inflates a MapView.
        Mapbox.getInstance(this, getString(R.string.mapbox));
        setContentView(R.layout.activity_esperando_asignacion);
        waitService = this;
        setToolbar();

        setTitle( getResources().getString(R.string.title_activity_esperando_asignacion));
        /**Obtener los objetos **/
        inializarObjetos();

        /*** Obtener los elementos por su id **/
        obtenerElementosPorId(savedInstanceState);

        // Marks the request as pending and clears any earlier assignment state before
        // WaitingService is started.
        usuario.guardar ("estado","solicitado",context);
        usuario.guardar ("estado_asignacion","",context);

        startService();
    }

    public void inializarObjetos()
    {
        usuario = new Usuario ();
        context = this;
        requests = new Requests (context);
        iconFactory = IconFactory.getInstance(context);

        Intent intent= getIntent();
        posiciones = intent.getStringArrayExtra ("taxis");
        from = intent.getStringExtra ("from");
        if (posiciones==null){ posiciones = new String[0];}
    }

    @Override
    public void onResume() {
        super.onResume();
        // WAIT_ACTIVITY is "true" only while this screen is in the foreground; onPause and
        // onDestroy set it back to "false".
        usuario.guardar ("WAIT_ACTIVITY","true",context);
        mapView.onResume();
        AnalyticsEvent.getInstance(context).addEventContent("EsperandoAsignacion");
        // A failure while reading device information is ignored so that the resume continues to
        // the animation.
        try{
            usuario.getDeviceInformation(context);
        }catch (Exception e){}
        // animateImage stops any running ripple first, so repeated resumes do not stack
        // animations.
        animateImage();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        usuario.guardar ("WAIT_ACTIVITY","false",context);
        stopAnimation();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
        stopAnimation();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        mapView.onStart();
        super.onStart();
    }

    /**
     * This no-argument overload registers the broadcast receiver and then calls
     * Context.startService with an Intent; the receiver is registered before the service starts.
     */
    private void startService(){
        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter("MY_ACTION");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out, so "MY_ACTION" only arrives
        // from inside the app.
        registerReceiver (myReceiver,intentFilter,Context.RECEIVER_NOT_EXPORTED);

        try {
            startService(new Intent (EsperandoAsignacion.this, WaitingService.class));
        }catch (Exception e){}
    }

    /**
     * Handles the assignment broadcast by storing view_state "assigned", opening
     * AsignacionServicio with the received array, finishing this screen and unregistering itself.
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String[] service_data = intent.getStringArrayExtra ("data");
            usuario.guardar ("view_state","assigned",context);
            Intent intent1= new Intent (context,AsignacionServicio.class);
            // CLEAR_TOP removes activities above an existing AsignacionServicio instead of
            // stacking a second copy.
            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent1.putExtra("asignacion",service_data);
            context.startActivity (intent1);
            finish();
            try {
                // Unregistering can throw if the receiver is already gone; the exception is
                // swallowed.
                unregisterReceiver(this);
            }catch (Exception e){}
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopAnimation();
        mapView.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopAnimation();
        mapView.onDestroy();
        usuario.guardar ("WAIT_ACTIVITY","false",context);
    }

    /**
     * Runs after setContentView. mapView.onCreate must receive the saved state before
     * validateStartMap can call getMapAsync.
     */
    public void obtenerElementosPorId(Bundle savedInstanceState)
    {
        mapView = (MapView) findViewById(R.id.mapView);
        rippleBackground=(RippleBackground)findViewById(R.id.content);

        mapView.onCreate(savedInstanceState);

        validateStartMap();

        cancelar = (Button)findViewById(R.id.cancelar_esperando);
        alerta_inferior = (LinearLayout) findViewById(R.id.alerta_inferior);

        // The cancel alert stays hidden until the cancel button is pressed.
        alerta_inferior.setVisibility(View.GONE);
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertaCancelacion ();
            }
        });
        another = (LinearLayout) findViewById(R.id.another);
        if (from.equals("request")){
            another.setVisibility(View.GONE);
        }
    }

    private void startMap(){
        // The callback runs once the map is ready. iniciarMapa is called right after setStyle,
        // without waiting for the style to finish loading.
        mapView.getMapAsync( mapboxMap -> {
            map = mapboxMap;

            map.setStyle("mapbox://styles/mapbox/streets-v11");

            iniciarMapa ();
        });
    }

    public void iniciarMapa()
    {
        map.getUiSettings().setAttributionEnabled(false);
        map.getUiSettings().setLogoEnabled(false);
        pintarMarcadores();
    }

    private void setToolbar()
    {
        Toolbar toolbar =(Toolbar)findViewById(R.id.toolbar_esperando);
        setSupportActionBar(toolbar);

    }

    /**
     * Rebuilds the option list and both button listeners on every call and preselects option 2, so
     * the alert always opens on "do not cancel".
     */
    public void alertaCancelacion()
    {

        ((TextView)findViewById(R.id.titulo_alerta)).setText(getResources().getString(R.string.cancelar_servicio));
        alerta_inferior.setVisibility(View.VISIBLE);
        ListView lista = (ListView)findViewById(R.id.lista_alerta);
        String[] opciones=
                {
                        ((String)getResources().getString(R.string.cancelar_servicio)),
                        ((String)getResources().getString(R.string.direccion_incorrecta)),
                        ((String)getResources().getString(R.string.no_deseo_cancelar))

                }
                ;
        lista.setAdapter(new ArrayAdapter<String>(context,android.R.layout.simple_list_item_single_choice,android.R.id.text1,opciones));
        lista.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // The checked row and seleccion are set together so that the UI and the stored choice
        // start in agreement.
        lista.setItemChecked(2, true);
        seleccion=2;
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                seleccion = position;
            }
        });
        ((Button)findViewById(R.id.boton_positivo_alerta)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps the list index to the motive sent to the server. For example, index 0 sends
                // motive 2, index 1 sends 6, and index 2 sends no request at all.
                if(seleccion!=2)
                {
                    int motivo=0;
                    if(seleccion==0) motivo=2;
                    else
                    if(seleccion==1) motivo=6;

                    cancelarServicio (motivo);


                }
                // The alert closes in every case, before the cancel request has answered.
                alerta_inferior.setVisibility(View.GONE);
            }
        });
        ((Button)findViewById(R.id.boton_negativo_alerta)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alerta_inferior.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Posts the service id and motive. On success it clears service_information, shows a toast and
     * calls volverAPrincipal. On error it only shows a toast, so the rider stays waiting.
     */
    public void cancelarServicio(int motivo)
    {
        AnalyticsEvent.getInstance(context).addEventAction("CancelServiceNotAssigned");
        iniciarProgressDialog ();
        String server = usuario.getCityTaxiApiUrl(context)+ "/service/cancel";
        Map<String,String> datos = new HashMap<String,String>();
        datos.put("service_id",usuario.obtenerIdServicio (context));
        // The motive is turned into a string because the request map holds only strings.
        datos.put("motive",motivo+"");
        Response.Listener<String> respuesta=new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                usuario.guardar("service_information","",context);

                cerrarProgressDialog ();
                usuario.mostrarToast(getResources().getString(R.string.el_servicio_ha_sido_cancelado),context);
                volverAPrincipal ();
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                usuario.mostrarToast((String)getResources().getString(R.string.no_se_pudo_cancelar),context);
                cerrarProgressDialog ();
            }
        };
        requests.post(server,datos,usuario.getHeadersAPI(usuario,context),respuesta,error);
    }

    public void iniciarProgressDialog ()
    {
        // The dialog is indeterminate and cannot be cancelled by the user; only
        // cerrarProgressDialog closes it.
        pd = ProgressDialog.show(context, getResources().getString(R.string.un_segundo), getResources().getString(R.string.realizando_peticion), true,false);
    }

    public void cerrarProgressDialog ()
    {
        // Dismiss errors are ignored, for example when pd was never shown and is still null.
        try {
            pd.dismiss();
        }catch (Exception e){}
    }

    /**
     * Stops WaitingService and clears the stored id (in both stores), estado, the assignment, the
     * previous order id and the Yape flag, then replaces this screen with Principal.
     */
    public void volverAPrincipal ()
    {
        stopService();
        usuario.guardar ("id","",context);
        usuario.guardarEnPreferencias(context,"id","");
        usuario.guardar ("estado","",context);
        usuario.removeAssigned(context);
        usuario.savePreviousOrderId(context,"");
        usuario.savePreviousYapeService(context,"false");


        Intent intent1 = new Intent(context, Principal.class);
        finish();
        startActivity(intent1);
    }

    private void pintarMarcadores(){
        try{
            // The coordinates are stored as strings. A missing or non-numeric value throws, the
            // exception is caught, and the camera is left where it is; otherwise the camera zooms
            // to level 15.
            double latitud = Double.valueOf(usuario.obtener("latitud", getApplicationContext()));
            double longitud = Double.valueOf(usuario.obtener("longitud", getApplicationContext()));


            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitud, longitud), 15));
        }catch(Exception e){

        }
    }

    /**
     * Método para presionar el boton atras
     */
    @Override
    public void onBackPressed() {
        // Back sends the user to the home screen instead of finishing, so the waiting screen and
        // its receiver stay alive; "destino" is saved as "no" first.
        try {
            usuario.guardar("destino","no",context);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }catch(Exception e){}
    }

    private void stopService(){
        try{
            stopService(new Intent (EsperandoAsignacion.this, WaitingService.class));
        }catch(Exception e){}
    }

    /*** Animacion del icono de usuario**/
    private void animateImage(){
        stopAnimation ();
        try{
            rippleBackground.startRippleAnimation();
        }catch (Exception e){}
    }

    private void stopAnimation(){
        try{
            rippleBackground.stopRippleAnimation();
        }catch (Exception e){}
    }

    private void validateStartMap(){
        // The map starts only if READ_PHONE_STATE is already granted; otherwise the permission is
        // requested and onRequestPermissionsResult decides.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
        } else {
            startMap();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if ( requestCode == REQUEST_READ_PHONE_STATE){
            // An empty grantResults array, which an interrupted request returns, is treated the
            // same as a denial and only shows a toast.
            if (grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ){
                startMap();
            }else{
                usuario.mostrarToast(getString(R.string.required_permission),context);
            }
        }
    }
}
