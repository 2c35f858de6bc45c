/*
 * Shows the user's saved payment cards in a list and lets them add a card or reload the list from
 * the server. On each resume it binds a new, empty list to a new adapter, then asks the server for
 * the cards of the user's stored country. A successful reply replaces the locally stored cards
 * with the server's, and the list is then rebuilt from that local store rather than from the
 * parsed reply. The add button opens one of three card-entry activities, chosen by country code.
 * While a request is in flight, a progress dialog shows and the refresh button is disabled.
 */
package Fragmentos.Fragmentos_menu;

import Objetos.AnalyticsEvent;
import Objetos.Payment;
import Objetos.Requests;
import Objetos.Tarjeta;
import Objetos.Usuario;

import adaptadores.AdaptadorTarjetas;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dormelor.citytaxi.AddCreditCard;
import com.dormelor.citytaxi.AddCreditCardBancard;
import com.dormelor.citytaxi.AddCreditCardMercadoPago;
import com.dormelor.citytaxi.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdicionarTarjeta extends Fragment {

  /**
   * Bundle key used by newInstance; nothing in this class reads the argument back.
   */
  public static final String ARG_PARAM1 = "param1";
  private AdaptadorTarjetas adapter;
  private Context context;
  private RecyclerView tarjetas;
  /**
   * Same list instance the adapter holds, so showCards fills it in place and then notifies the
   * adapter.
   */
  private ArrayList<Tarjeta> listaTarjetas;
  private ProgressDialog pd;
  private Usuario usuario;
  private ImageButton escanear, update;
  private Requests requests;

  public AdicionarTarjeta() {

  }

  public static AdicionarTarjeta newInstance(String param1) {
    AdicionarTarjeta fragment = new AdicionarTarjeta();
    Bundle args = new Bundle();
    args.putString(ARG_PARAM1, param1);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(
      final LayoutInflater inflater,
      final ViewGroup container,
      final Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_adicionar_tarjeta, container, false);
  }

  /**
   * Order matters: inicializarObjetos sets context, which the layout manager in
   * obtenerElementosPorId needs, and escucharEventos needs the buttons already found. Views are
   * looked up through the activity, so this fragment's layout must be attached by now.
   */
  @Override
  public void onActivityCreated(
      final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    inicializarObjetos();
    obtenerElementosPorId();
    escucharEventos();
  }

  public void inicializarObjetos() {
    usuario = new Usuario();
    context = getActivity();
    requests = new Requests(context);
  }

  public void obtenerElementosPorId() {
    escanear = getActivity().findViewById(R.id.escanear);
    update = getActivity().findViewById(R.id.update);
    tarjetas = getActivity().findViewById(R.id.recycler_tarjetas);
    tarjetas.setHasFixedSize(true);
    final LinearLayoutManager llm = new LinearLayoutManager(context);
    tarjetas.setLayoutManager(llm);
  }

  /**
   * Runs on every resume and must run before any server reply, because showCards clears and fills
   * listaTarjetas and notifies this adapter.
   */
  private void mostrarTarjetas() {
    listaTarjetas = new ArrayList<>();
    adapter = new AdaptadorTarjetas(listaTarjetas, context);
    tarjetas.setAdapter(adapter);
  }

  private void escucharEventos() {
    escanear.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {

        // Only CO, PY and PE lead anywhere; any other stored code matches no branch and the tap
        // does nothing.
        if (usuario.obtener("iso_code", context).equals("CO")) {
          final Intent intent = new Intent(context, AddCreditCard.class);
          context.startActivity(intent);
        } else if (usuario.obtener("iso_code", context).equals("PY")) {
          final Intent intent = new Intent(context, AddCreditCardBancard.class);
          context.startActivity(intent);
        } else if (usuario.obtener("iso_code", context).equals("PE")) {
          final Intent intent = new Intent(context, AddCreditCardMercadoPago.class);
          context.startActivity(intent);
        }

      }
    });

    update.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        getCardsFromServer();
      }
    });
  }

  /**
   * Reloads the adapter's list from the local card store that getCardsFromServer wrote; an empty
   * store gives a toast and an empty list.
   */
  private void showCards() {
    listaTarjetas.clear();
    final List<Tarjeta> cards = usuario.getCards(context);
    if (cards.size() > 0) {
      for (int i = 0; i < cards.size(); i++) {
        listaTarjetas.add(cards.get(i));
      }
    } else {
      usuario.mostrarToast(context.getResources().getString(R.string.sin_tarjetas), context);
    }
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onResume() {
    super.onResume();
    hideKeyboard();
    // mostrarTarjetas comes first so the list and adapter exist before the response handler calls
    // showCards.
    mostrarTarjetas();
    getCardsFromServer();
    AnalyticsEvent.getInstance(context).addEventContent("AdicionarTarjetaFragment");
  }

  /**
   * Any earlier dialog is dismissed first so repeated requests don't stack dialogs; any exception
   * while showing is ignored.
   */
  public void iniciarProgressDialog() {
    try {
      dismissPd();
      pd = ProgressDialog.show(
          getActivity(),
          getActivity().getResources().getString(R.string.un_segundo),
          getActivity().getResources().getString(R.string.realizando_peticion),
          true, false);
    } catch (final Exception e) {

    }
  }

  private void hideKeyboard() {
    try {
      final InputMethodManager im = (InputMethodManager) getActivity().getSystemService(
          Context.INPUT_METHOD_SERVICE);
      im.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    } catch (final Exception e) {

    }
  }

  private void getCardsFromServer() {
    AnalyticsEvent.getInstance(context).addEventAction("AdminPaymentMethods");

    // Re-enabled in both the success and error listeners, which stops overlapping refresh
    // requests.
    update.setEnabled(false);
    iniciarProgressDialog();
    // For iso_code PY the URL is the API base followed by "/creditcards?country_iso_code=PY".
    final String url = usuario.getApiUrl(context)
        + "/creditcards?country_iso_code=" + usuario.obtener("iso_code", context);
    final Map<String, String> headers = usuario.getHeadersAPI(usuario, context);

    final Response.Listener<String> response = new Response.Listener<String>() {
      @Override
      public void onResponse(final String response) {
        update.setEnabled(true);
        dismissPd();

        try {
          // limpiando las tarjetas actuales
          usuario.deleteCards(context);

          final JSONArray ja = new JSONArray(response);
          if (ja.length() > 0) {
            for (int i = 0; i < ja.length(); i++) {
              final JSONObject jo = ja.getJSONObject(i);
              // Optional field; a card without it is stored with an empty string.
              String mp_card_id = "";

              try {
                mp_card_id = jo.getString("mercadopago_card_id");
              } catch (final Exception e) {

              }
              // guardando la tarjeta con el campo adicional "mercadopago_card_id"

              usuario.addCard(
                  context,
                  new Tarjeta(
                  getShowNumber(jo.getString("number")),
                  Payment.franchiseIcon(
                  Integer.valueOf(
                  jo.getString("franchise_id")), context),
                  jo.getString("id"),
                  jo.getString("franchise_id"),
                  mp_card_id));
            }

            // The list is refreshed only after every element has been stored.
            showCards();
          } else {
            usuario.alerta(context, context.getResources().getString(R.string.sin_tarjetas));
          }
        } catch (final JSONException e) {
          // A parse error part-way through leaves the cards added before the failing element in
          // the local store, and the screen is not refreshed.
          usuario.alerta(context, context.getResources().getString(R.string.hubo_un_error));
        }
      }
    };

    final Response.ErrorListener error = new Response.ErrorListener() {
      @Override
      public void onErrorResponse(final VolleyError error) {
        update.setEnabled(true);
        dismissPd();
        usuario.alerta(context, context.getResources().getString(R.string.hubo_un_error));
      }
    };

    requests.get(url, headers, response, error);
  }

  /**
   * pd is null until the first dialog is shown; the catch absorbs that case.
   */
  private void dismissPd() {
    try {
      pd.dismiss();
    } catch (final Exception e) {

    }
  }

  /**
   * "1234" becomes "**** **** **** 1234".
   */
  private String getShowNumber(final String lastFourDigits) {
    return "**** **** **** " + lastFourDigits;
  }
}
