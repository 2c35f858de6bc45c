/*
 * Scans a QR code, decrypts its text when possible, and uses the result as a service id to take
 * over that service. The scan button opens the barcode capture screen. Its result passes through
 * decryptMessage and then scanMyService, which posts a transfer request and calls verify only on
 * success. verify stores the service's location and state in preferences and opens the assignment
 * screen with the service details. One progress dialog stays open from the transfer request until
 * verify's response or an error handler closes it.
 */
package com.dormelor.citytaxi;

import Objetos.Aes;
import Objetos.AnalyticsEvent;
import Objetos.Requests;
import Objetos.Usuario;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import barcode.BarcodeCaptureActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.vision.barcode.Barcode;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ScanQr extends AppCompatActivity {

    /**
     * Request code that onActivityResult matches to recognize the capture screen's result.
     */
    public final int REQUEST = 823;

    private Context context;
    private Usuario user;
    private Requests requests;
    private Button scan;

    /**
     * These strings are set in initObjects; decryptMessage joins three of them into the decryption
     * key.
     */
    private String APP_ID;
    private String APP_ID_READ;
    private String CODE;
    private String PACKAGE_NAME;

    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qr);
        initObjects();
        getViews();
        listenEvents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsEvent.getInstance(context).addEventContent("ScanQr");
    }

    private void initObjects() {
        context = this;
        user = new Usuario();
        requests = new Requests(context);
        APP_ID = "1234567890123456";
        APP_ID_READ = "12345678";
        CODE = "12345678";
        PACKAGE_NAME = "commobilitynfcdr";
    }

    private void getViews() {
        scan = findViewById(R.id.scan);
    }

    private void goToScan() {
        Intent goToScan = new Intent(context, BarcodeCaptureActivity.class);
        startActivityForResult(goToScan, REQUEST);
    }

    private void listenEvents() {
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToScan();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST) {
            // Only non-null data with result code 0 is read as a scan; anything else shows the
            // error_scan alert.
            if (data != null && resultCode == 0) {
                Barcode barcode = (Barcode) data.getParcelableExtra("Barcode");
                // The barcode's display value is used; if decryption fails, the raw text is passed
                // on unchanged.
                String message = barcode.displayValue;
                try {
                    message = decryptMessage(message);
                } catch (Exception e) {

                }
                scanMyService(message);
            } else {
                user.alerta(context, getString(R.string.error_scan));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The id goes in the service_id form field. On success the dialog opened here stays open so
     * that verify can close it.
     */
    private void scanMyService(final String id) {
        initPd();
        final String url = user.getApiUrl(context) + "/transfer/service-business";
        Map<String, String> params = new HashMap<>();
        params.put("service_id", id);
        Response.Listener<String> onResponse = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                verify(id);
            }
        };
        Response.ErrorListener onError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissPd();
                user.alerta(context, getString(R.string.error_scan));
            }
        };
        requests.post(url, params, user.getHeadersAPI(user, context), onResponse, onError);
    }


    /**
     * Shows an indeterminate, non-cancellable dialog without closing any earlier one.
     */
    public void initPd() {
        pd = ProgressDialog.show(context,
                getResources().getString(R.string.un_segundo),
                getResources().getString(R.string.realizando_peticion),
                true, false);
    }

    /**
     * The exception raised when no dialog exists is caught and ignored.
     */
    public void dismissPd() {
        try {
            pd.dismiss();
        } catch (Exception e) {

        }
    }

    private void verify(final String id) {
        // Uses the base URL from getCityTaxiApiUrl, not the getApiUrl base that the transfer
        // request uses.
        final String url = user.getCityTaxiApiUrl(context) + "/service/verify/" + id;
        Response.Listener<String> onResponse = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    dismissPd();
                    JSONObject responseServer = new JSONObject(response);
                    // getString returns the state as text whether it is sent as a boolean or a
                    // string, and Boolean.valueOf accepts true in any letter case. When it is not
                    // true, only the dialog is closed and the screen stays as it is.
                    if (Boolean.valueOf(responseServer.getString("state")) || responseServer.getString("state").equals("true")) {
                        JSONObject assigned = responseServer.getJSONObject("assigned");
                        // The key is read exactly as assinged_service. Any missing required key
                        // jumps to the catch, which shows hubo_un_error.
                        JSONObject assignedService = assigned.getJSONObject("assinged_service");
                        JSONObject device = assignedService.getJSONObject("device");
                        JSONObject driver = device.getJSONObject("driver");
                        JSONObject taxi = device.getJSONObject("taxi");
                        JSONObject reference = taxi.getJSONObject("reference");
                        String referencia = reference.getString("name");
                        JSONObject make = reference.getJSONObject("make");
                        String modelo = make.getString("name");
                        // placa holds the taxi's model field while matricula holds its placa
                        // field; the two go into separate slots of the array below.
                        String placa = taxi.getString("model");
                        String idTaxi = device.getString("id");
                        String idReal = taxi.getString("id");
                        String tiempo = assignedService.getString("time");
                        String nombre = driver.getString("fullname");
                        String foto = driver.getString("push");
                        String matricula = taxi.getString("placa");
                        String telefono = driver.getString("phone");
                        String reputacion = driver.getString("qualification");
                        JSONObject communication = taxi.getJSONObject("communication_package");
                        JSONObject enterprise = communication.getJSONObject("enterprise");
                        String empresa = enterprise.getString("name");
                        String fotoEmpresa = enterprise.getString("photo");
                        String telefonoEmpresa = enterprise.getString("phone");
                        String fotoTaxista = driver.getString("photo");
                        // phone, token and the service-information update are each optional; a
                        // failure in one is ignored and the rest still runs. An empty phone leaves
                        // the saved telefono unchanged.
                        try {
                            String phone = assignedService.getString("phone");
                            if (!phone.isEmpty()) {
                                user.guardar("telefono", phone, context);
                            }
                        } catch (Exception e) {
                            //Ignore
                        }
                        try {
                            String token = assignedService.getString("token");
                            user.guardar("share_token", token, context);
                        } catch (Exception e) {
                            //Ignore
                        }
                        try {
                            user.updateJsonServiceInformation(1, context);
                        } catch (Exception e) {
                            //Ignore
                        }
                        // Passed by position under the asignacion extra, so the order of these 19
                        // entries decides which value lands in each slot. The last four are the
                        // literals verify, "null", "null" and an empty string.
                        String infoAsignacionData[] = {
                                idReal,
                                tiempo,
                                nombre,
                                foto,
                                matricula,
                                telefono,
                                idTaxi,
                                modelo + " " + referencia,
                                placa,
                                "Asignacion",
                                reputacion,
                                empresa,
                                fotoEmpresa,
                                fotoTaxista,
                                telefonoEmpresa,
                                "verify",
                                "null",
                                "null",
                                ""
                        };
                        // The pickup address, hint and coordinates overwrite the saved values, so
                        // later reads of latitud and longitud, such as the nearest-cars search,
                        // use this service's location.
                        user.guardar("direccion_ultima_solicitud", assigned.getString("address"), context);
                        user.guardar("referencia_ultima_solicitud", assigned.getString("hint"), context);
                        user.guardar("latitud", assigned.getString("latitude"), context);
                        user.guardar("longitud", assigned.getString("longitude"), context);
                        // Marks the service as arrived before the assignment screen opens.
                        user.guardar("estado", "llegada", context);
                        user.guardar("estado_asignacion", "llego", context);
                        user.guardarEnPreferencias(context, "id", id);
                        Intent goAsignacion = new Intent(ScanQr.this, AsignacionServicio.class);
                        // CLEAR_TOP closes any activities above an existing assignment screen in
                        // the task instead of stacking a new one over them.
                        goAsignacion.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        goAsignacion.putExtra("asignacion", infoAsignacionData);
                        startActivity(goAsignacion);
                    }
                } catch (Exception e) {
                    dismissPd();
                    user.alerta(context, getString(R.string.hubo_un_error));
                }
            }
        };
        Response.ErrorListener onError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissPd();
                user.alerta(context, getString(R.string.error_scan));
            }
        };
        requests.get(url, user.getHeadersAPI(user, context), onResponse, onError);
    }

    /**
     * The key is APP_ID, CODE and APP_ID_READ joined in that order, 16 + 8 + 8 = 32 characters. On
     * any failure the input is returned as it is, so plain-text codes still pass through.
     */
    private String decryptMessage(String input) {
        String message = input;
        try {
            String key = APP_ID + CODE + APP_ID_READ;
            message = Aes.decrypt(key, input);
        } catch (Exception e) {

        }
        return message;
    }
}
