/*
 * Runs the passenger map screen: a Mapbox map whose camera centre, once it settles, becomes the
 * trip origin. That origin is reverse-geocoded through the API, shown in the address field, and
 * used to fetch and draw nearby vehicles. Most shared state lives in string values kept through
 * Usuario.guardar/obtener; when the "cercano" or "destino" flag is "si", camera-driven updates
 * stop so a chosen nearby point or destination is not overwritten. Startup runs onViewCreated,
 * then a phone-state permission check, then startMap, whose getMapAsync callback sets up the map,
 * the listeners and the destination state; onResume checks the destination again. With a
 * destination set, a route request fills two price lists: a horizontal one with one entry per
 * group, and a vertical one with the members of the group the user picks.
 */
package Fragmentos.Fragmentos_menu;

import Objetos.AnalyticsEvent;
import Objetos.Favorito;
import Objetos.ImageUtils;
import Objetos.Parametros;
import Objetos.PredictedValue;
import Objetos.PriceSelectionListener;
import Objetos.Requests;
import Objetos.Usuario;

import adaptadores.CalculatedAdapter;
import adaptadores.VerticalCalculatedAdapter;

import android.Manifest;
import android.animation.TypeEvaluator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.mobiwise.materialintro.animation.MaterialIntroListener;
import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.shape.ShapeType;
import co.mobiwise.materialintro.view.MaterialIntroView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.utils.PolylineUtils;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.dormelor.citytaxi.Correspondent;
import com.dormelor.citytaxi.Preferences;
import com.dormelor.citytaxi.Principal;
import com.dormelor.citytaxi.R;
import com.dormelor.citytaxi.SelectDestination;
import com.dormelor.citytaxi.ValidatePhone;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PriceSelectionListener so the horizontal CalculatedAdapter can report which price
 * group was tapped; onPriceSelected then refills the vertical list.
 */
public class Mapa extends Fragment implements PriceSelectionListener{

    /**
     * Found in the activity's view hierarchy, not through this fragment's root. Every MapView
     * lifecycle call is forwarded to it, as the Mapbox SDK requires, and each call is wrapped so a
     * missing view is ignored.
     */
    private MapView mapView;

    public static final String ARG_PARAM1 = "param1";

    /**
     * Helper behind everything persisted: guardar/obtener write and read string values by key. It
     * also builds API headers and shows toasts, alerts and vibration.
     */
    private Usuario usuario;

