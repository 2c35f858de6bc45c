/*
 * Loads the user's card payments, adds service details to them and shows the result in a
 * RecyclerView. On each resume getPaymentsFromServer GETs /creditcards/payments and refills the
 * payments list held by the adapter. If that response has entries, it calls getHistory, which GETs
 * page 1 of /services/new and attaches each service to the payment with a matching id. The adapter
 * is notified only when this second request finishes or fails. Both requests share the progress
 * dialog in pd.
 */
package Fragmentos.Fragmentos_menu;

import Objetos.AnalyticsEvent;
import Objetos.CardPayment;
import Objetos.History;
import Objetos.Requests;
import Objetos.Usuario;

import adaptadores.PaymentAdapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dormelor.citytaxi.R;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentsHistory extends Fragment {
    public static final String ARG_PARAM1 = "param1";

    private RecyclerView cardPayments;
    /**
     * Created once in initRecycler and afterwards only cleared and refilled, so the adapter keeps
     * the same list object.
     */
    private ArrayList<CardPayment> payments;
    private Usuario user;
    private PaymentAdapter adapter;
    private Requests request;
    private Context context;
    private ProgressDialog pd;

    public PaymentsHistory() {
        // Required empty public constructor
    }

    public static PaymentsHistory newInstance(String param1) {
        PaymentsHistory fragment = new PaymentsHistory();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payments_history, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initObjects must come first because getViews uses context for the layout manager.
        // getViews must come before initRecycler because it sets cardPayments.
        super.onActivityCreated(savedInstanceState);
        initObjects();
        getViews();
        initRecycler();
    }

    public void getViews() {
        cardPayments = getActivity().findViewById(R.id.recycler_payments);
        cardPayments.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        cardPayments.setLayoutManager(manager);
    }

    private void initRecycler() {
        payments = new ArrayList<>();
        adapter = new PaymentAdapter(payments, context);
        cardPayments.setAdapter(adapter);
    }

    private void initObjects() {
        context = getActivity();
        user = new Usuario();
        request = new Requests(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs again on every resume; the old entries are cleared only when the new response has
        // at least one payment.
        getPaymentsFromServer();
        AnalyticsEvent.getInstance(context)
                .addEventContent("PaymentsHistoryFragment");
    }

    private void initPd () {
        // Any exception is swallowed and no dialog is shown, for example the NullPointerException
        // when the fragment has no activity.
        try {
            dismissPd();
            pd = ProgressDialog.show(getActivity(), getActivity().getResources().getString(R.string.un_segundo),
                    getActivity().getResources().getString(R.string.realizando_peticion), true, false);
        } catch (Exception e) {

        }
    }

    /**
     * If the response holds payments, they replace the list and getHistory is started. An empty
     * list keeps the previous entries and shows no_payments. A failure shows the generic error.
     */
    private void getPaymentsFromServer() {
        initPd();
        String url = user.getApiUrl(context) + "/creditcards/payments";
        Map<String, String> headers = user.getHeadersAPI(user, context);
        Response.Listener<String> response = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissPd();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    JSONObject objectCard;
                    // When "data" is empty, getHistory is not called, so the adapter is not
                    // notified from this path.
                    if (jsonArray.length() > 0) {
                        payments.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            objectCard = jsonArray.getJSONObject(i);
                            // Every key is required. A missing one throws and the catch below
                            // shows the generic error, leaving the list cleared and only partly
                            // refilled.
                            CardPayment card = new CardPayment(
                                    objectCard.getString("order_id"),
                                    objectCard.getString("value"),
                                    objectCard.getString("status"),
                                    objectCard.getString("created_at"),
                                    objectCard.getString("currency"),
                                    objectCard.getString("franchise_id"),
                                    objectCard.getString("number"),
                                    objectCard.getString("description"));

                            payments.add(card);
                        }

                        // Adapter notification is left to getHistory, which runs once the services
                        // have been linked.
                        getHistory();
                    } else {
                        user.alerta(context, context.getString(R.string.no_payments));
                    }
                } catch (Exception e) {
                    user.alerta(context, context.getString(R.string.hubo_un_error));
                }

            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissPd();
                user.alerta(context, context.getString(R.string.hubo_un_error));
            }
        };

        request.get(url, headers, response, error);
    }

    private void dismissPd () {
        try {
            pd.dismiss();
        } catch (Exception e) {

        }
    }

    /**
     * Puts three masked groups in front of the number, for example "1234" becomes "**** **** ****
     * 1234".
     */
    private String getShowNumber (String number) {
        return "**** **** **** "+number;
    }

    /**
     * Only page 1 of the services is requested, so payments whose service is on a later page get
     * no History. The URL uses getActivity() while the headers use context.
     */
    private void getHistory() {
        initPd();
        String url = user.getApiUrl(getActivity()) + "/services/new?page=1";
        Response.Listener<String> response = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissPd();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject pag = jsonObject.getJSONObject("pag");
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // pag.total is parsed with Integer.valueOf; a non-numeric value throws
                    // NumberFormatException, which the catch below handles like a JSON error.
                    if (Integer.valueOf(pag.getString("total")) > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            String points, rating, time, distance, total, payment, promotional_code, promotional_value;
                            try {
                                // For optional fields, a missing key or the literal "null" is
                                // replaced with a default: "[]" for charges and "" for rating,
                                // time, distance and total.
                                points = object.getString("charges");
                                if (points == null || points.equals("null"))
                                    points = "[]";
                            } catch (Exception e) {
                                points = "[]";
                            }
                            try {
                                rating = object.getString("rating");
                                if (rating == null || rating.equals("null"))
                                    rating = "";
                            } catch (Exception e) {
                                rating = "";
                            }
                            try {
                                time = object.getString("time");
                                if (time == null || time.equals("null"))
                                    time = "";
                            } catch (Exception e) {
                                time = "";
                            }
                            try {
                                distance = object.getString("distance");
                                if (distance == null || distance.equals("null"))
                                    distance = "";
                            } catch (Exception e) {
                                distance = "";
                            }
                            try {
                                total = object.getString("total");
                                if (total == null || total.equals("null"))
                                    total = "";
                            } catch (Exception e) {
                                total = "";
                            }

                            // A literal "null" becomes the efectivo string, while a missing key
                            // leaves "" because the catch changes nothing.
                            payment = "";
                            try {
                                payment = object.getString("payment");
                                if (payment == null || payment.equals("null"))
                                    payment = getResources().getString(R.string.efectivo);
                            } catch (Exception e) {

                            }

                            // Defaults are the not_apply text and "0". A real code becomes three
                            // lines: code, description and value. If the description or value key
                            // is missing, the exception is thrown before either variable is
                            // assigned, so both defaults stay.
                            promotional_code = context.getResources().getString(R.string.not_apply);
                            promotional_value = "0";
                            try {
                                if (!object.getString("promotional_code").isEmpty() &&
                                        !object.getString("promotional_code").equals("null")) {
                                    promotional_code = object.getString("promotional_code")+"\n"+
                                            object.getString("promotional_code_description")+"\n"+
                                            object.getString("promotional_code_value");
                                    promotional_value = object.getString("promotional_code_value");
                                }
                            } catch (Exception e) {

                            }

                            // These keys are required. A missing one throws JSONException, which
                            // the catch below handles by ending the loop; services already linked
                            // stay attached.
                            History history = new History(object.getString("id"),
                                    object.getString("polyline"),
                                    object.getString("lat"),
                                    object.getString("lgt"),
                                    object.getString("address"),
                                    object.getString("hint"),
                                    payment,
                                    object.getString("payment_icon"),
                                    time, distance,
                                    object.getString("value"),
                                    total,
                                    points,
                                    object.getString("driver"),
                                    object.getString("lateral"),
                                    object.getString("placa"),
                                    object.getString("car"),
                                    rating,
                                    object.getString("photo"),
                                    object.getString("date"),
                                    promotional_code, promotional_value);

                            setHistory(history);
                        }
                    }
                } catch (JSONException | NumberFormatException e) {

                }

                // Called even after a parse failure, so the payments and any histories linked
                // before the error are still shown.
                adapter.notifyDataSetChanged();
            }
        };

        Response.ErrorListener error = error1 -> {
            dismissPd();

            // Notifies anyway so the payments from the first request are shown without service
            // details.
            adapter.notifyDataSetChanged();
        };

        request.get(url, user.getHeadersAPI(user, context), response, error);
    }

    /**
     * Searches the list in order and attaches h to the first payment whose getId() equals h's id.
     * A service with no matching payment is ignored.
     */
    private void setHistory (History h) {
        for (int i=0; i<payments.size(); i++) {
            if (payments.get(i).getId().equals(h.getId())) {
                payments.get(i).setHistory(h);
                return;
            }
        }
    }
}
