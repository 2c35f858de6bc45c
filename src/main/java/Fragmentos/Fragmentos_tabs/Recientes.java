package Fragmentos.Fragmentos_tabs;

import Objetos.AnalyticsEvent;
import Objetos.Requests;
import Objetos.Usuario;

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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dormelor.citytaxi.Principal;
import com.dormelor.citytaxi.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab listing the user's recent service addresses fetched from the API. Tapping one saves it as
 * the "cercano" address and opens Principal.
 */
public class Recientes extends Fragment {
    private Context context;
    private Usuario usuario;
    private ProgressDialog pd;

    private SimpleAdapter adapter;
    private ListView lista_recientes;
    private ArrayList<HashMap<String, String>> menuItems;
    private final String KEY_DIR = "direccion";
    private final String KEY_REF = "referencia";
    private final String KEY_CIUDAD = "ciudad";
    private final String KEY_LAT = "latitud";
    private final String KEY_LONG = "longitud";

    /**
     * Static, so the inflated view outlives this fragment instance and is shared by every
     * Recientes.
     */
    private static View view;
    public static final String ARG_PARAM1 = "param1";

    public Recientes() {
        // Required empty public constructor
    }


    public static Recientes newInstance(String param1) {
        Recientes fragment = new Recientes();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Obtenemos vista
        if (view != null) {
            // A view can have only one parent. The cached view is detached so it can be returned
            // and attached again if the inflation below fails.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            // On InflateException the previous static view is returned unchanged. On the very
            // first call that can be null.
            view = inflater.inflate(R.layout.fragment_recientes, container, false);
        } catch (InflateException e) {
            // Si falla, se devuelve la vista anterior tal cual
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: context, usuario and menuItems first, then the ListView, then the adapter
        // bound to menuItems, then the request that fills it, then the click listener.
        inicializarObjetos();
        obtenerElementosPorId();
        iniciarLista();
        obtenerRecientes();
        escucharEventos();
        // Cleared each time the tab is created. It is set to "si" only when a recent address is
        // picked in solicitarServicio.
        usuario.guardar("cercano", "no", context);
    }

    public void inicializarObjetos() {
        // Contexto fragmento
        context = getActivity();

        // Inicializamos usuario
        usuario = new Usuario();

        // Iniciamos lista adaptador
        menuItems = new ArrayList<>();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, not only on first creation.
        AnalyticsEvent.getInstance(context).addEventAction("RecentAddresses");
        AnalyticsEvent.getInstance(context).addEventContent("RecientesFragment");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /* Objetivo: Obtener elementos u objetos por id, id definidos en el layout del fragmento */
    public void obtenerElementosPorId() {
        // Obtenemos la lista donde se mostraran los recientes
        lista_recientes = getActivity().findViewById(R.id.lista_recientes);
    }

    /* Objetivo: Lista para mostrar los recientes, se usa el objeto HashMap para que pueda reemplazarse el Hashmap
     * y el contenido de la lista por los recientes del usuario */
    public void iniciarLista() {
        // The key array and the view id array pair up by position. Latitude and longitude are
        // bound to row views so the click handler can read them back. The adapter shares
        // menuItems, so later additions appear after notifyDataSetChanged.
        adapter = new SimpleAdapter(context, menuItems, R.layout.item_favorito, new String[]{KEY_DIR, KEY_REF, KEY_CIUDAD, KEY_LAT, KEY_LONG}, new int[]{R.id.direccion_favorito, R.id.referencia_favorito, R.id.ciudad_favorito, R.id.lat_favorito, R.id.long_favorito});
        lista_recientes.setAdapter(adapter);
    }


    /* Objetivo: Agregar al Hasmap todos los recientes */
    public void mostrarRecientes(JSONArray services) throws JSONException {
        // getString throws JSONException when a field is missing. That error propagates to the
        // response listener, which then adds the placeholder row.
        for (int a = 0; a < services.length(); a++) {
            JSONObject referencia_direccion = services.getJSONObject(a);
            HashMap<String, String> hashmap = new HashMap<String, String>();
            hashmap.put(KEY_DIR, referencia_direccion.getString("address"));
            // A JSON null is returned by getString as the text "null". It is shown as an empty
            // reference instead.
            hashmap.put(KEY_REF, (referencia_direccion.getString("hint").equals("null")) ? "" : referencia_direccion.getString("hint"));
            hashmap.put(KEY_CIUDAD, referencia_direccion.getString("city"));
            hashmap.put(KEY_LAT, referencia_direccion.getString("lat"));
            hashmap.put(KEY_LONG, referencia_direccion.getString("lgt"));
            // HashMap equality compares all five fields, so an identical entry repeated in the
            // response is listed once. The same address with different coordinates is listed
            // twice.
            if (!menuItems.contains(hashmap)) {
                menuItems.add(hashmap);
            }
        }
        actualizarLista();
    }

    // Verificar que la dirección aun no se encuentra en los recientes
    private boolean verificarDireccion(HashMap<String, String> direccion) {
        for (int z = 0; z < menuItems.size(); z++) {
            HashMap<String, String> item = menuItems.get(z);
            if (item.get("address").equals(direccion.get("address")) && item.get("hint").equals(direccion.get("hint")) && item.get("city").equals(direccion.get("city"))) {
                return false;
            }
        }
        return true;
    }

    /* Objetivo: Agregar al Hasmap un solicitud que diga sin solicitudes recientes */
    public void sinRecientes() {
        // Placeholder row. The click handler recognizes it by comparing its text with the same
        // string resource, and ignores it.
        HashMap<String, String> hashmap = new HashMap<String, String>();
        hashmap.put(KEY_DIR, context.getResources().getString(R.string.sin_solicitudes_recientes));
        hashmap.put(KEY_REF, "");
        hashmap.put(KEY_CIUDAD, "");
        hashmap.put(KEY_LAT, "");
        hashmap.put(KEY_LONG, "");
        menuItems.add(hashmap);
        actualizarLista();
    }

    /* Objetivo: Consultar sobre cambios de la lista */
    public void actualizarLista() {
        ((SimpleAdapter) lista_recientes.getAdapter()).notifyDataSetChanged();
    }


    /* Objetivo: Capturar los eventos de recientes.
     * La siguiente funcion escucha o captura los elementos seleccionados por el usuario, capturando todos
     * los datos de la direccion seleccionada y los separa para luego enviarlos a la pantalla principal */
    public void escucharEventos() {
        // Values are read back from the row's TextViews rather than from menuItems.
        lista_recientes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Capturamos cada elemento y separamos
                TextView georeferencia_obj = view.findViewById(R.id.direccion_favorito);
                TextView referencia_obj = view.findViewById(R.id.referencia_favorito);
                TextView ciudad_obj = view.findViewById(R.id.ciudad_favorito);
                TextView lat_obj = view.findViewById(R.id.lat_favorito);
                TextView long_obj = view.findViewById(R.id.long_favorito);
                // Obtenemos el valor de cada elemento
                String georeferencia = usuario.obtenerTextoTextView(georeferencia_obj);
                String referencia = usuario.obtenerTextoTextView(referencia_obj);
                String ciudad = usuario.obtenerTextoTextView(ciudad_obj);
                String lat = usuario.obtenerTextoTextView(lat_obj);
                String longi = usuario.obtenerTextoTextView(long_obj);
                // El elemento "sin solicitudes recientes" no solicita nada
                if (!georeferencia.equals(getResources().getString(R.string.sin_solicitudes_recientes))) {
                    solicitarServicio(ciudad, georeferencia, lat, longi, referencia);
                }
            }
        });
    }


    /* Objetivo: Solicitar servicio a recientes
     * La siguiente funcion guarda la direccion escogida y abre la pantalla principal para solicitar el servicio */
    public void solicitarServicio(String ciudad, String georeferencia, String lat, String longi, String ref) {
        // Guardar solicitud predeterminada del modal recienes
        usuario.guardar("cercano", "si", context);
        // All six "cercano" preferences are written before Principal starts, so the chosen address
        // is stored when it opens.
        usuario.guardar("ciudad_cercano", ciudad, context);
        usuario.guardar("direccion_cercano", georeferencia, context);
        usuario.guardar("latitud_cercano", lat, context);
        usuario.guardar("longitud_cercano", longi, context);
        usuario.guardar("referencia_cercano", ref, context);

        // Abrimos la pantalla principal, que carga la direccion guardada
        Intent i = new Intent(getActivity(), Principal.class);
        // REORDER_TO_FRONT brings an existing Principal forward instead of stacking a new one.
        // SINGLE_TOP reuses it when it is already on top.
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        getActivity().startActivity(i);
    }

    /* Objetivo: Obtener recientes consultando el API */
    public void obtenerRecientes() {
        iniciarProgressDialog();
        // Only the first page of recent services is requested.
        String url = usuario.getApiUrl(getActivity()) + "/services/new?page=1";

        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Closed before parsing, so the dialog goes away on success and on parse failure
                // alike.
                cerrarProgressDialog();
                try {
                    JSONObject direcciones = new JSONObject(response);
                    JSONObject pag = direcciones.getJSONObject("pag");
                    JSONArray servicios = direcciones.getJSONArray("data");
                    String total = pag.getString("total");
                    // The page total decides between real rows and the placeholder. A non-numeric
                    // total throws and ends in the catch below.
                    if (Integer.valueOf(total) > 0) {
                        mostrarRecientes(servicios);
                    } else {
                        sinRecientes();
                    }
                } catch (Exception f) {
                    sinRecientes();
                }
            }
        };
        Response.ErrorListener responseError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cerrarProgressDialog();
                sinRecientes();
                // The alert shows the error message followed by the HTTP status code.
                usuario.alerta(context, usuario.getMensajeError(error) + " " + usuario.getStatusCode(error));
            }
        };
        Requests requests = new Requests(context);
        requests.get(url, usuario.getHeadersAPI(usuario, context), responseListener, responseError);
    }


    /* Objetivo: MODÓDUO QUE INICIA LA BARRA DE PROGRESO */
    public void iniciarProgressDialog() {
        // Indeterminate and not cancelable, so the user cannot close it. It closes only through
        // cerrarProgressDialog.
        pd = ProgressDialog.show(getActivity(), getResources().getString(R.string.un_segundo), getResources().getString(R.string.realizando_peticion), true, false);
    }

    /* Objetivo: MODÓDUO QUE FINALIZA LA BARRA DE PROGRESO */
    public void cerrarProgressDialog() {
        // Swallows failures such as pd still being null or its window already being gone.
        try {
            pd.dismiss();
        } catch (Exception g) {

        }
    }
}
