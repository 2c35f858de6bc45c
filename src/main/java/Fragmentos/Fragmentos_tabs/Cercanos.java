/*
 * Shows places near the user's last stored coordinates and lets the user pick one as a pickup
 * point. After the activity is created, the fragment builds its objects, binds a SimpleAdapter to
 * an initially empty row list and registers the click listener. It then either alerts that no
 * places are near or requests nearby venues from the search service. A successful reply fills the
 * rows with name, address fallback, distance and coordinates. Tapping a row stores that place in
 * the user's saved values and brings Principal to the front. Requests carry this fragment as tag
 * so onDestroyView can cancel them.
 */
package Fragmentos.Fragmentos_tabs;

import Objetos.AnalyticsEvent;
import Objetos.Usuario;

import Volley.CustomVolleyRequestQueue;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dormelor.citytaxi.Principal;
import com.dormelor.citytaxi.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//Objeto para el fragmento de direcciones Cercanas
public class Cercanos extends Fragment {

    public static final String ARG_PARAM1 = "param1";
    //Constantes item
    private final String KEY_DIR = "direccion";
    /**
     * These keys link each row map field to a view id in item_favorito; KEY_CIUDAD is reused to
     * hold the distance text rather than a city.
     */
    private final String KEY_REF = "referencia";
    private final String KEY_CIUDAD = "ciudad";
    private final String KEY_LAT = "latitud";
    private final String KEY_LONG = "longitud";
    //Objetos
    private static View view;
    private SimpleAdapter adapter;
    /**
     * Backing list shared with the adapter: mostrarPuntos appends to it in place and then notifies
     * the adapter, so it must not be replaced after iniciarLista.
     */
    private ArrayList<HashMap<String, String>> menuItems;
    private Usuario usuario;
    private ProgressDialog pd;
    private Context context;
    /**
     * Request queue from the app-wide CustomVolleyRequestQueue, built with the application context
     * rather than the activity.
     */
    private RequestQueue queue;
    //Views
    private ListView lista_cercanos;

    public Cercanos() {
        // Requires empty public constructor
    }

    //Creamos una nueva instancia de Cercanos
    public static Cercanos newInstance(String param1) {
        Cercanos fragment = new Cercanos();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }


    //Inicializamos objetos
    public void inicializarObjetos() {
        context = getActivity();
        usuario = new Usuario();
        queue = CustomVolleyRequestQueue.getInstance(this.getActivity().getApplicationContext()).getRequestQueue();
        menuItems = new ArrayList<>();
    }


    //Inflamos la vista
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The static view outlives fragment instances, so the previous one is detached from its
        // old parent before a new view is inflated and returned.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }

        // If inflation throws InflateException, the previously stored view is returned instead,
        // which is null on the very first inflation.
        try {
            view = inflater.inflate(R.layout.fragment_cercanos, container, false);
        } catch (InflateException e) {

        }

