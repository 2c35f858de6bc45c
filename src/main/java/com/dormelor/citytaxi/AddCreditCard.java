/*
 * Screen where a user enters a payment card, which is checked locally and then sent to the
 * backend's /creditcard endpoint. onCreate wires the views and spinners, and listenEvents attaches
 * the save button and two text watchers. The watchers reformat the number, swap the brand icon and
 * CVV length, and track name validity in validName. Saving runs validateCard, shows a blocking
 * progress dialog and builds a JSON body in addCreditCard, which is posted on a worker thread. The
 * result lands in the response field and is handled on the main thread through handler, which
 * dismisses the dialog and alerts the user.
 */
package com.dormelor.citytaxi;

import Objetos.AnalyticsEvent;
import Objetos.CreditCard;
import Objetos.Payment;
import Objetos.Requests;
import Objetos.Usuario;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCreditCard extends AppCompatActivity {

    private static final int REQUEST = 777;

    private Spinner years;
    private Spinner months;
    private Button save;
    private ImageView cardIcon;
    private EditText cardNumberText;
    private EditText cardNameText;
    private EditText ccText;
    private EditText cvvText;
    private EditText phoneText;
    private Context context;
    private Usuario usuario;
    private ProgressDialog pd;
    private Requests requests;
    private Handler handler;
    private JSONObject cardJSON;
    private ArrayList<Object> response;
    /**
     * First year offered by the year spinner; setFormData subtracts it from a year to get that
     * year's spinner index.
     */
    private int actualYear = 0;
    /**
     * Masked form of the number, refreshed by validateCard and setFormData, used for the
     * duplicate-card check against the user's stored cards.
     */
    private String showNumber = "";
    private String cardNumber = "";
    private String month = "";
    private String year = "";
    private String franchise = "";
    private String cc = "";
    private String cvv = "";
    private String phone = "";
    private Bitmap image = null;
    private boolean scanCard = false;
    /**
     * Updated on every edit of the name field by its watcher; starts true, and validateCard
     * rejects the form while it is false.
     */
    private boolean validName = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_credit_card);
        // Order matters: context and usuario must exist before showYears reads the year, and
        // getViews must run before the spinners are filled or listeners attached.
        initObjects();
        setToolbar();
        getViews();
        showYears();
        showMonths();
        listenEvents();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Logs the screen on every resume, not only on first creation.
        AnalyticsEvent.getInstance(context).addEventContent("AddCreditCard");
    }

    private void initObjects(){
        context = this;
        usuario = new Usuario();
        requests = new Requests(context);
        // Created in onCreate on the main thread, so runnables posted to it from the worker thread
        // in addCreditCard run on the UI thread and may touch views.
        handler = new Handler();
    }

    private void getViews(){
        years = findViewById(R.id.year);
        months = findViewById(R.id.month);
        save = findViewById(R.id.save);
        cardNameText = findViewById(R.id.card_name);
        cardNumberText = findViewById(R.id.card_number);
        ccText = findViewById(R.id.card_cc);
        cardIcon = findViewById(R.id.card_icon);
        cvvText = findViewById(R.id.cvv);
        phoneText = findViewById(R.id.phone);
    }

    private void setToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar_card);
        toolbar.setTitle(getResources().getString(R.string.card_info));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar's up arrow just closes this screen.
        toolbar.setNavigationOnClickListener(view -> {
            try {
                finish();
            }catch (Exception e){}
        });
    }

    private void listenEvents(){

        // The franchise id is recomputed from the number field. The expiration is sent as year
        // then month, and months carry no leading zero, so July of year Y becomes "Y/7".
        save.setOnClickListener(v -> {
            if (validateCard()){
                initPd();
                CreditCard creditCard =  getCreditCard();
                try {
                    addCreditCard(creditCard.cc,
                            creditCard.primaryAccountNumber,
                            Payment.franchiseId(removeSpaces(cardNumberText.getText().toString())),
                            creditCard.cardHolderName,
                            creditCard.expirationYear + "/" + creditCard.expirationMonth,
                            creditCard.cvv,
                            creditCard.phone);
                }catch (Exception ex){
                    usuario.alerta(context, getString(R.string.hubo_un_error));
                }
            }
        });

        cardNumberText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Length is measured on the raw text, spaces included, so formatting starts from
                // the second character.
                if (cardNumberText.getText().toString().length() > 1) {
                    // Insert a separator after each digit group while typing; grouping depends on the franchise
                    if (Payment.franchiseId(removeSpaces(s.toString())) == 3) {
                        // Groups of 4, 6 and 5 digits: a space is appended when the text reaches 4
                        // chars ("1234") or 11 chars ("1234 567890"). before == 0 means characters
                        // were added rather than deleted, so backspacing over a space does not
                        // re-add it. The setText re-enters this watcher with length 5 or 12, which
                        // matches no trigger, so it does not loop.
                        if ((s.toString().length() == 4) || (s.toString().length() == 11)) {
                            if (before == 0) {
                                cardNumberText.setText(cardNumberText.getText().toString() + " ");
                                cardNumberText.setSelection(cardNumberText.getText().toString().length());
                            }
                        }
                        // The brand icon is refreshed on every edit from the digits typed so far.
                        image = Payment.verifyCardType(context, removeSpaces(s.toString()));
                        cardIcon.setImageBitmap(image);
                        try{
                            // Setting the filters replaces any previous ones on the CVV field, so
                            // switching franchise while typing flips the limit between 4 and 3
                            // characters.
                            InputFilter[] filtros = new InputFilter[1];
                            filtros[0] = new InputFilter.LengthFilter(4);
                            cvvText.setFilters(filtros);
                        }catch(Exception e){}
                    } else {
                        // Groups of four: spaces go in at lengths 4, 9 (4+1+4) and 14 (4+1+4+1+4),
                        // giving "1234 5678 9012 3456".
                        if ((s.toString().length() == 4) || (s.toString().length() == 9) || (s.toString().length() == 14)) {
                            if (before == 0) {
                                cardNumberText.setText(cardNumberText.getText().toString() + " ");
                                cardNumberText.setSelection(cardNumberText.getText().toString().length());
                            }
                        }
                        image = Payment.verifyCardType(context, removeSpaces(s.toString()));
                        cardIcon.setImageBitmap(image);
                        try{
                            InputFilter[] filtros = new InputFilter[1];
                            filtros[0] = new InputFilter.LengthFilter(3);
                            cvvText.setFilters(filtros);
                        }catch(Exception e){}
                    }
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        cardNameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole text is rechecked on each change, so a toast appears on every
                // keystroke while an invalid character remains.
                if (!Payment.validateNameRegex(cardNameText.getText().toString())){
                    validName = false;
                    usuario.mostrarToast(getString(R.string.invalid_char), context);
                }else{
                    validName = true;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Requires all five text fields to be non-empty, then stores the masked number, month, year,
     * cc and cvv in fields. It runs the checks in a fixed order; the first failure shows its
     * message and returns false, so later checks do not run.
     */
    private boolean validateCard(){
        if(!cardNumberText.getText().toString().isEmpty() && !cardNameText.getText().toString().isEmpty()
                && !ccText.getText().toString().isEmpty() && !cvvText.getText().toString().isEmpty() && !phoneText.getText().toString().isEmpty()){
            showNumber = showNumber(removeSpaces(cardNumberText.getText().toString()));
            month = months.getSelectedItem().toString();
            year = years.getSelectedItem().toString();
            cc = ccText.getText().toString();
            cvv = cvvText.getText().toString();

            // Duplicate check against the user's saved cards, compared on the masked "**** ****
            // **** NNNN" form only.
            if (!usuario.validateCard(context, showNumber)){
                usuario.alerta(context, getResources().getString(R.string.tarjeta_ya_registrada));
                return false;
            }

            if (!Payment.validateCard(removeSpaces(cardNumberText.getText().toString()))){
                usuario.mostrarToast(getResources().getString(R.string.invalid_card_number), context);
                return false;
            }

            try {
                if (!Payment.validateDate(months.getSelectedItem().toString(), years.getSelectedItem().toString())) {
                    usuario.mostrarToast(getResources().getString(R.string.invalid_card_date), context);
                    return false;
                }
            }catch (Exception e){}

            if (!Payment.validateName(cardNameText.getText().toString())){
                usuario.mostrarToast(getResources().getString(R.string.invalid_name), context);
                return false;
            }

            if (!Payment.validateCVV(cvvText.getText().toString())){
                usuario.mostrarToast(getResources().getString(R.string.invalid_cvv), context);
                return false;
            }

            if (!Payment.validateCreditCardData(getCreditCard())){
                usuario.mostrarToast(getString(R.string.invalid_data), context);
                return false;
            }

            // The phone only needs at least 4 characters; its content is not otherwise checked
            // here.
            if (phoneText.getText().toString().length() < 4){
                usuario.mostrarToast(getString(R.string.invalid_phone), context);
                return false;
            }

            if(!Payment.validateStripe(getCreditCard())){
                usuario.mostrarToast(getString(R.string.invalid_data), context);
                return false;
            }

            if (!validName){
                usuario.mostrarToast(getString(R.string.invalid_name), context);
                return false;
            }

            // After spaces are removed, the number must hold 13 to 16 characters; this runs after
            // the Payment checks above.
            if ((removeSpaces(cardNumberText.getText().toString()).length()<13) || (removeSpaces(cardNumberText.getText().toString()).length()>16)){
                usuario.mostrarToast(getString(R.string.invalid_number), context);
                return false;
            }

        }else{
            usuario.mostrarToast(getString(R.string.invalid_data), context);
            return false;
        }
        return true;
    }


    /**
     * Reads the widgets afresh on each call with all whitespace stripped from the number;
     * validateCard calls it twice and the save click once more.
     */
    public CreditCard getCreditCard(){
        return CreditCard.create(
                cardNumberText.getText().toString().replaceAll("\\s+",""),
                years.getSelectedItem().toString(),
                months.getSelectedItem().toString(),
                cardNameText.getText().toString(),
                ccText.getText().toString(),
                cvvText.getText().toString(),
                phoneText.getText().toString()
        );
    }

    /**
     * If getYear returns Y, the spinner lists Y through Y+19, twenty entries. If the text does not
     * parse, the exception is swallowed and no adapter is set.
     */
    private void showYears(){
        List<String> years_list = new ArrayList<>();
        String year = usuario.getYear();
        try {
            int y = Integer.valueOf(year);
            actualYear = y;
            while (y < (actualYear + 20)){
                years_list.add(""+y);
                y++;
            }
            ArrayAdapter<String> adapter_years = new ArrayAdapter<String>(context, R.layout.spinner_text, years_list);
            adapter_years.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            years.setAdapter(adapter_years);
        }catch (Exception e){ }

    }

    /**
     * Months are "1" to "12" without padding, so a month's spinner index is its number minus one,
     * which setFormData relies on.
     */
    private void showMonths(){
        List<String> months_list = new ArrayList<>();
        int j = 1;
        while (j <= 12){
            months_list.add(""+j);
            j++;
        }
        ArrayAdapter<String> adapter_months = new ArrayAdapter<String>(context, R.layout.spinner_text, months_list);
        adapter_months.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        months.setAdapter(adapter_months);
    }

    /**
     * Fills the form from separate number, month, year and CVV values, with m from 1 to 12 and y
     * from actualYear to actualYear+19 so the spinner indices stay in range. setText fires the
     * number watcher, so the icon and CVV limit follow the number as well.
     */
    private void setFormData(String number, String m, String y, String cvv){
        cardNumberText.setText(addSpaces(number));
        cvvText.setText(cvv);
        months.setSelection(Integer.valueOf(m)-1);
        years.setSelection(Integer.valueOf(y)-actualYear);
        showNumber = showNumber(number);
        scanCard = true;
        image = Payment.verifyCardType(context, removeSpaces(number));
        cardIcon.setImageBitmap(image);

    }


    /**
     * Keeps only the last four characters, for example "4111111111111111" becomes "**** **** ****
     * 1111"; a shorter input keeps all of its characters.
     */
    private String showNumber(String card) {
        String show = "";
        for (int i = Math.max(0, card.length() - 4); i < card.length(); i++) {
            show = show + card.charAt(i);
        }
        return "**** **** **** " + show;
    }


    /**
     * Inserts a space before indexes 4, 8 and 12, for example "4111111111111111" becomes "4111
     * 1111 1111 1111", whatever the franchise.
     */
    private String addSpaces(String card) {
        String newCard = "";
        for (int i = 0; i < card.length(); i++) {
            if ((i == 4) || (i == 8) || (i == 12)) {
                newCard = newCard + " ";
            }
            newCard = newCard + card.charAt(i);
        }
        return newCard;
    }


    private String removeSpaces(String card) {
        return card.replaceAll("\\s+","").trim();
    }


    /**
     * Indeterminate and not cancelable, so it stays up until dismissPd runs from the request
     * callback.
     */
    private void initPd(){
        pd = ProgressDialog.show(context, getResources().getString(R.string.un_segundo), getResources().getString(R.string.realizando_peticion), true, false);
    }

    /**
     * Exceptions are swallowed, for example when pd was never shown.
     */
    private void dismissPd() {
        try {
            pd.dismiss();
        } catch (Exception e) {
        }
    }


    private void clearFields(){
        cardNameText.setText("");
        cardNumberText.setText("");
        years.setSelection(0);
        months.setSelection(0);
        ccText.setText("");
        cvvText.setText("");
        phoneText.setText("");
    }

    /**
     * Builds the request body: country_iso_code, a buyer holding only the identification, a payer
     * with stored email, name, identification and phone, and credit_card with franchise_id,
     * number, expiration and cvv. cc fills both identification fields. The body is kept in
     * cardJSON so the worker thread can read it.
     */
    private void addCreditCard(String cc, String cardNumber, int franchiseID, String name, String date, String cvv, String phone) throws JSONException {
        AnalyticsEvent.getInstance(context).addEventAction("AddPaymentMethod");
        String URL = usuario.getApiUrl(context)+"/creditcard";
        cardJSON = new JSONObject();
        JSONObject buyer = new JSONObject();
        buyer.put("identification", cc);
        JSONObject payer = new JSONObject();
        payer.put("email",usuario.obtener("email",context));
        payer.put("name", name);
        payer.put("identification", cc);
        payer.put("phone", phone);
        JSONObject credit_card = new JSONObject();
        credit_card.put("franchise_id", franchiseID);
        credit_card.put("number", cardNumber);
        credit_card.put("expiration", date);
        credit_card.put("cvv", cvv);
        cardJSON.put("country_iso_code",usuario.obtener("iso_code",context));
        cardJSON.put("buyer", buyer);
        cardJSON.put("payer", payer);
        cardJSON.put("credit_card", credit_card);

        // The network call runs off the main thread; its result goes through the response field to
        // the handler. The first element of response is the status code.
        new Thread(new Runnable() {
            @Override
            public void run() {
                response = requests.addCard(cardJSON, URL, usuario, context);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissPd();
                        if (response != null){
                            int code = (int) response.get(0);
                            // 204 clears the form and confirms; 0, 422 and 400 each map to their
                            // own message, and any other code gets a generic card error. A null
                            // response alerts without logging an analytics event.
                            if (code == 204){
                                clearFields();
                                usuario.alerta(context, getString(R.string.tarjeta_adicionada_correctamente));
                                AnalyticsEvent.getInstance(context).addEventAction("SuccessAddCreditCard");
                            }else if(code == 0){
                                AnalyticsEvent.getInstance(context).addEventAction("FailedAddCreditCard");
                                usuario.alerta(context, getString(R.string.hubo_un_error));
                            }else if (code == 422){
                                AnalyticsEvent.getInstance(context).addEventAction("FailedAddCreditCard");
                                usuario.alerta(context, getString(R.string.invalid_card));
                            }else if (code == 400){
                                AnalyticsEvent.getInstance(context).addEventAction("FailedAddCreditCard");
                                usuario.alerta(context, getString(R.string.invalid_data_card));
                            }else{
                                AnalyticsEvent.getInstance(context).addEventAction("FailedAddCreditCard");
                                usuario.alerta(context, getString(R.string.card_error));
                            }
                        }else{
                            usuario.alerta(context, getString(R.string.hubo_un_error));
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Returns the last four characters; substring throws if the input is shorter than four.
     */
    private String cutCardNumber(String cardNumber){
        String last_digits = cardNumber.substring(cardNumber.length()-4);
        return last_digits;
    }

    private boolean canAccessCamera() {
        return (hasPermission(Manifest.permission.CAMERA));
    }

    /**
     * Defaults to true, so if the permission check throws, access is reported as granted.
     */
    private boolean hasPermission(String permission) {
        boolean has = true;
        try{
            has = (ActivityCompat.checkSelfPermission(this, permission)
                    == PackageManager.PERMISSION_GRANTED);
        }catch(Exception e){}
        return has;
    }


}
