/*
 * Loads the signed-in user's ride history from the API, shows it in a list, opens a bill screen
 * for a tapped ride and hides a long-pressed ride both on the server and in the list. Each time
 * the fragment resumes, getHistory issues a GET, showHistory parses the JSON on the UI thread into
 * serviceHistory, and mostrarHistorial binds that list to a new adapter. serviceHistory is shared
 * by the display, the detail lookup and the hide path, so the lookup and the hide path only see
 * rides from the last successful load. A single progress dialog is kept in pd and replaced on each
 * request.
 */
package Fragmentos.Fragmentos_menu;

import Objetos.AnalyticsEvent;
import Objetos.History;
import Objetos.Requests;
import Objetos.Usuario;

import Volley.CustomVolleyRequestQueue;

import adaptadores.AdaptadorHistorial;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dormelor.citytaxi.Bill;
import com.dormelor.citytaxi.Principal;
import com.dormelor.citytaxi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistorialServicios extends Fragment {
    public static final String ARG_PARAM1 = "param1";
    /**
     * Total ride count reported by the server's paginator, which can be larger than the number of
     * rows actually returned.
     */
    private int total_historial = 0;
    /**
     * Backing list for the adapter; it is null until the first response with a positive total has
     * been parsed.
     */
    private ArrayList<History> serviceHistory;
    private AdaptadorHistorial adapter;
    private ListView lista_historial;
    private Usuario usuario;
    private TextView total_servicios;
    private ProgressDialog pd;
    private Requests request;
    private Context context;
    private RequestQueue queue;

    public static HistorialServicios newInstance(String param1) {
        HistorialServicios fragment = new HistorialServicios();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_historial_servicios, container, false);
    }

    /**
     * Sets up helpers and views here so they exist before onResume, which relies on context,
     * request and the list views.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        inicializarObjetos();
        obtenerElementosPorId();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the history on every resume, so returning from the bill screen refreshes the
        // list.
        getHistory();
        AnalyticsEvent.getInstance(context).addEventContent("HistorialServiciosFragment");
        AnalyticsEvent.getInstance(context).addEventContent("RidesView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /*
     * Inicialización de objetos
     * */
    public void inicializarObjetos() {
        context = getActivity();
        usuario = new Usuario();
        // Uses the application context for the shared queue so it is not tied to this activity.
        queue = CustomVolleyRequestQueue.getInstance(this.getActivity().getApplicationContext()).getRequestQueue();
        request = new Requests(context);
    }

    /*
     * Obteniendo el ListView
     * */
    public void obtenerElementosPorId() {
        // Looks the views up through the activity, which works because the fragment's inflated
        // view is already attached by this callback.
        lista_historial = (ListView) getActivity().findViewById(R.id.lista_historial);
        lista_historial.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Reads the ride id from the row's hidden service_id text instead of using
                // position, so the lookup depends on the adapter filling that field.
                final String service_id = ((TextView) view.findViewById(R.id.service_id)).getText().toString();
                informacionServicio(service_id);
            }
        });

        lista_historial.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final String service_id = ((TextView) view.findViewById(R.id.service_id)).getText().toString();
                confirmHide(service_id);
                return true;
            }
        });


        total_servicios = (TextView) getActivity().findViewById(R.id.total_servicios);
    }


    /**
     * Shows a custom confirmation dialog with a transparent background; only the accept button
     * triggers the server hide, and cancel or a back press just closes it.
     */
    private void confirmHide(final String id) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alerta_confirmacion);
        dialog.setCancelable(true);
        TextView texto = (TextView) dialog.findViewById(R.id.texto_alerta_confirmacion);
        texto.setText(getActivity().getResources().getString(R.string.delete_history));
        dialog.show();

        Button aceptar = (Button) dialog.findViewById(R.id.aceptar_confirmacion);
        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideElement(id);
                dialog.dismiss();
            }
        });

        Button cancelar = (Button) dialog.findViewById(R.id.cancelar_confirmacion);
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /*
     * Mostrar historial
     * */
    public void mostrarHistorial() {
        // Builds a fresh adapter over the current serviceHistory each time, so a reload replaces
        // the previous rows entirely.
        adapter = new AdaptadorHistorial(context, 1, serviceHistory);
        lista_historial.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        try {
            // Any exception thrown by this favourites call is swallowed so the history stays
            // visible.
            new Principal().getFavs(context);
        }catch (Exception e){}
    }


    /**
     * Posts service_id to /service/hide with the API headers; the row is only removed locally once
     * the server answers successfully, and on error the list is left unchanged and a toast is
     * shown.
     */
    private void hideElement(final String id) {
        iniciarProgressDialog();
        String url = usuario.getApiUrl(context) + "/service/hide";
        Map<String, String> parameters = new HashMap<>();
        parameters.put("service_id", id);
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cerrarProgressDialog();
                hideElementList(id);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cerrarProgressDialog();
                usuario.mostrarToast(context.getResources().getString(R.string.hubo_un_error), context);
            }
        };

        request.post(url, parameters, usuario.getHeadersAPI(usuario, context), listener, errorListener);
    }

    /**
     * Removes only the first ride whose id matches and then stops; if no ride matches, nothing
     * changes and no toast appears.
     */
    private void hideElementList(String id) {
        for (int i = 0; i < serviceHistory.size(); i++) {
            if (serviceHistory.get(i).getId().equals(id)) {
                serviceHistory.remove(i);
                adapter.notifyDataSetChanged();
                usuario.mostrarToast(context.getResources().getString(R.string.success_delete), context);
                return;
            }
        }
    }

    private void getHistory() {
        iniciarProgressDialog();
        // Only page 1 is requested, which is why showHistory adds an extra line of text when the
        // total exceeds 20.
        String url = usuario.getApiUrl(getActivity()) + "/services/new?page=1";
        Response.Listener<String> listener = response -> {
            cerrarProgressDialog();
            showHistory(response);
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cerrarProgressDialog();
                try {
                    // Wrapped in try because the fragment may already be detached when the error
                    // arrives, which would make getActivity null.
                    total_servicios.setText(getActivity().getResources().getString(R.string.no_pudimos_consultar_historial));
                } catch (Exception e) {
                }
            }
        };
        request.get(url, usuario.getHeadersAPI(usuario, context), listener, errorListener);
    }

    /**
     * Parses the response on the UI thread, since it changes views and the adapter.
     */
    private void showHistory(final String response) {
        ((Activity) context).runOnUiThread(() -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject paginador = jsonObject.getJSONObject("pag");
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // The paginator total arrives as a string; a non-numeric value throws
                // NumberFormatException, which the JSONException catch below does not handle.
                total_historial = Integer.valueOf(paginador.getString("total"));
                if (total_historial > 0) {
                    // For example, a total of 35 shows the count followed by a second line saying
                    // only the latest services are listed, while a total of 12 shows just the
                    // count.
                    if (total_historial > 20)
                        total_servicios.setText(context.getResources().getString(R.string.servicios_asignados) + total_historial + "\n" +
                                context.getResources().getString(R.string.ultimos_servicios));
                    else {
                        total_servicios.setText(context.getResources().getString(R.string.servicios_asignados) + total_historial);
                    }

                    serviceHistory = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String charges;
                        try {
                            // A JSON null is read back as the literal text null, and a missing key
                            // throws; both cases fall back to an empty charges array, "[]".
                            charges = object.getString("charges");
                            if (charges == null)
                                charges = "[]";
                            else {
                                if (charges.equals("null"))
                                    charges = "[]";
                            }
                        } catch (Exception e) {
                            charges = "[]";
                        }

                        String rating;
                        try {
                            // Rating, time, distance and total below follow the same rule: a
                            // missing key or a literal null becomes an empty string.
                            rating = object.getString("rating");
                            if (rating == null)
                                rating = "";
                            else {
                                if (rating.equals("null"))
                                    rating = "";
                            }
                        } catch (Exception e) {
                            rating = "";
                        }

                        String time;
                        try {
                            time = object.getString("time");
                            if (time == null)
                                time = "";
                            else {
                                if (time.equals("null"))
                                    time = "";
                            }
                        } catch (Exception e) {
                            time = "";
                        }

                        String distance;
                        try {
                            distance = object.getString("distance");
                            if (distance == null)
                                distance = "";
                            else {
                                if (distance.equals("null"))
                                    distance = "";
                            }
                        } catch (Exception e) {
                            distance = "";
                        }

                        String total;
                        try {
                            total = object.getString("total");
                            if (total == null)
                                total = "";
                            else {
                                if (total.equals("null"))
                                    total = "";
                            }
                        } catch (Exception e) {
                            total = "";
                        }

                        String payment_method = "";
                        try {
                            // A null payment method becomes the localized cash label, and
                            // CREDIT_CARD is replaced by the payment field. If reading payment
                            // throws, the raw method text is kept, and if the method key itself is
                            // missing the value stays empty.
                            payment_method = object.getString("payment_method");
                            String paymentData = object.getString("payment");
                            if (payment_method == null || payment_method.equals("null")) {
                                payment_method = getResources().getString(R.string.efectivo);
                            } else {
                                if (payment_method.equals("CREDIT_CARD")) {
                                    payment_method = paymentData;
                                }
                            }

                        } catch (Exception e) {
                        }

                        String promo = context.getResources().getString(R.string.not_apply);
                        String promoValue = "0";
                        try {
                            // The code, its description and its value are joined with line breaks,
                            // for example three lines reading code, description and value. If any
                            // of these keys is missing, the exception leaves the defaults of
                            // not_apply and "0" in place.
                            if (!object.getString("promotional_code").isEmpty()) {
                                if (!object.getString("promotional_code").equals("null")) {
                                    promo = object.getString("promotional_code") + "\n" + object.getString("promotional_code_description") + "\n" + object.getString("promotional_code_value");
                                    promoValue = object.getString("promotional_code_value");
                                }
                            }
                        }catch (Exception e){}

                        // The remaining fields have no fallback, so one missing key throws
                        // JSONException and aborts the whole parse. The rows added so far stay in
                        // serviceHistory but are not shown, and the error text is displayed
                        // instead.
                        History aux = new History(
                                object.getString("id"),
                                object.getString("polyline"),
                                object.getString("lat"),
                                object.getString("lgt"),
                                object.getString("address"),
                                object.getString("hint"),
                                payment_method,
                                object.getString("payment_icon"),
                                time,
                                distance,
                                (!object.getString("value").equals("null")) ? object.getString("value") : total,
                                total,
                                charges,
                                object.getString("driver"),
                                object.getString("lateral"),
                                object.getString("placa"),
                                object.getString("car"),
                                rating,
                                object.getString("photo"),
                                object.getString("date"),
                                promo,
                                promoValue);

                        serviceHistory.add(aux);
                    }
                    mostrarHistorial();
                } else {
                    total_servicios.setText(context.getResources().getString(R.string.no_tienes_servicios));
                }
                // Records the descargado flag after any successful parse, including when the user
                // has no rides.
                usuario.guardar("descargado", "si", context);
            } catch (JSONException e) {
                total_servicios.setText(context.getResources().getString(R.string.no_pudimos_consultar_historial));
            }
        });
    }

    /**
     * Closes any dialog that is already open so that overlapping requests never stack dialogs; the
     * new dialog is indeterminate and cannot be cancelled by the user.
     */
    public void iniciarProgressDialog() {
        cerrarProgressDialog();
        pd = ProgressDialog.show(getActivity(), getActivity().getResources().getString(R.string.un_segundo), getActivity().getResources().getString(R.string.realizando_peticion), true, false);
    }

    public void cerrarProgressDialog() {
        try {
            // Exceptions are ignored, which also covers the case where pd is still null before the
            // first request.
            pd.dismiss();
        } catch (Exception e) {
        }
    }

    /*
     * Información del servicio
     * */
    public void informacionServicio(String id_servicio) {
        AnalyticsEvent.getInstance(context).addEventContent("RidesViewDetail");
        History aux = getHistory(id_servicio);
        if (aux != null) {
            // The flag is true only when the ride has a non-empty rating after normalization.
            String rantingAvailable = (!aux.getRating().isEmpty())?"true":"false";
            // Packs the ride into a positional array; the rating flag sits between the photo and
            // the promo, and the receiver gets it under the bill extra, with HISTORY marking where
            // it came from.
            String data[] = {
                    aux.getId(),
                    aux.getPolyline(),
                    aux.getLat(),
                    aux.getLng(),
                    aux.getAddress(),
                    aux.getHint(),
                    aux.getPayment(),
                    aux.getPayment_icon(),
                    aux.getTime(),
                    aux.getDistance(),
                    aux.getValue(),
                    aux.getTotal(),
                    aux.getCharges(),
                    aux.getDriver(),
                    aux.getLateral(),
                    aux.getPlaque(),
                    aux.getCar(),
                    aux.getRating(),
                    aux.getPhoto(),
                    rantingAvailable,
                    aux.getPromo(),
                    aux.getPromoValue()};
            Intent intent = new Intent(context, Bill.class);
            intent.putExtra("bill", data);
            intent.putExtra("from", "HISTORY");
            context.startActivity(intent);
        }
    }

    /*
     * Obtener un servicio
     * */
    private History getHistory(String id) {
        // Linear search by id that returns the first match, or null when serviceHistory has no
        // such ride; it also throws if the history has never been loaded.
        for (int i = 0; i < serviceHistory.size(); i++) {
            if (serviceHistory.get(i).getId().equals(id)) return serviceHistory.get(i);
        }
        return null;
    }
}
