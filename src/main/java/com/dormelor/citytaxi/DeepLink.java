/*
 * Follows a taxi service opened from a link. The link's fifth slash-separated segment is taken as
 * a service id, and the API is asked whether that service has an assigned vehicle; if it does, the
 * screen is filled with driver, company and vehicle details. The activity then polls the device's
 * last location, moving one marker, centering the camera and drawing the route on a Mapbox map.
 * Polling is a chain rather than a timer: each reply or error of posicionVehiculo schedules the
 * shared Runnable posicion through handler, and posicion calls posicionVehiculo again. onDestroy
 * and volverAPrincipal remove the pending callback.
 */
package com.dormelor.citytaxi;

import Objetos.AnalyticsEvent;
import Objetos.Requests;
import Objetos.Usuario;

import Volley.CustomVolleyRequestQueue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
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
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeepLink extends AppCompatActivity {

    private ProgressDialog pd;
    private Context context;
    private String id_2;
    private Usuario usuario;
    private RequestQueue queue;
    private Handler handler;
    /**
     * Polling step that calls posicionVehiculo again; it stays null until a verification reply
     * with state true reaches mostrarInformacionServicio.
     */
    private Runnable posicion;
    private TextView terminar;
    //Mapbox
    private MapView mapView;
    private MapboxMap map;
    private MarkerOptions posicionAmigo;
    /**
     * Marker moved by each valid fix; it is created at 0,0 once the map is ready, so it is null
     * before then.
     */
    private Marker amigo;
    private IconFactory iconFactory;
    /**
     * Every accepted fix in arrival order; trazarLinea reads only its last two entries.
     */
    private ArrayList<LatLng> recorrido;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mapbox must be initialised before setContentView inflates the layout that holds the
        // MapView.
        Mapbox.getInstance(this, getString(R.string.mapbox));
        setContentView(R.layout.activity_deep_link);
        // Runs before obtenerElementosPorId because the map callback there uses the context field
        // set here.
        inicializarObjetos();
        obtenerElementosPorId(savedInstanceState);

    }

    private void obtenerElementosPorId(Bundle savedInstanceState){
        terminar = findViewById(R.id.terminar_amigo);
        terminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertaTerminar();
            }
        });
        mapView = (MapView)findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        // The map loads asynchronously, so map and amigo stay null until this callback runs. A
        // location reply that arrives first fails inside posicionVehiculo's inner try and is
        // dropped, but the next poll is still scheduled.
        mapView.getMapAsync(mapboxMap -> {
            map = mapboxMap;
            map.setStyle("mapbox://styles/mapbox/streets-v11");
            Icon icon = IconFactory.getInstance(context).fromResource(R.drawable.ubicaciontaxi);
            // The marker starts at 0,0 and is only moved when a real fix arrives.
            posicionAmigo = new MarkerOptions().icon(icon).position(new LatLng(0,0));
            amigo = map.addMarker(posicionAmigo);
            iniciarMapa();
        });
    }

    private void inicializarObjetos(){
        usuario = new Usuario();
        context = this;
        iconFactory = IconFactory.getInstance(this);
        recorrido = new ArrayList<>();
        setTitle(getResources().getString(R.string.title_activity_deep));
        queue = CustomVolleyRequestQueue.getInstance(context).getRequestQueue();
        handler = new Handler();
        String url = getIntent().getData().toString();
        try {
            String id = url.split("/")[4];
            id_2 = id;
            verificarAsignacion(id);
        }catch (Exception e){
        }

    }

    public void verificarAsignacion(String id){
        // The dialog is indeterminate and not cancelable, so it stays up until either listener
        // below closes it.
        iniciarProgressDialog();
        String url = usuario.getCityTaxiApiUrl(context) + "/service/verify/" + id;
        Response.Listener<String> respuesta = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cerrarProgressDialog();
                if(!id.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Boolean.valueOf on the string is true only for "true" in any letter
                        // case; any other value leaves the screen unfilled.
                        Boolean estado = Boolean.valueOf(jsonObject.getString("state"));
                        if(estado) {
                            // Keys are read exactly as the server names them; a missing key throws
                            // JSONException, which the catch swallows, so nothing is shown and
                            // polling never starts.
                            JSONObject service =  jsonObject.getJSONObject("assigned").getJSONObject("assinged_service").getJSONObject("device");
                            JSONObject driver = service.getJSONObject("driver");
                            JSONObject taxi = service.getJSONObject("taxi");
                            JSONObject reference = taxi.getJSONObject("reference");
                            String model = reference.getString("name");
                            String brand = reference.getJSONObject("make").getString("name");
                            String deviceId = service.getString("id");
                            String taxiId = taxi.getString("id");
                            String nuevoDriverName = driver.getString("fullname");
                            String nuevoTaxiName = taxi.getString("placa");
                            JSONObject company = taxi.getJSONObject("communication_package").getJSONObject("enterprise");
                            String nombreEmpresa = company.getString("name");
                            String fotoEmpresa = company.getString("photo");
                            String nueva_foto_taxista = driver.getString("photo");
                            // The make and model are joined as "make - model" to form the vehicle
                            // description.
                            mostrarInformacionServicio(nueva_foto_taxista,fotoEmpresa,nuevoDriverName,taxiId,nuevoTaxiName,nombreEmpresa,brand+" - "+model,deviceId);
                        }

                    }catch (Exception e){
                    }
                }
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cerrarProgressDialog();
            }
        };
        Requests requests = new Requests(context);
        requests.get(url, usuario.getHeadersAPI(usuario,context),respuesta,error);
    }

    private void mostrarInformacionServicio(String taxista,String fotoEmpresa,String nombre,String idTaxi,String placa, String nombreEmpresa,String descripcion,String idDispositivo){
        // Starts polling at once. The Runnable below is assigned synchronously in this method,
        // while the first reply comes back later through the queue's listener, which is what
        // schedules posicion.
        posicionVehiculo(idDispositivo);
        posicion = new Runnable() {
            @Override
            public void run() {
                try {
                    posicionVehiculo(idDispositivo);
                }catch (Exception e){}
            }
        };
        try {
            CircleImageView imagen = (CircleImageView) findViewById(R.id.imagen_taxista);
            // Picasso shows the avatar while loading and also when the URL fails.
            Picasso.get().load(taxista).placeholder(R.drawable.avatar).error(R.drawable.avatar).into(imagen);
            imagen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the driver's photo opens a larger profile dialog with the same name
                    // and URL.
                    alertaPerfilTaxista(nombre,taxista);
                }
            });
        } catch (Exception e) {
        }
        try {
            CircleImageView imagen = (CircleImageView) findViewById(R.id.imagen_empresa);
            Picasso.get().load(fotoEmpresa).placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).into(imagen);
        } catch (Exception e) {

        }
        TextView name = (TextView)findViewById(R.id.nombre_taxista);
        name.setText(nombre);
        TextView lateral = (TextView)findViewById(R.id.lateral);
        // The lateral label shows the taxi id and plate joined with " - ", for example "12 -
        // ABC123".
        lateral.setText(idTaxi+" - "+placa);
        TextView placaView = (TextView)findViewById(R.id.placa);
        placaView.setText(descripcion);
    }

    public void iniciarProgressDialog(){
        pd = ProgressDialog.show(context, getResources().getString(R.string.un_segundo),
                getResources().getString(R.string.realizando_peticion), true,false);
    }
    /**
     * Called from both the success and error listeners. Any exception thrown by dismiss is
     * ignored.
     */
    public void cerrarProgressDialog(){
        try {
            pd.dismiss();
        } catch (Exception e) {
        }
    }

    public void alertaPerfilTaxista(String nombre, String foto){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background lets the layout's own shape show without the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alerta_perfil_taxista);
        dialog.setCancelable(true);
        TextView name = (TextView)dialog.findViewById(R.id.nombre_taxista);
        name.setText(nombre);
        try {
            CircleImageView imagen = (CircleImageView) dialog.findViewById(R.id.imagen_perfil_taxista);
            Picasso.get().load(foto).placeholder(R.drawable.avatar).error(R.drawable.avatar).into(imagen);
        }catch (Exception e){}
        dialog.show();
        Button aceptar = (Button)dialog.findViewById(R.id.aceptar_perfil);
        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void iniciarMapa(){
        try{
            // Hides the attribution and logo overlays. It is called from the map-ready callback,
            // so map is set by then.
            map.getUiSettings().setAttributionEnabled(false);
            map.getUiSettings().setLogoEnabled(false);
        }catch (Exception e){}
    }

    public void posicionVehiculo(String idDispositivo){
        // This uses getApiUrl, not the getCityTaxiApiUrl base that verification uses.
        String url = usuario.getApiUrl(context) + "/device/last/location/" + idDispositivo;
        JsonObjectRequest jor = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String lat = response.getString("latitude");
                            String lon = response.getString("longitude");
                            // A latitude of exactly "0" is treated as no fix: the marker and route
                            // stay put. "0.0" would not match and would be plotted.
                            if(!lat.equals("0")) {
                                try {
                                    LatLng ubicacion = new LatLng(Double.valueOf(lat), Double.valueOf(lon));
                                    amigo.setPosition(ubicacion);
                                    // The camera recenters on every fix at zoom 16, so the vehicle
                                    // stays in view.
                                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(ubicacion, 16));
                                    recorrido.add(ubicacion);
                                    trazarLinea();
                                }catch (Exception e){}
                            }
                            // The next poll is scheduled 8000 ms after this reply, so the interval
                            // is 8 s plus the request time, not a fixed rate.
                            preguntarPosicionTaxista(8000);
                        } catch (Exception e) {
                            // A malformed reply still keeps the chain alive.
                            preguntarPosicionTaxista(8000);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors, including timeouts after the retry below, also schedule the next
                        // poll; without this, one failure would end tracking.
                        preguntarPosicionTaxista(8000);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parametros = new HashMap<String, String>();
                return parametros;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Sends the same API headers as the verification request.
                return usuario.getHeadersAPI(usuario,context);
            }
        };
        // Each attempt waits up to 30000 ms, with one retry, before the error listener runs.
        jor.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jor);
    }

    /**
     * The delay is in milliseconds; every caller passes 8000.
     */
    public void preguntarPosicionTaxista(int milisegundos){
        // A reply that arrives after onDestroy schedules nothing more.
        if (!isDestroyed()) {
            handler.postDelayed(posicion, milisegundos);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // MapView needs each activity lifecycle call forwarded to it, as done here and in the
        // overrides below.
        mapView.onDestroy();
        try {
            // Removes a poll already waiting in the handler; the isDestroyed check stops replies
            // still in flight.
            handler.removeCallbacks(posicion);
        } catch (Exception e) {
        }
    }

    private void trazarLinea(){
        try {
            // With a single fix there is no segment yet. With three fixes, only the line from the
            // second to the third is added, because the earlier segment was drawn on the previous
            // fix, so the map holds one polyline per step.
            if (recorrido.size() > 1) {
                map.addPolyline(new PolylineOptions()
                        .add(recorrido.get(recorrido.size() - 2), recorrido.get(recorrido.size() - 1))
                        .width(5)
                        .color(getResources().getColor(R.color.morado)));
            }
        } catch (Exception e) {
        }
    }


    /**
     * Asks for confirmation before leaving. Only the accept button ends tracking; cancel or a back
     * press just closes the dialog.
     */
    public void alertaTerminar(){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alerta_confirmacion);
        dialog.setCancelable(true);
        TextView texto = (TextView)dialog.findViewById(R.id.texto_alerta_confirmacion);
        texto.setText(getResources().getString(R.string.deseas_terminar_servicio));
        dialog.show();
        Button aceptar = (Button)dialog.findViewById(R.id.aceptar_confirmacion);
        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                volverAPrincipal();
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

    public void volverAPrincipal(){
        try {
            // Stops polling before leaving, so no pending step runs after navigation.
            handler.removeCallbacks(posicion);
        } catch (Exception e) {
        }
        Intent intent = new Intent(context,Principal.class);
        // CLEAR_TOP brings back an existing Principal in the task and clears the activities above
        // it, instead of stacking a new copy on top of this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Records a screen-view event named "DeepLink" each time the activity resumes.
        AnalyticsEvent.getInstance(context).addEventContent("DeepLink");
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }









}