    /**
     * Requested as one batch under REQUEST, both by verifyPermission and by ubicar;
     * onRequestPermissionsResult handles the answer for that code.
     */
    private static final String[] PERMS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.POST_NOTIFICATIONS};

    /**
     * Set only inside the getMapAsync callback in startMap. Any call that touches it earlier
     * throws, and the surrounding catch swallows the exception.
     */
    private MapboxMap map;
    /**
     * Latest device fix given to mostrarPosicion; it is used only to place the own-location marker
     * again after each map.clear().
     */
    private Location myLocation;
    private Context context;

    private Button solicitar;
    private ImageButton ubicar, plus, corresponsal;

    private ImageView markerUsuario,
            panic;

    private TextInputEditText direccion_text;
    private TextInputLayout inputLayout;

    private LinearLayout predictedLayout,
            address;

    private LinearLayout destino,
            ingresarDestino,
            destinoIngresado;

    private ImageButton zoomIn, zoomOut, help;
    private TextView cercano, destinationDistance;

    /**
     * Static, so the inflated layout outlives a single fragment instance; onCreateView detaches it
     * from any previous parent before inflating a new one.
     */
    private static View view;

    /**
     * Counts GPS fixes handled while the screen is visible; the listener stops acting once the
     * count passes 1.
     */
    private int countLocation = 0;

    /**
     * Each entry reads "device,latitude,longitude,distance,angle" from the near-devices API, kept
     * in server order; mostrarDistanciaTaxi treats entry 0 as the nearest.
     */
    private ArrayList<String> taxis_cerca = new ArrayList<String>();

    private ProgressBar progreso;
    private ProgressDialog pd;

    private LocationManager locManager;

    private LocationListener locListener;

    private static final int REQUEST_READ_PHONE_STATE = 13;
    private IconFactory iconFactory;
    private Requests requests;

    /**
     * Source for randomId; a new usage id makes a guided-tour overlay appear even if one was seen
     * before.
     */
    private SecureRandom random = new SecureRandom();
    /**
     * Holds the sh argument of the latest showCase call; coachMarks reads it to know whether the
     * destination row had to be revealed for the tour.
     */
    private boolean shown = false;
    /**
     * Step counter of the coach-mark chain: 0 before the address step, then 1 and 2. The last step
     * sets it back to 0, so a repeated click callback on an earlier step cannot open the next step
     * twice.
     */
    private int coachCount = 0;

    /**
     * Last non-empty text of the address field, captured by the TextWatcher; setBeforeAddress
     * writes it back when the field has been left empty.
     */
    private String before = "";
    /**
     * Mirrors the visibility of the corresponsal button as set by showCorresponsal; the tours
     * include that button only while this is true.
     */
    private boolean isCorresponsal = false;

    /**
     * True between onResume and onPause. GPS fixes, ubicar, taxisCercanos and mostrarTaxisCercanos
     * do nothing while it is false.
     */
    private boolean isScreenVisible = false;

    /**
     * City from the last geocoding answer, passed on to subscribeFirebase.
     */
    private String ciudad;

    private TextView destinoSeleccionado;
    private FirebaseDatabase mFirebaseInstance;
    /**
     * Points at the "topics" node; createTopic writes one child there for each topic subscribed.
     */
    private DatabaseReference mFirebaseDatabase;

    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Last fix from either the fused client or mostrarPosicion; ubicar uses it first, before
     * asking the LocationManager.
     */
    protected Location mLastLocation;
    /**
     * Array copy of taxis_cerca, sent as the "taxis" extra to Preferences and Correspondent. It
     * stays null until the first successful near-devices answer.
     */
    private String[] positions;
    /**
     * Preference id of every fare option on the current route, passed to Preferences. It is set
     * back to null when the destination is cleared.
     */
    private String[] preferenceIds;

    private RecyclerView predictions,
            verticalPredictions;
    private CalculatedAdapter adapter;
    private VerticalCalculatedAdapter verticalAdapter;
    /**
     * Fare options keyed by "description|type|isPublic". initAdapter builds its first key in the
     * same format, and onPriceSelected receives keys in it, so all three must stay in step.
     */
    private Map<String, List<PredictedValue>> groupedPredictedValues = null;

    private LinearLayoutCompat tripConditions;

    /**
     * REQUEST tags the combined PERMS request. NEWREQUEST tags the return from the app settings
     * screen, which onActivityResult answers by bringing Principal to the front.
     */
    private static final int REQUEST = 823;
    private static final int NEWREQUEST = 169;

    /**
     * Standard factory that stores param1 in the arguments bundle under ARG_PARAM1.
     */
    public static Mapa newInstance(String param1) {
        Mapa fragment = new Mapa();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Mapbox SDK has to be initialised with its access token before any MapView is
        // inflated, so this runs in onCreate, ahead of onCreateView.
        Mapbox.getInstance(requireContext(), getString(R.string.mapbox));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Because view is static, a layout kept from an earlier instance may still sit in its old
        // container; removing it first avoids adding a child that already has a parent.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        // If inflation throws, the exception is swallowed and the previously kept view is
        // returned, or null on the very first run.
        try {
            view = inflater.inflate(R.layout.fragment_mapa, container, false);
        } catch (InflateException e) {
        }
        return view;

    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Setup runs in a fixed order. Helpers come first, because everything after uses usuario
        // and context. Then the views are bound, then location services are checked, then the map
        // starts, which waits for READ_PHONE_STATE. Last comes the one-time phone-verification
        // prompt.
        super.onViewCreated(view, savedInstanceState);
        inializarObjetos();
        obtenerElementosPorId(savedInstanceState);
        try {
            // A failure in the location-services check is ignored, so the map still starts.
            usuario.verificarServiciosUbicacion(getActivity());
        } catch (Exception e) {
        }

        validateStartMap();
        validateVerifiedPhone();
    }

    /**
     * Starts the map only when READ_PHONE_STATE is granted. Otherwise it requests that permission,
     * and onRequestPermissionsResult calls startMap if the user grants it.
     */
    private void validateStartMap() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    REQUEST_READ_PHONE_STATE);
            return;

        }
        startMap();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Creates the helpers and resets "cercano" to "no", so a flag left over from before cannot
     * block the camera-driven origin updates.
     */
    public void inializarObjetos()
    {
        usuario = new Usuario();
        context = getActivity();
        usuario.guardar("cercano", "no", getActivity());
        iconFactory = IconFactory.getInstance(getActivity());
        requests = new Requests(context);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        mFirebaseInstance = FirebaseDatabase.getInstance();
        mFirebaseDatabase = mFirebaseInstance.getReference("topics");
    }

    /**
     * Binds every widget by searching the activity's hierarchy and wires the click handlers.
     * Everything after mapView.onCreate sits in one try, so a single missing view silently stops
     * the binding and wiring of all later widgets.
     */
    public void obtenerElementosPorId(Bundle savedInstanceState)
    {
        mapView = (MapView) getActivity().findViewById(R.id.mapView);
        // The map view is created whatever is granted, since startMap waits only for phone state.
        verifyPermission();
        // MapView needs onCreate with the saved state before any of the other lifecycle calls
        // forwarded below.
        mapView.onCreate(savedInstanceState);
        try
        {
            cercano = (TextView) getActivity().findViewById(R.id.mas_cercano);
            cercano.setVisibility(View.GONE);
            solicitar = (Button) getActivity().findViewById(R.id.solicitar);
            ubicar = (ImageButton) getActivity().findViewById(R.id.ubicar);
            plus = (ImageButton) getActivity().findViewById(R.id.taxia_plus);
            corresponsal = (ImageButton) getActivity().findViewById(R.id.corresponsal);
            predictions = (RecyclerView) getActivity().findViewById(R.id.rv_predicted_values);
            verticalPredictions = (RecyclerView) getActivity().findViewById(R.id.rv_predicted_values_items);
            predictedLayout = (LinearLayout) getActivity().findViewById(R.id.predicted_layout);
            destinationDistance = (TextView) getActivity().findViewById(R.id.destination_distance);

            // The horizontal list shows one entry per price group; the vertical list shows the
            // members of the selected group.
            predictions.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            predictions.setLayoutManager(layoutManager);
            verticalPredictions.setHasFixedSize(true);
            LinearLayoutManager layoutManagerV = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            verticalPredictions.setLayoutManager(layoutManagerV);

            direccion_text = (TextInputEditText) getActivity().findViewById(R.id.direccion);
            inputLayout = (TextInputLayout) getActivity().findViewById(R.id.address_input_layout);
            destino = (LinearLayout) getActivity().findViewById(R.id.destino);
            ingresarDestino = (LinearLayout) getActivity().findViewById(R.id.ingresar_destino);
            markerUsuario = (ImageView) getActivity().findViewById(R.id.marker_usuario);
            destinoIngresado = (LinearLayout) getActivity().findViewById(R.id.destino_ingresado);
            address = (LinearLayout) getActivity().findViewById(R.id.address);
            destinoSeleccionado = (TextView) getActivity().findViewById(R.id.destino_seleccionado);
            progreso = (ProgressBar) getActivity().findViewById(R.id.progreso_mapa);
            progreso.setVisibility(View.GONE);

            zoomIn = (ImageButton) getActivity().findViewById(R.id.zoom_in);
            zoomOut = (ImageButton) getActivity().findViewById(R.id.zoom_out);
            help = (ImageButton) getActivity().findViewById(R.id.help);
            panic = (ImageView) getActivity().findViewById(R.id.panic);
            tripConditions = (LinearLayoutCompat) getActivity().findViewById(R.id.trip_conditions);

            // Initial state: corresponsal hidden, price panel hidden, and the destination row
            // shown according to the stored "destino" flag.
            showCorresponsal(false);
            showValue(false);
            mostrarLayoutDestino(true);

            // A long press sends the panic alert, or asks for phone verification first. Returning
            // true consumes the press, so the short-click listener does not also run.
            panic.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    validatePanic();
                    return true;
                }
            });

            // A short tap only prompts for verification and never sends an alert. A stored phone
            // counts as verified when it contains "+".
            panic.setOnClickListener(v -> {
                if (!usuario.obtener("telefono", getActivity()).contains("+")) {
                    updatePhoneAlert(true);
                }
            });

            // Zooms in by one level around the current camera target; before the map is ready, map
            // is null and the tap is ignored.
            zoomIn.setOnClickListener(v -> {
                try
                {
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(
                                    map.getCameraPosition().target.getLatitude(),
                                    map.getCameraPosition().target.getLongitude()),
                            (float) (map.getCameraPosition().zoom + 1.0)
                    ));
                } catch (Exception e) { }

            });
            // Same as zoom in, one level out.
            zoomOut.setOnClickListener(v -> {
                try
                {
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(
                                    map.getCameraPosition().target.getLatitude(),
                                    map.getCameraPosition().target.getLongitude()),
                            (float) (map.getCameraPosition().zoom - 1.0)
                    ));
                } catch (Exception e) { }

            });

            // Help replays the tour only while no destination is set. showCasePanicHelp uses
            // random ids, so the overlays show again even after the fixed-id tour has been seen.
            help.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!usuario.obtener("destino", context).equals("si")) {
                        showCasePanicHelp();
                    }
                }
            });

            plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTaxiaPlus();
                }
            });

            // Starts hidden; getCorresponsals decides after each geocode whether to show it.
            corresponsal.setVisibility(View.GONE);
            corresponsal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToCorresponsals();
                }
            });

            // Tapping the nearest-taxi banner just dismisses it.
            cercano.setOnClickListener(v -> cercano.setVisibility(View.GONE));

            // The destination row works as a toggle: it opens destination selection when none is
            // set and clears the destination otherwise (see setAutocomplete).
            destino.setOnClickListener(v -> setAutocomplete());
        } catch(Exception e) { }
    }

    /**
     * Asks the fused provider for its cached fix; if there is one, the camera moves there first.
     * Either way, initLocation then starts live GPS updates. The completion listener is bound to
     * the activity, so it is dropped if the activity stops before the task finishes.
     */
    @SuppressLint("MissingPermission")
    private void getLastLocation() {
        mFusedLocationClient
                .getLastLocation()
                .addOnCompleteListener(
                        getActivity(),
                        new OnCompleteListener<Location>() {
                            @Override
                            public void onComplete(@NonNull Task<Location> task) {
                                if (task.isSuccessful() && task.getResult() != null) {
                                    mLastLocation= task.getResult();
                                    mostrarPosicion(mLastLocation);
                                    initLocation();
                                } else {
                                    initLocation();
                                }
                            }
                        });
    }

    private void showValue(boolean show) {
        if (show) {
            predictedLayout.setVisibility(View.VISIBLE);
        } else {
            predictedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Without fine or coarse location permission it returns before creating the listener, so
     * locListener stays null and ubicar is not called from here; locManager is still set.
     */
    private void initLocation() {
        locManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Handles fixes only while the screen is visible. The first handled fix moves the camera
        // and unregisters the listener, so GPS stays on only until one usable fix arrives. Fixes
        // received while the screen is hidden are dropped and not counted.
        locListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (countLocation <= 1) {
                    if (isScreenVisible) {
                        countLocation++;
                        try {
                            mostrarPosicion(location);
                            locManager.removeUpdates(locListener);
                        } catch(Exception e) { }
                    }
                }
            }

            @Override
            public void onProviderDisabled(String arg0)
            { }

            @Override
            public void onProviderEnabled(String arg0)
            { }

            @Override
            public void onStatusChanged(String arg0, int status, Bundle arg2)
            { }

        };

        // A minimum time and distance of 0 ask for every GPS fix. ubicar then runs at once with
        // whatever last-known position exists.
        locManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, 0, 0, locListener);
        ubicar();
    }

    /**
     * With ingreso true the destination row is shown, either as the filled summary (destination
     * stored) or as the entry prompt. With false the whole row is hidden. The centre marker image
     * is shown in every branch except the filled-destination one, where showDestination hides it.
     */
    private void mostrarLayoutDestino(boolean ingreso)
    {
        if(ingreso)
        {
            destino.setVisibility(View.VISIBLE);
            if(usuario.obtener("destino", context).equals("si"))
            {
                destinoIngresado.setVisibility(View.VISIBLE);
                ingresarDestino.setVisibility(View.GONE);
                destinationDistance.setVisibility(View.VISIBLE);
            } else {
                markerUsuario.setVisibility(View.VISIBLE);
                destinoIngresado.setVisibility(View.GONE);
                destinationDistance.setVisibility(View.GONE);
                ingresarDestino.setVisibility(View.VISIBLE);
                showValue(false);
            }
        } else {
            markerUsuario.setVisibility(View.VISIBLE);
            destino.setVisibility(View.GONE);
        }
    }

    /**
     * Sets "points" back to "false", which the plus button checks, and marks the map active in
     * "map". The map setup inside getMapAsync runs only once the map is ready, after the tour and
     * the menu selection below have already started.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void startMap() {
        try {
            usuario.guardar("points", "false", context);
            try {
                mapView.getMapAsync(mapboxMap -> {
                    map = mapboxMap;
                    map.setStyle("mapbox://styles/mapbox/streets-v11");
                    // Map UI and the first location come first, then the listeners, then the
                    // destination state, which may move the camera to a stored destination.
                    iniciarMapa();
                    escucharEventos();
                    validarDestino();
                });

            } catch(Exception e) { }
            try {
                showCasePanic();
            } catch(Exception e) { }
            try {
                Principal.selectMenu(getResources().getString(R.string.solicitud));
            } catch(Exception e) { }
            usuario.guardar("map", "true", context);
        } catch(Exception e) { }
    }

    /**
     * Runs the destination check each time the screen returns; this is how a destination chosen in
     * SelectDestination gets applied, since validarDestino reads the stored "destino" flag. Before
     * the map is ready, its calls throw and are caught.
     */
    @Override
    public void onResume() {
        super.onResume();
        isScreenVisible = true;
        try {
            mapView.onResume();
        } catch(Exception e) { }
        try {
            validarDestino();
        } catch(Exception e) { }
    }

    /**
     * Chains three overlays: address field, destination row, request button. Each step opens the
     * next from its click listener, and only ids[0], ids[2] and ids[4] are used. With random
     * false, the fixed ids let MaterialIntroView skip steps already seen; with true, every step
     * gets a new id and shows again.
     */
    private void coachMarks(boolean random) {
        String[] ids = getIds(random);
        showCase(true, address, getResources().getString(R.string.coach_address), ids[0], new MaterialIntroListener() {
            @Override
            public void onUserClicked(String materialIntroViewId) {
                if(coachCount < 1){
                    coachCount++;
                    // ingresarDestino.isShown() is passed as sh; when the row is hidden, showCase
                    // makes it visible first so the overlay has a target to point at.
                    showCase(ingresarDestino.isShown(), ingresarDestino, getResources().getString(R.string.coach_destination), ids[2], new MaterialIntroListener() {
                        @Override
                        public void onUserClicked(String materialIntroViewId) {
                            if(coachCount < 2){
                                coachCount++;
                                // shown still holds the previous step's sh. If the destination row
                                // had to be revealed for the tour, it is hidden again before
                                // moving on to the request button.
                                if(!shown)
                                {
                                    mostrarLayoutDestino(false);
                                }
                                showCase(true, solicitar, getResources().getString(R.string.coach_preferences), ids[4], new MaterialIntroListener() {
                                    @Override
                                    public void onUserClicked(String materialIntroViewId) {
                                        // The last step resets the counter so the chain can run
                                        // again from the help button.
                                        if(coachCount < 3){
                                            coachCount = 0;
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Start-up tour with fixed ids: the corresponsal button first when it is visible, then the
     * panic button, then coachMarks(false).
     */
    private void showCasePanic() {
        try {
            if(isCorresponsal)
            {
                showCase(true, corresponsal, getString(R.string.bancolombia_showcase), "corresponsal", new MaterialIntroListener() {
                    @Override
                    public void onUserClicked(String materialIntroViewId) {
                        showCase(true, panic, getResources().getString(R.string.coach_panic), "panic", new MaterialIntroListener() {
                            @Override
                            public void onUserClicked(String materialIntroViewId) {
                                coachMarks(false);
                            }
                        });
                    }
                });
            } else {
                showCase(true, panic, getResources().getString(R.string.coach_panic), "panic", new MaterialIntroListener() {
                    @Override
                    public void onUserClicked(String materialIntroViewId) {
                        coachMarks(false);
                    }
                });
            }
        } catch(Exception e) { }

    }

    /**
     * Points at the destination row after a request was refused for lacking a destination; the
     * random id lets this overlay appear every time.
     */
    private void showCaseDestination() {
        showCase(
                ingresarDestino.isShown(),
                ingresarDestino,
                getResources().getString(R.string.coach_destination),
                randomId(),
                new MaterialIntroListener() {
                    @Override
                    public void onUserClicked(String materialIntroViewId) {
                    }
                }
        );
    }

    /**
     * Same sequence as showCasePanic, but with random ids throughout, so it always shows when the
     * help button asks for it.
     */
    private void showCasePanicHelp() {
        try {
            boolean random = true;
            if(isCorresponsal)
            {
                showCase(true, corresponsal, getString(R.string.bancolombia_showcase), randomId(), new MaterialIntroListener() {
                    @Override
                    public void onUserClicked(String materialIntroViewId) {
                        showCase(true, panic, getResources().getString(R.string.coach_panic), randomId(), new MaterialIntroListener() {
                            @Override
                            public void onUserClicked(String materialIntroViewId) {
                                coachMarks(random);
                            }
                        });
                    }
                });
            } else {
                showCase(true, panic, getResources().getString(R.string.coach_panic), randomId(), new MaterialIntroListener() {
                    @Override
                    public void onUserClicked(String materialIntroViewId) {
                        coachMarks(random);
                    }
                });
            }
        } catch(Exception e) { }
    }

    /**
     * Returns six ids either way. The fixed ones keep MaterialIntroView's seen state between runs;
     * the random ones never match a stored id.
     */
    private String[] getIds(boolean random)
    {
        if(random)
        {
            return new String[]{
                    randomId(),
                    randomId(),
                    randomId(),
                    randomId(),
                    randomId(),
                    randomId()
            };
        } else {
            return new String[]{
                    "ad",
                    "re",
                    "de",
                    "pr",
                    "req",
                    "book"
            };
        }
    }

    /**
     * 130 random bits written in base 5, about 56 digits long, so two calls practically never
     * produce the same id.
     */
    private String randomId()
    {
        return new BigInteger(130, random).toString(5);
    }

    /**
     * Stores sh in shown. When sh is false, it makes the target visible before building the
     * overlay; the destination row goes through mostrarLayoutDestino so its inner views are set
     * consistently. The overlay appears after 200 ms, does not pass the tap on to the target,
     * dismisses on touch and reports the tap through listener.
     */
    private void showCase(boolean sh,
                          View view,
                          String message,
                          String id,
                          MaterialIntroListener listener) {
        shown = sh;
        if(!shown){
            if(view.getId() == ingresarDestino.getId())
            {
                mostrarLayoutDestino(true);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }
        new MaterialIntroView.Builder(getActivity())
                .enableDotAnimation(true)
                .setFocusGravity(FocusGravity.CENTER)
                .setFocusType(Focus.NORMAL)
                .setTargetPadding(50)
                .setDelayMillis(200)
                .enableIcon(false)
                .enableFadeAnimation(true)
                .performClick(false)
                .setMaskColor(R.color.transparencia_fuerte)
                .setInfoText(message)
                .dismissOnTouch(true)
                .setShape(ShapeType.CIRCLE)
                .setTarget(view)
                .setListener(listener)
                .setUsageId(id)
                .show();
    }

    /**
     * Clears "cercano" so that returning to the screen resumes camera-driven origin updates, then
     * pauses the map and sets "map" to "false".
     */
    @Override
    public void onPause() {
        super.onPause();
        isScreenVisible = false;
        usuario.guardar("cercano", "no", getActivity());

        try {
            mapView.onPause();
            usuario.guardar("map", "false", context);
        } catch(Exception e) { }

    }

    /**
     * Resets the nearby-point flag and passes the low-memory signal on to the MapView.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        usuario.guardar("cercano", "no", getActivity());

        try {
            mapView.onLowMemory();
        } catch(Exception e) { }

    }

    /**
     * Stops GPS updates. If initLocation never registered a listener, the removeUpdates call
     * throws and is caught, and the map is still destroyed afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isScreenVisible = false;
        usuario.guardar("cercano", "no", getActivity());

        try {
            locManager.removeUpdates(locListener);
        } catch(Exception e) { }

        try {
            mapView.onDestroy();
        } catch(Exception e) { }

        try {
            usuario.guardar("map", "false", context);
        } catch(Exception e) { }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try {
            mapView.onSaveInstanceState(outState);
        } catch(Exception e) { }

    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            mapView.onStart();
        } catch(Exception e) { }
    }

    /**
     * Resets the nearby-point flag and stops the MapView.
     */
    @Override
    public void onStop() {
        super.onStop();
        usuario.guardar("cercano", "no", getActivity());

        try {
            mapView.onStop();
        } catch(Exception e) { }

    }

    /**
     * Hides attribution and logo, then starts the location chain; a failure in the first two steps
     * skips getLastLocation.
     */
    public void iniciarMapa()
    {
        try {
            map.getUiSettings().setAttributionEnabled(false);
            map.getUiSettings().setLogoEnabled(false);
            getLastLocation();
        } catch(Exception e) { }

    }

    /**
     * Centres the camera on the best known position, unless a nearby point or a destination is
     * shown or the screen is hidden. Fallback order: mLastLocation; a permission request if
     * neither fine nor coarse location is granted; GPS last-known; network last-known with the
     * network_location alert; finally the last camera centre kept in
     * latitud_anterior/longitud_anterior. Each move goes through mostrarPosicion or showLocation,
     * which geocode the new point.
     */
    public void ubicar()
    {
        AnalyticsEvent.getInstance(context).addEventAction("CenterMap");
        try
        {
            if(usuario.obtener("cercano", getActivity()).equals("si") || usuario.obtener("destino", getActivity()).equals("si"))
            {

            }
            else
            {
                if(!isScreenVisible) {
                } else {
                    if(mLastLocation != null) {
                        mostrarPosicion(mLastLocation);
                    } else if(ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // Answered in onRequestPermissionsResult under REQUEST, which calls ubicar
                        // again once location is granted.
                        requestPermissions(PERMS, REQUEST);
                    } else {
                        Location locationgps = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                        if(locationgps != null)
                        {
                            mostrarPosicion(locationgps);
                        }
                        else
                        {
                            Location locationnet = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            if(locationnet != null)
                            {
                                usuario.alerta(context, getResources().getString(R.string.network_location));
                                mostrarPosicion(locationnet);
                            }
                            else
                            {
                                // The stored fallback is used only when both coordinates are
                                // non-empty. A malformed value makes Double.valueOf throw, and the
                                // outer catch leaves the camera where it is.
                                if(!usuario.obtener("latitud_anterior", getActivity()).isEmpty() && !usuario.obtener("longitud_anterior", getActivity()).isEmpty()
                                        && !usuario.obtener("cercano", getActivity()).equals("si") && !usuario.obtener("destino", getActivity()).equals("si"))
                                {
                                    usuario.alerta(context, getResources().getString(R.string.network_location));
                                    showLocation(Double.valueOf(usuario.obtener("latitud_anterior", getActivity())),
                                            Double.valueOf(usuario.obtener("longitud_anterior", getActivity())));
                                }
                            }
                        }
                    }
                }
            }
        }catch(Exception e) { }
    }

    /**
     * READ_PHONE_STATE gates startMap. For REQUEST, granted location centres the camera again. If
     * phone state and location are both still denied, an alert offers the app settings screen, and
     * returning from it under NEWREQUEST relaunches Principal.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_READ_PHONE_STATE:
                // An empty grantResults, which the platform delivers when a request is
                // interrupted, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startMap();
                } else {
                    usuario.mostrarToast(getString(R.string.required_permission), context);
                }
                break;
            case REQUEST:
                if(canAccessLocation()) {
                    ubicar();
                } else {
                    usuario.mostrarToast(getResources().getString(R.string.permisos), context);
                }

                // Shown only when both phone state and fine location are missing; one of the two
                // is enough to skip the settings prompt.
                if(!canAccessState() && !canAccessLocation())
                {
                    usuario.alertaListener(context, getString(R.string.required_permission), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package",
                                    getActivity().getPackageName(), null);
                            i.setData(uri);
                            startActivityForResult(i, NEWREQUEST);
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from settings starts Principal with single-top and reorder-to-front flags, so
        // an existing instance comes forward instead of a new one being stacked.
        if(requestCode == NEWREQUEST)
        {
            Intent i = new Intent(getActivity(), Principal.class);
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            getActivity().startActivity(i);
        }
    }

    /**
     * Checks fine location only, whereas initLocation and ubicar also accept coarse location.
     */
    private boolean canAccessLocation() {
        return(hasPermission(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    /**
     * If the check itself throws, for example while context is still null, the permission counts
     * as granted.
     */
    private boolean hasPermission(String perm) {
        try {
            return (ActivityCompat.checkSelfPermission(context, perm)==PackageManager.PERMISSION_GRANTED);
        } catch(Exception e) { return true; }
    }

    /**
     * Always records the fix in myLocation and mLastLocation. It moves the camera to zoom 16 and
     * geocodes only when neither the nearby-point flag nor the destination flag is "si".
     */
    public void mostrarPosicion(Location location)
    {
        myLocation = location;
        mLastLocation = location;
        if (!usuario.obtener("cercano", getActivity()).equals("si"))
        {
            if(!usuario.obtener("destino", getActivity()).equals("si"))
            {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(location.getLatitude(), location.getLongitude()),
                        16));
                verificarFavorito(location.getLatitude(), location.getLongitude());
            }
        }
    }

    /**
     * Applies the same gating as mostrarPosicion to raw coordinates, without touching the stored
     * location fields.
     */
    public void showLocation(double lat, double lng)
    {
        if (!usuario.obtener("cercano", getActivity()).equals("si"))
        {
            if(!usuario.obtener("destino", getActivity()).equals("si"))
            {
                map.moveCamera(
                        CameraUpdateFactory.newLatLngZoom(
                                new LatLng(lat, lng),
                                16)
                );
                verificarFavorito(lat, lng);
            }
        }
    }

    /**
     * Added back by mostrarTaxisCercanos after each map.clear(); it does nothing until a fix has
     * been received.
     */
    private void showMyLocationMarker() {
        if(myLocation != null) {
            Icon icon = IconFactory.getInstance(getActivity()).fromResource(R.drawable.marker_loc);
            map.addMarker(new MarkerOptions()
                    .position(
                            new LatLng(myLocation.getLatitude(), myLocation.getLongitude()))
                    .icon(icon)
            );
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public void escucharEventos()
    {
        try
        {
            // Each time the camera settles, its centre becomes the new origin. It is stored both
            // as latitud/longitud and as the *_anterior fallback used by ubicar, the address field
            // gives way to a spinner, and verificarFavorito starts the chain from geocode to
            // address to nearby taxis. Nothing happens while "cercano" or "destino" is "si".
            map.addOnCameraIdleListener(() -> {
                CameraPosition cameraPosition = map.getCameraPosition();

                if (!usuario.obtener("cercano", getActivity()).equals("si"))
                {
                    if(!usuario.obtener("destino", getActivity()).equals("si"))
                    {
                        cercano.setVisibility(View.GONE);
                        try
                        {
                            usuario.guardar("latitud", map.getCameraPosition().target.getLatitude()+"", getActivity());
                            usuario.guardar("longitud", map.getCameraPosition().target.getLongitude()+"", getActivity());
                            usuario.guardar("latitud_anterior", map.getCameraPosition().target.getLatitude()+"", getActivity());
                            usuario.guardar("longitud_anterior", map.getCameraPosition().target.getLongitude()+"", getActivity());
                            direccion_text.setText(getResources().getString(R.string.cargando));
                            direccion_text.setVisibility(View.GONE);
                            inputLayout.setVisibility(View.GONE);
                            progreso.setVisibility(View.VISIBLE);
                            verificarFavorito(cameraPosition.target.getLatitude(), cameraPosition.target.getLongitude());
                        }
                        catch (Exception e) {
                            try
                            {
                                usuario.guardar("latitud", cameraPosition.target.getLatitude()+"", getActivity());
                                usuario.guardar("longitud", cameraPosition.target.getLongitude()+"", getActivity());
                                usuario.guardar("latitud_anterior", cameraPosition.target.getLatitude()+"", getActivity());
                                usuario.guardar("longitud_anterior", cameraPosition.target.getLongitude()+"", getActivity());
                                direccion_text.setText(getResources().getString(R.string.cargando));
                                direccion_text.setVisibility(View.GONE);
                                inputLayout.setVisibility(View.GONE);
                                progreso.setVisibility(View.VISIBLE);
                                verificarFavorito(cameraPosition.target.getLatitude(), cameraPosition.target.getLongitude());
                            }
                            catch (Exception ex) { }
                        }
                    }
                }

            });
            // Tapping a taxi marker opens its info window with the distance title; returning true
            // suppresses the map's default marker handling.
            map.setOnMarkerClickListener(new MapboxMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(@NonNull Marker marker) {
                    marker.showInfoWindow(map, mapView);
                    return true;
                }
            });
        }
        catch (Exception e) { }

        ubicar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ubicar();
            }
        });

        // A request is allowed when a destination is not required, or is required and set: for
        // example, destination_required "true" with destino "no" gives the toast and the
        // destination overlay. The address must not be the no_available placeholder left by a 404
        // geocode. The Preferences screen gets the nearby taxis and, when a route exists, its
        // preference ids.
        solicitar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = usuario.obtenerTextoEditText(direccion_text);
                if(usuario.obtener("destination_required", context).equals("true") && usuario.obtener("destino", context).equals("si")
                        || !usuario.obtener("destination_required", context).equals("true")) {
                    if(!address.equals(getString(R.string.no_available))) {
                        String reference = usuario.obtener("referencia", context);
                        usuario.guardar("direccion", address, getActivity());
                        usuario.guardar("referencia", reference, getActivity());
                        Intent q = new Intent(context, Preferences.class);
                        q.putExtra("taxis", positions);
                        if(preferenceIds != null) {
                            q.putExtra("preference_ids", preferenceIds);
                        }
                        context.startActivity(q);
                    } else {
                        usuario.mostrarToast(getString(R.string.no_available), context);
                    }
                } else {
                    usuario.mostrarToast(getString(R.string.required_detsination), context);
                    showCaseDestination();
                    return;
                }
            }
        });

        // beforeTextChanged sees the text before each edit, so before ends up holding the last
        // non-empty value even after the user clears the field.
        direccion_text.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) { }
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                if(!s.toString().isEmpty()){
                    before = s.toString();
                }
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });
    }

    /**
     * Without a destination, it copies the current address and reference twice, as the current
     * values and as the *_antes_destino ones, then opens SelectDestination with from set to "map".
     * With a destination, the row acts as a clear button.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setAutocomplete() {
        if (!usuario.obtener("destino", context).equals("si")) {
            String address = usuario.obtenerTextoEditText(direccion_text);
            String reference = usuario.obtener("referencia", context);
            usuario.guardar("direccion", address, getActivity());
            usuario.guardar("referencia", reference, getActivity());
            usuario.guardar("direccion_antes_destino", address, getActivity());
            usuario.guardar("referencia_antes_destino", reference, getActivity());
            Intent i = new Intent(context, SelectDestination.class);
            i.putExtra("from", "map");
            context.startActivity(i);
        } else {
            eliminarDestinoLimpiarMapa();
        }
    }

    private void solicitar()
    {
        if (!usuario.obtener("latitud", getActivity()).isEmpty() && !usuario.obtener("longitud", getActivity()).isEmpty())
        {
            if (!usuario.obtenerTextoEditText(direccion_text).isEmpty())
            {
                usuario.obtenerTextoEditText(direccion_text);
            }
            else
            {
                usuario.mostrarToast(getActivity().getResources().getString(R.string.referencia_direccion_necesarios), getActivity());
            }
        }
        else
        {
            usuario.mostrarToast(getActivity().getResources().getString(R.string.obteniendo_ubicacion), getActivity());
        }
    }

    /**
     * Reverse-geocodes through the API, and a latitude of exactly 0 skips the request. The
     * returned address and city are shown only when address_fav is false, because a favourite has
     * already filled the field. The settings block is applied in both cases. A 404 shows the
     * no_available placeholder; other errors leave the spinner showing.
     */
    public void obtenerDireccion(double latitud, double longitud, boolean address_fav)
    {
        AnalyticsEvent.getInstance(context).addEventAction("Geocoder");
        if(latitud != 0)
        {
            Requests requests = new Requests(context);
            requests.get(Parametros.getAddressUrl(latitud, longitud, context), usuario.getHeadersAPI(usuario, context),
                    response -> {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    String direccion = jsonResponse.getString("address");
                    String ciudad = jsonResponse.getString("city");
                    if(!address_fav)
                    {
                        showAddress(direccion, ciudad);
                    }
                    // Parsed after showAddress, so a reply without settings still shows the
                    // address; the JSONException only stops the settings update.
                    JSONObject settings = jsonResponse.getJSONObject("settings");
                    String destination = settings.getString("destination");
                    String payment_name = settings.getString("payment_name");
                    String iso_code = settings.getString("iso_code");
                    // "0" makes a destination optional and any other value makes it required; the
                    // request button handler reads this flag.
                    if(destination.equals("0")) {
                        usuario.guardar("destination_required", "false", context);
                    } else {
                        usuario.guardar("destination_required", "true", context);
                    }
                    usuario.guardar("payment_provider", payment_name, context);
                    usuario.guardar("iso_code", iso_code, context);

                } catch (Exception e) { }
            }, error -> {
                try
                {
                    int statusCode = usuario.getStatusCode(error);
                    if(statusCode == 404)
                    {
                        showAddress(getString(R.string.no_available), "");
                    }
                }
                catch (Exception e) { }
            });
        }
    }

    /**
     * Fetches vehicles near the stored origin, but only when no destination is set and the screen
     * is visible. A "state" of true replaces taxis_cerca and positions and redraws the markers;
     * any other value shows the server's message in the banner. Request errors are ignored,
     * keeping the previous list.
     */
    public void taxisCercanos() {
        if(!usuario.obtener("destino", getActivity()).equals("si"))
        {
            if(isScreenVisible) {
                // The path is /device/near/location/<latitud>/<longitud>, built from the stored
                // strings exactly as they are.
                String url = usuario.getCityTaxiApiUrl(getActivity()) + "/device/near/location/" +
                        usuario.obtener("latitud", getActivity()) + "/" +
                        usuario.obtener("longitud", getActivity());

                Requests requests = new Requests(context);
                Response.Listener<String> listener = new Response.Listener<String>() {
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            // Boolean.valueOf is true only for "true" in any letter case; a
                            // missing key throws and the whole answer is skipped.
                            if (Boolean.valueOf(jsonResponse.getString("state"))) {
                                taxis_cerca = new ArrayList<String>();
                                JSONArray jsonArray = jsonResponse.getJSONArray("locations");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonArrayItem = jsonArray.getJSONObject(i);
                                    String device = jsonArrayItem.getString("device_id");
                                    String latitude = jsonArrayItem.getString("latitude");
                                    String longitude = jsonArrayItem.getString("longitude");
                                    String distance = jsonArrayItem.getString("distance");
                                    // Falls back to "0" when an item has no angle.
                                    String angle = "0";
                                    try {
                                        angle = jsonArrayItem.getString("angle");
                                    } catch (Exception e) { }
                                    // Joined with commas; paintCab and mostrarDistanciaTaxi split
                                    // it again by position: 1 latitude, 2 longitude, 3 distance.
                                    String datos = device + "," + latitude + "," + longitude + "," + distance + "," + angle;
                                    taxis_cerca.add(datos);
                                }
                                // positions is replaced only here, on a successful answer, so the
                                // activities receive the latest list.
                                positions = taxis_cerca.toArray(new String[0]);
                                mostrarTaxisCercanos();
                            } else {
                                String message = jsonResponse.getString("message");
                                cercano.setVisibility(View.VISIBLE);
                                cercano.setText(message);
                            }
                        } catch (Exception e) { }
                    }
                };
                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError volleyError) { }
                };
                requests.get(
                        url,
                        usuario.getHeadersAPI(usuario, context),
                        listener,
                        errorListener
                );
            }
        }
    }

    public void mostrarTaxisCercanos() {
        // An answer that arrives after a destination was chosen would clear its route.
        if(isScreenVisible && !usuario.obtener("destino", context).equals("si"))
        {
            // Redraws from scratch: the clear also removes the own-location marker, which is added
            // back before the taxis.
            map.clear();
            showMyLocationMarker();
            for(int t = 0; t < taxis_cerca.size(); t++)
            {
                try
                {
                    // Empty entries are skipped, and a malformed entry loses only its own marker.
                    if(!taxis_cerca.get(t).isEmpty()) {
                        paintCab(taxis_cerca.get(t).split(","), t );
                    }
                }catch(Exception e) { }
            }
            mostrarDistanciaTaxi();
        }
    }

    /**
     * Builds a marker whose title is the approximate distance in metres and whose icon is a car
     * image rotated by getRandomAngle. The white car is used when Parametros.specialDomains
     * accepts the stored iso_code, the default car image otherwise. Only indices 0, 1 and 2 reach
     * map.addMarker, so at most three taxis are drawn however many the server returns.
     */
    private void paintCab(String[] posiciones, int index)
    {
        try
        {
            float random = getRandomAngle();
            Icon icon;
            if(Parametros.specialDomains(usuario.obtener("iso_code", context)))
            {
                icon = updateMarkerRotation(random, R.drawable.car_icon_white);
            } else {
                icon = updateMarkerRotation(random, R.drawable.taxia_car_icon);
            }

            MarkerOptions markerOptions =  new MarkerOptions()
                    .title(getActivity().getResources().getString(R.string.distancia_aproximada)
                            + " " +
                            posiciones[3]
                            + " " +
                            getActivity().getResources().getString(R.string.metros))
                    .position(
                            new LatLng(Double.valueOf(posiciones[1]),
                                    Double.valueOf(posiciones[2])))
                    .icon(icon);

            switch (index) {
                case 0:
                    map.addMarker(markerOptions);
                    break;

                case 1:
                    map.addMarker(markerOptions);
                    break;

                case 2:
                    map.addMarker(markerOptions);
                    break;
            }
        }
        catch (Exception e) { }
    }

    /**
     * Decodes the drawable, rotates it by angle through ImageUtils and wraps it as a Mapbox Icon;
     * the bitmap is decoded again on every call.
     */
    private Icon updateMarkerRotation(float angle, int resource)
    {
        Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), resource);

        Bitmap rotatedIcon = ImageUtils.rotateBitmap(iconBitmap, angle);

        return IconFactory.getInstance(context).fromBitmap(rotatedIcon);
    }

    /**
     * Shifts a heading back by 90 degrees and wraps once: 45 gives 315, and 180 gives 90. Inputs
     * from 0 up to just below 450 land in 0 to 360; other inputs are not normalised further.
     */
    private float getAngle(float angle) {
        float result = angle - 90;
        if (result >= 0) {
            return result;
        } else {
            return result + 360;
        }
    }

    /**
     * Uniform in the range 0 (inclusive) to 360 (exclusive); a new Random is created on every
     * call.
     */
    private float getRandomAngle() {
        Random rand = new Random();
        return rand.nextFloat() * 360f;
    }

    /**
     * Takes the distance of the first entry as the nearest taxi and converts it to minutes with
     * calcularTiempo(d, 0.0029, 0.6). The banner appears only below 35 minutes, that is for
     * distances up to 11344 m. An empty list, or a non-integer distance such as "120.5", throws
     * and hides the banner. setBeforeAddress then restores a cleared address field.
     */
    private void mostrarDistanciaTaxi() {
        int cercano;
        try
        {
            cercano = Integer.valueOf(taxis_cerca.get(0).split(",")[3]);
            int minutos = calcularTiempo(cercano, 0.0029, 0.6);
            if(minutos < 35)
            {
                this.cercano.setVisibility(View.VISIBLE);
                this.cercano.setText(getActivity().getResources().getString(R.string.taxi_mas_cercano)
                        + " " + minutos + " "
                        + getActivity().getResources().getString(R.string.minutos));
            }
            else
            {
                this.cercano.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            this.cercano.setVisibility(View.GONE);
        }
        setBeforeAddress();
    }

    /**
     * Linear estimate round(distancia × slope + intercept) + 1, then clamped. With the values used
     * above, 1000 m gives 3.5, rounded to 4, plus one makes 5 minutes; 0 m gives 0.6, rounded to
     * 1, plus one makes 2. A result of 0 becomes 2, and 100 or more becomes 90.
     */
    public int calcularTiempo(int distancia, double slope, double intercept) {
        try
        {
            double resultado = distancia * slope + intercept;
            resultado = Math.round(resultado);
            resultado = resultado + 1;
            int result = (int) resultado;
            if (result < 100)
            {
                if(result == 0)
                {
                    return 2;
                }
                else
                {
                    return result;
                }
            }
            else
            {
                return 90;
            }
        }
        catch (Exception e) { }

        return 90;
    }

    /**
     * Stores the city and the address with a trailing " - ", subscribes to the city topic,
     * replaces the spinner with the text field, then loads nearby taxis and correspondents. The
     * field shows dir unchanged when it is the no_available placeholder or already contains a
     * dash; otherwise " - " is appended.
     */
    public void showAddress(String dir, String ciudad)
    {
        try
        {
            this.ciudad = ciudad;
            usuario.guardar("ciudad", ciudad, getActivity());
            usuario.guardar("direccion", dir + " - ", getActivity());
            subscribeFirebase(this.ciudad);
            direccion_text.setVisibility(View.VISIBLE);
            inputLayout.setVisibility(View.VISIBLE);
            if(dir.equals(getString(R.string.no_available)) || dir.contains("-"))
            {
                direccion_text.setText(dir);
            }
            else
            {
                direccion_text.setText(dir + " - ");
            }
            progreso.setVisibility(View.GONE);
            taxisCercanos();
            getCorresponsals();
        }
        catch (Exception e) { }
    }

    /**
     * Looks up correspondents around the stored origin. With a non-empty list, the first item's
     * transaction_value and transaction_percentage are stored, and the button shows only for a
     * verified phone (one containing "+"). An empty list, a parse error or a request error hides
     * it.
     */
    private void getCorresponsals() {
        String url = Parametros.getCorresponsals(context,
                usuario.obtener("latitud", context),
                usuario.obtener("longitud", context));

        Map<String, String> headers = usuario.getHeadersAPI(usuario, context);

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray items = new JSONArray(response);
                    if (items.length() > 0) {
                        JSONObject item = items.getJSONObject(0);
                        usuario.guardar("transaction_value", item.getString("transaction_value"), context);
                        usuario.guardar("transaction_percentage", item.getString("transaction_percentage"), context);
                        if (!usuario.obtener("telefono", getActivity()).contains("+")) {
                            showCorresponsal(false);
                        } else {
                            showCorresponsal(true);
                        }
                    } else {
                        showCorresponsal(false);
                    }
                } catch (Exception e) {
                    showCorresponsal(false);
                }
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showCorresponsal(false);
            }
        };

        requests.get(url, headers, listener, error);
    }

    /**
     * Shows a favourite's address without waiting for geocoding and loads nearby taxis;
     * correspondents are not requested on this path.
     */
    public void showAddressFav(String dir)
    {
        try
        {
            direccion_text.setVisibility(View.VISIBLE);
            inputLayout.setVisibility(View.VISIBLE);
            direccion_text.setText(dir);
            progreso.setVisibility(View.GONE);
            taxisCercanos();
        }
        catch (Exception e) { }
    }

    /**
     * Writes back the last non-empty address only when the field is empty and not focused, and
     * never writes back the no_available placeholder.
     */
    private void setBeforeAddress()
    {
        if(!before.isEmpty())
        {
            if(!before.equals(getString(R.string.no_available)) && direccion_text.getText().toString().isEmpty() && !direccion_text.isFocused())
            {
                direccion_text.setText(before);
            }
        }
    }

    /**
     * usuario.verificarFavorito receives only the activity, not these coordinates; latitude and
     * longitude are used only for the geocode request that follows in every branch.
     */
    public void verificarFavorito(double latitude, double longitude)
    {
        try {
            Favorito favorito = usuario.verificarFavorito(getActivity());
            if(favorito != null) {
                // A matching favourite overrides the stored city, address, coordinates and
                // reference; obtenerDireccion with true then refreshes only the region settings.
                usuario.guardar("ciudad", favorito.getCiudad(), getActivity());
                usuario.guardar("direccion", favorito.getDireccion(), getActivity());
                usuario.guardar("latitud", favorito.getLatitud(), getActivity());
                usuario.guardar("longitud", favorito.getLongitud(), getActivity());
                usuario.guardar("referencia", favorito.getReferencia(), getActivity());
                direccion_text.setText(favorito.getDireccion());
                showAddressFav(favorito.getDireccion());
                subscribeFirebase(favorito.getCiudad());
                AnalyticsEvent.getInstance(context).addEventAction("AddressInFavorites");
                AnalyticsEvent.getInstance(context).addEventAction("UsedAddress");
                obtenerDireccion(latitude, longitude, true);
            } else {
                // Without a favourite, the reference is cleared so that one from an earlier point
                // is not carried over, and the geocoded address fills the field.
                usuario.guardar("referencia", "", getActivity());
                AnalyticsEvent.getInstance(context).addEventAction("GoogleAddress");
                obtenerDireccion(latitude, longitude, false);
            }
        } catch(Exception e) {
            // Any failure while checking favourites falls back to plain geocoding with an empty
            // reference.
            usuario.guardar("referencia", "", getActivity());
            obtenerDireccion(latitude, longitude, false);
        }
    }

    /**
     * Applies a nearby point chosen elsewhere and stored under the *_cercano keys. It moves the
     * camera there, copies the point into the origin and fallback keys, and shows its address.
     * Without a destination it loads taxis and sets "cercano" back to "no", so later camera moves
     * update the origin again; with a destination the flag stays "si".
     */
    public void validarCercano() {
        if(usuario.obtener("cercano", getActivity()).equals("si"))
        {
            mostrarLayoutDestino(true);
            String ciudad_cercano = usuario.obtener("ciudad_cercano", getActivity());
            String direccion_cercano = usuario.obtener("direccion_cercano", getActivity());
            String latitud_cercano = usuario.obtener("latitud_cercano", getActivity());
            String longitud_cercano = usuario.obtener("longitud_cercano", getActivity());
            String referencia_cercano = usuario.obtener("referencia_cercano", getActivity());

            map.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                            new LatLng(Double.valueOf(latitud_cercano), Double.valueOf(longitud_cercano)),
                            16)
            );
            usuario.guardar("ciudad", ciudad_cercano, getActivity());
            usuario.guardar("direccion", direccion_cercano, getActivity());
            usuario.guardar("latitud", latitud_cercano, getActivity());
            usuario.guardar("longitud", longitud_cercano, getActivity());
            usuario.guardar("latitud_anterior", latitud_cercano+"", getActivity());
            usuario.guardar("longitud_anterior", longitud_cercano+"", getActivity());
            usuario.guardar("referencia", referencia_cercano, getActivity());
            direccion_text.setText(direccion_cercano);
            if(!usuario.obtener("destino", getActivity()).equals("si"))
            {
                try
                {
                    taxisCercanos();
                } catch(Exception e) { }

                habilitarMovimientoMapa();
            }
        }
    }

    /**
     * With a destination set, it hides the nearest-taxi banner and draws the trip. Otherwise it
     * clears any earlier trip, applies a pending nearby point and empties selected_preferences.
     */
    public void validarDestino() {
        if(usuario.obtener("destino", getActivity()).equals("si")) {
            cercano.setVisibility(View.GONE);
            showDestination();
        } else {
            eliminarDestinoLimpiarMapa();
            validarCercano();
            usuario.guardar("selected_preferences", "", context);
        }
    }

    /**
     * Clears the map, centres on the destination at zoom 16, fills the origin and destination
     * texts, and places origin and destination markers from the stored coordinates before drawing
     * the route. A missing or malformed coordinate throws and skips all remaining steps.
     */
    private void showDestination() {
        try {
            map.clear();
            String lat = usuario.obtener("latitud_destino", getActivity());
            String lng = usuario.obtener("longitud_destino", getActivity());
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(lat), Double.valueOf(lng)), 16));
            direccion_text.setText(usuario.obtener("direccion", context));
            destinoSeleccionado.setText(usuario.obtener("direccion_destino", context));
            mostrarLayoutDestino(true);

            Icon icon = IconFactory.getInstance(getActivity()).fromResource(R.drawable.marker);
            map.addMarker(new MarkerOptions()
                    .title(usuario.obtener("direccion", context))
                    .position(new LatLng(Double.valueOf(usuario.obtener("latitud", context)), Double.valueOf(usuario.obtener("longitud", context))))
                    .icon(icon));

            Icon destIcon = IconFactory.getInstance(getActivity()).fromResource(R.drawable.destination_marker);
            map.addMarker(new MarkerOptions()
                    .title(usuario.obtener("direccion_destino", context))
                    .position(new LatLng(Double.valueOf(usuario.obtener("latitud_destino", context)), Double.valueOf(usuario.obtener("longitud_destino", context))))
                    .icon(destIcon));

            markerUsuario.setVisibility(View.GONE);

            mostrarRuta();
        } catch(Exception e) { }
    }

    /**
     * A route already fetched (saved_destination "true") is rebuilt from the JSON kept in
     * destination_description, without calling the API, when multiple_values is "true".
     * showPredictedValues sets both flags to "true" and eliminarDestinoLimpiarMapa sets both to
     * "false". When neither is "true", getRoute asks the server.
     */
    private void mostrarRuta() {
        if(usuario.obtener("saved_destination", context).equals("true")) {
            if(usuario.obtener("multiple_values", context).equals("true")) {
                showPreviousMultipleRoute();
            }
        } else {
            getRoute();
        }
    }

    /**
     * Decodes an encoded polyline at precision 5 and centres the camera on the middle of its
     * bounding box at a fixed zoom of 11, without fitting the bounds. It draws the line with width
     * 5 in R.color.morado. A decode or bounds failure is swallowed and nothing is drawn.
     */
    private void drawPolyline(String polyline) {
        try {
            List<Point> points = PolylineUtils.decode(polyline, 5);
            List<LatLng> positions = new ArrayList<>();
            for (int i = 0; i < points.size(); i++) {
                LatLng latLng = new LatLng(
                        points.get(i).latitude(),
                        points.get(i).longitude()
                );
                positions.add(latLng);
            }
            LatLngBounds bounds = new LatLngBounds.Builder().includes(positions).build();
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    bounds.getCenter(), 11));
            PolylineOptions mapboxPolyline = new PolylineOptions();
            mapboxPolyline.addAll(positions);
            mapboxPolyline.width(5);
            mapboxPolyline.color(ContextCompat.getColor(context, R.color.morado));
            map.addPolyline(mapboxPolyline);

        } catch (Exception e) { }
    }

    /**
     * Turns camera-driven origin updates back on by clearing the nearby-point flag.
     */
    public void habilitarMovimientoMapa() {
        usuario.guardar("cercano", "no", getActivity());
    }

    //Función para eliminar el destino y quitar los marcardores
    private void eliminarDestinoLimpiarMapa()
    {
        try
        {
            // The route flags are written before anything that can throw, so the next
            // validarDestino sees no destination even if a later step fails. After that it clears
            // the map, recentres on the stored origin and empties both price lists. An empty
            // stored latitude makes Double.valueOf throw, which skips the layout reset and the
            // clearing of the lists.
            predictedLayout.setVisibility(View.GONE);
            usuario.guardar("destino", "no", context);
            usuario.guardar("multiple_values", "false", context);
            usuario.guardar("saved_destination", "false", context);
            usuario.guardar("saved_value", "false", context);
            usuario.guardar("selected_vehicle_id", "null", context);
            map.clear();
            String latitud = usuario.obtener("latitud", getActivity());
            String longitud = usuario.obtener("longitud", getActivity());
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(latitud), Double.valueOf(longitud)), 16));
            mostrarLayoutDestino(true);
            adapter.clearData();
            verticalAdapter.clearData();
            preferenceIds = null;
        }
        catch (Exception e) { }

    }

    /**
     * Shows an indeterminate, non-cancelable dialog kept in pd; cerrarProgressDialog or
     * cerrarProgressDialogRuta closes it.
     */
    public void iniciarProgressDialog()
    {
        try {
            pd = ProgressDialog.show(getActivity(), getActivity().getResources().getString(R.string.un_segundo),
                            getActivity().getResources().getString(R.string.realizando_peticion), true, false);
        } catch(Exception e) { }
    }

    /**
     * Also turns the request button back on, which cerrarProgressDialogRuta does not do.
     */
    public void cerrarProgressDialog() {
        this.habilitarBoton(true);
        try {
            pd.dismiss();
        } catch(Exception e) { }

    }

    public void cerrarProgressDialogRuta() {
        try {
            pd.dismiss();
        } catch(Exception e) { }

    }

    public void habilitarBoton(boolean enabled)
    {
        try
        {
            solicitar.setEnabled(enabled);
        }
        catch (Exception e) { }
    }

    /**
     * Requests fares from the stored origin to the stored destination behind the blocking dialog.
     * On success showPredictedValues builds the price lists, and a parse error leaves them empty.
     * An HTTP error shows a generic alert. The dialog is closed in both branches.
     */
    private void getRoute()
    {
        AnalyticsEvent.getInstance(context).addEventContent("GetRoute");
        AnalyticsEvent.getInstance(context).addEventContent("TaximeterView");
        iniciarProgressDialog();
        String latitude = usuario.obtener("latitud", context);
        String longitude = usuario.obtener("longitud", context);
        String destiny_latitude = usuario.obtener("latitud_destino", context);
        String destiny_longitude = usuario.obtener("longitud_destino", context);
        Requests request = new Requests(context);
        request.get(usuario.getApiUrl(context) +
                Parametros.getRoute(latitude, longitude, destiny_latitude, destiny_longitude),
                usuario.getHeadersAPI(usuario, context),
                response -> {
            cerrarProgressDialogRuta();
            try {
                JSONArray jsonArray = new JSONArray(response);
                showPredictedValues(jsonArray);
            } catch (Exception e) { }
        }, error -> {
            cerrarProgressDialogRuta();
            usuario.alerta(context, context.getString(R.string.hubo_un_error));
        });
    }

    /**
     * Turns each fare option into a PredictedValue. earlyPayment decides which minimum is shown:
     * fare when true, minWithCharges otherwise; saved_value ends up following the flag of the last
     * element. Only element 0 draws the route and writes the trip-summary keys, including the
     * whole array in destination_description so mostrarRuta can replay it. A missing top-level
     * field throws out of the method.
     */
    private void showPredictedValues(JSONArray jsonArray) throws JSONException {
        ArrayList<PredictedValue> list = new ArrayList<>();
        for (int i = 0; i<jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);

            String route = jsonObject.getString("route");
            // The flag arrives as a string; anything other than "true", in any letter case, counts
            // as false.
            boolean earlyPayment = Boolean.parseBoolean(jsonObject.getString("earlyPayment"));
            String min;
            if(earlyPayment) {
                usuario.guardar("saved_value", "true", context);
                min = jsonObject.getString("fare");
            } else {
                usuario.guardar("saved_value", "false", context);
                min = jsonObject.getString("minWithCharges");
            }
            String calculated = jsonObject.getString("fareWithCharges");
            String time = jsonObject.getString("duration");
            String distance = jsonObject.getString("distance");
            String currency = jsonObject.getString("currencyCode");
            String symbol = jsonObject.getString("currencySymbol");
            JSONObject vehicleType = jsonObject.getJSONObject("vehicleType");
            String description;
            String preference = "";
            String id_type = "";
            String type = "";
            String id = "";
            String logo = "";
            String passengers = "";
            boolean isPublic = false;
            // Fields read before a failure keep their value; the rest stay empty
            try {
                type = vehicleType.getString("type");
                id_type = vehicleType.getString("luxury");
                id = vehicleType.getString("id");
                logo = vehicleType.getString("logo");
                isPublic = Boolean.parseBoolean(vehicleType.getString("public"));
                passengers = vehicleType.getString("passengers");
                preference = jsonObject.getJSONObject("preference").getString("name");
                description = getPreferencesName(preference);
            } catch (Exception e) {
                description = getString(R.string.no_preferences);
            }
            // Options whose luxury field is GLOBAL show the no_preferences label in their type
            // slot.
            if(id_type.equalsIgnoreCase("GLOBAL")) {
                type = getString(R.string.no_preferences);
            }
            PredictedValue predictedValue = new PredictedValue(
                    jsonObject.getString("servicePriceId"),
                    type,
                    description,
                    symbol+calculated+" "+currency,
                    symbol+min+" "+currency,
                    preference,
                    id_type,
                    i == 0,
                    jsonObject.toString(),
                    isPublic,
                    earlyPayment,
                    id,
                    logo,
                    passengers
            );
            // Inserting at index 0 reverses the order, so the server's first option ends up last
            // in list; i == 0 still marks that option as the selected one.
            list.add(0, predictedValue);
            if(i == 0) {
                drawPolyline(route);
                usuario.guardar("min_calculated_value", min, context);
                usuario.guardar("calculated_value", calculated, context);
                usuario.guardar("calculated_currency", currency, context);
                usuario.guardar("time_route", time, context);
                usuario.guardar("distance_route", distance, context);
                usuario.guardar("earlyPayment", String.valueOf(earlyPayment), context);
                usuario.guardar("selected_vehicle_id", id, context);
                usuario.guardar("saved_destination", "true", context);
                usuario.guardar("destination_description", jsonArray.toString(), context);
                usuario.guardar("multiple_values", "true", context);
            }
        }
        if(list.size() > 0) {
            predictedLayout.setVisibility(View.VISIBLE);
            showDestinationDistance();
            // One preference id per option, in the reversed order of list.
            preferenceIds = list.stream()
                    .map(PredictedValue::getPreferencesIds)
                    .toArray(String[]::new);
            // groupingBy with its default map gives no defined order of groups. Each group keeps
            // the order of list, and its first member represents the group in the horizontal list.
            groupedPredictedValues = list.stream()
                    .collect(Collectors.groupingBy(value ->
                            value.getDescription() + "|" + value.getType() + "|" + value.isPublic()));
            List<PredictedValue> filteredList = groupedPredictedValues.values().stream()
                    .map(group -> group.get(0))
                    .collect(Collectors.toList());
            // filteredList has one entry per group and is therefore non-empty whenever list is;
            // initAdapter then selects its first group.
            if(filteredList.size() > 0) {
                initAdapter((ArrayList<PredictedValue>) filteredList);
            }
        }
    }

    /**
     * Builds the "distance km - time minutes" line from the values stored for the first option;
     * the trip-conditions block shows only when iso_code is "PE".
     */
    private void showDestinationDistance() {
        String time = usuario.obtener("time_route", context);
        String distance = usuario.obtener("distance_route", context);
        destinationDistance.setText(distance+" "+getString(R.string.km)+" - "+
                time+" "+getString(R.string.minutos));

        if(usuario.obtener("iso_code", context).equals("PE")) {
            tripConditions.setVisibility(View.VISIBLE);
        } else {
            tripConditions.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the server's preference name to a display label; any name not listed gets
     * no_preferences.
     */
    private String getPreferencesName(String preference) {
        switch (preference) {
            case "wheel_chairs":
                return getString(R.string.wheel);
            case "mechanic":
                return getString(R.string.mechanic);
            case "travel":
                return getString(R.string.travel);
            case "delivery_service":
                return getString(R.string.delivery);
            case "pet":
                return getString(R.string.pet);
            case "air":
                return getString(R.string.air);
            case "glasses":
                return getString(R.string.glasses);
            case "bilingual":
                return getString(R.string.bilingual);
            case "bike_rack":
                return getString(R.string.bike);
            case "designated_driver":
                return getString(R.string.designated);
            case "tourist_guide":
                return getString(R.string.tourist);
            default:
                return getString(R.string.no_preferences);
        }
    }

    /**
     * Replays the stored fare array; an empty or unreadable value is swallowed and no list
     * appears.
     */
    private void showPreviousMultipleRoute() {
        try {
            JSONArray jsonArray = new JSONArray(usuario.obtener("destination_description", context));
            showPredictedValues(jsonArray);
        } catch (Exception e) { }
    }

    /**
     * Clears the destination flag. Unless "points" is "true", it swaps the main container to the
     * points fragment created here through the static Principal.principal reference and marks that
     * menu entry; startMap sets "points" to "false".
     */
    private void openTaxiaPlus() {
        usuario.guardar("destino", "no", context);
        if(!usuario.obtener("points", context).equals("true")) {
            Bundle bundle = new Bundle();
            MyCityPoints fragment = MyCityPoints.newInstance(
                    getString(R.string.my_city_points)
            );
            bundle.putString(ARG_PARAM1, getResources().getString(R.string.my_city_points));
            try {
                Principal.principal.cambiarDeFragmento(fragment);
                Principal.principal.checkedCityPoints();
            } catch(Exception e) { }
        }
    }

    /**
     * Sends the alert only when the stored phone contains "+"; otherwise it opens the verification
     * prompt instead.
     */
    private void validatePanic() {
        if (!usuario.obtener("telefono", getActivity()).contains("+")) {
            updatePhoneAlert(true);
        } else {
            reportPanic();
        }
    }

    /**
     * Shows the outdated-phone prompt once: verified_number becomes "true" right after the dialog
     * opens, whatever the user then chooses.
     */
    private void validateVerifiedPhone() {
        try {
            if (!usuario.obtener("verified_number", context).equals("true") &&
                    !usuario.obtener("telefono", getActivity()).contains("+")) {
                updatePhoneAlert(false);
                usuario.guardar("verified_number", "true", context);
            }
        } catch (Exception e) { }
    }

    /**
     * report chooses the message: true gives the panic-verification text, false the outdated-phone
     * text. Verify closes the dialog and opens ValidatePhone; cancel only closes it.
     */
    public void updatePhoneAlert(boolean report) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alerta_confirmacion);
        dialog.setCancelable(true);
        TextView mensaje = (TextView) dialog.findViewById(R.id.texto_alerta_confirmacion);
        if(report) {
            mensaje.setText(getActivity().getResources().getString(R.string.must_verify_panic));
        } else {
            mensaje.setText(getActivity().getResources().getString(R.string.outdated_phone));
        }
        dialog.show();
        Button aceptar = (Button) dialog.findViewById(R.id.aceptar_confirmacion);
        aceptar.setText(getActivity().getString(R.string.verify));
        aceptar.setOnClickListener(v -> {
            dialog.dismiss();
            loginPhone();
        });
        Button cancelar = (Button) dialog.findViewById(R.id.cancelar_confirmacion);
        cancelar.setText(getActivity().getString(R.string.cancelar));
        cancelar.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    public void loginPhone() {
        Intent i = new Intent(context, ValidatePhone.class);
        i.putExtra("from", "map");
        startActivity(i);
    }

    /**
     * The alert sends the stored pickup coordinates, not a fresh fix. Success is signalled only by
     * a 1500 ms vibration, and failure shows an error alert.
     */
    private void reportPanic() {
        Map<String, String> params = new HashMap<>();
        params.put("latitude", usuario.obtener("latitud", context));
        params.put("longitude", usuario.obtener("longitud", context));
        Response.Listener<String> listener = response -> {
            usuario.vibrar(1500, context);
        };

        Response.ErrorListener error = response -> {
            usuario.alerta(context, context.getString(R.string.hubo_un_error));
        };

        requests.post(
                usuario.getApiUrl(context)+"/alert",
                params,
                usuario.getHeadersAPI(
                        usuario,
                        context
                ),
                listener,
                error
        );
    }

    /**
     * Subscribes to "USER_" followed by the city in upper case (default locale), for example
     * "Lima" gives "USER_LIMA", but only when that topic differs from the one stored under
     * "subscribe". The new topic is stored before subscribing, so a failed subscription is not
     * tried again for the same city. An empty city gives "USER_".
     */
    private void subscribeFirebase(String city)
    {
        String topic = "USER_"+city.toUpperCase();
        if(!usuario.obtener("subscribe", context).equals(topic)) {
            usuario.guardar("subscribe", topic, context);
            try {
                FirebaseMessaging.getInstance().subscribeToTopic(topic);
                createTopic(topic);
            } catch(Exception e) { }
        }
    }

    /**
     * Writes the topic into the Realtime Database as topics/<id> = id; the success and failure
     * callbacks do nothing.
     */
    private void createTopic(String id) {
        mFirebaseDatabase.child(id).setValue(
                id
        ).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
            }
        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                    }
                });
    }

    /**
     * Keeps isCorresponsal in step with the button; if the view is missing, the exception skips
     * the flag update as well.
     */
    private void showCorresponsal(boolean show) {
        try {
            if(show) {
                corresponsal.setVisibility(View.VISIBLE);
            } else {
                corresponsal.setVisibility(View.GONE);
            }
            isCorresponsal = show;
        } catch(Exception e) { }
    }

    /**
     * Passes the nearby-taxi list on to Correspondent; positions is null before the first
     * successful near-devices answer.
     */
    private void goToCorresponsals() {
        Intent i = new Intent(context, Correspondent.class);
        i.putExtra("taxis", positions);
        context.startActivity(i);
    }

    private boolean canAccessState() {
        return(hasPermission(Manifest.permission.READ_PHONE_STATE));
    }

    private boolean canAccessNotification() {
        return(hasPermission(Manifest.permission.POST_NOTIFICATIONS));
    }

    /**
     * Requests every entry in PERMS under REQUEST when phone state or notifications is missing.
     */
    private boolean verifyPermission() {
        // Location does not take part in this check; it is only requested along with the rest of
        // PERMS.
        if(canAccessState()
                && canAccessNotification()) {
            return true;
        } else {
            requestPermissions(
                    PERMS,
                    REQUEST
            );
            return false;
        }
    }

    /**
     * The adapter receives this fragment as its PriceSelectionListener. The key of the first entry
     * is rebuilt in the same "description|type|isPublic" form used for grouping and selected at
     * once, so the vertical list opens on that group.
     */
    private void initAdapter(ArrayList<PredictedValue> list) {
        adapter = new CalculatedAdapter(list, context, this);
        predictions.setAdapter(adapter);
        String firstKey = list.get(0).getDescription() + "|" + list.get(0).getType() + "|" + list.get(0).isPublic();
        onPriceSelected(firstKey);
    }

    private void initVerticalPredictedAdapter(ArrayList<PredictedValue> list) {
        verticalAdapter = new VerticalCalculatedAdapter(list, context);
        verticalPredictions.setAdapter(verticalAdapter);
    }

    /**
     * Replaces the vertical adapter with the members of the group for key; an unknown key, or no
     * route loaded yet, leaves the list unchanged.
     */
    @Override
    public void onPriceSelected(String key) {
        try {
            if(groupedPredictedValues != null) {
                List<PredictedValue> list = groupedPredictedValues.get(key);
                if(list != null) {
                    initVerticalPredictedAdapter(
                            (ArrayList<PredictedValue>) list
                    );
                }
            }
        } catch(Exception e) { }
    }

    /**
     * Linear interpolation for animators: each coordinate moves fraction of the way, so 0.5 from
     * (0, 0) to (10, 20) gives (5, 10). The same LatLng instance is reused and returned on every
     * call, so a caller has to copy it to keep a value.
     */
    private static class LatLngEvaluator implements TypeEvaluator<LatLng> {

        private LatLng latLng = new LatLng();

        @Override
        public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
            latLng.setLatitude(startValue.getLatitude()
                    + ((endValue.getLatitude() - startValue.getLatitude()) * fraction));
            latLng.setLongitude(startValue.getLongitude()
                    + ((endValue.getLongitude() - startValue.getLongitude()) * fraction));
            return latLng;
        }
    }
}
