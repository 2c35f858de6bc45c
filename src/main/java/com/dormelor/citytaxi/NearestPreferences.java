/*
 * Lets the rider confirm a service request to one chosen driver's device. It shows that driver
 * from the "driver" string-array extra, fills in the stored address and reference, builds a
 * payment spinner, and collects an optional tip, promo code and voucher. onCreate offers cash and
 * the locally stored cards at once. Each onResume fetches the cards and then the payment methods
 * that rebuild the spinner, plus the voucher list and the saved destination. paymentType, token
 * and the promo and voucher fields are shared state: the spinner listener and the dialogs write
 * them, and the POST parameters and successService read them.
 */
package com.dormelor.citytaxi;

import Objetos.AnalyticsEvent;
import Objetos.Favorito;
import Objetos.Parametros;
import Objetos.Payment;
import Objetos.Requests;
import Objetos.Tarjeta;
import Objetos.Usuario;
import Objetos.Voucher;

import Volley.CustomVolleyRequestQueue;

import adaptadores.VoucherAdapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputEditText;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.CvvAlertDialog;

public class NearestPreferences extends AppCompatActivity {
    /**
     * Shared Volley queue, used here only for the service POST; the other server calls go through
     * request.
     */
    private RequestQueue queue;
    private TextInputEditText addressText;
    private Context context;
    /**
     * Handle to the latest dialog opened by initPd; closePd dismisses only the one stored here.
     */
    private ProgressDialog pd;
    private Usuario usuario;
    private Requests request;
    /**
     * Set to an empty array once the service is created, then handed on as the "taxis" extra.
     */
    private String[] positions;
    /**
     * Driver values from the intent. Slot 0 is shown as the id and sent as device_id, 1 is the
     * name, 2 the rating, 3 and 4 car text, and 5 the image URL.
     */
    private String[] data;
    private TextInputEditText referenceText;
    private Spinner spinnerPayment;
    private ImageView paymentImage;
    private TextInputEditText tip;
    private ImageButton addTip;
    private ImageButton removeTip;
    private Switch isPromo;
    private Switch isVoucher;
    private TextView myCode;
    private TextView myVoucher;
    /**
     * Becomes true only after the server accepts a promo code. getParams sends the code only when
     * this is true and myPromoCode is not empty.
     */
    public boolean isPromoCode = false;
    public boolean isVoucherCode = false;
    private LinearLayout voucherLayout;

    private LinearLayout destinationLayout;
    private LinearLayout destinationSelected;
    private TextView destinationText;
    private TextView maxValue;
    private TextView minValue;
    private ImageView imageMin;

    /**
     * Sent as payment_method. Only a verified voucher sets VOUCHER; the spinner listener,
     * selectCash and turning off the voucher switch set the other values.
     */
    private String paymentType = "CASH"; /* CASH, CREDIT_CARD, BANCOLOMBIA_QR, MERCADOPAGO, VOUCHER */
    /**
     * Sent as payment_token; only the saved-card branch of the spinner listener sets it to a
     * non-empty value.
     */
    private String token = "";
    // The entry that a refill shows again, or -1: its selection events change no payment.
    private int keptPayment = -1;
    private String myPromoCode = "";
    private String myVoucherCode = "";
    /**
     * Free text the user typed in the voucher dialog, sent as motive together with the voucher
     * code.
     */
    private String myVoucherMotive = "";

    /**
     * Replaced by a new list on each onResume and filled when the response arrives; a voucher
     * dialog gets whichever list object is current when it opens.
     */
    private ArrayList<Voucher> vouchers;

    private Button requestService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initObjects sets context before any step that reads it, and findElements
        // must run before showData, listenEvents and the spinner fill, which use those views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearest_preferences);
        setToolbar();
        initObjects();
        findElements();
        showData();
        listenEvents();
        showDriverData();

