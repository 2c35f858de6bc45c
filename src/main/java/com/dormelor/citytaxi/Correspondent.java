/*
 * Collects a cash-transaction request (a transaction type, an amount and a pickup address), shows
 * the fee it will cost, and posts it as a service request to the API. onCreate wires the screen in
 * a fixed order: the toolbar, the saved fee settings and context, the views, the spinner, the
 * listeners, and then the saved address. An amount is chosen from three preset labels or typed
 * into a dialog, and it is held in the field value. Pressing request validates the location and
 * address, computes the fee, and asks for confirmation before the POST. On success the request
 * options are saved and the app moves to the waiting screen.
 */
package com.dormelor.citytaxi;

import Objetos.AnalyticsEvent;
import Objetos.Favorito;
import Objetos.Requests;
import Objetos.Usuario;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Correspondent extends AppCompatActivity
{
    /**
     * Its selected item's text is sent as the transaction type, both in the request and in the
     * saved options.
     */
    private Spinner transaction;
    private Context context;
    /**
     * Helper used for every preference read and write, toast, alert, header and URL in this class.
     */
    private Usuario user;
    /**
     * Taxi positions received from the launching intent and passed on unchanged to the waiting
     * screen. It is never null after showData.
     */
    private String[] positions;
    private Requests requests;
    private ProgressDialog pd;
    private Button requestService;
    private TextInputEditText addressText, referenceText;
    /**
     * value starts at the first preset's amount so a request works without touching the amount
     * labels. serviceValue stays null until calculateValue runs.
     */
    private String value = "40000", serviceValue;
    private TextView k50, k100, k200, other;
    /**
     * Holds the four selectable labels, which changeValue scans to highlight exactly one of them.
     */
    private TextView[] values;
    /**
     * bankValue is the flat fee and bankPercentage the whole-number rate, both read once in
     * initObjects. percentage holds the last computed rate part of the fee, for the confirmation
     * dialog.
     */
    private int bankValue, bankPercentage, percentage;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_correspondent);
        setToolbar();
        // Must run before showTransactions and showData, because it assigns context and user,
        // which both of them read.
        initObjects();
        // Must run before listenEvents, which attaches listeners to the views found here.
        findElements();
        showTransactions();
        listenEvents();
        showData();
        try
        {
            // Analytics failures are swallowed so they can never stop the screen from opening.
            AnalyticsEvent.getInstance(context).addEventAction("Correspondent");
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * A missing or non-numeric stored setting makes Integer.valueOf throw. The catch then zeroes
     * both values, so the fee falls back to 0 rather than mixing one real setting with a default.
     */
    private void initObjects()
    {
        user = new Usuario();
        context = this;
        requests = new Requests(context);
        try
        {
            bankValue = Integer.valueOf(user.obtener("transaction_value", context));
            bankPercentage = Integer.valueOf(user.obtener("transaction_percentage", context));
        }
        catch (Exception ex)
        {
            bankValue = 0;
            bankPercentage = 0;
        }
    }

    private void listenEvents()
    {
        requestService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                requestService();
            }
        });
        k50.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Each preset resets the custom label's text to its default, so an earlier typed
                // amount no longer shows once a preset is chosen.
                other.setText(getString(R.string.other));
                changeValue(k50.getId(), "40000");
            }
        });
        k100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                other.setText(getString(R.string.other));
                changeValue(k100.getId(), "120000");
            }
        });
        k200.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                other.setText(getString(R.string.other));
                changeValue(k200.getId(), "220000");
            }
        });
        other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                alertValue();
            }
        });
    }

    /**
     * The value field is updated before the loop. Inside the loop the local value shadows it and
     * refers to each TextView, so only the one whose id matches is styled as selected.
     */
    private void changeValue(int id, String tmpValue)
    {
        value = tmpValue;
        for (int i = 0; i < values.length; i++)
        {
            TextView value = values[i];
            if (id == value.getId())
            {
                changeBackground(true, value);
            }
            else
            {
                changeBackground(false, value);
            }
        }
    }

    private void changeBackground(boolean isSelected, TextView value)
    {
        if (isSelected)
        {
            value.setBackgroundResource(R.drawable.round_selected_price);
            value.setTextColor(getResources().getColor(android.R.color.white));
        }
        else
        {
            value.setBackgroundResource(R.drawable.round_address_preferences);
            value.setTextColor(getResources().getColor(android.R.color.darker_gray));
        }
        // Padding is set again after each background change because assigning a background
        // resource can replace the view's padding with the drawable's own.
        value.setPadding(0, 30, 0, 30);
    }

    private void showTransactions()
    {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.spinner_text, getResources().getStringArray(R.array.transactions));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        transaction.setAdapter(adapter);
    }

    private void setToolbar()
    {
        Toolbar toolbar = findViewById(R.id.toolbar_corresponsal);
        toolbar.setTitle(getResources().getString(R.string.corresponsal));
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

    private void showData()
    {
        addressText.setText(user.obtener("direccion", context));
        referenceText.setText(user.obtener("referencia", context));
        try
        {
            // Any failure reading the extra is ignored. The null check below then covers both a
            // failure and an absent extra.
            positions = getIntent().getStringArrayExtra("taxis");
        }
        catch (Exception ex)
        {
        }
        if (positions == null)
        {
            // An empty array ensures the waiting screen always receives a non-null taxis extra.
            positions = new String[0];
        }
    }

    private void findElements()
    {
        addressText = findViewById(R.id.direccion);
        referenceText = findViewById(R.id.referencia_solicitud);
        transaction = findViewById(R.id.transaction);
        requestService = findViewById(R.id.request);
        k50 = findViewById(R.id.k50);
        k100 = findViewById(R.id.k100);
        k200 = findViewById(R.id.k200);
        other = findViewById(R.id.other);
        values = new TextView[]{k50, k100, k200, other};
    }

    public void initPd()
    {
        try {
            // The dialog is indeterminate and not cancelable, so the user cannot dismiss it while
            // the request is in flight. A failure to show it leaves pd as it was.
            pd = ProgressDialog.show(context, context.getResources().getString(R.string.un_segundo), context.getResources().getString(R.string.realizando_peticion), true, false);
        } catch (Exception ex) {
        }
    }

    /**
     * Only a true flag re-enables the request button, which requestService disabled. Every caller
     * in this class passes true. The dismiss is guarded because pd may still be null if showing it
     * failed.
     */
    public void closePd(boolean success)
    {
        if(success)
        {
            requestService.setEnabled(true);
        }
        try
        {
            pd.dismiss();
        } catch (Exception ex) {
        }
    }

    /**
     * The checks run in order: a stored location first, then a non-empty address, then an address
     * that is not the loading placeholder. Each failure shows its own toast and sends nothing.
     */
    private void requestService()
    {
        if(!user.obtener("latitud", context).isEmpty() && !user.obtener("longitud", context).isEmpty())
        {
            if(!user.obtenerTextoEditText(addressText).isEmpty())
            {
                String address = user.obtenerTextoEditText(addressText);
                String hint = user.obtenerTextoEditText(referenceText);
                if(!address.equals(getResources().getString(R.string.cargando)))
                {
                    // calculateValue runs as the argument is evaluated, before the dialog is
                    // built. That order matters because the dialog reads the percentage field it
                    // sets.
                    alertConfirmValue(calculateValue(), address, hint);
                }
                else
                {
                    user.mostrarToast(getResources().getString(R.string.edit_address), context);
                }
            }
            else
            {
                user.mostrarToast(context.getResources().getString(R.string.referencia_direccion_necesarios), context);
            }
        }
        else
        {
            user.mostrarToast(context.getResources().getString(R.string.obteniendo_ubicacion), context);
        }
    }

    public void requestService(final String address, final String hint)
    {
        // The button is disabled before the call to block duplicate submissions, and it is
        // re-enabled only through closePd in the response or error handler.
        requestService.setEnabled(false);
        initPd();
        String URL = user.getApiUrl(context)+"/service/request";
        Map<String, String> data = new HashMap<>();
        // An empty stored city is sent as a single space instead of an empty string.
        data.put("city", user.obtener("ciudad", context).isEmpty() ? " " : user.obtener("ciudad", context));
        data.put("address", address);
        data.put("hint", hint);
        data.put("so", "Android");
        data.put("appversion", "6.99990");
        data.put("user_email", user.obtener("email", context));
        data.put("latitude", user.obtener("latitud", context));
        data.put("longitude", user.obtener("longitud", context));
        data.put("push", user.obtener("push", context));
        data.put("tip", "0");
        data.put("type", "app");
        data.put("payment_method","CASH");
        data.put("payment_token","");
        data.put("model","");
        data.put("stars","");
        data.put("hours","");
        // getCarPreferences returns fourteen entries, but only the first twelve are sent here.
        // Each one is re-read from storage on every call.
        data.put("trunk", getCarPreferences()[0]);
        data.put("air", getCarPreferences()[1]);
        data.put("glasses", getCarPreferences()[2]);
        data.put("pet", getCarPreferences()[3]);
        data.put("bike_rack", getCarPreferences()[4]);
        data.put("wheel_chairs", getCarPreferences()[5]);
        data.put("travel", getCarPreferences()[6]);
        data.put("mechanic", getCarPreferences()[7]);
        data.put("tourist_guide", getCarPreferences()[8]);
        data.put("delivery_service", getCarPreferences()[9]);
        data.put("bilingual", getCarPreferences()[10]);
        data.put("designated_driver", getCarPreferences()[11]);
        // getDestination is indexed 0 to 5 here, so it must return at least six entries.
        data.put("destination", user.getDestination(context)[0]);
        data.put("destination_address", user.getDestination(context)[1]);
        data.put("destination_lat",  user.getDestination(context)[2]);
        data.put("destination_long",  user.getDestination(context)[3]);
        data.put("time",  user.getDestination(context)[4]);
        data.put("distance",  user.getDestination(context)[5]);
        data.put("bancolombia_bank_partner", "true");
        // The chosen amount and the fee computed for the confirmation dialog travel together with
        // the selected transaction type.
        data.put("correspondent_value", value);
        data.put("transaction_type", transaction.getSelectedItem().toString());
        data.put("earnings", serviceValue);
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    try {
                        // A response without an id is tolerated. The id save and the favourite
                        // save each fail silently, and the flow still reaches successService.
                        String id = result.getString("id");
                        user.guardar("id", id, context);
                        user.guardarEnPreferencias(context, "id", id);
                    } catch (Exception ex) {
                    }
                    try {
                        Favorito favorito = new Favorito(address, hint, user.obtener("latitud", context), user.obtener("ciudad", context), user.obtener("longitud", context));
                        user.adicionarFavorito(context, favorito);
                    }catch (Exception ex) {
                    }
                    closePd(true);
                    successService(address, hint);
                } catch (JSONException e) {
                    closePd(true);
                    user.mostrarToast(context.getResources().getString(R.string.hubo_un_error_solicitando), context);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closePd(true);
                try
                {
                    // Status 422 shows the server's own error text. Statuses 400, 412 and 423 map
                    // to fixed messages, and any other status shows no alert.
                    int status = user.getStatusCode(error);
                    if(status == 422)
                    {
                        try
                        {
                            user.alerta(context, requests.getRequestError(error));
                        }catch (Exception ex)
                        {
                            user.alerta(context, getResources().getString(R.string.hubo_un_error_solicitando) + " " + ex.toString());
                        }
                    }
                    else if(status == 400)
                    {
                        user.alerta(context, getResources().getString(R.string.invalid_promo_code_request));
                    }
                    else if(status == 412)
                    {
                        user.alerta(context, getResources().getString(R.string.used_code));
                    }
                    else if(status == 423)
                    {
                        user.alerta(context, getResources().getString(R.string.invalid_city_code));
                    }
                }
                catch (Exception ex)
                {
                }
                // The generic error toast follows every failure, including after a specific alert
                // has already been shown.
                user.mostrarToast(context.getResources().getString(R.string.hubo_un_error_solicitando), context);
            }
        };
        requests.post(URL, data, user.getHeadersAPI(user, context), listener, errorListener);
    }

    /**
     * The bookkeeping and the options snapshot are each wrapped so that their failures are
     * swallowed. The navigation to the waiting screen always runs.
     */
    public void successService(final String address, final String hint)
    {
        try
        {
            user.removeAssigned(context);
            user.guardar("direccion_ultima_solicitud", address, context);
            user.guardar("referencia_ultima_solicitud", hint, context);
            user.guardar("ultima_propina", "0", context);
            try
            {
                // The saved options mirror the request fields and add gender, promotional, voucher
                // and motive entries. Those entries store the literal string null rather than a
                // JSON null.
                JSONObject options = new JSONObject();
                options.put("payment_method","CASH");
                options.put("payment_token","");
                options.put("model","");
                options.put("stars","");
                options.put("hours","");
                options.put("trunk", getCarPreferences()[0]);
                options.put("air", getCarPreferences()[1]);
                options.put("glasses", getCarPreferences()[2]);
                options.put("pet", getCarPreferences()[3]);
                options.put("bike_rack", getCarPreferences()[4]);
                options.put("wheel_chairs", getCarPreferences()[5]);
                options.put("travel", getCarPreferences()[6]);
                options.put("mechanic", getCarPreferences()[7]);
                options.put("tourist_guide", getCarPreferences()[8]);
                options.put("delivery_service", getCarPreferences()[9]);
                options.put("bilingual", getCarPreferences()[10]);
                options.put("designated_driver", getCarPreferences()[11]);
                options.put("gender", "false");
                options.put("destination", user.getDestination(context)[0]);
                options.put("destination_address", user.getDestination(context)[1]);
                options.put("destination_lat",  user.getDestination(context)[2]);
                options.put("destination_long",  user.getDestination(context)[3]);
                options.put("time",  user.getDestination(context)[4]);
                options.put("distance",  user.getDestination(context)[5]);
                options.put("promotional_code","null");
                options.put("voucher_code","null");
                options.put("motive","null");
                // A previously calculated price is copied only when saved_value is exactly the
                // string true. Otherwise the price, currency and id are stored as the string null.
                boolean saveValue = user.obtener("saved_value", context).equals("true");
                if(saveValue)
                {
                    options.put("price", user.obtener("calculated_value", context));
                    options.put("currency", user.obtener("calculated_currency", context));
                    options.put("service_price_id", user.obtener("calculated_id", context));
                }
                else
                {
                    options.put("price","null");
                    options.put("currency","null");
                    options.put("service_price_id","null");
                }
                options.put("bancolombia_bank_partner", "true");
                options.put("correspondent_value", value);
                options.put("transaction_type", transaction.getSelectedItem().toString());
                options.put("earnings", serviceValue);
                user.guardar("service_options", options.toString(), context);
            }
            catch (Exception ex)
            {
            }
            user.guardar("destino", "no", context);
        }
        catch (Exception ex)
        {
        }
        Intent wait = new Intent(context, EsperandoAsignacion.class);
        // CLEAR_TOP together with NEW_TASK, plus finish below, removes this screen, so back
        // navigation from the waiting screen does not return here.
        wait.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
        wait.putExtra("taxis",positions);
        wait.putExtra("from","request");
        context.startActivity(wait);
        finish();
    }

    /**
     * Entries are in a fixed order matched by index in both payload builders. The stored keys
     * differ from the sent names (bike, wheel, tourist, delivery, designated), and indexes 12 and
     * 13 are not read by the callers in this class.
     */
    private String[] getCarPreferences()
    {
        return new String[]{user.obtener("trunk", context), user.obtener("air", context),
                user.obtener("glasses", context), user.obtener("pet", context),
                user.obtener("bike", context), user.obtener("wheel", context),
                user.obtener("travel", context), user.obtener("mechanic", context),
                user.obtener("tourist", context),user.obtener("delivery", context),
                user.obtener("bilingual", context), user.obtener("designated", context),
                user.obtener("male", context), user.obtener("female", context)};
    }

    private void alertValue()
    {
        final Dialog alert = new Dialog(context);
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.setContentView(R.layout.alert_value);
        final TextInputEditText value = alert.findViewById(R.id.value);
        alert.setCancelable(true);
        alert.show();
        Button accept = alert.findViewById(R.id.accept);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input, non-numeric input and input beyond int range all end in the same
                // invalid-value toast. The dialog stays open so the user can correct the entry.
                String userValue = value.getText().toString();
                if(!userValue.isEmpty())
                {
                    try
                    {
                        int valueInt = Integer.valueOf(userValue);
                        // Only amounts from 1 to 1000000 inclusive are accepted. For example 0 is
                        // rejected and 1000000 is accepted.
                        if(valueInt > 0 && valueInt < 1000001)
                        {
                            // Correspondent.this is needed because the dialog's local value field
                            // hides the activity's fields. The typed amount becomes the selected
                            // value and is also shown on the custom label.
                            changeValue(Correspondent.this.other.getId(), userValue);
                            Correspondent.this.other.setText(userValue);
                            alert.dismiss();
                        }
                        else
                        {
                            user.mostrarToast(getString(R.string.invalid_value), context);
                        }
                    }catch (Exception ex)
                    {
                        user.mostrarToast(getString(R.string.invalid_value), context);
                    }
                }
                else
                {
                    user.mostrarToast(getString(R.string.invalid_value), context);
                }
            }
        });
    }

    /**
     * The value parameter is the computed fee, not the chosen amount. It shadows the field of the
     * same name, which is why this.percentage is written out in full below.
     */
    private void alertConfirmValue(String value, final String address, final String hint)
    {
        serviceValue = value;
        final Dialog alert = new Dialog(context);
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.setContentView(R.layout.confirm_bancolombia);
        TextView valueTV = alert.findViewById(R.id.value);
        TextView base = alert.findViewById(R.id.base);
        TextView percentage = alert.findViewById(R.id.percentage);
        LinearLayout details = alert.findViewById(R.id.details);
        final LinearLayout description = alert.findViewById(R.id.value_desc);
        // The fee breakdown starts hidden, and tapping the details row toggles it.
        description.setVisibility(View.GONE);
        details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if(description.getVisibility() == View.VISIBLE)
                {
                    description.setVisibility(View.GONE);
                }
                else
                {
                    description.setVisibility(View.VISIBLE);
                }
            }
        });
        valueTV.setText("$"+value);
        base.setText(getString(R.string.taxia_service) + " : $" + bankValue);
        // The breakdown shows the stored rate and the rate part from the last calculateValue call.
        // These add up to the total shown above.
        percentage.setText(getString(R.string.transaction) + " (" + bankPercentage + "%) : $" + this.percentage);
        alert.setCancelable(true);
        alert.show();
        Button accept = alert.findViewById(R.id.accept);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only accept sends the request. Cancel and the back key just close the dialog,
                // leaving the button enabled and nothing sent.
                alert.dismiss();
                requestService(address, hint);
            }
        });
        Button cancel = alert.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });
    }

    private String calculateValue()
    {
        // The fee uses int arithmetic, and the division drops any fraction. For example, an amount
        // of 123457 at 3% gives 370371/100 = 3703. With bankValue 5000, serviceValue becomes 8703.
        // The product of the amount and the rate must fit in an int.
        percentage = (Integer.valueOf(value) * bankPercentage)/100;
        serviceValue = String.valueOf(bankValue+percentage);
        return serviceValue;
    }
}
