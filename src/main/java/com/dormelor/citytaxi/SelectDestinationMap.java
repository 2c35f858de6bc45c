/*
 * Lets the user choose a destination by moving a Mapbox map under a fixed point. Each time the
 * camera stops, the map center is first matched against saved favorites through
 * Usuario.verifyFabDestination; if no favorite matches, the app's API turns the point into an
 * address. The resolved point is held in destLat, destLng and destName, and the save button
 * accepts it only when the address field shows a real address. Saving stores the destination,
 * requests a route, stores the route and opens Principal or Preferences depending on the "from"
 * extra. Each lifecycle callback is forwarded to the MapView, as Mapbox requires.
 */
package com.dormelor.citytaxi;

import Objetos.AnalyticsEvent;
import Objetos.Favorito;
import Objetos.Parametros;
import Objetos.Requests;
import Objetos.Usuario;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectDestinationMap extends AppCompatActivity {

    private MapView mapView;
    private MapboxMap map;
    private TextInputEditText address;
    private Usuario user;
    private Context context;
    private Handler handler;
    private ProgressBar pb;
    private TextInputLayout inputLayout;
    private ImageButton location;
    private Button save;
    /**
     * Last resolved point, empty until the first successful lookup or favorite match; the save
     * check refuses while any of them is empty.
     */
    private String destLat = "";
    private String destLng = "";
    private String destName = "";
    private String from;
    private ProgressDialog pd;
    /**
     * Kept so that listenEvents can remove the previous listener before adding a new one, since
     * onResume may register the listeners many times.
     */
    private MapboxMap.OnCameraIdleListener idleListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mapbox must be initialised with its token before setContentView inflates the MapView.
        Mapbox.getInstance(this, getString(R.string.mapbox));
        setContentView(R.layout.activity_select_destination_map);
        initObjects();
        getViews(savedInstanceState);
    }

    private void initObjects() {
        context = this;
        user = new Usuario();
        handler = new Handler();
        // Resets the stored selection flags the same way the list picker does, so only a new save
        // marks a destination as chosen.
        user.guardar("destino", "no", context);
        user.guardar("multiple_values", "false", context);
        from = getIntent().getStringExtra("from");
    }

    private void getViews(Bundle savedInstanceState) {
        mapView = findViewById(R.id.map);
        // The MapView needs its own onCreate with the saved state before any other lifecycle call
        // is forwarded to it.
        mapView.onCreate(savedInstanceState);
        pb = findViewById(R.id.progress_map);
        address = findViewById(R.id.address);
        inputLayout = findViewById(R.id.address_input_layout);
        save = findViewById(R.id.save);
        location = findViewById(R.id.location);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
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
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        AnalyticsEvent.getInstance(context).addEventContent("SelectDestinationMap");
        try {
            // Runs on every resume, so the style is set and listeners are added again each time
            // the activity comes back; the previous camera idle listener is replaced.
            mapView.getMapAsync(mapboxMap -> {
                map = mapboxMap;
                map.setStyle("mapbox://styles/mapbox/streets-v11");
                initMap();
                listenEvents();
            });
        } catch (Exception e) {

        }
    }

    public void initMap() {
        try {
            // Hides the attribution and logo, then centres on the user's stored position; any
            // failure leaves the default camera.
            map.getUiSettings().setAttributionEnabled(false);
            map.getUiSettings().setLogoEnabled(false);
            getLastLocation();
        } catch (Exception e) {

        }
    }


    private void getLastLocation() {
        try {
            // Zooms to level 14 on the stored latitud and longitud; if either value is missing or
            // is not a number, the parse exception is swallowed and the camera stays where it is.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new com.mapbox.mapboxsdk.geometry.LatLng(Double.valueOf(user.obtener("latitud", context)),
                    Double.valueOf(user.obtener("longitud", context))), 14));
        } catch (Exception e) {

        }
    }

    /**
     * A favorite match fills destLat, destLng and the full destName, but the field shows only its
     * direccion; a null result or any exception falls back to reverse geocoding through
     * getAddress.
     */
    public void verifyFab(double latitud, double longitud) {
        try {
            Favorito favorito = user.verifyFabDestination(context, latitud, longitud);
            if (favorito != null) {
                address.setText(favorito.getDireccion());
                destLat = favorito.getLatitud();
                destLng = favorito.getLongitud();
                destName = favorito.getDireccion() + ", " + favorito.getReferencia() + ", " + favorito.getCiudad();
                showAddressFav(favorito.getDireccion());
            } else {
                getAddress(latitud, longitud);
            }
        } catch (Exception e) {
            getAddress(latitud, longitud);
        }
    }

    private void listenEvents() {
        if (idleListener != null) {
            map.removeOnCameraIdleListener(idleListener);
        }
        idleListener = () -> {
            // The position is captured before the try, so the catch can retry with it if reading
            // the camera a second time fails.
            final CameraPosition cameraPosition = map.getCameraPosition();
            try {
                // Hiding the field and showing the "cargando" text with the spinner keeps saving
                // refused until showAddress or showAddressFav restores the view.
                address.setVisibility(View.GONE);
                address.setText(getResources().getString(R.string.cargando));
                inputLayout.setVisibility(View.GONE);
                pb.setVisibility(View.VISIBLE);
                verifyFab(map.getCameraPosition().target.getLatitude(), map.getCameraPosition().target.getLongitude());
            } catch (Exception e) {
                try {
                    address.setVisibility(View.GONE);
                    address.setText(getResources().getString(R.string.cargando));
                    inputLayout.setVisibility(View.GONE);
                    pb.setVisibility(View.VISIBLE);
                    verifyFab(cameraPosition.target.getLatitude(), cameraPosition.target.getLongitude());
                } catch (Exception ex) {

                }
            }
        };
        map.addOnCameraIdleListener(idleListener);
        // Recentres on the user; when the camera then stops, the idle listener resolves the new
        // centre.
        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLastLocation();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving needs a resolved point. An unavailable or still loading address or any
                // empty destination field is rejected with a toast.
                if (!address.getText().toString().equals(getString(R.string.no_available))
                        && !address.getText().toString().equals(getString(R.string.cargando)) && !destLat.isEmpty()
                        && !destLng.isEmpty() && !destName.isEmpty()) {
                    showDest(destLat, destLng, destName);
                } else {
                    user.mostrarToast(getString(R.string.invalid_destination), context);
                }
            }
        });
    }

    public void getAddress(double latitud, double longitud) {
        Requests requests = new Requests(context);
        // The answer is expected to be a JSON object with "address" and "city" strings.
        String url = Parametros.getAddressUrl(latitud, longitud, context);
        requests.get(url, user.getHeadersAPI(user, context), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject address = new JSONObject(response);
                    String address_chain = address.getString("address");
                    String city = address.getString("city");
                    // The coordinates are stored as the text of the doubles, for example 4.65
                    // becomes "4.65".
                    destLat = "" + latitud;
                    destLng = "" + longitud;
                    destName = address_chain + ", " + city;
                    showAddress(address_chain, city);
                } catch (Exception e) {
                    // An unreadable answer is shown as unavailable; moving the map retries the lookup.
                    showAddress(getString(R.string.no_available), "");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // No address here (404) or a failed lookup: destLat and destLng keep their earlier
                // values, but the field text blocks saving. Moving the map retries the lookup.
                showAddress(getString(R.string.no_available), "");
            }
        });
    }

    public void showAddress(String address_chain, String city) {
        try {
            address.setVisibility(View.VISIBLE);
            inputLayout.setVisibility(View.VISIBLE);
            // A real address is shown as "address, city", while the unavailable text is shown
            // alone so that the save check can recognise it.
            if (!address_chain.equals(getString(R.string.no_available))) {
                address.setText(address_chain + ", " + city);
            } else {
                address.setText(address_chain);
            }
            pb.setVisibility(View.GONE);
        } catch (Exception e) {

        }
    }

    public void showAddressFav(String address_chain) {
        try {
            address.setVisibility(View.VISIBLE);
            inputLayout.setVisibility(View.VISIBLE);
            address.setText(address_chain);
            pb.setVisibility(View.GONE);
        } catch (Exception e) {

        }
    }

    /**
     * The field text takes priority over direccion. For a reverse-geocoded point both read
     * "address, city", but for a favorite only the direccion part shown in the field is stored,
     * not the longer destName.
     */
    private void showDest(String latitud, String longitud, String direccion) {
        user.guardar("destino", "si", context);
        user.guardar("latitud_destino", latitud, context);
        user.guardar("longitud_destino", longitud, context);
        if (address.getText().toString().isEmpty()) {
            user.guardar("direccion_destino", direccion, context);
        } else {
            user.guardar("direccion_destino", address.getText().toString(), context);
        }
        destinationSelected();
    }

    /**
     * Unlike the list picker, this screen always requests a route, and "from" only decides the
     * next screen in multipleValues.
     */
    private void destinationSelected() {
        getRoute();
    }

    /**
     * Shows no progress dialog; a request error raises an alert, and an answer that is not a JSON
     * array is silently ignored, which leaves the map open.
     */
    private void getRoute() {
        AnalyticsEvent.getInstance(context).addEventContent("GetRouteMap");
        AnalyticsEvent.getInstance(context).addEventContent("TaximeterView");
        String latitud = user.obtener("latitud", context);
        String longitud = user.obtener("longitud", context);
        String latitud_destino = user.obtener("latitud_destino", context);
        String longitud_destino = user.obtener("longitud_destino", context);
        Requests requests = new Requests(context);
        String url = user.getApiUrl(context) + Parametros.getRoute(latitud, longitud, latitud_destino, longitud_destino);
        requests.get(url, user.getHeadersAPI(user, context), response -> {
            try {
                JSONArray route = new JSONArray(response);
                multipleValues(route);
            } catch (Exception e) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                user.alerta(context, getString(R.string.hubo_un_error));
            }
        });
    }

    private void multipleValues(JSONArray savedDestinations) {
        user.guardar("saved_destination", "true", context);
        user.guardar("destination_description", savedDestinations.toString(), context);
        user.guardar("multiple_values", "true", context);
        Intent in;
        // "map" returns to Principal; any other value opens Preferences with an empty "taxis"
        // array.
        if (from.equals("map")) {
            in = new Intent(context, Principal.class);
        } else {
            in = new Intent(context, Preferences.class);
            in.putExtra("taxis", new String[0]);
        }
        // The flags reuse an existing instance of the target screen by bringing it to the front,
        // and finish removes this screen from the back stack.
        in.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(in);
        finish();
    }
}
