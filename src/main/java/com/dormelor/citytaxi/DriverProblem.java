/*
 * Screen shown after a driver problem on an assigned ride: it marks the stored state as
 * "driver_problem" and sends a new service request with the saved trip details. On first creation
 * the request goes out by itself, the request button sends it again, and the close button drops
 * the ride and returns to Principal. requestService builds a form POST from stored Usuario values
 * plus the "service_options" JSON, which getServiceOptions turns into a fixed 35-slot array. A
 * parsed response fills the positions field, and successService passes it to EsperandoAsignacion
 * and finishes. initPd and enableButton(false) run before each send, and dismissPd runs on every
 * outcome, closing the dialog and re-enabling the button.
 */
package com.dormelor.citytaxi;

import Objetos.AnalyticsEvent;
import Objetos.Usuario;

import Volley.CustomVolleyRequestQueue;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverProblem extends AppCompatActivity {

    /**
     * Disabled while a request is pending, so a second tap cannot queue another POST before the
     * first one answers.
     */
    private Button request;
    private Button noRequest;
    private Context context;
    private Usuario user;
    /**
     * Created again for each request by initPd; dismissPd ignores any exception from dismiss(),
     * such as a dialog that is still null.
     */
    private ProgressDialog pd;
    /**
     * Each entry is "latitude,longitude,device_id"; set only when a response parses as JSON, and
     * an empty array when the device list is missing or malformed.
     */
    private String[] positions;
    /**
     * Taken from the CustomVolleyRequestQueue singleton, built from the application context rather
     * than this activity.
     */
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_problem);
        // Must run first: context, user and queue are used by every later step, including the
        // state writes below.
        initObjects();
        getViews();
        listenEvents();
        playSound();
        // These two writes run on every creation, recreation included, unlike the automatic
        // request below.
        user.guardar("estado_asignacion", "", context);
        user.guardar("estado", "driver_problem", context);
        // The automatic request goes out only on the first creation, not on resume or recreation.
        // The button sends the same request again.
        if (savedInstanceState == null) {
            requestService();
        }
    }

    private void initObjects() {
        context = this;
        user = new Usuario();
        queue = CustomVolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
    }

    private void getViews() {
        noRequest = (Button) findViewById(R.id.close);
        request = (Button) findViewById(R.id.request);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recorded on every resume, not only when the screen is first created.
        AnalyticsEvent.getInstance(context).addEventContent("DriverProblem");
    }

    private void listenEvents() {
        request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same call as in onCreate; requestService disables this button until the response
                // or error arrives.
                requestService();
            }
        });

        noRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnToPrincipal();
            }
        });
    }

    private void returnToPrincipal() {
        // The service id is cleared in both stores, guardar and guardarEnPreferencias, followed by
        // the state keys, assignment, previous order, payment flag and messages.
        user.guardar("id", "", context);
        user.guardarEnPreferencias(context, "id", "");
        user.guardar("estado", "", context);
        user.guardar("estado_asignacion", "", context);
        user.guardar("calificar", "", context);
        user.removeAssigned(context);
        user.savePreviousOrderId(context, "");
        user.savePreviousYapeService(context, "false");
        user.deleteMessages(context);
        Intent intent = new Intent(context, Principal.class);
        // finish() is not called here; CLEAR_TOP removes this screen only if Principal is already
        // below it in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void requestService() {
        enableButton(false);
        initPd();
        // The endpoint is the stored API base URL with "/service/request" appended.
        String url = user.getApiUrl(context) + "/service/request";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // A body that is not a JSON object goes to the JSONException branch, which
                        // shows a toast and leaves the user here with the button enabled again.
                        try {
                            JSONObject jsonResponse = new JSONObject(response);

                            //GUARDAR ID DE SERVICIO DE SOLICITUD
                            try {
                                // If "id" is missing, the error is passed to eventRequest and the
                                // flow still reaches successService, leaving the previously stored
                                // id unchanged.
                                String id = jsonResponse.getString("id");
                                user.guardar("id", id, context);
                                user.guardarEnPreferencias(context, "id", id);
                                eventRequest(user.obtener("email", context), true, "");
                            } catch (Exception e) {
                                try {
                                    eventRequest(user.obtener("email", context), true, e.toString());
                                } catch (Exception e2) {
                                }
                            }

                            //OBTENER TAXISTAS CERCANOS
                            try {
                                // Example: devices
                                // [{"latitude":"4.6","longitude":"-74.1","device_id":"7"}] gives
                                // positions ["4.6,-74.1,7"]; one bad entry replaces the whole
                                // array with an empty one.
                                JSONArray devices = jsonResponse.getJSONArray("devices");
                                positions = new String[devices.length()];
                                for (int i = 0; i < devices.length(); i++) {
                                    JSONObject device = devices.getJSONObject(i);
                                    String posicion = device.getString("latitude") + "," + device.getString("longitude") + "," + device.getString("device_id");
                                    positions[i] = posicion;
                                }
                            } catch (Exception e) {
                                positions = new String[0];
                            }

                            // dismissPd also re-enables the button before successService finishes
                            // this activity.
                            dismissPd();
                            successService();

                        } catch (JSONException e) {
                            dismissPd();
                            eventRequest(user.obtener("email", context), false, e.toString());
                            user.mostrarToast(getResources().getString(R.string.hubo_un_error_solicitando), context);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Covers network errors, the 30-second timeout and HTTP error statuses;
                        // the user stays here and can retry with the button.
                        dismissPd();
                        try {
                            eventRequest(user.obtener("email", context), false, error.toString());
                        } catch (Exception e2) {
                        }
                        user.mostrarToast(getResources().getString(R.string.hubo_un_error_solicitando), context);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                // An empty stored city is sent as a single space.
                params.put("city", !user.obtener("ciudad", context).isEmpty() ? user.obtener("ciudad", context) : " ");
                params.put("address", user.obtener("direccion_ultima_solicitud", context));
                params.put("hint", user.obtener("referencia_ultima_solicitud", context));
                params.put("so", "Android");
                params.put("appversion", "6.99990");
                params.put("user_email", user.obtener("email", context));
                params.put("latitude", user.obtener("latitud", context));
                params.put("longitude", user.obtener("longitud", context));
                params.put("push", user.obtener("push", context));
                params.put("tip", "0");
                params.put("type", "app");
                // Indices follow the layout in getServiceOptions. Optional fields are added only
                // when their slot differs from its default: "false" for gender, the literal "null"
                // for the others.
                String[] options = getServiceOptions();
                params.put("payment_method", options[0]);
                params.put("payment_token", options[1]);
                params.put("model", options[2]);
                params.put("stars", options[3]);
                params.put("hours", options[4]);
                params.put("trunk", options[5]);
                params.put("air", options[6]);
                params.put("glasses", options[7]);
                params.put("pet", options[8]);
                params.put("bike_rack", options[9]);
                params.put("destination", options[10]);
                params.put("destination_address", options[11]);
                params.put("destination_lat", options[12]);
                params.put("destination_long", options[13]);
                params.put("time", options[14]);
                params.put("distance", options[15]);
                params.put("wheel_chairs", options[16]);
                params.put("travel", options[17]);
                params.put("mechanic", options[18]);
                params.put("tourist_guide", options[19]);
                params.put("delivery_service", options[20]);
                params.put("bilingual", options[21]);
                params.put("designated_driver", options[22]);
                params.put("isRetryRequest", "true");
                if (!options[23].equals("false")) {
                    params.put("gender", options[23]);
                }
                if (!options[24].equals("null")) {
                    params.put("promotional_code", options[24]);
                }
                if (!options[25].equals("null")) {
                    params.put("service_price_id", options[27]);
                }
                if (!options[34].equals("null")) {
                    params.put("vehicle_type_id", options[34]);
                }
                if (!options[28].equals("null")) {
                    params.put("voucher_code", options[28]);
                    params.put("motive", options[29]);
                }
                // The bank partner group is sent only when slot 30 holds "true".
                if (options[30].equals("true")) {
                    params.put("bancolombia_bank_partner", options[30]);
                    params.put("correspondent_value", options[31]);
                    params.put("transaction_type", options[32]);
                    params.put("earnings", options[33]);
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers come from Usuario and are added to every attempt of this request.
                return user.getHeadersAPI(user, context);
            }

        };
        // Timeout of 30 seconds with zero retries, so Volley never resends the POST on its own; a
        // timeout reaches the error listener, and any retry comes from the button.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(postRequest);
    }

    /**
     * Parses the stored "service_options" JSON into 35 strings: slots 0-15 and 24-29 plus 34 are
     * required, 16-23 optional and 30-33 fixed. Any missing required key, or unparsable JSON,
     * makes the outer catch return the full default array. Example: JSON without "vehicle_type_id"
     * discards everything parsed and sends payment_method "CASH".
     */
    private String[] getServiceOptions() {
        String[] res = new String[35];
        String serviceOptionsParameters = user.obtener("service_options", context);
        try {
            JSONObject jsonObject = new JSONObject(serviceOptionsParameters);

            res[0] = jsonObject.getString("payment_method");
            res[1] = jsonObject.getString("payment_token");
            res[2] = jsonObject.getString("model");
            res[3] = jsonObject.getString("stars");
            res[4] = jsonObject.getString("hours");
            res[5] = jsonObject.getString("trunk");
            res[6] = jsonObject.getString("air");
            res[7] = jsonObject.getString("glasses");
            res[8] = jsonObject.getString("pet");
            res[9] = jsonObject.getString("bike_rack");
            res[10] = jsonObject.getString("destination");
            res[11] = jsonObject.getString("destination_address");
            res[12] = jsonObject.getString("destination_lat");
            res[13] = jsonObject.getString("destination_long");
            res[14] = jsonObject.getString("time");
            res[15] = jsonObject.getString("distance");

            // Pre-filling gives slots 16-23 non-null values even when the optional block stops
            // partway.
            for (int i = 16; i <= 23; i++) {
                res[i] = "false";
            }
            // Optional options are read in order; the first missing one leaves it and all later ones as "false"
            try {
                res[16] = jsonObject.getString("wheel_chairs");
                res[17] = jsonObject.getString("travel");
                res[18] = jsonObject.getString("mechanic");
                res[19] = jsonObject.getString("tourist_guide");
                res[20] = jsonObject.getString("delivery_service");
                res[21] = jsonObject.getString("bilingual");
                res[22] = jsonObject.getString("designated_driver");
                res[23] = jsonObject.getString("gender");
            } catch (Exception e) {
            }
            // These keys are required again; a miss here throws past the inner catch to the outer
            // one.
            res[24] = jsonObject.getString("promotional_code");
            res[25] = jsonObject.getString("price");
            res[26] = jsonObject.getString("currency");
            res[27] = jsonObject.getString("service_price_id");
            res[28] = jsonObject.getString("voucher_code");
            res[29] = jsonObject.getString("motive");
            // Slots 30-33 are never read from the JSON; they always start as "false" and "null".
            res[30] = "false";
            res[31] = "null";
            res[32] = "null";
            res[33] = "null";
            res[34] = jsonObject.getString("vehicle_type_id");
        } catch (Exception e) {
            // Also 35 entries, so every index used in getParams, up to 34, stays in range.
            return new String[]{"CASH", "", "", "", "", "false", "false", "false", "false", "false", "false", "NULL", "NULL", "NULL", "NULL", "NULL", "false", "false", "false", "false", "false", "false", "false", "false", "null", "null", "null", "null", "null", "null", "false", "null", "null", "null", "null"};
        }
        return res;
    }

    /**
     * Reads positions set by the response listener, so it must run only after a parsed response.
     * The screen's own finish() follows the start of EsperandoAsignacion.
     */
    public void successService() {
        user.removeAssigned(context);
        user.guardar("destino", "no", context);
        Intent intent = new Intent(context, EsperandoAsignacion.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Sent under "taxis" with "from" set to "problem".
        intent.putExtra("taxis", positions);
        intent.putExtra("from", "problem");
        context.startActivity(intent);
        finish();
    }


    public void initPd() {
        // Indeterminate, and the final false makes it non-cancelable, so the user cannot close it
        // while waiting.
        pd = ProgressDialog.show(context, getResources().getString(R.string.un_segundo), getResources().getString(R.string.realizando_peticion), true, false);
    }

    public void dismissPd() {
        // The button is re-enabled before the dialog closes, even if dismiss throws.
        enableButton(true);
        try {
            pd.dismiss();
        } catch (Exception e) {

        }
    }

    public void enableButton(boolean b) {
        try {
            // Exceptions from setEnabled are ignored.
            request.setEnabled(b);
        } catch (Exception e) {

        }
    }

    private void playSound() {

    }

    public void eventRequest(String email, boolean success, String exception)
    {
      
    }
}
