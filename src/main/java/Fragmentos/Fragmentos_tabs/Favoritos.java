/*
 * Lists the user's saved favorite addresses and lets the user pick one as a pickup point. After
 * the activity is created, the fragment builds its objects and binds a SimpleAdapter to an empty
 * row list. It fills the rows from Usuario's stored favorites, registers the click listener and
 * resets the cercano flag to "no". When there are no favorites, one placeholder row holding the
 * sin_favoritos text is shown and clicks on it are ignored. Tapping a real row writes its address,
 * reference, city and coordinates into the user's saved values and brings Principal to the front.
 */
package Fragmentos.Fragmentos_tabs;

import Objetos.AnalyticsEvent;
import Objetos.Favorito;
import Objetos.Usuario;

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

import com.dormelor.citytaxi.Principal;
import com.dormelor.citytaxi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//Objeto para el fragmento de direcciones favoritas
public class Favoritos extends Fragment {

    public static final String ARG_PARAM1 = "param1";
    //Constantes item
    private final String KEY_DIR = "direccion";
    private final String KEY_REF = "referencia";
    private final String KEY_CIUDAD = "ciudad";
    private final String KEY_LAT = "latitud";
    private final String KEY_LONG = "longitud";
    //Objetos
    private static View view;
    /**
     * Found in the activity's hierarchy in obtenerElementosPorId and must be set before
     * iniciarLista attaches the adapter.
     */
    private ListView lista_favoritos;
    private SimpleAdapter adapter;
    /**
     * Backing list given to the adapter; mostrarFavoritos appends rows to it in place, so it must
     * keep this identity for notifyDataSetChanged to take effect.
     */
    private ArrayList<HashMap<String, String>> menuItems;
    private Usuario usuario;
    private Context context;


    public Favoritos() {
        // Requires empty public constructor
    }

    //Creamos una nueva instancia de Favoritos
    public static Favoritos newInstance(String param1) {
        Favoritos fragment = new Favoritos();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    //Inflamos la vista
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The static view is shared by all instances, so it is detached from any previous parent
        // before being replaced by a fresh inflation.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }

        // On InflateException the previous static view is returned unchanged, which is null if
        // none was inflated before.
        try {
            view = inflater.inflate(R.layout.fragment_favoritos, container, false);
        } catch (InflateException e) {

        }

        return view;
    }

    //Metodo que se ejecuta despues de crear el Fragmento
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        inicializarObjetos();
        obtenerElementosPorId();
        // The adapter must exist before mostrarFavoritos, because actualizarLista casts and
        // notifies the ListView's adapter.
        iniciarLista();
        mostrarFavoritos();
        escucharEventos();
        // Runs on each activity creation, so the cercano flag reads "no" until a row is tapped,
        // which sets it back to "si".
        usuario.guardar("cercano", "no", context);
    }


    //Inicializamos objetos
    public void inicializarObjetos() {
        context = getActivity();
        usuario = new Usuario();
        menuItems = new ArrayList<>();
    }

    //Rastreamos el uso del fragmento
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsEvent
                .getInstance(context)
                .addEventAction("SelectFavoritePlace");
        AnalyticsEvent
                .getInstance(context)
                .addEventContent("FavoritosFragment");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //Obtenemos vistas
    public void obtenerElementosPorId() {
        lista_favoritos = (ListView) getActivity().findViewById(R.id.lista_favoritos);
    }

    //Iniciamos la lista
    public void iniciarLista() {
        adapter = new SimpleAdapter(context, menuItems, R.layout.item_favorito,
                new String[]{KEY_DIR, KEY_REF, KEY_CIUDAD, KEY_LAT, KEY_LONG}, new int[]{R.id.direccion_favorito,
                R.id.referencia_favorito, R.id.ciudad_favorito, R.id.lat_favorito, R.id.long_favorito});

        lista_favoritos.setAdapter(adapter);
    }

    //Mostrando favoritos en la lista
    public void mostrarFavoritos() {
        // Each favorite becomes one row map, with the same key order as the adapter's view ids.
        List<Favorito> favs = usuario.obtenerFavoritos(context);
        if (favs.size() > 0) {
            for (int i = 0; i < favs.size(); i++) {
                HashMap<String, String> map = new HashMap<>();
                Favorito fav = favs.get(i);
                map.put(KEY_DIR, fav.getDireccion());
                map.put(KEY_REF, fav.getReferencia());
                map.put(KEY_CIUDAD, fav.getCiudad());
                map.put(KEY_LAT, fav.getLatitud());
                map.put(KEY_LONG, fav.getLongitud());
                menuItems.add(map);
            }
        } else {
            // The placeholder row keeps the other four fields empty so the layout shows only the
            // message.
            HashMap<String, String> map = new HashMap<>();
            map.put(KEY_DIR, getResources().getString(R.string.sin_favoritos));
            map.put(KEY_REF, "");
            map.put(KEY_CIUDAD, "");
            map.put(KEY_LAT, "");
            map.put(KEY_LONG, "");
            menuItems.add(map);
        }
        actualizarLista();
    }

    //Actualizamos la lista
    public void actualizarLista() {
        ((SimpleAdapter) lista_favoritos.getAdapter()).notifyDataSetChanged();
    }

    //Escuchamos eventos
    public void escucharEventos() {
        lista_favoritos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int pos, long id) {

                TextView direccion = (TextView) v.findViewById(R.id.direccion_favorito);
                TextView referencia = (TextView) v.findViewById(R.id.referencia_favorito);
                TextView ciudad = (TextView) v.findViewById(R.id.ciudad_favorito);
                TextView latitud = (TextView) v.findViewById(R.id.lat_favorito);
                TextView longitud = (TextView) v.findViewById(R.id.long_favorito);

                // Rows whose address text equals the sin_favoritos string are skipped, which
                // covers the placeholder and also any favorite saved with that exact text.
                if (!usuario.obtenerTextoTextView(direccion).equals(getResources().getString(R.string.sin_favoritos))) {
                    // Unlike the nearby list, the real city from the row is passed on.
                    solicitarServicio(usuario.obtenerTextoTextView(ciudad), usuario.obtenerTextoTextView(direccion), usuario.obtenerTextoTextView(latitud), usuario.obtenerTextoTextView(longitud), usuario.obtenerTextoTextView(referencia));
                }

            }
        });
    }

    //Solicitamos servicio desde direccion favorita
    public void solicitarServicio(String ciudad, String direccion, String latitud, String longitud, String referencia) {
        // The _cercano keys are written in full before Principal is started, so the stored place
        // is complete when that activity comes forward.
        usuario.guardar("cercano", "si", context);
        usuario.guardar("ciudad_cercano", ciudad, context);
        usuario.guardar("direccion_cercano", direccion, context);
        usuario.guardar("latitud_cercano", latitud, context);
        usuario.guardar("longitud_cercano", longitud, context);
        usuario.guardar("referencia_cercano", referencia, context);

        Intent intent = new Intent(getActivity(), Principal.class);
        // These flags bring an existing Principal to the top instead of creating another copy on
        // the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        getActivity().startActivity(intent);
    }

}