        /* Effectivo porque aún no se han cargado las tarjetas de la API */
        showPayment(false, 0, true, new ArrayList<>());
    }

    @Override
    protected void onResume() {
        // Runs on first show and on every return, for example from an add-card screen, so cards,
        // payment methods, vouchers and the destination are read again each time.
        super.onResume();
        getCardsFromServer();
        getVouchers();
        verifyDestination();
        AnalyticsEvent.getInstance(context).addEventContent("NearestCarsPreferences");
        AnalyticsEvent.getInstance(context).addEventContent("RequestServiceWithConnect");
    }

    private void setToolbar() {
        Toolbar myToolbar = findViewById(R.id.toolbar_preferences);
        myToolbar.setTitle(getResources().getString(R.string.preferencias));
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The back arrow only finishes this activity.
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    finish();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * context is this activity; every later call that reads context depends on this running first.
     */
    private void initObjects() {
        usuario = new Usuario();
        context = this;
        queue = CustomVolleyRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        request = new Requests(context);
    }

    private void showDriverData() {
        // Needs a string array of at least six entries. A missing extra or a shorter array throws
        // here, since only the image load below is wrapped in try.
        data = getIntent().getStringArrayExtra("driver");
        TextView driverName = findViewById(R.id.driver_name);
        TextView carInformation = findViewById(R.id.car_information);
        TextView carReference = findViewById(R.id.car_reference);
        TextView driverRating = findViewById(R.id.driver_rating);
        TextView driverId = findViewById(R.id.driver_id);

        CircleImageView driverImage = findViewById(R.id.driver_image);

        driverName.setText(data[1]);
        carInformation.setText(data[3]);
        carReference.setText(data[4]);
        driverRating.setText(data[2]);
        driverId.setText(data[0]);

        try {
            // A failed load shows the avatar drawable, and any exception thrown while building the
            // load is swallowed.
            Picasso.get()
                    .load(data[5])
                    .placeholder(R.drawable.avatar)
                    .error(R.drawable.avatar)
                    .into(driverImage);
        } catch (Exception e) {
        }
    }

    private void findElements() {
        addressText = findViewById(R.id.direccion);
        referenceText = findViewById(R.id.referencia_solicitud);
        spinnerPayment = findViewById(R.id.payment);
        paymentImage = findViewById(R.id.payment_image);
        requestService = findViewById(R.id.request);
        tip = findViewById(R.id.tip);
        addTip = findViewById(R.id.add_tip);
        removeTip = findViewById(R.id.remove_tip);
        isPromo = findViewById(R.id.is_promo);
        myCode = findViewById(R.id.my_promo_code);
        isVoucher = findViewById(R.id.is_voucher);
        myVoucher = findViewById(R.id.my_voucher);
        voucherLayout = findViewById(R.id.voucher_layout);
        // Stays hidden until getPaymentMethods sees a VOUCHER method.
        voucherLayout.setVisibility(View.GONE);

        destinationLayout = findViewById(R.id.destination_layout);
        destinationSelected = findViewById(R.id.destination_selected);
        minValue = findViewById(R.id.min_value);
        maxValue = findViewById(R.id.max_value);
        imageMin = findViewById(R.id.image_min);
        destinationText = findViewById(R.id.destino_seleccionado);
    }

    private void listenEvents() {
        spinnerPayment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // A refill by showPayment stores the index of the entry shown before in
                // keptPayment. The event for that index returns here, so the token, icon and any
                // add-card or CVV prompt are not redone. Example: a card at index 2 was chosen and
                // the refill keeps it at 2, so that event returns early.
                if (position == keptPayment) {
                    return;
                }
                // Cleared on any other selection, so picking the same index later is handled
                // normally.
                keptPayment = -1;
                String paymentText = adapterView.getItemAtPosition(position).toString();
                AnalyticsEvent.getInstance(context).addEventAction("selectPaymentService");
                // Entries are told apart only by their shown text compared with string resources,
                // so the spinner labels must match these resources exactly.
                if (paymentText.equals(getResources().getString(R.string.efectivo))) {
                    paymentType = "CASH";
                    token = "";
                    paymentImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.cash));
                } else if (paymentText.equals(getResources().getString(R.string.adicionar_tarjeta))) {
                    // Opens the add-card screen for the stored country; for any other iso_code
                    // nothing opens. paymentType and token stay as they were, and the new card
                    // appears after onResume reloads the cards.
                    if (usuario.obtener("iso_code", context).equals("CO")) {
                        Intent i = new Intent(context, AddCreditCard.class);
                        context.startActivity(i);
                    } else if (usuario.obtener("iso_code", context).equals("PY")) {
                        Intent i = new Intent(context, AddCreditCardBancard.class);
                        context.startActivity(i);
                    } else if (usuario.obtener("iso_code", context).equals("PE")) {
                        Intent i = new Intent(context, AddCreditCardMercadoPago.class);
                        context.startActivity(i);
                    }
                } else if (paymentText.equals(getString(R.string.qr_bancolombia))) {
                    paymentType = "BANCOLOMBIA_QR";
                    token = "";
                    paymentImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.qr));
                } else if (paymentText.equals(getString(R.string.mercadopago)) || paymentText.equals(getString(R.string.mercadopago_))) {
                    paymentType = "MERCADOPAGO";
                    token = "";
                    paymentImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.mercadopago));
                } else {
                    // Any other entry is a saved card, found by its shown number. In PE a card
                    // needs a fresh CVV before use.
                    for (Tarjeta card : usuario.getCards(context)) {
                        // If two saved cards show the same number, each match runs: the last one's
                        // token is kept, and in PE the CVV prompt opens once per match.
                        if (card.getNumero().equals(paymentText)) {
                            paymentType = "CREDIT_CARD";
                            token = card.getToken();
                            paymentImage.setImageBitmap(card.getImagen());
                            if (usuario.obtener("iso_code", context).equals("PE")) {
                                // Passes the card's provider id and its token; the token selects
                                // the card in the refresh URL.
                                cvvValidation(card.getMercadoPagoId(), card.getToken());
                            }
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        requestService.setOnClickListener((View view) -> {
            requestService();
        });

        addTip.setOnClickListener((View v) -> {
            try {
                AnalyticsEvent.getInstance(context).addEventAction("Addtip");
                // CO tips step by 100 and every other country by 1. Example in CO: "250" becomes
                // "350", and an empty field becomes "100". Non-numeric text throws and the field
                // is left unchanged.
                int increment = usuario.obtener("iso_code", context).equals("CO") ? 100 : 1;
                if (!tip.getText().toString().isEmpty()) {
                    int val = Integer.valueOf(tip.getText().toString());
                    val = val + increment;
                    tip.setText(val + "");
                } else {
                    tip.setText("" + increment);
                }
            } catch (Exception e) {
            }
        });

        removeTip.setOnClickListener((View v) -> {
            try {
                int decrement = usuario.obtener("iso_code", context).equals("CO") ? 100 : 1;
                if (!tip.getText().toString().isEmpty()) {
                    int val = Integer.valueOf(tip.getText().toString());
                    val = val - decrement;
                    // The tip never goes below zero. In CO, "50" minus 100 gives -50, so "0" is
                    // shown instead.
                    if (val > 0) {
                        tip.setText(val + "");
                    } else {
                        tip.setText("0");
                    }
                } else {
                    tip.setText("0");
                }
            } catch (Exception e) {
            }
        });

        tip.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    // Caps typed or stepped tips at 30000. The setText re-enters this method with
                    // 30000, which is not above the cap, so it stops there. Empty or non-numeric
                    // text throws and is ignored.
                    int value = Integer.valueOf(charSequence.toString());
                    if (value > 30000) {
                        tip.setText("30000");
                        usuario.mostrarToast(getResources().getString(R.string.max_tip), context);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        isPromo.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            // Checking opens the promo dialog. Any uncheck, including the ones made by the
            // dialog's cancel or a failed check, clears the shown and stored code.
            if (isChecked) {
                showPromoCode();
            } else {
                myCode.setText("");
                isPromoCode = false;
                myPromoCode = "";
            }
        });

        // Turning off the voucher switch resets payment to CASH, then takes back the method the
        // spinner shows, unless that is the "add card" entry.
        isVoucher.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            if (isChecked) {
                showVoucherCode();
            } else {
                myVoucher.setText("");
                myVoucherCode = "";
                myVoucherMotive = "";
                isVoucherCode = false;
                paymentType = "CASH";
                keptPayment = -1;
                Object selected = spinnerPayment.getSelectedItem();
                if (selected != null && !selected.toString().equals(getString(R.string.adicionar_tarjeta))) {
                    // The listener is called directly because a spinner fires no event when its
                    // selection does not change. keptPayment is cleared first so the early return
                    // does not skip this call. For a PE card this asks for the CVV again.
                    spinnerPayment.getOnItemSelectedListener().onItemSelected(spinnerPayment, spinnerPayment.getSelectedView(), spinnerPayment.getSelectedItemPosition(), spinnerPayment.getSelectedItemId());
                }
            }
        });
    }

    private void requestService() {
        // Checks run in order: a stored location, then a non-empty address, then an address other
        // than the loading text. Only the first failing check shows its toast.
        if (usuario.obtener("latitud", context).isEmpty() || usuario.obtener("longitud", context).isEmpty()) {
            usuario.mostrarToast(context.getResources().getString(R.string.obteniendo_ubicacion), context);
        } else if (usuario.obtenerTextoEditText(addressText).isEmpty()) {
            usuario.mostrarToast(context.getResources().getString(R.string.referencia_direccion_necesarios), context);
        } else {
            String address = usuario.obtenerTextoEditText(addressText);
            String reference = usuario.obtenerTextoEditText(referenceText);
            if (!address.equals(getResources().getString(R.string.cargando))) {
                requestService(address, reference);
            } else {
                usuario.mostrarToast(getResources().getString(R.string.edit_address), context);
            }
        }
    }

    private void cvvValidation(String cardName, String id) {
        // An empty result from the CVV dialog means no new token, so payment falls back to cash;
        // otherwise the new token is sent to the server.
        new CvvAlertDialog(context, usuario).cvvAlert(cardName, newToken -> {
            if (!newToken.isEmpty()) {
                refreshCardToken(newToken, id);
            } else {
                selectCash();
            }
            return null;
        });
    }

    /**
     * Fallback used when a card cannot be prepared: an empty CVV result or a failed token refresh.
     */
    private void selectCash() {
        usuario.mostrarToast(getString(R.string.cant_load_card), context);
        spinnerPayment.setSelection(0);
        paymentType = "CASH";
        token = "";
    }

    private void refreshCardToken(String newToken, String id) {
        initPd();
        Map<String, String> params = new HashMap<>();
        params.put("new_token", newToken);
        // The URL is built from the card token passed as id; the body carries the new token as
        // new_token.
        String url = Parametros.getRefreshCardToken(context, id);
        Map<String, String> headers = usuario.getHeadersAPI(usuario, context);
        request.patch(url, params, headers, response -> {
            // On success only the dialog closes; paymentType and token keep the card chosen in the
            // spinner.
            closePd(false);
        }, e -> {
            closePd(false);
            selectCash();
        });
    }

    /**
     * Cash is appended at the end of the list, so on the cash-only fallback it is the first entry,
     * and the saved cards follow. The caller's list is changed in place. Without select, the entry
     * shown before is shown again when the new list holds it, except "add card", and the payment
     * chosen is kept.
     */
    private void showPayment(boolean select, int position, boolean showCash, List<String> methods) {
        // Read before setAdapter, since the new adapter replaces the old entries and their
        // selection.
        Object chosen = spinnerPayment.getSelectedItem();
        if (showCash) {
            methods.add(getResources().getString(R.string.efectivo));
        }
        for (Tarjeta card : usuario.getCards(context)) {
            methods.add(card.getNumero());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_text, methods);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPayment.setAdapter(adapter);
        // Example: "**** **** **** 1234" was shown before, and the new list is the cash label, the
        // add-card label, then "**** **** **** 1234". keptPayment becomes 2, and setSelection(2)
        // fires an event the listener skips. When select is true, nothing was shown, the add-card
        // entry was shown, or the old text is missing, it is -1.
        keptPayment = select || chosen == null || chosen.equals(getResources().getString(R.string.adicionar_tarjeta))
                ? -1 : methods.indexOf(chosen.toString());
        // Every call in this class passes select as false, so the kept entry is what gets
        // restored.
        if (select) {
            try {
                spinnerPayment.setSelection(position);
            } catch (Exception e) {
            }
        } else if (keptPayment >= 0) {
            spinnerPayment.setSelection(keptPayment);
        }
    }

    /**
     * Fills the fields from stored values; requestService later rejects an empty address.
     */
    private void showData() {
        addressText.setText(usuario.obtener("direccion", context));
        referenceText.setText(usuario.obtener("referencia", context));
    }

    public void initPd() {
        try {
            // Indeterminate and not cancelable, so the user waits for closePd; a failure to show
            // is swallowed.
            pd = ProgressDialog.show(context, context.getResources().getString(R.string.un_segundo), context.getResources().getString(R.string.realizando_peticion), true, false);
        } catch (Exception e) {
        }
    }

    public void closePd(boolean enable) {
        // Only the service request passes true, which re-enables the button it disabled; the other
        // callers only close the dialog.
        if (enable) {
            requestService.setEnabled(true);
        }
        try {
            pd.dismiss();
        } catch (Exception e) {
        }
    }

    public void requestService(String address, String reference) {
        // Stays disabled until a response or error arrives, so a second tap cannot send another
        // request.
        requestService.setEnabled(false);
        initPd();
        String URL = usuario.getApiUrl(context) + "/service/request/to-device";
        StringRequest postRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Any successful HTTP reply reaches here; the service counts as created only if
                // the body parses as JSON with an id.
                closePd(true);
                /* Registrar la dirección digitada en la lista de favoritos como último registro */
                try {
                    // Saves the typed address with the stored city and coordinates as a favorite;
                    // a failure here does not stop the rest of the flow.
                    Favorito favorito = new Favorito(address, reference, usuario.obtener("latitud", context),
                            usuario.obtener("ciudad", context), usuario.obtener("longitud", context));
                    usuario.adicionarFavorito(context, favorito);
                } catch (Exception e) {
                }

                try {
                    positions = new String[0];
                    // The new service id is written to both stores before successService opens the
                    // waiting screen.
                    String id = new JSONObject(response).getString("id");
                    usuario.guardar("id", id, context);
                    usuario.guardarEnPreferencias(context, "id", id);
                    requestEvent(usuario.obtener("email", context), true, "");
                    successService(address, reference);
                } catch (Exception e) {
                    // Reached when the body has no readable id: the button is enabled again and
                    // the generic error toast is shown.
                    closePd(true);
                    requestEvent(usuario.obtener("email", context), false, e.toString());
                    usuario.mostrarToast(context.getResources().getString(R.string.hubo_un_error_solicitando), context);
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Maps status codes to alerts: 422 shows the server's own message, 400 a
                        // bad promo code, 412 a used code, and 423 a bad city. Other codes get no
                        // alert. The generic toast below is shown in every case.
                        closePd(true);
                        try {
                            int statusCode = usuario.getStatusCode(error);
                            if (statusCode == 422) {
                                try {
                                    /* Mostrar el mensaje de la API */
                                    usuario.alerta(context, request.getRequestError(error));
                                } catch (Exception ex) {
                                    /* No se pudo leer el mensaje de la API, mostrar uno genérico */
                                    usuario.alerta(context, getResources().getString(R.string.hubo_un_error_solicitando) + " " + ex.toString());
                                }
                            } else if (statusCode == 400) {
                                usuario.alerta(context, getResources().getString(R.string.invalid_promo_code_request));
                            } else if (statusCode == 412) {
                                usuario.alerta(context, getResources().getString(R.string.used_code));
                            } else if (statusCode == 423) {
                                usuario.alerta(context, getResources().getString(R.string.invalid_city_code));
                            }
                        } catch (Exception ex) {
                        }
                        try {
                            requestEvent(usuario.obtener("email", context), false, error.toString());
                        } catch (Exception ex) {
                        }
                        usuario.mostrarToast(context.getResources().getString(R.string.hubo_un_error_solicitando), context);
                    }
                }
        ) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("x-citytaxi-application-id", "YOUR_APPLICATION_ID");
                params.put("x-citytaxi-master-key", "YOUR_MASTER_KEY");
                // The stored email is sent as the access token header value.
                params.put("x-citytaxi-access-token", usuario.obtener("email", context));
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap();
                // An empty stored city is sent as a single space rather than an empty value.
                params.put("city", !usuario.obtener("ciudad", context).isEmpty() ? usuario.obtener("ciudad", context) : " ");
                params.put("address", address);
                params.put("hint", reference);
                params.put("so", "Android");
                params.put("appversion", "6.99990");
                params.put("latitude", usuario.obtener("latitud", context));
                params.put("longitude", usuario.obtener("longitud", context));
                params.put("push", usuario.obtener("push", context));
                /* Propina */
                if (!tip.getText().toString().isEmpty()) {
                    try {
                        params.put("tip", tip.getText().toString());
                    } catch (Exception ee) {
                        params.put("tip", "0");
                    }
                } else {
                    params.put("tip", "0");
                }
                /* Tipos de usuario */
                params.put("type", "app");
                params.put("payment_method", paymentType);
                params.put("payment_token", token);
                /* Parámetros del destino */
                params.put("destination", usuario.getDestination(context)[0]);
                params.put("destination_address", usuario.getDestination(context)[1]);
                params.put("destination_lat", usuario.getDestination(context)[2]);
                params.put("destination_long", usuario.getDestination(context)[3]);
                params.put("time", usuario.getDestination(context)[4]);
                params.put("distance", usuario.getDestination(context)[5]);
                // The chosen driver's first intent value names the target device.
                params.put("device_id", data[0]);
                /* Código promocional Recuerda que tiene doble verificación */
                if (isPromoCode) {
                    // A code is sent only when both the flag and the stored code are set, so a
                    // switch left on after a failed check sends nothing.
                    if (!myPromoCode.isEmpty())
                        params.put("promotional_code", myPromoCode);
                }
                /* Código de bonos Recuerda que tiene doble verificación */
                if (isVoucherCode) {
                    if (!myVoucherCode.isEmpty()) {
                        params.put("voucher_code", myVoucherCode);
                        params.put("motive", myVoucherMotive);
                    }
                }
                /* Datos con destino */
                if (usuario.obtener("saved_value", context).equals("true")) {
                    // saved_value is "true" only after showDestination has read an early-payment
                    // fare, so only then is the stored price id sent.
                    params.put("service_price_id", usuario.obtener("calculated_id", context));
                }
                return params;
            }
        };
        // A 30-second timeout with zero retries: a request that times out is not sent again and
        // only reaches the error listener.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(postRequest);
    }

    /* Cuando la solicitud de servicio se crea correctamente */
    public void successService(String address, String reference) {
        // All the storage steps here are wrapped, so a storage failure still reaches the screen
        // change below.
        try {
            usuario.removeAssigned(context);

            /* Guardar la dirección de la última solicitud */
            usuario.guardar("direccion_ultima_solicitud", address, context);
            usuario.guardar("referencia_ultima_solicitud", reference, context);
            usuario.guardar("ultima_propina", "0", context);
            try {
                // This local data is the options JSON, not the driver array field that has the
                // same name.
                JSONObject data = new JSONObject();
                data.put("payment_method", paymentType);
                data.put("payment_token", token);
                /* Otros parámetros */
                data.put("model", "");
                data.put("stars", "");
                data.put("hours", "");
                data.put("trunk", "false");
                data.put("air", "false");
                data.put("glasses", "false");
                data.put("pet", "false");
                data.put("bike_rack", "false");
                /* Parámetros del destino */
                data.put("destination", usuario.getDestination(context)[0]);
                data.put("destination_address", usuario.getDestination(context)[1]);
                data.put("destination_lat", usuario.getDestination(context)[2]);
                data.put("destination_long", usuario.getDestination(context)[3]);
                data.put("time", usuario.getDestination(context)[4]);
                data.put("distance", usuario.getDestination(context)[5]);
                /* Código promocional */
                if (isPromoCode) {
                    if (!myPromoCode.isEmpty())
                        data.put("promotional_code", myPromoCode);
                    else
                        data.put("promotional_code", "null");
                } else {
                    data.put("promotional_code", "null");
                }
                /* Código de bonos */
                if (isVoucherCode) {
                    if (!myVoucherCode.isEmpty()) {
                        data.put("voucher_code", myVoucherCode);
                        data.put("motive", myVoucherMotive);
                    } else {
                        data.put("voucher_code", "null");
                        data.put("motive", "null");
                    }
                } else {
                    data.put("voucher_code", "null");
                    data.put("motive", "null");
                }
                /* Información del tipo de vehículo */
                if (!usuario.obtener("selected_vehicle_id", context).isEmpty() && !usuario.obtener("selected_vehicle_id", context).equals("null")) {
                    // A stored vehicle type is kept only when it is neither empty nor the text
                    // "null".
                    data.put("vehicle_type_id", usuario.obtener("selected_vehicle_id", context));
                } else {
                    data.put("vehicle_type_id", "null");
                }
                /* Información de destino */
                if (usuario.obtener("saved_value", context).equals("true")) {
                    data.put("price", usuario.obtener("calculated_value", context));
                    data.put("currency", usuario.obtener("calculated_currency", context));
                    data.put("service_price_id", usuario.obtener("calculated_id", context));
                } else {
                    data.put("price", "null");
                    data.put("currency", "null");
                    data.put("service_price_id", "null");
                    // Without a saved price, the vehicle type written above is overwritten with
                    // "null" as well.
                    data.put("vehicle_type_id", "null");
                }
                usuario.guardar("service_options", data.toString(), context);
            } catch (Exception e) {
            }
            /* Reiniciar el valor del destino */
            usuario.guardar("destino", "no", context);
        } catch (Exception e) {
        }

        Intent intent = new Intent(context, EsperandoAsignacion.class);
        // The waiting screen starts with NEW_TASK and CLEAR_TOP, and this activity then finishes,
        // so back does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // positions is the empty array set in the success path.
        intent.putExtra("taxis", positions);
        intent.putExtra("from", "request");
        context.startActivity(intent);
        finish();
    }

    private void getCardsFromServer() {
        // Cards are requested for the stored country only.
        String url = usuario.getApiUrl(context) + "/creditcards?country_iso_code=" + usuario.obtener("iso_code", context);
        Map<String, String> headers = usuario.getHeadersAPI(usuario, context);
        request.get(url, headers, response -> {
            try {
                // Local cards are deleted before parsing, so a malformed reply leaves no cards, or
                // only those added before the bad item.
                usuario.deleteCards(context);
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String mercadopago_card_id = "";
                    try {
                        // A card without this key keeps an empty provider id.
                        mercadopago_card_id = object.getString("mercadopago_card_id");
                    } catch (Exception e) {
                    }
                    String number = object.getString("number");
                    String franchiseId = object.getString("franchise_id");
                    String id = object.getString("id");
                    Tarjeta card = new Tarjeta(getShowNumber(number), Payment.franchiseIcon(Integer.valueOf(franchiseId), context), id, franchiseId, mercadopago_card_id);
                    usuario.addCard(context, card);
                }

                // The methods list is fetched after the cards in the success, JSON-error and
                // network-error paths, because showPayment appends the stored cards to it.
                getPaymentMethods();
            } catch (JSONException e) {
                getPaymentMethods();
            }
        }, e -> {
            getPaymentMethods();
        });
    }

    private String getShowNumber(String number) {
        // Example: "1234" becomes "**** **** **** 1234". This text is both the spinner label and
        // the key the listener uses to find the card.
        return "**** **** **** " + number;
    }

    private void showPromoCode() {
        AnalyticsEvent.getInstance(context).addEventAction("PromoCodes");
        Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.setContentView(R.layout.alert_promo_code);
        TextInputEditText promo_code = d.findViewById(R.id.promo_code);
        // Not cancelable, so it closes only after a successful check, an error reply, or cancel,
        // which also unchecks the switch.
        d.setCancelable(false);
        d.show();

        Button acceptButton = d.findViewById(R.id.accept);
        acceptButton.setOnClickListener(v -> {
            String code = promo_code.getText().toString();
            if (!code.isEmpty()) {
                // An empty code leaves the dialog open and shows a toast.
                verifyPromoCode(code, d);
            } else {
                usuario.mostrarToast(getResources().getString(R.string.invalid_code), context);
            }
        });

        Button cancelButton = d.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(v -> {
            isPromo.setChecked(false);
            isPromoCode = false;
            d.dismiss();
        });
    }

    private void verifyPromoCode(String code, Dialog d) {
        /* iniciar el progress dialog y verificar el código promocional por medio de la API */
        initPd();
        // The code goes into the URL path as typed; only the stored and shown copy is uppercased.
        String url = usuario.getApiUrl(context) + "/promotional_code/" + code;
        Map<String, String> headers = usuario.getHeadersAPI(usuario, context);

        request.get(url, headers, response -> {
            closePd(false);
            try {
                d.dismiss();
                /* Código de la petición correctamente */
                AnalyticsEvent.getInstance(context).addEventAction("PromoCodeCorrect");
                JSONObject object = new JSONObject(response);
                String value = object.getString("value");
                String currency = object.getString("currency");
                String description = object.getString("description");
                isPromoCode = true;
                myCode.setText(code.toUpperCase() + "\n" + value + " " + currency + "\n" + description);
                myPromoCode = code.toUpperCase();
            } catch (Exception e) {
                // A reply missing value, currency or description unchecks the switch, and the
                // switch listener clears the code.
                isPromo.setChecked(false);
                isPromoCode = false;
            }
        }, e -> {
            AnalyticsEvent.getInstance(context).addEventAction("PromoCodeIncorrect");
            closePd(false);
            // Unchecking fires the switch listener, which clears the shown and stored code.
            isPromo.setChecked(false);
            isPromoCode = false;
            try {
                /* Mensaje del código cuándo el código es inválido */
                int statusCode = usuario.getStatusCode(e);
                // 400 means an invalid code, 412 a used one, and any other status a generic error.
                if (statusCode == 400) {
                    usuario.alerta(context, getResources().getString(R.string.invalid_promo_code));
                } else if (statusCode == 412) {
                    usuario.alerta(context, getResources().getString(R.string.used_code));
                } else {
                    usuario.alerta(context, getResources().getString(R.string.error_promo_code));
                }
                d.dismiss();
            } catch (Exception ee) {
                usuario.alerta(context, getResources().getString(R.string.error_promo_code));
            }
        });
    }

    private void showVoucherCode() {
        Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        try {
            // Asks for hardware acceleration on the dialog window; if that fails, the default
            // stays.
            d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        } catch (Exception e) {
        }
        d.setContentView(R.layout.alert_voucher);
        TextInputEditText voucherCode = d.findViewById(R.id.voucher);
        TextInputEditText motiveText = d.findViewById(R.id.motive);
        RecyclerView recyclerView = d.findViewById(R.id.vouchers);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter gets both the voucher list and the code field, so it works on the same list
        // object that getVouchers fills.
        VoucherAdapter adapter = new VoucherAdapter(vouchers, voucherCode, context);
        recyclerView.setAdapter(adapter);
        d.setCancelable(false);
        d.show();

        Button acceptButton = d.findViewById(R.id.accept);
        acceptButton.setOnClickListener(v -> {
            String code = voucherCode.getText().toString();
            String motive = motiveText.getText().toString();
            // Both a code and a motive are required before the server check runs.
            if (!code.isEmpty()) {
                if (!motive.isEmpty()) {
                    verifyVoucher(code, motive, d);
                } else {
                    usuario.mostrarToast(getResources().getString(R.string.invalid_motive), context);
                }
            } else {
                usuario.mostrarToast(getResources().getString(R.string.invalid_voucher), context);
            }
        });

        Button cancelButton = d.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(v -> {
            // Unchecking fires the voucher switch listener, which clears the code and restores the
            // spinner's payment.
            isVoucher.setChecked(false);
            d.dismiss();
        });
    }

    private void verifyVoucher(String code, String motive, Dialog d) {
        initPd();
        /* Convertir el código a mayúscula y quitar los espacios de los extremos */
        code = code.toUpperCase().trim();
        /* /vouchers/verification/{code} */
        String url = usuario.getApiUrl(context) + "/vouchers/verification/" + code;
        Map<String, String> headers = usuario.getHeadersAPI(usuario, context);
        // A copy of the cleaned code, because the lambdas need an effectively final value.
        // Example: " ab12 " is checked and stored as "AB12".
        String finalCode = code;
        request.get(url, headers, response -> {
            closePd(false);
            try {
                JSONObject object = new JSONObject(response);
                // The status field is compared as text; anything other than "true" keeps the
                // dialog open and shows an error toast.
                if (object.getString("status").equals("true")) {
                    d.dismiss();
                    usuario.mostrarToast(getString(R.string.success_code_voucher), context);
                    myVoucher.setText(getString(R.string.voucher) + ": " + finalCode + "\n" + motive);
                    // A verified voucher overrides the spinner's choice; token is left as it was.
                    paymentType = "VOUCHER";
                    myVoucherCode = finalCode;
                    myVoucherMotive = motive;
                    isVoucherCode = true;
                } else {
                    usuario.mostrarToast(getString(R.string.error_voucher), context);
                }
            } catch (Exception e) {
                usuario.mostrarToast(getString(R.string.error_voucher), context);
            }
        }, e -> {
            closePd(false);
            try {
                int statusCode = usuario.getStatusCode(e);
                // 400 reuses the invalid promo code text; any other status shows the generic
                // voucher error.
                if (statusCode == 400) {
                    usuario.mostrarToast(getResources().getString(R.string.invalid_promo_code), context);
                } else {
                    usuario.mostrarToast(getString(R.string.error_voucher), context);
                }
            } catch (Exception ee) {
                usuario.mostrarToast(getString(R.string.error_voucher), context);
            }
        });
    }

    private void getPaymentMethods() {
        String url = Parametros.getPaymentMethods(context, usuario.obtener("latitud", context), usuario.obtener("longitud", context));
        Map<String, String> headers = usuario.getHeadersAPI(usuario, context);
        request.get(url, headers, response -> {
            try {
                JSONArray array = new JSONArray(response);
                List<String> payments = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String name = object.getString("name");
                    String method = object.getString("method");
                    // VOUCHER never becomes a spinner entry; it only reveals the voucher section,
                    // and nothing here hides that section again.
                    if (method.equals("VOUCHER")) {
                        /* Método de pago de voucher */
                        voucherLayout.setVisibility(View.VISIBLE);
                    } else {
                        /* Otros métodos de pago */
                        if (method.equals("CASH")) {
                            /* Efectivo */
                            name = getString(R.string.efectivo);
                        } else if (method.equals("CREDIT_CARD")) {
                            /* Adicionar tarjeta */
                            name = getString(R.string.adicionar_tarjeta);
                        }
                        // CASH and CREDIT_CARD are renamed to the local cash and add-card labels
                        // the listener matches. Other methods keep the server's name and are
                        // matched against the remaining string resources.
                        payments.add(name);
                    }
                }
                // Cash is not added here, so it appears only if the server lists CASH. The stored
                // cards follow the server's entries.
                showPayment(false, 0, false, payments);
            } catch (Exception e) {
                /* Solo efectivo si no se pudieron leer los métodos de pago */
                showPayment(false, 0, true, new ArrayList<>());
            }
        }, e -> {
            /* Solo efectivo si no se pudieron obtener los métodos de pago */
            showPayment(false, 0, true, new ArrayList<>());
        });
    }

    private void getVouchers() {
        // A new list on each call, so earlier results are dropped; a failed or malformed reply
        // leaves it empty or only partly filled.
        vouchers = new ArrayList<>();
        String url = usuario.getApiUrl(context) + "/vouchers";
        request.get(url, usuario.getHeadersAPI(usuario, context), response -> {
            try {
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    // The reply is a list of groups, each holding a vouchers array, and they are
                    // all flattened into one list.
                    JSONArray innerArray = object.getJSONArray("vouchers");
                    for (int j = 0; j < innerArray.length(); j++) {
                        JSONObject object1 = innerArray.getJSONObject(j);
                        String code = object1.getString("code");
                        String expiration_date = object1.getString("expiration_date");
                        String start_time = object1.getString("start_time");
                        String end_time = object1.getString("end_time");
                        Voucher voucher = new Voucher(code, expiration_date, start_time, end_time);
                        vouchers.add(voucher);
                    }
                }
            } catch (Exception e) {
            }
        }, e -> {
        });
    }

    public void requestEvent(String email, boolean correct, String e) {
    }

    private void verifyDestination() {
        // Only the text "true" shows the destination. Otherwise the saved price and vehicle type
        // are reset, so no price id is sent.
        if (usuario.obtener("saved_destination", context).equals("true")) {
            showDestination(true);
            showDestination();
        } else {
            showDestination(false);
        }
    }

    private void showDestination(boolean show) {
        // Showing only sets visibility; the fare text comes from showDestination().
        if (show) {
            destinationLayout.setVisibility(View.VISIBLE);
            destinationSelected.setVisibility(View.VISIBLE);
            minValue.setVisibility(View.VISIBLE);
            maxValue.setVisibility(View.VISIBLE);
            imageMin.setVisibility(View.VISIBLE);
        } else {
            // Resetting saved_value keeps getParams from sending service_price_id.
            usuario.guardar("saved_value", "false", context);
            usuario.guardar("selected_vehicle_id", "null", context);
            destinationLayout.setVisibility(View.GONE);
        }
    }

    /* Obtener los datos del JSON */
    private void showDestination() {
        try {
            // Reads the JSON stored as selected_destination. A missing key or a non-numeric
            // distance throws, and the labels and saved_value stay unchanged.
            String destinationJSON = usuario.obtener("selected_destination", context);
            JSONObject jsonObject = new JSONObject(destinationJSON);
            /* Campos requeridos aunque no se muestren */
            jsonObject.getString("route");
            jsonObject.getString("fare");
            String earlyPayment = jsonObject.getString("earlyPayment");
            String fareWithCharges = jsonObject.getString("fareWithCharges");
            jsonObject.getString("duration");
            String distance = jsonObject.getString("distance");
            String currencyCode = jsonObject.getString("currencyCode");
            String currencySymbol = jsonObject.getString("currencySymbol");

            // Boolean.valueOf gives true only for "true" in any letter case; any other text means
            // no early payment.
            boolean pre = Boolean.valueOf(earlyPayment);
            /* La distancia debe ser numérica */
            Double.valueOf(distance);

            String minFare;
            // Example without early payment: minWithCharges "8000", fareWithCharges "12000",
            // symbol "$" and code "COP" show "$8000 COP" and "$12000 COP". With early payment, the
            // fare and currency are saved and min is set to "0".
            if (!pre) {
                minFare = jsonObject.getString("minWithCharges");
                usuario.guardar("saved_value", "false", context);
            } else {
                usuario.guardar("saved_value", "true", context);
                usuario.guardar("calculated_value", fareWithCharges, context);
                usuario.guardar("calculated_currency", currencyCode, context);
                minFare = "0";
            }
            minValue.setText(currencySymbol + minFare + " " + currencyCode);
            maxValue.setText(currencySymbol + fareWithCharges + " " + currencyCode);
            // A min fare of "0", whether set above or sent as minWithCharges, hides the min row
            // and its image.
            if (minFare.equals("0")) {
                minValue.setVisibility(View.GONE);
                imageMin.setVisibility(View.GONE);
            }
            // Slot 1 of getDestination is shown as the destination text.
            destinationText.setText(usuario.getDestination(context)[1]);
        } catch (Exception e) {
        }
    }
}
