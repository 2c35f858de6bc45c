/*
 * Lets the user pick a trip destination either by typing a search or by tapping a saved favorite.
 * Typing five or more characters sends the text to Google Places Autocomplete, and the predictions
 * replace the rows of menuItems, the one list the SimpleAdapter shows. Clearing the field puts the
 * favorites back. Tapping an "AUT" row geocodes its place id into coordinates, and tapping a "FAV"
 * row reads the favorite by index; either way the destination is saved through Usuario. The "from"
 * extra then decides whether to return to Principal or to request a route from the app's API
 * before finishing.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectDestination extends AppCompatActivity {

    private LinearLayout destMap;

    /**
     * The KEY_ constants name the row map entries that the adapter binds to views, while the row
     * builders below write the literals "id", "desc" and "type", so both sets must stay equal.
     */
    private final String KEY_ID = "id";
    private final String KEY_DES = "desc";
    public static final String ARG_PARAM1 = "param1";
    private final String KEY_TYPE = "type";

    private Context context;

    private TextInputEditText buscar;
    private ListView listaPredicciones;
    private Requests requests;

    private SimpleAdapter adapter;
    /**
     * Every filler clears and refills this list in place and then calls actualizarLista, so the
     * adapter built once in iniciarLista keeps showing the current rows.
     */
    private ArrayList<HashMap<String, String>> menuItems;
    private Usuario usuario;
    private ProgressDialog pd;
    private List<Favorito> favorites;
    /**
     * Intent extra read in inicializarObjetos; the value "map" sends a chosen destination straight
     * back to Principal, and any other value requests a route first.
     */
    private String from;

    public SelectDestination() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_destination);
        // The order matters: iniciarLista needs menuItems from inicializarObjetos and the ListView
        // found in obtenerElementosPorId, and showFavs needs both the favorites and the adapter.
        inicializarObjetos();
        obtenerElementosPorId();
        iniciarLista();
        showFavs();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsEvent.getInstance(context).addEventContent("SelectDestination");
        AnalyticsEvent.getInstance(context).addEventContent("Destination");
    }

    public void inicializarObjetos() {
        usuario = new Usuario();
        context = this;
        favorites = usuario.obtenerFavoritos(this);
        requests = new Requests(context);
        menuItems = new ArrayList<>();
        // Clears the stored selection flags, so a destination saved on an earlier visit is not
        // taken as current until this screen saves a new one.
        usuario.guardar("destino", "no", context);
        usuario.guardar("multiple_values", "false", context);
        from = getIntent().getStringExtra("from");
    }

    public void iniciarLista() {
        adapter = new SimpleAdapter(context, menuItems, R.layout.item_prediccion, new String[]{KEY_DES, KEY_ID, KEY_TYPE}, new int[]{R.id.descripcion, R.id.id, R.id.type});
        listaPredicciones.setAdapter(adapter);
    }

    private void obtenerElementosPorId() {
        buscar = findViewById(R.id.buscar);
        listaPredicciones = findViewById(R.id.predicciones);
        destMap = findViewById(R.id.dest_map);
        escucharEventos();
    }

    private void escucharEventos() {
        buscar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only five or more characters send a query, and lengths one to four leave the
                // list unchanged; for example "Calle" searches while "Call" does not, and an empty
                // field shows the favorites again.
                if (s.toString().length() > 4) {
                    obtenerResultados(buscar.getText().toString());
                } else if (s.toString().isEmpty()) {
                    showFavs();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        listaPredicciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's values are read back from the TextViews the adapter bound, including
                // the id and type views, rather than from menuItems.
                TextView id_text = view.findViewById(R.id.id);
                TextView descripcion = view.findViewById(R.id.descripcion);
                TextView type_text = view.findViewById(R.id.type);
                // The placeholder row from sinResultados carries the no-match text, so tapping it
                // does nothing.
                if (!descripcion.getText().toString().equals(getResources().getString(R.string.sin_coincidencias))) {
                    if (type_text.getText().toString().equals("AUT")) {
                        getPlace(id_text.getText().toString(), descripcion.getText().toString());
                    } else if (type_text.getText().toString().equals("FAV")) {
                        // For favorites the id is the row's position in favorites as written by
                        // showFavs, for example "2" for the third favorite.
                        int index = Integer.valueOf(id_text.getText().toString());
                        showFav(index);
                    }
                }
            }
        });
        // Hands over to the map picker and passes "from" on; finish removes this screen, so going
        // back skips it.
        destMap.setOnClickListener(view -> {
            Intent to_map = new Intent(context, SelectDestinationMap.class);
            to_map.putExtra("from", from);
            startActivity(to_map);
            finish();
        });
    }

    private void obtenerResultados(String data) {
        // The input appended here already carries a location bias from codificarCadena.
        String url_base = "https://maps.googleapis.com/maps/api/place/autocomplete/json?key=YOUR_GOOGLE_MAPS_API_KEY&input=";
        url_base += codificarCadena(data);
        Response.Listener<String> listener = response -> {
            try {
                JSONObject postData = new JSONObject(response);
                JSONArray jsonArray = postData.getJSONArray("predictions");
                // An empty predictions array, an unparsable answer and a network error all end in
                // the single no-match row.
                if (jsonArray.length() > 0) {
                    mostrarPredicciones(jsonArray);
                } else {
                    sinResultados();
                }
            } catch (JSONException e) {
                sinResultados();
            }
        };
        Response.ErrorListener errorListener = error -> sinResultados();
        this.requests.get(url_base, requests.getDefaultHeaders(), listener, errorListener);
    }

    /**
     * Geocodes a place id and takes lat and lng from the first result's geometry.location as
     * strings, together with the prediction text. Parse failures and request errors are ignored,
     * so the list stays as it is and nothing is saved.
     */
    private void getPlace(String place_id, String description) {
        String url_base = "https://maps.googleapis.com/maps/api/geocode/json?key=YOUR_GOOGLE_MAPS_API_KEY&place_id=";
        url_base += place_id;
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject postData = new JSONObject(response);
                    JSONArray jsonArray = postData.getJSONArray("results");
                    JSONObject location = jsonArray.getJSONObject(0).getJSONObject("geometry").getJSONObject("location");
                    String latitude = location.getString("lat");
                    String longitud = location.getString("lng");
                    mostrarDestino(latitude, longitud, description);
                } catch (JSONException e) {

                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };
        this.requests.get(url_base, requests.getDefaultHeaders(), listener, errorListener);
    }

    /**
     * Replaces each whitespace character with '+', drops '#', and then adds the stored user
     * position with a 10000 m radius; for example "Av 5 #10" becomes
     * "Av+5+10&location=lat,lng&radius=10000".
     */
    private String codificarCadena(String cadena) {
        String cadena_minusculas = cadena;
        String cadena_codificada = cadena_minusculas.replaceAll("\\s", "+");
        String cadena_sin_numerales = cadena_codificada.replace("#", "");
        String cadena_sin_tildes = cadena_sin_numerales;
        String cadena_adicional = "&location=" + usuario.obtener("latitud", context) + "," + usuario.obtener("longitud", context) + "&radius=10000";
        return cadena_sin_tildes + cadena_adicional;
    }

    public void actualizarLista() {
        // Reads the adapter back from the ListView and notifies it, so it re-reads menuItems after
        // a refill.
        SimpleAdapter adapter = (SimpleAdapter) listaPredicciones.getAdapter();
        adapter.notifyDataSetChanged();
    }

    private void mostrarPredicciones(JSONArray jsonArray) throws JSONException {
        menuItems.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            String place_id = jsonArray.getJSONObject(i).getString("place_id");
            String description = jsonArray.getJSONObject(i).getString("description");
            HashMap<String, String> resultsMap = new HashMap<>();
            resultsMap.put("id", place_id);
            resultsMap.put("desc", description);
            resultsMap.put("type", "AUT");
            menuItems.add(resultsMap);
        }
        actualizarLista();
    }

    /**
     * Shows one row with an empty id and the no-match text. Any exception while building it is
     * swallowed, and the list then stays as it was.
     */
    private void sinResultados() {
        try {
            menuItems.clear();
            HashMap<String, String> resultsMap = new HashMap<>();
            resultsMap.put("id", "");
            resultsMap.put("desc", getResources().getString(R.string.sin_coincidencias));
            resultsMap.put("type", "AUT");
            menuItems.add(resultsMap);
            actualizarLista();
        } catch (Exception e) {

        }
    }

    /**
     * Each favorite becomes a "FAV" row whose id is its index and whose text is "direccion,
     * referencia, ciudad". With no favorites the list is left empty, because it is cleared first.
     */
    private void showFavs() {
        menuItems.clear();
        try {
            if (favorites.size() > 0) {
                for (int i = 0; i < favorites.size(); i ++) {
                    HashMap<String, String> fav = new HashMap<>();
                    Favorito favorito = favorites.get(i);
                    fav.put("id", "" + i);
                    fav.put("desc", favorito.getDireccion() + ", " + favorito.getReferencia() + ", " + favorito.getCiudad());
                    fav.put("type", "FAV");
                    menuItems.add(fav);
                }
            }
        } catch (Exception e) {

        }
        actualizarLista();
    }

    private void mostrarDestino(String latitud, String longitud, String direccion) {
        // The "si" flag and these three keys are what getRoute and later screens read as the
        // chosen destination.
        usuario.guardar("destino", "si", context);
        usuario.guardar("latitud_destino", latitud, context);
        usuario.guardar("longitud_destino", longitud, context);
        usuario.guardar("direccion_destino", direccion, context);
        destinationSelected();
    }

    /**
     * Saves the favorite under the same keys as mostrarDestino; a failed lookup, such as an index
     * out of range, is swallowed and nothing happens.
     */
    private void showFav(int position) {
        try {
            Favorito favorito = favorites.get(position);
            usuario.guardar("destino", "si", context);
            usuario.guardar("latitud_destino", favorito.getLatitud(), context);
            usuario.guardar("longitud_destino", favorito.getLongitud(), context);
            usuario.guardar("direccion_destino", favorito.getDireccion() + ", " + favorito.getReferencia() + ", " + favorito.getCiudad(), context);
            destinationSelected();
        } catch (Exception e) {

        }
    }

    private void destinationSelected() {
        if (from.equals("map")) {
            Intent in = new Intent(context, Principal.class);
            // The flags bring an existing Principal to the front instead of stacking a new one.
            in.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(in);
            finish();
        } else {
            getRoute();
        }
    }

    /**
     * Uses the stored user position as the origin and the destination just saved as the end point.
     * The progress dialog is closed in both callbacks, and an answer that is not a JSON array
     * leaves the screen open with no message.
     */
    private void getRoute() {
        AnalyticsEvent.getInstance(context).addEventContent("GetRouteMap");
        AnalyticsEvent.getInstance(context).addEventContent("TaximeterView");
        iniciarProgressDialog();
        String latitud = usuario.obtener("latitud", context);
        String longitud = usuario.obtener("longitud", context);
        String latitud_destino = usuario.obtener("latitud_destino", context);
        String longitud_destino = usuario.obtener("longitud_destino", context);
        Requests requests = new Requests(context);
        String url = usuario.getApiUrl(context) + Parametros.getRoute(latitud, longitud, latitud_destino, longitud_destino);
        requests.get(url, usuario.getHeadersAPI(usuario, context), response -> {
            cerrarProgressDialog();
            try {
                JSONArray route = new JSONArray(response);
                multipleValues(route);
            } catch (Exception e) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cerrarProgressDialog();
                usuario.alerta(context, getString(R.string.hubo_un_error));
            }
        });
    }

    /**
     * Stores the raw route array as text and sets the flags before finishing, which returns to
     * whatever screen started this one.
     */
    private void multipleValues(JSONArray savedDestinations) {
        usuario.guardar("saved_destination", "true", context);
        usuario.guardar("destination_description", savedDestinations.toString(), context);
        usuario.guardar("multiple_values", "true", context);
        finish();
    }

    /**
     * Metodo que muestra un cuadro de progreso hasta que se cierra con el metodo
     * cerrarProgressDialog()
     */
    public void iniciarProgressDialog() {
        try {
            // The dialog is indeterminate and cannot be cancelled (the last two arguments), so
            // only cerrarProgressDialog removes it.
            pd = ProgressDialog.show(context,
                    getResources().getString(R.string.un_segundo),
                    getResources().getString(R.string.realizando_peticion),
                    true, false);
        } catch (Exception e) {

        }
    }

    /**
     * Metodo que cierra el cuadro de progreso previamente iniciado por el
     * metodo iniciarProgressDialog()
     */
    public void cerrarProgressDialog() {
        try {
            // If no dialog was ever shown, pd is null and the resulting exception is swallowed.
            pd.dismiss();
        } catch (Exception e) {

        }
    }
}
