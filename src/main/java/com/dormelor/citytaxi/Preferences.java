/*
 * Builds the taxi request screen: it gathers pickup address and reference, payment method, tip,
 * vehicle year, driver rating, hourly service, promo code or voucher, car preference flags and an
 * optional destination, then posts them to /service/request and, on success, stores a summary and
 * moves to EsperandoAsignacion. Most choices live in activity fields, while car preference flags,
 * destination data and payment markers are written and read as keyed strings through usuario, so
 * other screens and later instances see them. onCreate wires the views and sets defaults. onResume
 * refreshes cards, payment methods, vouchers and the destination each time the screen comes back
 * to the front, and getCardsFromServer chains into getPaymentMethods and showPayment to rebuild
 * the payment spinner. Yape payments leave through a custom tab and come back through a deep link
 * or onResume, where verifyYapePayment checks the order with the server before the service is
 * requested.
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
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.mobiwise.materialintro.animation.MaterialIntroListener;
import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.shape.ShapeType;
import co.mobiwise.materialintro.view.MaterialIntroView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputEditText;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.CvvAlertDialog;
import util.UserDataAlertDialog;
import util.YapeUtils;

public class Preferences extends AppCompatActivity {

    private TextInputEditText addressText, referenceText, tip;
    private TextView myCode, myVoucher, minValue, maxValue, destinationText;
    private Spinner spinnerPayment, model, hours;
    private ImageView paymentImage, imageMin;
    private RatingBar rating;
    private ImageButton resetRating, addTip, removeTip;
    private Button requestService;
    private RelativeLayout layoutHours;
    /**
     * hourService shows the hours block, and isPromo and isVoucher open the code dialogs when
     * checked; unchecking one of the two code switches clears its code fields.
     */
    private Switch hourService, isPromo, isVoucher;
    private LinearLayout selectDestination, voucherLayout, preferencesIcons, preferencesIconsNew, destinationSelected;
    private TextView carPreferences;
    private ProgressDialog pd;
    private RequestQueue queue;
    /**
     * isHourService follows the hourService switch through showHours. isPromoCode and
     * isVoucherCode turn true only after the server accepts a code, and both request builders send
     * a code only when its flag is true and the code text is not empty.
     */
    public boolean isHourService = false, isPromoCode = false, isVoucherCode = false;
    private Usuario usuario;
    private Requests request;
    private Context context;
    private Dialog dialog;
    /**
     * positions holds the "taxis" extra and is forwarded unchanged to EsperandoAsignacion.
     * preferencesToRemove holds server preference keys from "preference_ids" whose check boxes are
     * greyed out, and stays null when that extra is absent.
     */
    private String[] positions, preferencesToRemove;
    /**
     * Counts taps on the request-button hint; the listener in showCase() stops it at 1.
     */
    private int coachCount = 0;
    /**
     * paymentType and token are sent as payment_method and payment_token; the spinner listener,
     * the voucher check, selectCash and the Yape approval all rewrite them. models and stars stay
     * empty when no year or rating filter is set. myPromoValue keeps the accepted promo's value as
     * text for the Yape fare subtraction.
     */
    private String paymentType = "CASH", token = "", models = "", stars = "", myPromoCode = "", myVoucherCode = "", myVoucherMotive = "", myPromoValue = "";
    private List<Tarjeta> cards;
    /**
     * Source of the bits for randomId, which builds the usage id of the destination hint.
     */
    private SecureRandom random = new SecureRandom();
    /**
     * Replaced by getVouchers on every resume and handed to VoucherAdapter when the voucher dialog
     * opens; it starts empty and grows as the response is parsed.
     */
    private ArrayList<Voucher> vouchers;
    /**
     * Stops one Yape order from being checked twice: the deep link path and the resume path both
     * set it before verifying, and openMercadoPago clears it for the next payment.
     */
    private boolean yapePaymentValidated = false;
    // The entry that a refill shows again, or -1: its selection events change no payment.
    private int keptPayment = -1;


    /**
     * Order matters. initObjects supplies usuario and context to every later step, and
     * findElements must run before anything touches a view. saveDefaultCarPreferences resets all
     * fourteen flags to "false" before showSavedPreferences sets at most one preset, and
     * showPreviousPreferences then shows the icons for whatever is true. The first showPayment
     * fills the spinner with cash, add card and the locally stored cards until the server lists
     * arrive through onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);
        setToolbar();
        initObjects();
        saveDefaultCarPreferences();
        findElements();
        showData();
        showYears();
        showHours();
        listenEvents();
        showSavedPreferences();
        showPayment(false, 0, true, new ArrayList<>());
        showPreviousPreferences();
        handleDeepLink(getIntent());
    }

    /**
     * Handles a link sent to the screen while it is already running, such as the return from the
     * payment tab. getIntent is not updated here, so the new intent is passed on directly.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleDeepLink(intent);
    }

    /**
     * Resume path of the Yape check. It runs only if the external payment was launched and this
     * instance has not checked it yet. The marker is reset and the flag set before the request, so
     * another onResume while the check is in flight does not start a second one.
     */
    private void verifyYapePayment() {
        if(usuario.obtener("YAPE_LAUNCHED", context).equals("true")) {
            if(!yapePaymentValidated) {
                yapePaymentValidated = true;
                usuario.guardar("YAPE_LAUNCHED", "false", context);
                verifyYapePayment(usuario.getOrderId(context));
            }
        }
    }

    /**
     * Deep link path: any intent with a data URI counts as the return from the payment tab. A URI
     * containing "successpayment" starts the server check of the saved order id, and any other URI
     * shows the payment error. It shares yapePaymentValidated and the YAPE_LAUNCHED reset with
     * verifyYapePayment(), so whichever path runs first handles the return and the other does
     * nothing. onCreate also calls it, so a screen started by such a link handles it at once.
     */
    private void handleDeepLink(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            if(!yapePaymentValidated) {
                yapePaymentValidated = true;
                usuario.guardar("YAPE_LAUNCHED", "false", context);
                if(uri.toString().contains("successpayment")) {
                    verifyYapePayment(usuario.getOrderId(context));
                } else {
                    usuario.alerta(context, getString(R.string.payment_error));
                }
            }
        }
    }

    /**
     * Runs after showSavedPreferences, so a preset from selected_preferences alone is enough to
     * switch the label to edit mode and show both icon rows.
     */
    private void showPreviousPreferences() {
        if(validateSelection()) {
            carPreferences.setText(getResources().getString(R.string.edit_selection));
            showIcons(true);
            showNewIcons(true);
        }
    }

    /**
     * Se verifica si hay tarjetas guardadas del usuario y se observan eventos
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Each call refreshes state that other screens may have changed: cards after a card
        // screen, the destination after SelectDestination, and vouchers. getCardsFromServer chains
        // into getPaymentMethods, so the payment spinner is rebuilt on every resume. The hint runs
        // inside a try, so a failure in the intro view cannot skip the Yape check at the end.
        getCardsFromServer();
        verifyDestination();
        getVouchers();
        try {
            showCase();
        } catch (Exception e) {
        }
        AnalyticsEvent.getInstance(context).addEventContent("Preferences");
        requestUserData();
        verifyYapePayment();
    }

    /**
     * saved_destination "true" means a destination was chosen: showDestination(true) swaps the
     * picker for the summary, and showDestination() fills the summary from selected_destination.
     * Any other value resets the fare keys through showDestination(false).
     */
    private void verifyDestination() {
        if(usuario.obtener("saved_destination", context).equals("true")) {
            showDestination(true);
            showDestination();
        } else {
            showDestination(false);
        }
    }

    /**
     * true shows the destination summary with its fare labels and hides the picker; false does the
     * opposite and also clears the fare keys.
     */
    private void showDestination(boolean option) {
        if(option) {
            destinationSelected.setVisibility(View.VISIBLE);
            minValue.setVisibility(View.VISIBLE);
            maxValue.setVisibility(View.VISIBLE);
            imageMin.setVisibility(View.VISIBLE);
            selectDestination.setVisibility(View.GONE);
        } else {
            // saved_value "false" stops requestService from sending service_price_id.
            // selected_vehicle_id is stored as the string "null", which the request builder treats
            // as absent. calculated_value is emptied, so Yape charges no earlier destination's fare.
            usuario.guardar("saved_value", "false", context);
            usuario.guardar("calculated_value", "", context);
            usuario.guardar("selected_vehicle_id", "null", context);
            destinationSelected.setVisibility(View.GONE);
            minValue.setVisibility(View.GONE);
            maxValue.setVisibility(View.GONE);
            imageMin.setVisibility(View.GONE);
            selectDestination.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the selected_destination JSON. Every key is required, and a missing one throws into
     * the empty catch, which leaves the labels as they were. earlyPayment picks the fare mode:
     * when true, the fare with charges is saved as calculated_value for Yape, and saved_value
     * "true" makes the request send service_price_id; when false, only a range from minWithCharges
     * to fareWithCharges is shown.
     */
    private void showDestination() {
        try {
            JSONObject json = new JSONObject(usuario.obtener( "selected_destination", context));
            String route = json.getString("route");
            String fare = json.getString("fare");
            String earlyPayment = json.getString("earlyPayment");
            String fareWithCharges = json.getString("fareWithCharges");
            String duration = json.getString("duration");
            String distance = json.getString("distance");
            String currencyCode = json.getString("currencyCode");
            String currencySymbol = json.getString("currencySymbol");

            // Double.valueOf throws on a non-numeric distance, and the catch then skips every step
            // below, including the saved_value writes.
            double text = Double.valueOf(distance).doubleValue();
            // min stays "0" when earlyPayment is true, and the check below then hides the minimum
            // label and its image. Example: earlyPayment "true", fareWithCharges "12.50", symbol
            // "$" and code "USD" show only "$12.50 USD".
            String min = "0";
            if(!Boolean.parseBoolean(earlyPayment)){
                min = json.getString("minWithCharges");
                usuario.guardar("saved_value", "false", context);
            } else  {
                usuario.guardar("saved_value", "true", context);
                usuario.guardar("calculated_value", fareWithCharges, context);
                usuario.guardar("calculated_currency", currencyCode, context);
            }

            minValue.setText(currencySymbol+min+" "+currencyCode);
            maxValue.setText(currencySymbol+fareWithCharges+" "+currencyCode);

            if(min.equals("0")){
                minValue.setVisibility(View.GONE);
                imageMin.setVisibility(View.GONE);
            }

            // Slot 1 of getDestination is the same value that requestService sends as
            // destination_address.
            destinationText.setText(usuario.getDestination(context)[1]);
        } catch (Exception e) {
        }
    }

    /**
     * The up arrow finishes the activity and returns to the screen that started it.
     */
    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_preferences);
        toolbar.setTitle(getResources().getString(R.string.preferencias));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    finish();
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Must run first, because usuario, context, request and queue are used by every later step.
     * The queue is taken from CustomVolleyRequestQueue.getInstance with the application context,
     * not the activity.
     */
    private void initObjects() {
        usuario = new Usuario();
        context = this;
        request = new Requests(context);
        queue = CustomVolleyRequestQueue.getInstance(this.getApplicationContext()).getRequestQueue();
    }

    /**
     * Se enlazan los objetos a los componentes visuales
     */
    private void findElements() {
        // At the end, the voucher block, the reset button, the hours block and both icon rows are
        // hidden; getPaymentMethods, the rating listener, the hours switch and the car preference
        // checks show them again when they apply.
        addressText = findViewById(R.id.direccion);
        referenceText = findViewById(R.id.referencia_solicitud);
        spinnerPayment = findViewById(R.id.payment);
        model = findViewById(R.id.model);
        paymentImage = findViewById(R.id.payment_image);
        rating = findViewById(R.id.rating);
        resetRating = findViewById(R.id.reset_rating);
        requestService = findViewById(R.id.request);
        hours = findViewById(R.id.hours);
        hourService = findViewById(R.id.hours_service);
        isPromo = findViewById(R.id.is_promo);
        isVoucher = findViewById(R.id.is_voucher);
        layoutHours = findViewById(R.id.layout_hours_service);
        carPreferences = findViewById(R.id.car_preferences);
        myCode = findViewById(R.id.my_promo_code);
        myVoucher = findViewById(R.id.my_voucher);
        preferencesIcons = findViewById(R.id.preferences_icons);
        preferencesIconsNew= findViewById(R.id.preferences_icons_new);
        tip = findViewById(R.id.tip);
        addTip = findViewById(R.id.add_tip);
        removeTip = findViewById(R.id.remove_tip);
        voucherLayout = findViewById(R.id.voucher_layout);
        voucherLayout.setVisibility(View.GONE);
        selectDestination = findViewById(R.id.select_destination);
        destinationSelected = findViewById(R.id.destination_selected);
        minValue = findViewById(R.id.min_value);
        maxValue = findViewById(R.id.max_value);
        imageMin = findViewById(R.id.image_min);
        destinationText = findViewById(R.id.destino_seleccionado);
        showResetRating(false);
        showHours(false);
        showIcons(false);
        showNewIcons(false);
    }

    private void showResetRating(boolean option) {
        if(option) {
            resetRating.setVisibility(View.VISIBLE);
        } else {
            resetRating.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps isHourService in step with the visible hours block. Turning it off also moves the
     * hours spinner back to its first entry, which the request would send as "1".
     */
    private void showHours(boolean option) {
        isHourService = option;
        if(option) {
            layoutHours.setVisibility(View.VISIBLE);
        } else {
            layoutHours.setVisibility(View.GONE);
            hours.setSelection(0);
        }
    }

    /**
     * Showing the row also refreshes it from flags 0 to 7 (trunk to mechanic); hiding it leaves
     * the icon states alone.
     */
    private void showIcons(boolean option) {
        if(option) {
            preferencesIcons.setVisibility(View.VISIBLE);
            showSelectedIcons();
        } else {
            preferencesIcons.setVisibility(View.GONE);
        }
    }

    /**
     * Same as showIcons for the second row, which covers flags 8 to 13 (tourist to female).
     */
    private void showNewIcons(boolean option) {
        if(option) {
            preferencesIconsNew.setVisibility(View.VISIBLE);
            showSelectedIconsNew();
        } else {
            preferencesIconsNew.setVisibility(View.GONE);
        }
    }

    /**
     * Eventos relacionados a la solicitud del servicio
     */
    private void listenEvents() {

        // Selections are matched by display text, so every comparison depends on the same string
        // resources that showPayment and getPaymentMethods put into the list. The refill's own
        // event for the kept entry returns early and leaves paymentType and token as they were.
        spinnerPayment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View spinner, int position, long arg3) {
                if(position == keptPayment) {
                    return;
                }
                // Any other selection ends the keep, so later picks are handled normally.
                keptPayment = -1;
                String selectedPayment = arg0.getItemAtPosition(position).toString();
                AnalyticsEvent.getInstance(context).addEventAction("selectPaymentService");
                if(selectedPayment.equals(getResources().getString(R.string.efectivo))) {
                    paymentType = "CASH";
                    token = "";
                    paymentImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.cash));
                } else if(selectedPayment.equals(getResources().getString(R.string.adicionar_tarjeta))) {
                    // The add card entry opens the card screen for the country in iso_code (CO, PY
                    // or PE; other codes open nothing) and leaves paymentType unchanged. The new
                    // card shows up when onResume fetches the list again.
                    if(usuario.obtener("iso_code", context).equals("CO")) {
                        Intent cards = new Intent(context, AddCreditCard.class);
                        context.startActivity(cards);
                    } else if(usuario.obtener("iso_code", context).equals("PY")) {
                        Intent cards = new Intent(context, AddCreditCardBancard.class);
                        context.startActivity(cards);
                    } else if(usuario.obtener("iso_code", context).equals("PE")) {
                        Intent cards = new Intent(context, AddCreditCardMercadoPago.class);
                        context.startActivity(cards);
                    }
                } else if(selectedPayment.equals(getString(R.string.qr_bancolombia))) {
                    paymentType = "BANCOLOMBIA_QR";
                    token = "";
                    paymentImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.qr));
                } else if(selectedPayment.equals(getString(R.string.mercadopago)) || selectedPayment.equals(getString(R.string.mercadopago_))) {
                    paymentType = "MERCADOPAGO";
                    token = "";
                    paymentImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.mercadopago));
                } else if(selectedPayment.toUpperCase().equals(getString(R.string.yape))) {
                    // Reached only when the upper-cased item equals the yape resource text
                    // exactly, so that resource must be upper case for this branch to match.
                    paymentType = "YAPE";
                    token = "";
                    paymentImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.yape));
                }  else {
                    // Anything else is looked up as a masked card number, and text that matches no
                    // card changes nothing. In PE, choosing a card also asks for the CVV; an empty
                    // answer or a failed token refresh falls back to cash.
                    Tarjeta card = getCard(selectedPayment);
                    if(card != null) {
                        paymentType = "CREDIT_CARD";
                        token = card.getToken();
                        try {
                            paymentImage.setImageBitmap(card.getImagen());
                        } catch (Exception e) {

                        }
                        if(usuario.obtener("iso_code", context).equals("PE")) {
                            cvvValidation(card.getMercadoPagoId(), card.getToken());
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        model.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View spinner, int position, long arg3) {
                String selectedModel = arg0.getItemAtPosition(position).toString();
                if(selectedModel.equals(getResources().getString(R.string.todos))) {
                    models = "";
                } else {
                    AnalyticsEvent.getInstance(context).addEventAction("modelFilter");
                    usuario.mostrarToast(getResources().getString(R.string.filtro_modelo_alerta), context);
                    models = selectedModel;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        // stars holds the rating as float text, so 4 becomes "4.0" and 3.5 stays "3.5". A rating
        // of 0, which the reset button sets, clears the filter and hides the reset button.
        rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if(rating > 0) {
                    stars = rating+"";
                    showResetRating(true);
                    usuario.mostrarToast(getResources().getString(R.string.filtro_estrellas_alerta), context);
                } else {
                    stars = "";
                    showResetRating(false);
                }
            }
        });

        resetRating.setOnClickListener(view -> {
            rating.setRating(0.0f);
        });

        requestService.setOnClickListener(view -> {
            requestService();
        });

        hourService.setOnCheckedChangeListener((buttonView, isChecked) -> {
            showHours(isChecked);
        });

        // Checking opens the code dialog, and the flag turns true only when verifyPromoCode
        // accepts a code. Unchecking clears the shown text and the code but not myPromoValue.
        isPromo.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                showPromoCode();
            } else {
                myCode.setText("");
                myPromoCode = "";
                isPromoCode = false;
            }
        });

        // As with the promo switch, isVoucherCode is set only by verifyVoucher. Unchecking sets
        // paymentType back to CASH directly and does not change the spinner's selection.
        isVoucher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    showVoucherCode();
                } else {
                    myVoucher.setText("");
                    myVoucherCode = "";
                    myVoucherMotive = "";
                    isVoucherCode = false;
                    paymentType = "CASH";
                }
            }
        });

        carPreferences.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertCarPreferences();
            }
        });

        // The step is 100 when iso_code is CO and 1 elsewhere. Example in CO: "250" becomes "350",
        // and an empty field becomes "100". Text that is not an integer makes Integer.valueOf
        // throw, and the catch leaves the field unchanged. The text watcher below caps growth at
        // 30000.
        addTip.setOnClickListener(v -> {
            try {
                AnalyticsEvent.getInstance(context).addEventAction("Addtip");
                int defaultValue = 1;
                if(usuario.obtener("iso_code", context).equals("CO")) {
                    defaultValue = 100;
                }
                if(!tip.getText().toString().isEmpty()){
                    int defined = Integer.valueOf(tip.getText().toString()) + defaultValue;
                    tip.setText(defined + "");
                } else {
                    tip.setText(defaultValue + "");
                }
            } catch (Exception e) {
            }
        });

        // Uses the same step as addTip, but the result never goes below 0: in CO, "50" minus 100
        // gives "0", and an empty field becomes "0".
        removeTip.setOnClickListener(v -> {
            try {
                int defaultValue = 1;
                if(usuario.obtener("iso_code", context).equals("CO")) {
                    defaultValue = 100;
                }
                if(!tip.getText().toString().isEmpty()){
                    int defined = Integer.valueOf(tip.getText().toString()) - defaultValue;
                    if(defined > 0) {
                        tip.setText(defined + "");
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Caps the tip at 30000. Writing "30000" from inside onTextChanged fires this method
            // again, but 30000 is not above the limit, so it stops there. Empty or non-numeric
            // text throws and is ignored.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if(Integer.valueOf(s.toString()) > 30000) {
                        tip.setText("30000");
                        usuario.mostrarToast(getResources().getString(R.string.max_tip), context);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // SelectDestination is started with from "map"; its result is read back by
        // verifyDestination on the next onResume.
        selectDestination.setOnClickListener(v -> {
            Intent next = new Intent(context, SelectDestination.class);
            next.putExtra("from", "map");
            context.startActivity(next);
        });

        // Tapping the summary drops the destination. destino "no" makes requestService refuse when
        // destination_required is "true", and saved_destination "false" keeps the next resume from
        // showing it again.
        destinationSelected.setOnClickListener(v -> {
            usuario.guardar("destino", "no", context);
            usuario.guardar("saved_destination", "false", context);
            showDestination(false);
        });
    }

    /**
     * Each box saves its flag as soon as it changes, so back closes the dialog with the changes
     * already saved; only accept refreshes the label and the icon rows. Boxes named in
     * preferencesToRemove are greyed out and disabled.
     */
    public void alertCarPreferences() {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.car_preferences);
        dialog.setCancelable(true);

        // verifyCheckVisibility takes the server key, which differs from the local flag key for
        // some boxes: bike_rack for bike, wheel_chairs for wheel, tourist_guide, delivery_service,
        // designated_driver, and m and f for the gender boxes.
        CheckBox trunk = (CheckBox) dialog.findViewById(R.id.trunk);
        verifyCheckVisibility(trunk, "trunk");
        CheckBox air = (CheckBox) dialog.findViewById(R.id.air);
        verifyCheckVisibility(air, "air");
        CheckBox glasses = (CheckBox) dialog.findViewById(R.id.glasses);
        verifyCheckVisibility(glasses, "glasses");
        CheckBox pet = (CheckBox) dialog.findViewById(R.id.pet);
        verifyCheckVisibility(pet, "pet");
        CheckBox bike = (CheckBox) dialog.findViewById(R.id.bike);
        verifyCheckVisibility(bike, "bike_rack");
        CheckBox wheel = (CheckBox) dialog.findViewById(R.id.wheel);
        verifyCheckVisibility(wheel, "wheel_chairs");
        CheckBox travel = (CheckBox) dialog.findViewById(R.id.travel);
        verifyCheckVisibility(travel, "travel");
        CheckBox mechanic = (CheckBox) dialog.findViewById(R.id.mechanic);
        verifyCheckVisibility(mechanic, "mechanic");
        CheckBox tourist = (CheckBox) dialog.findViewById(R.id.tourist);
        verifyCheckVisibility(tourist, "tourist_guide");
        CheckBox delivery = (CheckBox) dialog.findViewById(R.id.delivery);
        verifyCheckVisibility(delivery, "delivery_service");
        CheckBox bilingual = (CheckBox) dialog.findViewById(R.id.bilingual);
        verifyCheckVisibility(bilingual, "bilingual");
        CheckBox designated = (CheckBox) dialog.findViewById(R.id.designated);
        verifyCheckVisibility(designated, "designated_driver");
        CheckBox male = (CheckBox) dialog.findViewById(R.id.male);
        verifyCheckVisibility(male, "m");
        CheckBox female = (CheckBox) dialog.findViewById(R.id.female);
        verifyCheckVisibility(female, "f");

        // Restores the saved state before any listener is attached, so setting the boxes here
        // writes nothing back.
        restoreCarPreferences(trunk, air, glasses, pet, bike, wheel, travel, mechanic, tourist, delivery, bilingual, designated, male, female);

        trunk.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                usuario.guardar("trunk", "true", context);
            } else{
                usuario.guardar("trunk", "false", context);
            }
        });

        air.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                usuario.guardar("air", "true", context);
            } else{
                usuario.guardar("air", "false", context);
            }
        });

        glasses.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                usuario.guardar("glasses", "true", context);
            } else{
                usuario.guardar("glasses", "false", context);
            }
        });

        pet.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                usuario.guardar("pet", "true", context);
            } else{
                usuario.guardar("pet", "false", context);
            }
        });

        bike.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                usuario.guardar("bike", "true", context);
            } else{
                usuario.guardar("bike", "false", context);
            }
        });

        wheel.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                usuario.guardar("wheel", "true", context);
            } else{
                usuario.guardar("wheel", "false", context);
            }
        });

        travel.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                usuario.guardar("travel", "true", context);
            } else{
                usuario.guardar("travel", "false", context);
            }
        });

        mechanic.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                usuario.guardar("mechanic", "true", context);
            } else{
                usuario.guardar("mechanic", "false", context);
            }
        });

        tourist.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                usuario.guardar("tourist", "true", context);
            } else{
                usuario.guardar("tourist", "false", context);
            }
        });

        delivery.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                usuario.guardar("delivery", "true", context);
            } else{
                usuario.guardar("delivery", "false", context);
            }
        });

        bilingual.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                usuario.guardar("bilingual", "true", context);
            } else{
                usuario.guardar("bilingual", "false", context);
            }
        });

        designated.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                usuario.guardar("designated", "true", context);
            } else{
                usuario.guardar("designated", "false", context);
            }
        });

        // male and female exclude each other: checking one unchecks the other, whose own listener
        // then saves "false". Example: with male saved as true, checking female saves female
        // "true" and then male "false".
        male.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                usuario.guardar("male", "true", context);
                female.setChecked(false);
            } else{
                usuario.guardar("male", "false", context);
            }
        });

        female.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                usuario.guardar("female", "true", context);
                male.setChecked(false);
            } else{
                usuario.guardar("female", "false", context);
            }
        });

        // Overrides the earlier setCancelable(true), so the dialog closes only through accept or
        // back.
        dialog.setCancelable(false);
        dialog.show();

        Button accept = (Button) dialog.findViewById(R.id.accept);
        accept.setOnClickListener(v -> {
            AnalyticsEvent.getInstance(context).addEventAction("carPreference");
            if(validateSelection()) {
                carPreferences.setText(getResources().getString(R.string.edit_selection));
                showIcons(true);
                showNewIcons(true);
            } else {
                carPreferences.setText(getResources().getString(R.string.choose_car_preferences));
                showIcons(false);
                showNewIcons(false);
            }
            dialog.dismiss();
        });

        Button back = (Button) dialog.findViewById(R.id.back);
        back.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Keys are matched exactly against the preference_ids extra; with no extra, every box stays
     * enabled.
     */
    private void verifyCheckVisibility(CheckBox check, String value) {
        if(preferencesToRemove != null) {
            if(Arrays.asList(preferencesToRemove).contains(value)) {
                check.setEnabled(false);
                check.setAlpha(0.5f);
            }
        }
    }

    /**
     * Index order comes from getCarPreferences: 0 trunk, 1 air, 2 glasses, 3 pet, 4 bike, 5 wheel,
     * 6 travel, 7 mechanic. Boolean.valueOf gives false for anything but "true" in any letter
     * case, so a missing flag hides its icon.
     */
    private void showSelectedIcons() {
        String[] preferences = getCarPreferences();
        ImageView trunk = (ImageView) findViewById(R.id.trunk_icon);
        ImageView air = (ImageView) findViewById(R.id.air_icon);
        ImageView glasses = (ImageView) findViewById(R.id.glasses_icon);
        ImageView pet = (ImageView) findViewById(R.id.pet_icon);
        ImageView bike = (ImageView) findViewById(R.id.bike_icon);
        ImageView wheel = (ImageView) findViewById(R.id.wheel_icon);
        ImageView travel = (ImageView) findViewById(R.id.travel_icon);
        ImageView mechanic = (ImageView) findViewById(R.id.mechanic_icon);

        showView(trunk, Boolean.valueOf(preferences[0]));
        showView(air, Boolean.valueOf(preferences[1]));
        showView(glasses, Boolean.valueOf(preferences[2]));
        showView(pet, Boolean.valueOf(preferences[3]));
        showView(bike, Boolean.valueOf(preferences[4]));
        showView(wheel, Boolean.valueOf(preferences[5]));
        showView(travel, Boolean.valueOf(preferences[6]));
        showView(mechanic, Boolean.valueOf(preferences[7]));
    }

    /**
     * Covers indices 8 to 13: tourist, delivery, bilingual, designated, male, female.
     */
    private void showSelectedIconsNew() {
        String[] preferences = getCarPreferences();
        ImageView tourist = (ImageView) findViewById(R.id.tourist_icon);
        ImageView delivery = (ImageView) findViewById(R.id.delivery_icon);
        ImageView bilingual = (ImageView) findViewById(R.id.bilingual_icon);
        ImageView designated = (ImageView) findViewById(R.id.designated_icon);
        ImageView male = (ImageView) findViewById(R.id.male_icon);
        ImageView female = (ImageView) findViewById(R.id.female_icon);

        showView(tourist, Boolean.valueOf(preferences[8]));
        showView(delivery, Boolean.valueOf(preferences[9]));
        showView(bilingual, Boolean.valueOf(preferences[10]));
        showView(designated, Boolean.valueOf(preferences[11]));
        showView(male, Boolean.valueOf(preferences[12]));
        showView(female, Boolean.valueOf(preferences[13]));
    }

    private void showView(View view, boolean option) {
        if(option) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private void restoreCarPreferences(CheckBox trunk, CheckBox air, CheckBox glasses, CheckBox pet,
                                       CheckBox bike, CheckBox wheel, CheckBox travel, CheckBox mechanic,
                                       CheckBox tourist, CheckBox delivery, CheckBox bilingual, CheckBox designated,
                                       CheckBox male, CheckBox female) {
        trunk.setChecked(Boolean.valueOf(usuario.obtener("trunk", context)));
        air.setChecked(Boolean.valueOf(usuario.obtener("air", context)));
        glasses.setChecked(Boolean.valueOf(usuario.obtener("glasses", context)));
        pet.setChecked(Boolean.valueOf(usuario.obtener("pet", context)));
        bike.setChecked(Boolean.valueOf(usuario.obtener("bike", context)));
        wheel.setChecked(Boolean.valueOf(usuario.obtener("wheel", context)));
        travel.setChecked(Boolean.valueOf(usuario.obtener("travel", context)));
        mechanic.setChecked(Boolean.valueOf(usuario.obtener("mechanic", context)));
        tourist.setChecked(Boolean.valueOf(usuario.obtener("tourist", context)));
        delivery.setChecked(Boolean.valueOf(usuario.obtener("delivery", context)));
        bilingual.setChecked(Boolean.valueOf(usuario.obtener("bilingual", context)));
        designated.setChecked(Boolean.valueOf(usuario.obtener("designated", context)));
        male.setChecked(Boolean.valueOf(usuario.obtener("male", context)));
        female.setChecked(Boolean.valueOf(usuario.obtener("female", context)));
    }

    /**
     * Runs at each onCreate, so flags from an earlier opening are cleared; only the preset that
     * showSavedPreferences applies afterwards remains.
     */
    private void saveDefaultCarPreferences() {
        usuario.guardar("pet", "false", context);
        usuario.guardar("trunk", "false", context);
        usuario.guardar("glasses", "false", context);
        usuario.guardar("air", "false", context);
        usuario.guardar("bike", "false", context);
        usuario.guardar("wheel", "false", context);
        usuario.guardar("travel", "false", context);
        usuario.guardar("mechanic", "false", context);
        usuario.guardar("tourist", "false", context);
        usuario.guardar("delivery", "false", context);
        usuario.guardar("bilingual", "false", context);
        usuario.guardar("designated", "false", context);
        usuario.guardar("male", "false", context);
        usuario.guardar("female", "false", context);
    }

    /**
     * The icon rows and both request builders rely on this fixed index order; a new flag has to be
     * appended and every reader of the indices updated.
     */
    private String[] getCarPreferences() {
        String[] data =
                {
                        usuario.obtener("trunk", context),
                        usuario.obtener("air", context),
                        usuario.obtener("glasses", context),
                        usuario.obtener("pet", context),
                        usuario.obtener("bike", context),
                        usuario.obtener("wheel", context),
                        usuario.obtener("travel", context),
                        usuario.obtener("mechanic", context),
                        usuario.obtener("tourist", context),
                        usuario.obtener("delivery", context),
                        usuario.obtener("bilingual", context),
                        usuario.obtener("designated", context),
                        usuario.obtener("male", context),
                        usuario.obtener("female", context)
                };
        return data;
    }

    /**
     * Returns true as soon as one of the fourteen flags parses as true, and false when all of them
     * are false or unset.
     */
    private boolean validateSelection() {
        String[] preferences = getCarPreferences();
        boolean option = false;
        for(int i = 0; i < preferences.length; i++) {
            if(Boolean.parseBoolean(preferences[i])) {
                option = true;
                break;
            }
        }
        return option;
    }

    /*************************************************************************
     ****************************Solicitud del Servicio***********************
     *************************************************************************/

    private void requestService() {
        // Checks run in order and stop at the first failure: a location must be stored, the
        // address must be non-empty and not the loading placeholder, and when destination_required
        // is "true" a destination must have been chosen (destino "si"). Only then does the payment
        // pick the path: Yape goes through the confirmation dialog first, and every other method
        // posts at once.
        if(usuario.obtener("latitud", context).isEmpty() || usuario.obtener("longitud", context).isEmpty()) {
            usuario.mostrarToast(context.getResources().getString(R.string.obteniendo_ubicacion), context);
        }
        else if(usuario.obtenerTextoEditText(addressText).isEmpty()) {
            usuario.mostrarToast(context.getResources().getString(R.string.referencia_direccion_necesarios), context);
        }
        else {
            String address = usuario.obtenerTextoEditText(addressText);
            String refence = usuario.obtenerTextoEditText(referenceText);
            if (!address.equals(getResources().getString(R.string.cargando))) {
                if(
                        (usuario.obtener("destination_required", context).equals("true") && usuario.obtener("destino", context).equals("si")) ||
                                (!usuario.obtener("destination_required", context).equals("true"))
                ) {
                    if(paymentType.equals("YAPE")) {
                        yapePayment();
                    } else {
                        requestService(address, refence, false);
                    }
                } else {
                    usuario.mostrarToast(getString(R.string.required_detsination), context);
                    showCaseDestination();
                }
            } else {
                usuario.mostrarToast(getResources().getString(R.string.edit_address), context);
            }
        }
    }

    /**
     * Asks for confirmation before the Yape flow. Yes computes the amount through getYapeValue,
     * and any exception it throws ends in a generic alert. No falls back to cash without a
     * message. The second setCancelable call wins, so back closes the dialog and leaves the
     * payment as YAPE.
     */
    private void yapePayment() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alerta_confirmacion);
        dialog.setCancelable(true);
        TextView message = (TextView) dialog.findViewById(R.id.texto_alerta_confirmacion);
        message.setText(context.getResources().getString(R.string.yape_info));
        dialog.show();
        Button yes = (Button) dialog.findViewById(R.id.aceptar_confirmacion);
        yes.setText(context.getResources().getString(R.string.continue_card));
        yes.setOnClickListener(v12 -> {
            dialog.dismiss();
            try {
                getYapeValue();
            } catch (Exception e) {
                usuario.alerta(context, getString(R.string.hubo_un_error));
            }
        });

        Button no = (Button) dialog.findViewById(R.id.cancelar_confirmacion);
        no.setText(context.getResources().getString(R.string.no));
        no.setOnClickListener(v1 -> {
            dialog.dismiss();
            selectCash(false);
        });
    }


    /**
     * Points the user to the destination picker when a destination is required but missing.
     */
    private void showCaseDestination() {
        showCase(selectDestination, getResources().getString(R.string.coach_destination), randomId(), new MaterialIntroListener() {
            @Override
            public void onUserClicked(String s) {

            }
        });
    }

    /**
     * 130 random bits written in base 5 give a new usage id on each call, so this hint is not tied
     * to an earlier showing, unlike the fixed id used by showCase().
     */
    private String randomId() {
        return new BigInteger(130, random).toString(5);
    }

    /**
     * Compares against the masked number from getShowNumber, which is the text the spinner shows;
     * returns the first match, or null when none matches.
     */
    private Tarjeta getCard(String number) {
        for(int i = 0; i < cards.size(); i++) {
            if(cards.get(i).getNumero().equals(number)) {
                return cards.get(i);
            }
        }
        return null;
    }

    /**
     * Obtiene la lista de los últimos años, desde el actual hasta el número especificado anteriormente
     */
    private void showYears() {
        List<String> list = new ArrayList<String>();
        list.add(getResources().getString(R.string.todos));

        int range = 13;
        String year = usuario.getYear();

        try {
            int start = Integer.valueOf(year);
            int i = start - range;
            while (start > i) {
                list.add(start + "");
                start--;
            }

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text, list);
            dataAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            model.setAdapter(dataAdapter);
        } catch (Exception e) {

        }
    }

    /**
     * Muestra la lista de horas del servicio en un spinner
     */
    private void showHours() {
        // Entry i of the hours array is sent as i + 1 in the hours parameter.
        String[] hoursArray = getResources().getStringArray(R.array.hours);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text, hoursArray);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        hours.setAdapter(dataAdapter);
    }

    /**
     * option and position choose a selection after refill. other adds cash and "add card" first.
     * defined is changed in place and becomes the spinner list. The saved cards are always added
     * at the end, and the cards field is reloaded for getCard. Without option, the entry shown
     * before is shown again when the new list holds it, except "add card", and the payment chosen
     * (a card, Yape or an accepted voucher) is kept.
     */
    private void showPayment(boolean option, int position, boolean other, List<String> defined) {
        cards = usuario.getCards(context);
        // Read before setAdapter replaces the list, because the new adapter drops the old
        // selection.
        Object chosen = spinnerPayment.getSelectedItem();

        if(other) {
            defined.add(getResources().getString(R.string.efectivo));
            defined.add(getResources().getString(R.string.adicionar_tarjeta));
        }

        for(int i = 0; i < cards.size(); i++) {
            defined.add(cards.get(i).getNumero());
        }
        // Replacing the adapter resets the spinner to position 0, which fires onItemSelected with
        // the first entry, or with the entry selected below.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text, defined);
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPayment.setAdapter(dataAdapter);

        // keptPayment is -1 when a position was asked for, when nothing was selected, when the old
        // entry was add card, or when the new list lacks it. Example: old list [cash, add card,
        // card A] with card A selected; the refill gives [cash, add card, card A, card B], so
        // keptPayment is 2, and setSelection(2) restores it while the listener skips it.
        keptPayment = option || chosen == null || chosen.equals(getResources().getString(R.string.adicionar_tarjeta))
                ? -1 : defined.indexOf(chosen.toString());
        if(option) {
            try {
                spinnerPayment.setSelection(position);
            } catch (Exception e) {

            }
        } else if(keptPayment >= 0) {
            spinnerPayment.setSelection(keptPayment);
        }
    }

    /**
     * Prefills address and reference from the stored values. positions falls back to an empty
     * array, so EsperandoAsignacion always receives a "taxis" array.
     */
    private void showData() {
        addressText.setText(usuario.obtener("direccion", context));
        referenceText.setText(usuario.obtener("referencia", context));
        try {
            positions = getIntent().getStringArrayExtra("taxis");
        } catch (Exception e) {
        }

        try {
            if(getIntent().hasExtra("preference_ids")) {
                preferencesToRemove = getIntent().getStringArrayExtra("preference_ids");
            }
        } catch (Exception e) {
        }

        if(positions == null) {
            positions = new String[]{};
        }
    }

    /**
     * The dialog spins without end and cannot be cancelled, so the user waits for the callback
     * that calls closePd; errors opening it are swallowed.
     */
    public void initPd() {
        try {
            pd = ProgressDialog.show(context, context.getResources().getString(R.string.un_segundo), context.getResources().getString(R.string.realizando_peticion), true, false);
        } catch (Exception e) {
        }
    }

    /**
     * Only the service request passes true, which re-enables the button that
     * requestService(String,String,boolean) disabled. pd may be null when no dialog was opened,
     * hence the try.
     */
    public void closePd(boolean type) {
        if(type) {
            requestService.setEnabled(true);
        }
        try {
            pd.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Se envía la solicitud del servicio al servidor por medio de la ruta /service/request y se reciben respuestas
     */
    public void requestService(final String address, final String reference, boolean yapePayment) {
        // Stays disabled until closePd(true), so a double tap cannot send two requests; on success
        // the activity finishes instead.
        requestService.setEnabled(false);
        AnalyticsEvent.getInstance(context).addEventAction("RequestService");
        initPd();
        final String url = usuario.getApiUrl(context) + "/service/request";

        // A JSON body counts as success even when "id" is missing; that case only goes to
        // requestEvent. The address is saved as a favourite without blocking on failure, the Yape
        // flag for this service is stored, and successService leaves the screen. A body that is
        // not JSON re-enables the button and shows the request error.
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    try {
                        String data = json.getString("id");
                        usuario.guardar("id", data, context);
                        usuario.guardarEnPreferencias(context, "id", data);
                        requestEvent(usuario.obtener("email", context), true, "");
                    } catch (Exception e) {
                        try {
                            String error = e.toString();
                            requestEvent(usuario.obtener("email", context), true, error);
                        } catch (Exception ex) {
                        }
                    }

                    try {
                        Favorito favorito = new Favorito(address, reference, usuario.obtener("latitud", context), usuario.obtener("ciudad", context), usuario.obtener("longitud", context));
                        usuario.adicionarFavorito(context, favorito);
                    } catch (Exception e) {
                    }
                    closePd(true);

                    if(yapePayment) {
                        usuario.savePreviousYapeService(context, "true");
                    } else {
                        usuario.savePreviousYapeService(context, "false");
                    }

                    successService(address, reference);
                } catch (JSONException e) {
                    closePd(true);
                    String error = e.toString();
                    requestEvent(usuario.obtener("email", context), false, error);
                    usuario.mostrarToast(context.getResources().getString(R.string.hubo_un_error_solicitando), context);
                }
            }
        }, new Response.ErrorListener() {
            // 422 shows the server's own message through getRequestError, or the generic text if
            // that fails. 400, 412 (used code) and 423 (invalid city code) show fixed alerts. The
            // generic toast below is shown for every error, these included.
            @Override
            public void onErrorResponse(VolleyError error) {
                closePd(true);
                try {
                    int statusCode = usuario.getStatusCode(error);
                    if(statusCode == 422) {
                        try {
                            usuario.alerta(context, request.getRequestError(error));
                        } catch (Exception e) {
                            usuario.alerta(context, getResources().getString(R.string.hubo_un_error_solicitando));
                        }
                    } else if(statusCode == 400) {
                        usuario.alerta(context, getResources().getString(R.string.hubo_un_error_solicitando));
                    } else if(statusCode == 412) {
                        usuario.alerta(context, getResources().getString(R.string.used_code));
                    } else if(statusCode == 423) {
                        usuario.alerta(context, getResources().getString(R.string.invalid_city_code));
                    }
                } catch (Exception e) {
                }

                try {
                    String errorVolley = error.toString();
                    requestEvent(usuario.obtener("email", context), false, errorVolley);
                } catch (Exception e) {
                }
                usuario.mostrarToast(context.getResources().getString(R.string.hubo_un_error_solicitando), context);
            }})
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // An empty city is sent as a single space.
                params.put("city", !usuario.obtener("ciudad", context).isEmpty() ? usuario.obtener("ciudad", context) : " ");
                params.put("address", address);
                params.put("hint", reference);
                params.put("so", "Android");
                params.put("appversion", "6.99990");
                params.put("user_email", usuario.obtener("email", context));
                params.put("latitude", usuario.obtener("latitud", context));
                params.put("longitude", usuario.obtener("longitud", context));
                params.put("push", usuario.obtener("push", context));

                // An empty tip is sent as "0"; otherwise the text goes as typed, already capped at
                // 30000 by the watcher.
                if(!tip.getText().toString().isEmpty()){
                    try{
                        params.put("tip", tip.getText().toString());
                    } catch (Exception e) {
                        params.put("tip", "0");
                    }
                } else {
                    params.put("tip", "0");
                }

                params.put("type", "app");
                // The Yape return path passes true, which sends YAPE whatever paymentType holds.
                // payment_preference_order_id is the saved order id, which successService clears
                // afterwards.
                params.put("payment_method", yapePayment ? "YAPE" : paymentType);
                params.put("payment_preference_order_id", usuario.getOrderId(context));
                params.put("payment_token", token);
                params.put("model", models);
                params.put("stars", stars);

                if (isHourService) {
                    // Spinner position 0 is sent as "1" and position 2 as "3"; without hourly
                    // service the value is empty.
                    params.put("hours", (hours.getSelectedItemPosition() + 1) + "");
                } else {
                    params.put("hours", "");
                }

                // Some server keys differ from the local flag keys, e.g. flag 4 (bike) goes as
                // bike_rack. gender is sent only when one of the two gender flags is "true", and
                // male is checked first.
                params.put("trunk", getCarPreferences()[0]);
                params.put("air", getCarPreferences()[1]);
                params.put("glasses", getCarPreferences()[2]);
                params.put("pet", getCarPreferences()[3]);
                params.put("bike_rack", getCarPreferences()[4]);
                params.put("wheel_chairs", getCarPreferences()[5]);
                params.put("travel", getCarPreferences()[6]);
                params.put("mechanic", getCarPreferences()[7]);
                params.put("tourist_guide", getCarPreferences()[8]);
                params.put("delivery_service", getCarPreferences()[9]);
                params.put("bilingual", getCarPreferences()[10]);
                params.put("designated_driver", getCarPreferences()[11]);
                if(getCarPreferences()[12].equals("true")) {
                    params.put("gender", "m");
                } else if(getCarPreferences()[13].equals("true")) {
                    params.put("gender", "f");
                }
                // The six getDestination slots map, in order, to destination, address, latitude,
                // longitude, time and distance.
                params.put("destination", usuario.getDestination(context)[0]);
                params.put("destination_address", usuario.getDestination(context)[1]);
                params.put("destination_lat", usuario.getDestination(context)[2]);
                params.put("destination_long", usuario.getDestination(context)[3]);
                params.put("time", usuario.getDestination(context)[4]);
                params.put("distance", usuario.getDestination(context)[5]);

                if(isPromoCode && !myPromoCode.isEmpty()) {
                    params.put("promotional_code", myPromoCode);
                }

                if(isVoucherCode && !myVoucherCode.isEmpty()) {
                    params.put("voucher_code", myVoucherCode);
                    params.put("motive", myVoucherMotive);
                }

                // service_price_id goes only when showDestination() stored an early-payment fare.
                if(usuario.obtener("saved_value", context).equals("true")) {
                        params.put("service_price_id", usuario.obtener("calculated_id", context));
                }

                if(!usuario.obtener("selected_vehicle_id", context).isEmpty() && !usuario.obtener("selected_vehicle_id", context).equals("null")) {
                    params.put("vehicle_type_id", usuario.obtener("selected_vehicle_id", context));
                }

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return usuario.getHeadersAPI(usuario, context);
            }
        };
        // 30 second timeout with no retries, so Volley never sends a slow POST a second time.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);
    }


    /**
     * Clears per-request state (last tip, order id, previous promo code, Yape marker) and saves
     * the last address and reference. service_options records the sent options; absent values are
     * written as the text "null" instead of being left out, and gender is "false" when neither is
     * set. Without an early-payment fare, price, currency, service_price_id and vehicle_type_id
     * all become "null", overwriting the vehicle id put just above.
     */
    public void successService(String address, String reference) {
        try {
            usuario.removeAssigned(context);
            usuario.guardar("direccion_ultima_solicitud", address, context);
            usuario.guardar("referencia_ultima_solicitud", reference, context);
            usuario.guardar("ultima_propina", "0", context);
            usuario.saveOrderId(context, "");
            usuario.savePreviousPromoCode(context, "");
            usuario.guardar("YAPE_LAUNCHED", "false", context);
            try {
                JSONObject json = new JSONObject();
                json.put("payment_method", paymentType);
                json.put("payment_token", token);
                json.put("model", models);
                json.put("stars", stars);
                if(isHourService) {
                    json.put("hours", (hours.getSelectedItemPosition() + 1) + "");
                } else {
                    json.put("hours", "");
                }
                json.put("trunk", getCarPreferences()[0]);
                json.put("air", getCarPreferences()[1]);
                json.put("glasses", getCarPreferences()[2]);
                json.put("pet", getCarPreferences()[3]);
                json.put("bike_rack", getCarPreferences()[4]);
                json.put("wheel_chairs", getCarPreferences()[5]);
                json.put("travel", getCarPreferences()[6]);
                json.put("mechanic", getCarPreferences()[7]);
                json.put("tourist_guide", getCarPreferences()[8]);
                json.put("delivery_service", getCarPreferences()[9]);
                json.put("bilingual", getCarPreferences()[10]);
                json.put("designated_driver", getCarPreferences()[11]);
                if(getCarPreferences()[12].equals("true")) {
                    json.put("gender", "m");
                } else if(getCarPreferences()[13].equals("true")) {
                    json.put("gender", "f");
                } else {
                    json.put("gender", "false");
                }

                json.put("destination", usuario.getDestination(context)[0]);
                json.put("destination_address", usuario.getDestination(context)[1]);
                json.put("destination_lat", usuario.getDestination(context)[2]);
                json.put("destination_long", usuario.getDestination(context)[3]);
                json.put("time", usuario.getDestination(context)[4]);
                json.put("distance", usuario.getDestination(context)[5]);

                if(isPromoCode && !myPromoCode.isEmpty()) {
                    json.put("promotional_code", myPromoCode);
                } else {
                    json.put("promotional_code", "null");
                }

                if(isVoucherCode && !myVoucherCode.isEmpty()) {
                    json.put("voucher_code", myVoucherCode);
                    json.put("motive", myVoucherMotive);
                } else {
                    json.put("voucher_code", "null");
                    json.put("motive", "null");
                }

                if(!usuario.obtener("selected_vehicle_id", context).isEmpty() && !usuario.obtener("selected_vehicle_id", context).equals("null")) {
                    json.put("vehicle_type_id", usuario.obtener("selected_vehicle_id", context));
                } else {
                    json.put("vehicle_type_id", "null");
                }

                if(usuario.obtener("saved_value", context).equals("true")) {
                    json.put("price", usuario.obtener("calculated_value", context));
                    json.put("currency", usuario.obtener("calculated_currency", context));
                    json.put("service_price_id", usuario.obtener("calculated_id", context));
                } else {
                    json.put("price", "null");
                    json.put("currency", "null");
                    json.put("service_price_id", "null");
                    json.put("vehicle_type_id", "null");
                }

                usuario.guardar("service_options", json.toString(), context);

            } catch (Exception e) {

            }
            usuario.guardar("destino", "no", context);
        } catch (Exception e) {
        }

        // CLEAR_TOP with NEW_TASK closes the screens above an EsperandoAsignacion that is already
        // running; the taxis extra forwards positions, and finish() then closes this screen.
        Intent waiting = new Intent(context, EsperandoAsignacion.class);
        waiting.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        waiting.putExtra("taxis", positions);
        waiting.putExtra("from", "request");
        context.startActivity(waiting);
        usuario.guardar("WAIT_ACTIVITY", "false", context);
        finish();
    }

    /**
     * The fixed usage id lets the intro library recognise this hint across resumes, unlike the
     * random ids from randomId.
     */
    private void showCase() {
        showCase(requestService, getResources().getString(R.string.coach_request), "request_preferences", new MaterialIntroListener() {
            @Override
            public void onUserClicked(String s) {
                if(coachCount<1) {
                    coachCount++;
                }
            }
        });
    }

    /**
     * Shared builder for both hints: a circle around the target view that closes on any touch
     * without clicking the target (performClick false).
     */
    private void showCase(View view, String help, String address, MaterialIntroListener listener) {
        new MaterialIntroView.Builder(this)
                .enableDotAnimation(true)
                .setFocusGravity(FocusGravity.CENTER)
                .setFocusType(Focus.NORMAL)
                .setTargetPadding(50)
                .setDelayMillis(200)
                .enableIcon(false)
                .enableFadeAnimation(true)
                .performClick(false)
                .setMaskColor(R.color.transparencia_fuerte)
                .setInfoText(help)
                .dismissOnTouch(true)
                .setShape(ShapeType.CIRCLE)
                .setTarget(view)
                .setListener(listener)
                .setUsageId(address) //THIS SHOULD BE UNIQUE ID
                .show();
    }

    /**
     * The window token comes from the focused view, so nothing happens when no view has focus.
     */
    private void hideKeyboard() {
        // Check if a view has focus:
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Replaces the stored cards with the server's list for iso_code, each shown as a masked number
     * with a franchise icon and an optional mercadopago_card_id. getPaymentMethods follows on
     * success, on a network error and on bad JSON, so the spinner is rebuilt in each of those
     * cases.
     */
    private void getCardsFromServer() {
        String url = usuario.getApiUrl(context) + "/creditcards?country_iso_code=" + usuario.obtener("iso_code", context);
        request.get(url, usuario.getHeadersAPI(usuario, context), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    usuario.deleteCards(context);
                    JSONArray array = new JSONArray(response);
                    for(int i = 0; i < array.length(); i++) {
                        JSONObject card = array.getJSONObject(i);
                        // mercadopago_card_id is optional; cards without it keep an empty id,
                        // which cvvValidation then receives.
                        String mercadoPagoCardId = "";
                        try {
                            mercadoPagoCardId = card.getString("mercadopago_card_id");
                        } catch (Exception e) {
                        }
                        usuario.addCard(context, new Tarjeta(getShowNumber(card.getString("number")), Payment.franchiseIcon(Integer.valueOf(card.getString("franchise_id")), context), card.getString("id"),  card.getString("franchise_id"), mercadoPagoCardId));
                    }
                    getPaymentMethods();
                } catch (JSONException e) {
                    getPaymentMethods();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        getPaymentMethods();
                    }
                });

    }


    /**
     * Example: "1234" becomes "**** **** **** 1234", and getCard matches exactly this text.
     */
    private String getShowNumber(String number) {
        String numberShow = "**** **** **** "+number;
        return numberShow;
    }

    /**
     * An empty code is refused locally; otherwise verifyPromoCode decides and closes the dialog.
     * Cancel also unchecks the switch, whose listener clears the code fields.
     */
    private void showPromoCode() {
        AnalyticsEvent.getInstance(context).addEventAction("PromoCodes");
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alert_promo_code);
        TextInputEditText promoCode = dialog.findViewById(R.id.promo_code);
        dialog.setCancelable(false);
        dialog.show();

        final Button accept = (Button) dialog.findViewById(R.id.accept);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = promoCode.getText().toString();
                if(!code.isEmpty()) {
                    verifyPromoCode(code, dialog);
                } else {
                    usuario.mostrarToast(getResources().getString(R.string.invalid_code), context);
                }
            }
        });

        final Button cancel = (Button) dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPromo.setChecked(false);
                isPromoCode = false;
                dialog.dismiss();
            }
        });
    }

    /**
     * The CVV dialog's answer either refreshes the card token or, when empty, returns to cash with
     * an error toast.
     */
    private void cvvValidation(String idCard, String token) {
        new CvvAlertDialog(context,usuario).cvvAlert(idCard, cvv -> {
            if(!cvv.isEmpty()) {
                refreshCardToken(cvv, token);
            } else {
                selectCash(true);
            }
            return null;
        });
    }

    /**
     * Also rewrites paymentType and token directly, because setSelection(0) reaches the spinner
     * listener only later, and only if the position changes.
     */
    private void selectCash(Boolean showError) {
        if(showError) {
            usuario.mostrarToast(getString(R.string.cant_load_card), context);
        }
        spinnerPayment.setSelection(0);
        paymentType = "CASH";
        token = "";
    }

    /**
     * Sends the CVV as new_token in a PATCH to the card's refresh URL. Success only closes the
     * progress dialog; failure returns to cash with an error.
     */
    private void refreshCardToken(String cvv, String token) {
        initPd();
        Map<String, String> params = new HashMap<>();
        params.put("new_token", cvv);

        String url = Parametros.getRefreshCardToken(context, token);
        request.patch(url, params, usuario.getHeadersAPI(usuario, context),
                response -> {
                    closePd(false);
                }, error -> {
                    closePd(false);
                    selectCash(true);
                });
    }

    /**
     * Code and motive are both required before verifyVoucher runs. Cancel unchecks the switch,
     * whose listener clears the voucher fields and sets the payment back to CASH.
     */
    private void showVoucherCode() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        try{
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        } catch (Exception e) {

        }
        dialog.setContentView(R.layout.alert_voucher);
        TextInputEditText voucher = dialog.findViewById(R.id.voucher);
        TextInputEditText motive = dialog.findViewById(R.id.motive);

        RecyclerView vouchersRecyclerView = dialog.findViewById(R.id.vouchers);
        vouchersRecyclerView.setHasFixedSize(true);
        vouchersRecyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        // VoucherAdapter is given the vouchers list that getVouchers filled and the code field of
        // this dialog.
        VoucherAdapter voucherAdapter = new VoucherAdapter(vouchers, voucher, context);
        vouchersRecyclerView.setAdapter(voucherAdapter);

        dialog.setCancelable(false);
        dialog.show();

        final Button accept = (Button) dialog.findViewById(R.id.accept);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = voucher.getText().toString();
                String voucherMotive = motive.getText().toString();
                if(!code.isEmpty()) {
                    if(!voucherMotive.isEmpty()) {
                        verifyVoucher(code, voucherMotive, dialog);
                    } else {
                        usuario.mostrarToast(getResources().getString(R.string.invalid_motive), context);
                    }
                } else {
                    usuario.mostrarToast(getResources().getString(R.string.invalid_voucher), context);
                }
            }
        });

        final Button cancel = (Button) dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isVoucher.setChecked(false);
                dialog.dismiss();
            }
        });

    }

    /**
     * The code goes into the URL as typed but is stored upper-cased. Success needs value, currency
     * and description in the body, and a missing one unchecks the switch. value is kept in
     * myPromoValue for the Yape fare. On error, 400 shows invalid code, 412 already used, and
     * anything else a generic message, then the dialog closes.
     */
    private void verifyPromoCode(String code, Dialog dialog) {
        initPd();
        String url = usuario.getApiUrl(context) + "/promotional_code/" + code;
        request.get(url, usuario.getHeadersAPI(usuario, context), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                closePd(false);
                try {
                    AnalyticsEvent.getInstance(context).addEventAction("PromoCodeCorrect");
                    dialog.dismiss();
                    JSONObject json = new JSONObject(response);
                    String value = json.getString("value");
                    String currency = json.getString("currency");
                    String description = json.getString("description");
                    myPromoValue = value;
                    isPromoCode = true;
                    myCode.setText(code.toUpperCase()+"\n"+value+" "+currency+"\n"+description);
                    myPromoCode = code.toUpperCase();
                } catch (Exception e) {
                    AnalyticsEvent.getInstance(context).addEventAction("PromoCodeIncorrect");
                    isPromo.setChecked(false);
                    isPromoCode = false;
                }
            }},
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AnalyticsEvent.getInstance(context).addEventAction("PromoCodeIncorrect");
                        closePd(false);
                        isPromo.setChecked(false);
                        isPromoCode = false;
                        try {
                            int statusCode = usuario.getStatusCode(error);
                            if(statusCode == 400) {
                                usuario.alerta(context, getResources().getString(R.string.invalid_promo_code));
                            } else if(statusCode == 412) {
                                usuario.alerta(context, getResources().getString(R.string.used_code));
                            } else {
                                usuario.alerta(context, getResources().getString(R.string.error_promo_code));
                            }
                            dialog.dismiss();
                        } catch (Exception e) {
                            usuario.alerta(context, getResources().getString(R.string.error_promo_code));
                        }
                    }});
    }

    /**
     * The code is upper-cased and trimmed before it is sent and stored. Only a body whose status
     * is the text "true" accepts it and sets paymentType to VOUCHER; otherwise the dialog stays
     * open for another try. A 400 shows the invalid code text, and any other failure the voucher
     * error.
     */
    private void verifyVoucher(String code, String motive, Dialog dialog) {
        initPd();
        String upperCaseCode = code.toUpperCase().trim();
        String url = usuario.getApiUrl(context) + "/vouchers/verification/" + upperCaseCode;
        request.get(url, usuario.getHeadersAPI(usuario, context), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                closePd(false);
                try {
                    JSONObject json = new JSONObject(response);
                    boolean status = json.getString("status").equals("true");
                    if(status) {
                        dialog.dismiss();
                        usuario.mostrarToast(getString(R.string.success_code_voucher), context);
                        myVoucher.setText(getString(R.string.voucher) + ": " + upperCaseCode + "\n" + motive);
                        paymentType = "VOUCHER";
                        myVoucherCode = upperCaseCode;
                        myVoucherMotive = motive;
                        isVoucherCode = true;
                    } else {
                        usuario.mostrarToast(getString(R.string.error_voucher), context);
                    }
                } catch (Exception e) {
                    usuario.mostrarToast(getString(R.string.error_voucher), context);
                }
            }},
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        closePd(false);
                        try {
                            int statusCode = usuario.getStatusCode(error);
                            if(statusCode == 400) {
                                usuario.mostrarToast(getResources().getString(R.string.invalid_promo_code), context);
                            } else {
                                usuario.mostrarToast(getString(R.string.error_voucher), context);
                            }
                        } catch (Exception e) {
                            usuario.mostrarToast(getString(R.string.error_voucher), context);
                        }
                    }});
    }

    /**
     * Builds the spinner list from the methods offered at the current location. VOUCHER only
     * reveals the voucher block and is not listed. CASH and CREDIT_CARD are renamed to the local
     * cash and add card texts that the spinner listener matches, and other methods keep the
     * server's name. Example: [CASH, YAPE, VOUCHER] gives [cash text, server's Yape name] followed
     * by the cards. A bad body or a network error falls back to cash, add card and cards.
     */
    private void getPaymentMethods() {
        String url = Parametros.getPaymentMethods(context, usuario.obtener("latitud", context), usuario.obtener("longitud", context));
        request.get(url, usuario.getHeadersAPI(usuario, context), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray array = new JSONArray(response);
                    List<String> paymentMethods = new ArrayList<>();
                    for(int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        String name = json.getString("name");
                        String method = json.getString("method");
                        if(method.equals("VOUCHER")) {
                            voucherLayout.setVisibility(View.VISIBLE);
                        } else {
                            if(method.equals("CASH")) {
                                name = getString(R.string.efectivo);
                            } else if(method.equals("CREDIT_CARD")) {
                                name = getString(R.string.adicionar_tarjeta);
                            }
                            paymentMethods.add(name);
                        }
                    }
                    showPayment(false, 0, false, paymentMethods);
                } catch (Exception e) {
                    showPayment(false, 0, true, new ArrayList<>());
                }
            }},
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showPayment(false, 0, true, new ArrayList<>());
                    }});
    }

    /**
     * Starts a new list before the fetch, so the voucher dialog sees an empty list until the
     * response arrives. Each response element holds a vouchers array, and a parse error keeps the
     * vouchers read before it.
     */
    private void getVouchers() {
        vouchers = new ArrayList<>();
        String url = usuario.getApiUrl(context) + "/vouchers";
        request.get(url, usuario.getHeadersAPI(usuario, context), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray array = new JSONArray(response);
                    for(int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        JSONArray vouchersArray = json.getJSONArray("vouchers");
                        for (int v = 0; v < vouchersArray.length(); v++) {
                            JSONObject voucherJson = vouchersArray.getJSONObject(v);
                            Voucher voucher = new Voucher(
                                    voucherJson.getString("code"),
                                    voucherJson.getString("expiration_date"),
                                    voucherJson.getString("start_time"),
                                    voucherJson.getString("end_time")
                            );
                            vouchers.add(voucher);
                        }
                    }
                } catch (Exception e) {
                }
            }},
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }});
    }

    /**
     * Maps a server preference key from selected_preferences to its local flag, e.g. bike_rack
     * sets bike. Only air shows the icon row here; showPreviousPreferences shows both rows
     * afterwards for any preset. An empty or unknown key changes nothing.
     */
    private void showSavedPreferences() {
        String selectedPreference = usuario.obtener("selected_preferences", context);
        switch (selectedPreference) {
            case "air":
                usuario.guardar("air", "true", context);
                showIcons(true);
                break;
            case "pet":
                usuario.guardar("pet", "true", context);
                break;
            case "glasses":
                usuario.guardar("glasses", "true", context);
                break;
            case "bike_rack":
                usuario.guardar("bike", "true", context);
                break;
            case "travel":
                usuario.guardar("travel", "true", context);
                break;
            case "mechanic":
                usuario.guardar("mechanic", "true", context);
                break;
            case "tourist_guide":
                usuario.guardar("tourist", "true", context);
                break;
            case "delivery_service":
                usuario.guardar("delivery", "true", context);
                break;
            case "bilingual":
                usuario.guardar("bilingual", "true", context);
                break;
            case "designated_driver":
                usuario.guardar("designated", "true", context);
                break;
            case "wheel_chairs":
                usuario.guardar("wheel", "true", context);
                break;
        }
    }

    /**
     * Marks the payment as launched and clears yapePaymentValidated before opening the URL in a
     * custom tab, so the resume or deep link that follows checks this order once.
     */
    private void openMercadoPago(String url) {
        usuario.guardar("YAPE_LAUNCHED", "true", context);
        yapePaymentValidated = false;
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setShowTitle(false);
        builder.setToolbarColor(ContextCompat.getColor(this,R.color.morado));
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(this, Uri.parse(url));
    }

    /**
     * The progress dialog stays open until validateSuccessResponse or validateFailureResponse
     * closes it.
     */
    private void yapePreferences(String value) {
        initPd();
        YapeUtils yapeUtils = new YapeUtils(context, usuario);
        yapeUtils.getYapePreferences(value,
                response -> { validateSuccessResponse(response); return null;}, call -> {validateFailureResponse(call); return null;});
    }

    /**
     * Without a promo, the stored fare text goes through unchanged. With a promo, an empty or
     * non-numeric calculated_value or myPromoValue makes parseDouble throw, and the catch in
     * yapePayment turns that into an alert.
     */
    private void getYapeValue () {
        if(isPromoCode) {
            // Fares and promo values may carry cents. Example: fare 20, promo 5 gives 15.00;
            // promo 20 gives 0 and the payment is refused.
            double realValue = Double.parseDouble(usuario.obtener("calculated_value", context)) - Double.parseDouble(myPromoValue);
            if(realValue > 0) {
                yapePreferences(String.format(Locale.US, "%.2f", realValue));
            } else {
                // The listener reads the dialog field, which already holds the returned dialog by
                // the time the user taps.
                dialog = usuario.alertaListener(context, getString(R.string.invalid_value_yape), v -> {
                    dialog.dismiss();
                    selectCash(false);
                });
            }
        } else {
            yapePreferences(usuario.obtener("calculated_value", context));
        }
    }

    /**
     * Saves the order id as both the current and the previous order, and stores the promo code in
     * use, so verifyPromoCodeFromYape can restore it after the return. A missing field or a body
     * that cannot be read falls back to cash.
     */
    private void validateSuccessResponse(okhttp3.Response response) {
        closePd(false);
        try {
            String data = response.body().string();
            JSONObject json = new JSONObject(data);
            String url = json.getString("url_preference");
            String orderId = json.getString("order_id");
            usuario.saveOrderId(context, orderId);
            usuario.savePreviousOrderId(context, orderId);
            if(isPromoCode) {
                usuario.savePreviousPromoCode(context, myPromoCode);
            } else {
                usuario.savePreviousPromoCode(context, "");
            }
            openMercadoPago(url);
        } catch (Exception e) {
            usuario.mostrarToast(getString(R.string.hubo_un_error), context);
            selectCash(false);
        }
    }

    /**
     * Any failure reported by YapeUtils ends in cash with a generic toast.
     */
    private void validateFailureResponse(Call call) {
        closePd(false);
        usuario.mostrarToast(getString(R.string.hubo_un_error), context);
        selectCash(false);
    }

    /**
     * Only PE users get the user data dialog, and it is requested on every resume.
     */
    private void requestUserData() {
        if(usuario.obtener("iso_code", context).equals("PE")) {
            UserDataAlertDialog alertDialog = new UserDataAlertDialog(this);
            alertDialog.getUserData();
        }
    }

    /**
     * A response carrying service_options or preference_refunds is treated as FAILURE whatever its
     * status; otherwise status decides. Bad JSON and network errors also count as FAILURE.
     */
    private void verifyYapePayment(String orderId) {
        String url = Parametros.verifyYapePayment(context, orderId);
        request.get(url, usuario.getHeadersAPI(usuario, context), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if(json.optJSONObject("service_options") == null && json.optJSONObject("preference_refunds") == null) {
                        verifyPaymentStatus(json.getString("status"));
                    } else {
                        verifyPaymentStatus("FAILURE");
                    }
                } catch (Exception e) {
                    verifyPaymentStatus("FAILURE");
                }
            }},
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        verifyPaymentStatus("FAILURE");
                    }});
    }

    /**
     * Only APPROVED goes on: it restores the promo code, switches to Yape and posts the request
     * with the current address and reference. Every other status shows the payment error and
     * leaves the screen as it was.
     */
    private void verifyPaymentStatus(String status) {
        if(status.equals("APPROVED")) {
            verifyPromoCodeFromYape();
            paymentType = "YAPE";
            token  = "";
            paymentImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.yape));
            requestService(usuario.obtenerTextoEditText(addressText),  usuario.obtenerTextoEditText(referenceText), true);
        } else {
            usuario.alerta(context, getString(R.string.payment_error));
        }
    }

    /**
     * Restores the code stored by validateSuccessResponse, so the request after the payment
     * carries it even if this instance's promo fields were cleared. An empty stored code leaves
     * them unchanged.
     */
    private void verifyPromoCodeFromYape() {
        if(!usuario.getPreviousPromoCode(context).equals("")) {
            isPromoCode = true;
            myPromoCode = usuario.getPreviousPromoCode(context);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the external payment marker when the screen is left, so a later instance does not
        // verify an old order on resume. A screen recreated by the system keeps it for its new
        // instance.
        if (isFinishing()) {
            usuario.guardar("YAPE_LAUNCHED", "false", context);
        }
    }

    /**
     * requestService's callbacks pass the user's email, a status flag and an error text here; the
     * body is empty, so the calls have no effect.
     */
    public void requestEvent(String email, boolean status, String error) {
    }
}
