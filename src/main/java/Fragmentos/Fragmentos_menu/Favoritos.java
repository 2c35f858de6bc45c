/*
 * Lists the user's saved favorite addresses; tapping one stores its fields as the current request
 * location and opens a map fragment. Each favorite becomes a map of five string keys, which a
 * SimpleAdapter binds to five TextViews in the row layout. When there are no favorites, a single
 * placeholder row holds the "no favorites" text as its address. While visible, the fragment saves
 * "Favoritos" under the "vista" preference and clears it when a request starts or the fragment is
 * destroyed. The click handler reads the values back from the tapped row's TextViews, not from
 * menuItems.
 */
package Fragmentos.Fragmentos_menu;

import Objetos.AnalyticsEvent;
import Objetos.Favorito;
import Objetos.Usuario;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dormelor.citytaxi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Favoritos extends Fragment {
  /**
   * Keys shared by mostrarFavoritos and iniciarLista; in iniciarLista each key is paired with the
   * view id at the same position in the second array.
   */
  private final String KEY_DIR = "direccion";
  private final String KEY_REF = "referencia";
  private final String KEY_CIUDAD = "ciudad";
  private final String KEY_LAT = "latitud";
  private final String KEY_LONG = "longitud";
  private SimpleAdapter adapter;
  public static final String ARG_PARAM1 = "param1";
  
  private Context context;
  private ListView lista_favoritos;
  private Usuario usuario;
  private ArrayList<HashMap<String, String>> menuItems;
  
  public Favoritos() {
    
  }
  
  public static Favoritos newInstance(String param1) {
    Favoritos fragment = new Favoritos();
    Bundle args = new Bundle();
    args.putString(ARG_PARAM1, param1);
    fragment.setArguments(args);
    return fragment;
  }
  
  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_favoritos, container, false);
  }
  
  @Override
  public void onActivityCreated(
      Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Order matters: the ListView must be found before iniciarLista sets its adapter, and the
    // adapter must exist before mostrarFavoritos calls actualizarLista.
    inicializarObjetos();
    obtenerElementosPorId();
    iniciarLista();
    mostrarFavoritos();
    escucharEventos();
  }
  
  public void inicializarObjetos() {
    context = getActivity();
    usuario = new Usuario();
    // Same list the SimpleAdapter is built on, so adding rows and notifying updates the screen.
    menuItems = new ArrayList<HashMap<String, String>>();
  }
  
  @Override
  public void onResume() {
    super.onResume();
    usuario.guardar("vista", "Favoritos", context);
    AnalyticsEvent.getInstance(context).addEventContent("FavoritosFragment");
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    // Any exception from clearing the preference is ignored so teardown continues.
    try {
      usuario.guardar("vista", "", context);
    } catch (Exception e) {
      
    }
  }
  
  public void obtenerElementosPorId() {
    lista_favoritos = getActivity().findViewById(R.id.lista_favoritos);
  }
  
  public void iniciarLista() {
    adapter = new SimpleAdapter(
        context,
        menuItems,
        R.layout.item_favorito,
        new String[] {KEY_DIR, KEY_REF, KEY_CIUDAD, KEY_LAT, KEY_LONG},
        new int[] {R.id.direccion_favorito,
            R.id.referencia_favorito,
            R.id.ciudad_favorito,
            R.id.lat_favorito,
            R.id.long_favorito});
    
    lista_favoritos.setAdapter(adapter);
  }
  
  /**
   * Appends to menuItems without clearing it, so each call adds rows; here it is called once, from
   * onActivityCreated.
   */
  public void mostrarFavoritos() {
    List<Favorito> favoritos = usuario.obtenerFavoritos(context);
    if (favoritos.size() > 0) {
      for (int i = 0; i < favoritos.size(); i++) {
        HashMap<String, String> map = new HashMap<String, String>();
        Favorito fav = favoritos.get(i);
        map.put(KEY_DIR, fav.getDireccion());
        map.put(KEY_REF, fav.getReferencia());
        map.put(KEY_CIUDAD, fav.getCiudad());
        map.put(KEY_LAT, fav.getLatitud());
        map.put(KEY_LONG, fav.getLongitud());
        menuItems.add(map);
      }
    } else {
      // Placeholder row: the address column holds the no-favorites text and the other four are
      // empty.
      HashMap<String, String> map = new HashMap<String, String>();
      map.put(KEY_DIR, getActivity().getResources().getString(R.string.sin_favoritos));
      map.put(KEY_REF, "");
      map.put(KEY_CIUDAD, "");
      map.put(KEY_LAT, "");
      map.put(KEY_LONG, "");
      menuItems.add(map);
    }
    actualizarLista();
  }
  
  /**
   * The cast holds because iniciarLista set a SimpleAdapter on this ListView.
   */
  public void actualizarLista() {
    ((SimpleAdapter) lista_favoritos.getAdapter()).notifyDataSetChanged();
  }
  
  public void escucharEventos() {
    lista_favoritos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(
          AdapterView<?> parent,
          View view,
          int position,
          long id) {
        TextView direccion_favorito = view.findViewById(R.id.direccion_favorito);
        TextView referencia_favorito = view.findViewById(R.id.referencia_favorito);
        TextView ciudad_favorito = view.findViewById(R.id.ciudad_favorito);
        TextView lat_favorito = view.findViewById(R.id.lat_favorito);
        TextView long_favorito = view.findViewById(R.id.long_favorito);
        
        // The placeholder row is recognised by comparing its address text with the no-favorites
        // string, so tapping it does nothing; a real favorite whose address matched that string
        // would be ignored too.
        if (!usuario.obtenerTextoTextView(direccion_favorito).equals(getActivity().getResources()
            .getString(R.string.sin_favoritos))) {
          solicitarServicio(
              usuario.obtenerTextoTextView(ciudad_favorito),
              usuario.obtenerTextoTextView(direccion_favorito),
              usuario.obtenerTextoTextView(lat_favorito),
              usuario.obtenerTextoTextView(long_favorito),
              usuario.obtenerTextoTextView(referencia_favorito));
        }
      }
    });
  }
  
  /**
   * Stores the five values as plain string preferences and clears "vista", then replaces
   * main_content with a Mapa fragment. Because the transaction is added to the back stack, Back
   * returns to this list.
   */
  public void solicitarServicio(
      String ciudad,
      String direccion,
      String latitud,
      String longitud,
      String referencia) {
    usuario.guardar("ciudad", ciudad, context);
    usuario.guardar("direccion", direccion, context);
    usuario.guardar("latitud", latitud, context);
    usuario.guardar("longitud", longitud, context);
    usuario.guardar("referencia", referencia, context);
    usuario.guardar("vista", "", context);
    final Bundle bundle = new Bundle();
    bundle.putString("param1", getActivity().getResources().getString(R.string.solicitud_titulo));
    final Fragment mapa = Mapa.newInstance(getActivity().getResources()
        .getString(R.string.solicitud_titulo));
    getActivity().getSupportFragmentManager().beginTransaction()
        .replace(R.id.main_content, mapa)
        .addToBackStack(null)
        .commit();
  }
}
