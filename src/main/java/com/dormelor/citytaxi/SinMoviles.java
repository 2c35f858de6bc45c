/*
 * Shows the screen for a ride request that found no vehicles. From here the user can retry the
 * request or go back to the main screen. When the previous order was paid through Yape, the screen
 * hides its options and asks for a refund instead. A retry posts the saved trip settings from
 * getServiceOptions through the shared Volley queue; on success it stores the new service id,
 * turns the returned devices into posiciones and opens EsperandoAsignacion with them. The refund
 * path shows a progress dialog, calls YapeUtils, and ends in an alert whose button goes through
 * volverAPrincipal, which clears the stored trip data.
 */
package com.dormelor.citytaxi;

import Objetos.AnalyticsEvent;
import Objetos.Usuario;

import Volley.CustomVolleyRequestQueue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.YapeUtils;

public class SinMoviles extends AppCompatActivity {

    private Context context;
    private Usuario usuario;
    private Button request, close;
    private LinearLayout optionsContainer;
    private ProgressDialog pd;
    private RequestQueue queue;
    /**
     * Filled per successful response as "lat,long,device_id" strings and handed to
     * EsperandoAsignacion as the "taxis" extra.
     */
    private String[] posiciones;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sin_moviles);
        iniciarObjetos();
        obtenerElementos();
        escucharEventos();
        playSound();
        validateYapePayment();
        // Runs after the views, listeners and any refund request are set up; it records this
        // screen as the current state and blanks the assignment state left by the failed request.
        usuario.guardar("estado", "sinmoviles", context);
        usuario.guardar("estado_asignacion", "", context);
    }

    /**
     * Acts only when the stored flag is exactly the string "true"; the options container is hidden
     * and the refund's result alert becomes the way out of this screen.
     */
    private void validateYapePayment() {
        if (usuario.getPreviousYapeService(context).equals("true")) {
            optionsContainer.setVisibility(View.GONE);
            refundYapePayment(usuario.getPreviousOrderId(context));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsEvent.getInstance(context).addEventContent("SinMoviles");
    }

    public void iniciarObjetos() {
        context = this;
        usuario = new Usuario();
        queue = CustomVolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
    }

    public void obtenerElementos() {
        request = (Button) findViewById(R.id.request);
        close = (Button) findViewById(R.id.close);
        optionsContainer = findViewById(R.id.options_container);
    }

    public void escucharEventos() {
        request.setOnClickListener(view -> solicitarServicio());
        close.setOnClickListener(view -> volverAPrincipal());
    }

    /**
     * Blanks the service id in both stores Usuario writes to, clears state, rating flag, assigned
     * driver and messages, and sets the Yape flag to "false" so a later visit does not start
     * another refund. CLEAR_TOP with NEW_TASK brings Principal forward and drops the activities
     * above it.
     */
    public void volverAPrincipal() {
        usuario.guardar("id", "", context);
        usuario.guardarEnPreferencias(context, "id", "");
        usuario.guardar("estado", "", context);
        usuario.guardar("estado_asignacion", "", context);
        usuario.guardar("calificar", "", context);
        usuario.removeAssigned(context);
        usuario.deleteMessages(context);
        usuario.savePreviousOrderId(context, "");
        usuario.savePreviousYapeService(context, "false");
        Intent i = new Intent(context, Principal.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    public void solicitarServicio() {
        // The button stays disabled until cerrarProgressDialog runs, which happens on success, on
        // a bad body and on a network error alike.
        habilitarBoton(false);
        iniciarProgressDialog();
        String url = usuario.getApiUrl(context) + "/service/request";
        StringRequest solicitarServicio = new StringRequest(Request.Method.POST, url, response -> {
            try {
                JSONObject json = new JSONObject(response);
                // A response without "id" is still reported as requested, with the exception text,
                // and still goes on to the waiting screen.
                try {
                    usuario.guardar("id", json.getString("id"), context);
                    usuario.guardarEnPreferencias(context, "id", json.getString("id"));
                    eventoSolicitud(usuario.obtener("email", context), true, "");
                } catch (Exception e) {
                    try {
                        eventoSolicitud(usuario.obtener("email", context), true, e.toString());
                    } catch (Exception e2) {
                    }
                }
                try {
                    // Each device becomes "lat,long,device_id", e.g. latitude 4.6, longitude
                    // -74.08 and device 17 give "4.6,-74.08,17"; one missing key or bad entry
                    // replaces the whole list with an empty array.
                    JSONArray devices = json.getJSONArray("devices");
                    posiciones = new String[devices.length()];
                    for (int i = 0; i < devices.length(); i++) {
                        JSONObject d = devices.getJSONObject(i);
                        posiciones[i] = d.getString("latitude") + "," + d.getString("longitude") + "," + d.getString("device_id");
                    }
                } catch (Exception e) {
                    posiciones = new String[0];
                }
                cerrarProgressDialog();
                servicioSolicitado();
            } catch (JSONException e) {
                cerrarProgressDialog();
                eventoSolicitud(usuario.obtener("email", context), false, e.toString());
                usuario.mostrarToast(getResources().getString(R.string.hubo_un_error_solicitando), context);
            }
        }, error -> {
            // Network or HTTP failures get the same handling as an unreadable body: dialog closed,
            // event reported, error toast shown.
            cerrarProgressDialog();
            try {
                eventoSolicitud(usuario.obtener("email", context), false, error.toString());
            } catch (Exception e) {
            }
            usuario.mostrarToast(getResources().getString(R.string.hubo_un_error_solicitando), context);
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parametros = new HashMap<>();
                // An empty stored city is sent as a single space rather than an empty value.
                parametros.put("city", usuario.obtener("ciudad", context).isEmpty() ? " " : usuario.obtener("ciudad", context));
                parametros.put("address", usuario.obtener("direccion_ultima_solicitud", context));
                parametros.put("hint", usuario.obtener("referencia_ultima_solicitud", context));
                parametros.put("so", "Android");
                parametros.put("appversion", "6.99990");
                parametros.put("user_email", usuario.obtener("email", context));
                parametros.put("latitude", usuario.obtener("latitud", context));
                parametros.put("longitude", usuario.obtener("longitud", context));
                parametros.put("push", usuario.obtener("push", context));
                parametros.put("tip", "0");
                parametros.put("type", "app");
                // The indices below are positional and must match the order of the array built in
                // getServiceOptions; inserting a slot there shifts every index used here.
                String[] options = getServiceOptions();
                parametros.put("payment_method", options[0]);
                parametros.put("payment_token", options[1]);
                parametros.put("model", options[2]);
                parametros.put("stars", options[3]);
                parametros.put("hours", options[4]);
                parametros.put("trunk", options[5]);
                parametros.put("air", options[6]);
                parametros.put("glasses", options[7]);
                parametros.put("pet", options[8]);
                parametros.put("bike_rack", options[9]);
                parametros.put("destination", options[10]);
                parametros.put("destination_address", options[11]);
                parametros.put("destination_lat", options[12]);
                parametros.put("destination_long", options[13]);
                parametros.put("time", options[14]);
                parametros.put("distance", options[15]);
                parametros.put("wheel_chairs", options[16]);
                parametros.put("travel", options[17]);
                parametros.put("mechanic", options[18]);
                parametros.put("tourist_guide", options[19]);
                parametros.put("delivery_service", options[20]);
                parametros.put("bilingual", options[21]);
                parametros.put("designated_driver", options[22]);
                parametros.put("isRetryRequest", "true");
                // Optional fields are left out while their slot holds its placeholder, "false" for
                // gender and the string "null" for the others; JSONObject.getString on Android
                // also returns "null" for a JSON null value.
                if (!options[23].equals("false")) {
                    parametros.put("gender", options[23]);
                }
                if (!options[24].equals("null")) {
                    parametros.put("promotional_code", options[24]);
                }
                if (!options[25].equals("null")) {
                    parametros.put("service_price_id", options[27]);
                }
                if (!options[34].equals("null")) {
                    parametros.put("vehicle_type_id", options[34].toString());
                }
                if (!options[28].equals("null")) {
                    parametros.put("voucher_code", options[28]);
                    parametros.put("motive", options[29]);
                }
                // These four fields are sent together, and only when slot 30 holds "true".
                if (options[30].equals("true")) {
                    parametros.put("bancolombia_bank_partner", options[30]);
                    parametros.put("correspondent_value", options[31]);
                    parametros.put("transaction_type", options[32]);
                    parametros.put("earnings", options[33]);
                }
                return parametros;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return usuario.getHeadersAPI(usuario, context);
            }
        };
        // A 30-second timeout with zero retries means Volley never resends this POST after a
        // timeout.
        solicitarServicio.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        queue.add(solicitarServicio);
    }

    /**
     * Flattens the stored "service_options" JSON into a 35-slot array: trip settings at 0–15,
     * extra options at 16–23, promo, price, currency, price id, voucher and motive at 24–29, fixed
     * placeholders at 30–33 and vehicle type at 34.
     */
    private String[] getServiceOptions() {
        try {
            JSONObject json = new JSONObject(usuario.obtener("service_options", context));
            String wc = "false";
            String t = "false";
            String m = "false";
            String tg = "false";
            String ds = "false";
            String b = "false";
            String d = "false";
            String g = "false";
            // Extra options are optional; once one is missing the remaining ones stay "false"
            try {
                wc = json.getString("wheel_chairs");
                t = json.getString("travel");
                m = json.getString("mechanic");
                tg = json.getString("tourist_guide");
                ds = json.getString("delivery_service");
                b = json.getString("bilingual");
                d = json.getString("designated_driver");
                g = json.getString("gender");
            } catch (Exception e) {
            }
            // Any missing required key here throws and falls through to the default array below.
            String[] options = {
                    json.getString("payment_method"),
                    json.getString("payment_token"),
                    json.getString("model"),
                    json.getString("stars"),
                    json.getString("hours"),
                    json.getString("trunk"),
                    json.getString("air"),
                    json.getString("glasses"),
                    json.getString("pet"),
                    json.getString("bike_rack"),
                    json.getString("destination"),
                    json.getString("destination_address"),
                    json.getString("destination_lat"),
                    json.getString("destination_long"),
                    json.getString("time"),
                    json.getString("distance"),
                    wc,
                    t,
                    m,
                    tg,
                    ds,
                    b,
                    d,
                    g,
                    json.getString("promotional_code"),
                    json.getString("price"),
                    json.getString("currency"),
                    json.getString("service_price_id"),
                    json.getString("voucher_code"),
                    json.getString("motive"),
                    "false",
                    "null",
                    "null",
                    "null",
                    json.getString("vehicle_type_id")
            };
            return options;
        } catch (Exception e) {
            // Used when the stored options are absent, unparseable or missing a required key: cash
            // payment, every extra "false" and optional slots "null", so the request then carries
            // only the base fields.
            String[] options = {
                    "CASH",
                    "",
                    "",
                    "",
                    "",
                    "false",
                    "false",
                    "false",
                    "false",
                    "false",
                    "false",
                    "NULL",
                    "NULL",
                    "NULL",
                    "NULL",
                    "NULL",
                    "false",
                    "false",
                    "false",
                    "false",
                    "false",
                    "false",
                    "false",
                    "false",
                    "null",
                    "null",
                    "null",
                    "null",
                    "null",
                    "null",
                    "false",
                    "null",
                    "null",
                    "null",
                    "null"
            };
            return options;

        }
    }


    /**
     * Clears any previously assigned driver and marks that there is no destination before opening
     * the waiting screen with the parsed positions, which may be an empty array, and "from" set to
     * "request".
     */
    public void servicioSolicitado() {
        usuario.removeAssigned(context);
        usuario.guardar("destino", "no", context);
        Intent esperandoAsignacion = new Intent(context, EsperandoAsignacion.class);
        esperandoAsignacion.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        esperandoAsignacion.putExtra("taxis", posiciones);
        esperandoAsignacion.putExtra("from", "request");
        context.startActivity(esperandoAsignacion);
    }

    public void iniciarProgressDialog() {
        // Indeterminate and not cancelable, so the user cannot dismiss it while a request or
        // refund is pending.
        pd = ProgressDialog.show(context, getResources().getString(R.string.un_segundo), getResources().getString(R.string.realizando_peticion), true, false);
    }

    /**
     * Also re-enables the request button; failures while dismissing the dialog are ignored.
     */
    public void cerrarProgressDialog() {
        habilitarBoton(true);
        try {
            pd.dismiss();
        } catch (Exception e) {
        }
    }

    public void habilitarBoton(boolean habilitar) {
        try {
            request.setEnabled(habilitar);
        } catch (Exception e) {
        }
    }

    public void eventoSolicitud(String email, boolean solicitado, String response) {

    }

    private void playSound() {
    }

    /**
     * Sends the refund with the without_vehicles text as its reason; both callbacks close the
     * progress dialog and show the result alert.
     */
    private void refundYapePayment(String idService) {
        iniciarProgressDialog();

        new YapeUtils(context, usuario).refundYapePayment(idService, getString(R.string.without_vehicles), response -> {
            validateSuccessResponse(response);
            return null;
        }, failure -> {
            validateFailureResponse(failure);
            return null;
        });
    }

    private void validateSuccessResponse(Response response) {
        cerrarProgressDialog();
        resultYapeRefund(response.isSuccessful());
    }

    private void validateFailureResponse(Call response) {
        cerrarProgressDialog();
        resultYapeRefund(false);
    }

    /**
     * runOnUiThread builds the alert on the main thread whichever thread the refund callback
     * arrives on. Either result text gets the same button, which dismisses the alert and returns
     * to Principal.
     */
    private void resultYapeRefund(boolean isSuccess) {
        runOnUiThread(() -> dialog = usuario.alertaListener(context, isSuccess
                ? getString(R.string.success_refund_yape)
                : getString(R.string.failed_refund_yape), v -> {
                    dialog.dismiss();
                    volverAPrincipal();
                })
        );
    }
}
