/*
 * Shows the user's points balance and history from the API and lets the user send points to
 * another account by email. Each resume requests the history, and that request's success handler
 * then requests the balance. Both requests share the progress dialog in pd. The parsed history is
 * kept in the points field and only shown in a dialog when the history button is pressed. A
 * "points" flag is saved as "true" on resume and as "false" on pause and on destroy.
 */
package Fragmentos.Fragmentos_menu;

import Objetos.AnalyticsEvent;
import Objetos.Points;
import Objetos.Requests;
import Objetos.Usuario;

import adaptadores.PointsAdapter;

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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputEditText;
import com.dormelor.citytaxi.Categories;
import com.dormelor.citytaxi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCityPoints extends Fragment {
    /**
     * newInstance stores its argument under this key; nothing in this file reads it back.
     */
    public static final String ARG_PARAM1 = "param1";

    private TextView balanceText, transfer, change, history;
    private Usuario user;
    /**
     * Starts empty, so history() shows the no_miles alert until a load succeeds. getHistory
     * replaces the whole list rather than changing it in place.
     */
    private List<Points> points = new ArrayList<>();
    private PointsAdapter adapter;
    private Context context;
    private Requests requests;
    /**
     * Shared by initPd and dismissPd, which track only one progress dialog at a time.
     */
    private ProgressDialog pd;

    public MyCityPoints() {
        // Required empty public constructor
    }

    public static MyCityPoints newInstance(String param1) {
        MyCityPoints fragment = new MyCityPoints();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_city_points, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views are looked up on the activity, not on the fragment's own view, so this runs only
        // once the activity holds the inflated layout. initObjects goes first so that user,
        // requests and context exist before onResume uses them.
        super.onActivityCreated(savedInstanceState);
        initObjects();
        getViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes both the list and the balance when the user comes
        // back from Categories or any other screen.
        getHistory();
        // Marks the screen as showing; onPause and onDestroy write "false" under the same key.
        user.guardar("points", "true", context);
        AnalyticsEvent.getInstance(context).addEventContent("MyCityPointsFragment");
    }

    private void initObjects () {
        context = getActivity();
        requests = new Requests(context);
        user = new Usuario();
    }
    private void getViews () {
        balanceText = getActivity().findViewById(R.id.balance);
        transfer = getActivity().findViewById(R.id.transfer);
        change = getActivity().findViewById(R.id.change);
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToChange();
            }
        });
        transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvent.getInstance(context)
                        .addEventAction("TaxiaPlusTransferPoints");

                transferCityPoints();
            }
        });

        history = getActivity().findViewById(R.id.history);
        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                history();
            }
        });
    }

    /**
     * The accept handler checks three things in order: all three fields are filled, the account is
     * an email, and the amount is a positive int. It shows a toast for the first check that fails
     * and leaves the dialog open. For example, "0" passes the first two checks, but parseAmount
     * returns 0, so invalid_citypoints is shown.
     */
    public void transferCityPoints () {
        final Dialog alert = new Dialog(context);

        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.setContentView(R.layout.alert_transfer);
        alert.setCancelable(true);

        final TextInputEditText cityPoints = alert.findViewById(R.id.citypoints);
        final TextInputEditText account = alert.findViewById(R.id.account);
        final TextInputEditText password = alert.findViewById(R.id.password);

        alert.show();

        Button accept = alert.findViewById(R.id.accept);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String cpoints = cityPoints.getText().toString();
                String acc = account.getText().toString();
                String pass = password.getText().toString();

                if (!cpoints.isEmpty() && !acc.isEmpty() && !pass.isEmpty()) {
                    if (user.validarEmail(acc)) {
                        // Input that is not an integer or does not fit an int (e.g. "99999999999")
                        // is read as 0 and shows the invalid amount message.
                        if (parseAmount(cpoints) > 0) {
                            // The typed text is sent, not the parsed number, so "+5" or "007"
                            // passes the check and is sent as typed.
                            transferCityPoints(alert, acc, pass, cpoints);
                        } else {
                            user.mostrarToast(getResources().getString(R.string.invalid_citypoints), context);
                        }
                    } else {
                        user.mostrarToast(getResources().getString(R.string.email_valido), context);
                    }
                } else {
                    user.mostrarToast(getResources().getString(R.string.invalid_data), context);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the flag set in onResume.
        user.guardar("points", "false", context);
    }

    @Override
    public void onPause() {
        super.onPause();
        user.guardar("points", "false", context);
    }

    /**
     * Returns 0 for any text that Integer.parseInt rejects, such as "", "1.5", " 3" or anything
     * above 2147483647. The caller's > 0 check also rejects negative numbers, which do parse.
     */
    private static int parseAmount(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void goToChange () {
        Intent intent = new Intent(context, Categories.class);
        context.startActivity(intent);
    }
    /**
     * Shows the progress dialog and GETs /miles/history with the API headers. On success it starts
     * the balance request and then replaces points with the parsed "data" array.
     */
    private void getHistory() {
        initPd();
        String url = user.getApiUrl(context)+"/miles/history";
        Map<String, String> headers = user.getHeadersAPI(user, context);
        Response.Listener<String> response = response1 -> {
            dismissPd();
            // Started before parsing, so on a parse error the "0" set below can later be replaced
            // when the balance response arrives.
            getBalance();
            try {
                JSONObject jsonObject = new JSONObject(response1);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                Points point = new Points();
                points = point.getListFromJsonArray(jsonArray);
            } catch (JSONException e) {
                // A body without a "data" array counts as no history, so the history button shows
                // no_miles.
                points = new ArrayList<>();
                balanceText.setText("0");
            }
        };
        Response.ErrorListener error = error1 -> {
            dismissPd();
            try {
                int code = user.getStatusCode(error1);
                // Status 400 is shown as no active miles. Any other status, or a failure to read
                // the status, gets the generic error.
                if (code == 400)
                    user.alerta(context, context.getResources().getString(R.string.no_miles_active));
                else
                    user.alerta(context, context.getResources().getString(R.string.hubo_un_error));
            } catch (Exception e) {
                user.alerta(context, context.getResources().getString(R.string.hubo_un_error));
            }
        };
        requests.get(url, headers, response, error);
    }
    /**
     * Writes the response's "value" to balanceText. Parse and network errors are ignored, so the
     * previous text stays.
     */
    private void getBalance() {
        String url = user.getApiUrl(context)+"/miles/balance";
        Map<String, String> headers = user.getHeadersAPI(user, context);
        Response.Listener<String> response = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // getHistory has already dismissed the dialog, so this call normally hits the
                // guarded path in dismissPd.
                dismissPd();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String miles = jsonObject.getString("value");
                    balanceText.setText(miles);
                } catch (JSONException e) {

                }
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };
        requests.get(url, headers, response, error);
    }

    /**
     * Closes any earlier dialog first so repeated calls do not stack them. The dialog is
     * indeterminate and cannot be cancelled by the user.
     */
    public void initPd() {
        dismissPd();
        pd = ProgressDialog.show(context, getResources().getString(R.string.un_segundo), getResources().getString(R.string.realizando_peticion), true, false);
    }
    public void dismissPd() {
        try {
            // pd is null until the first initPd; the catch swallows that NullPointerException and
            // any failure from dismiss.
            pd.dismiss();
        } catch (Exception e) {

        }
    }

    /**
     * POSTs destination_email, password and value to /miles/transfer, using a new Requests object
     * rather than the field. On success it closes both dialogs and reloads the history, which also
     * refreshes the balance.
     */
    private void transferCityPoints (final Dialog alert, String destinate, String pass, String value) {
        initPd();
        Requests requests = new Requests(context);
        Map<String, String> params = new HashMap<>();
        params.put("destination_email", destinate);
        params.put("password", pass);
        params.put("value", value);

        Map<String, String> headers = user.getHeadersAPI(user, context);
        requests.post(user.getApiUrl(context)+"/miles/transfer", params, headers,
                response -> {
                    dismissPd();
                    alert.dismiss();
                    getHistory();
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissPd();
                try {
                    int code = user.getStatusCode(error);
                    // 422 and 400 get their own messages and everything else gets failed_transfer.
                    // The transfer dialog stays open on every error so the user can correct the
                    // data.
                    if (code == 422) {
                        user.alerta(context, context.getResources().getString(R.string.failed_transfer_review));
                    } else if (code == 400) {
                        user.alerta(context, context.getResources().getString(R.string.failed_transfer_review_data));
                    } else {
                        user.alerta(context, context.getResources().getString(R.string.failed_transfer));
                    }
                } catch (Exception e) {
                    user.alerta(context, context.getResources().getString(R.string.failed_transfer));
                }
            }
        });
    }
    private void history () {
        // The list is empty before any successful load and after a parse failure; in those cases
        // only the no_miles alert is shown.
        if (points.size() > 0) {
            final Dialog alert = new Dialog(context);
            alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alert.setContentView(R.layout.alert_citypoints_history);

            ListView listView = alert.findViewById(R.id.list);
            // A new adapter is built on each open from whatever points holds at that moment.
            adapter = new PointsAdapter(context, 1, points);
            listView.setAdapter(adapter);
            alert.setCancelable(true);
            TextView accept = alert.findViewById(R.id.accept);
            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alert.dismiss();
                }
            });

            listView.deferNotifyDataSetChanged();
            alert.show();
        } else {
            user.alerta(context, getResources().getString(R.string.no_miles));
        }
    }
}