        return view;
    }

    //Metodo que se ejecuta una vez que se crea el fragmento
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        inicializarObjetos();
        obtenerElementosPorId();
        iniciarLista();
        escucharEventos();

        // An empty or literal "0" value for either stored coordinate is treated as no location;
        // for example latitud "0" shows the no-places alert and sends no request.
        if (usuario.obtener("latitud", context).isEmpty() || usuario.obtener("latitud", context).equals("0") || usuario.obtener("longitud", context).isEmpty() || usuario.obtener("longitud", context).equals("0")) {
            error();
        } else {
            obtenerPuntos(usuario.obtener("latitud", context), usuario.obtener("longitud", context));
        }

    }

    //Obtenemos Vistas
    private void obtenerElementosPorId() {
        lista_cercanos = (ListView) getActivity().findViewById(R.id.lista_cercanos);
    }


    //Iniciamos la lista
    public void iniciarLista() {
        // Columns are bound in matching order, so KEY_LAT and KEY_LONG land in lat_favorito and
        // long_favorito, where the click handler reads them back.
        adapter = new SimpleAdapter(context, menuItems, R.layout.item_favorito,
                new String[]{KEY_DIR, KEY_REF, KEY_CIUDAD, KEY_LAT, KEY_LONG}, new int[]{R.id.direccion_favorito,
                R.id.referencia_favorito, R.id.ciudad_favorito, R.id.lat_favorito, R.id.long_favorito});

        lista_cercanos.setAdapter(adapter);
    }

    //Actualizamos la lista
    public void actualizarLista() {
        ((SimpleAdapter) lista_cercanos.getAdapter()).notifyDataSetChanged();
    }

    //Escuchamos Eventos
    public void escucharEventos() {
        lista_cercanos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int pos, long id) {

                TextView direccion = (TextView) v.findViewById(R.id.direccion_favorito);
                TextView referencia = (TextView) v.findViewById(R.id.referencia_favorito);
                TextView latitud = (TextView) v.findViewById(R.id.lat_favorito);
                TextView longitud = (TextView) v.findViewById(R.id.long_favorito);
                // The values come from the tapped row's TextViews instead of menuItems; the city
                // is passed as a single space because these rows hold a distance in that slot.
                solicitarServicio(" ", usuario.obtenerTextoTextView(direccion), usuario.obtenerTextoTextView(latitud), usuario.obtenerTextoTextView(longitud), usuario.obtenerTextoTextView(referencia));

            }
        });
    }

    //Solicitamos el servicio desde un lugar cercano
    public void solicitarServicio(String ciudad, String direccion, String latitud, String longitud, String referencia) {
        // Setting the cercano flag to "si" together with the _cercano keys records the chosen
        // place in the user's saved values before the activity switch.
        usuario.guardar("cercano", "si", context);
        usuario.guardar("ciudad_cercano", ciudad, context);
        usuario.guardar("direccion_cercano", direccion, context);
        usuario.guardar("latitud_cercano", latitud, context);
        usuario.guardar("longitud_cercano", longitud, context);
        usuario.guardar("referencia_cercano", referencia, context);

        Intent intent = new Intent(getActivity(), Principal.class);
        // SINGLE_TOP with REORDER_TO_FRONT brings an existing Principal forward instead of
        // stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        getActivity().startActivity(intent);
    }

    //Rastremos el uso del fragmento
    @Override
    public void onResume() {
        super.onResume();
        // Two analytics entries, an action and a content name, are recorded on every resume, not
        // just on first display.
        AnalyticsEvent
                .getInstance(context)
                .addEventAction("SelectNearPlace");
        AnalyticsEvent
                .getInstance(context)
                .addEventContent("CercanosFragment");
    }

    @Override
    public void onDestroyView() {
        // Cancelling by the tag this fragment set in obtenerPuntos stops pending callbacks from
        // touching views and dialogs that are about to go away.
        if (queue != null) {
            queue.cancelAll(this);
        }
        cerrarProgressDialog();
        super.onDestroyView();
    }


    //Iniciar progressdialog
    public void iniciarProgressDialog() {
        // The dialog is not cancelable, so every outcome of obtenerPuntos must reach
        // cerrarProgressDialog.
        pd = ProgressDialog.show(getActivity(), getActivity().getResources().getString(R.string.un_segundo), getResources().getString(R.string.obteniendo_lugares), true, false);
    }

    //Cerrar progressdialog
    public void cerrarProgressDialog() {
        try {
            pd.dismiss();
        } catch (Exception e) {
        }
    }

    //Obtenemos puntos de interes cercanos
    public void obtenerPuntos(String latitud, String longitud) {
        iniciarProgressDialog();
        // The coordinates are appended unchanged as the ll parameter in the form
        // latitude,longitude, for example ll=19.4,-99.1.
        String url = "https://api.foursquare.com/v2/venues/search?client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&v=20130815&ll=" + latitud + "," + longitud;
        StringRequest strReq = new StringRequest(url, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        cerrarProgressDialog();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            JSONObject meta = jObj.getJSONObject("meta");
                            String code = meta.getString("code");
                            // Only a meta code of exactly "200" counts as success; any other code,
                            // or a body without meta or code, ends in the error alert.
                            if (code.equals("200")) {
                                JSONObject response_object = jObj.getJSONObject("response");
                                JSONArray puntos = response_object.getJSONArray("venues");
                                mostrarPuntos(puntos);
                            } else {
                                error();
                            }
                        } catch (JSONException e) {
                            error();
                        }

                    }


                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                cerrarProgressDialog();
                error();
            }
        }
        );


        // With a 30000 ms initial timeout and backoff multiplier 1, Volley adds the full current
        // timeout on each retry, so a retry waits 60000 ms.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));

        //Agregando la request a la queue
        strReq.setTag(this);
        // The tag set on the line above is what onDestroyView matches in queue.cancelAll(this).
        queue.add(strReq);

    }

    //Mostrando en la lista puntos de interes
    private void mostrarPuntos(JSONArray puntos) throws JSONException {
        for (int i = 0; i < puntos.length(); i++) {
            JSONObject punto = puntos.getJSONObject(i);
            String name = "", address = "", lat = "", lng = "", distance = "";
            // name, lat, lng and distance are required: a venue missing one throws JSONException,
            // which ends the loop and makes onResponse show the error alert.
            name = punto.getString("name");
            lat = punto.getJSONObject("location").getString("lat");
            lng = punto.getJSONObject("location").getString("lng");
            distance = punto.getJSONObject("location").getString("distance");
            // The address text falls back from address to city to country, then to an empty
            // string; a location holding only a city shows that city.
            try {
                address = punto.getJSONObject("location").getString("address");
            } catch (Exception e) {
                try {
                    address = punto.getJSONObject("location").getString("city");
                } catch (Exception e2) {
                    try {
                        address = punto.getJSONObject("location").getString("country");
                    } catch (Exception e3) {
                        address = "";
                    }
                }
            }

            HashMap<String, String> map = new HashMap<>();
            map.put(KEY_DIR, name);
            map.put(KEY_REF, address);
            // The distance is shown with the localized metros suffix, so a distance of 120 becomes
            // "120 " followed by that word.
            map.put(KEY_CIUDAD, distance + " " + getResources().getString(R.string.metros));
            map.put(KEY_LAT, lat);
            map.put(KEY_LONG, lng);
            menuItems.add(map);
        }
        // A single notify after the loop refreshes the list once, however many venues were added.
        actualizarLista();
    }

    //Mostrar error
    private void error() {
        // Used both for missing coordinates and for any failed or malformed reply, so the user
        // sees the same alert in every case.
        usuario.alerta(context, getResources().getString(R.string.sin_lugares_cerca));
    }

}
