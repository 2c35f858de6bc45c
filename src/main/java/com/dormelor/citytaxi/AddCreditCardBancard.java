/*
 * Lets the user register a payment card: it checks that ID, name and phone are filled in, posts
 * them as JSON to the API's /creditcard endpoint on a background thread, and loads the URL from
 * the reply into an embedded WebView where the card itself is entered. The nested WebViewClient
 * watches for the page's redirect to a status URL and reports success, which closes the activity,
 * or failure. It then blanks and hides the page. A progress dialog covers the request, is reopened
 * while the page loads, and is closed when loading ends or fails. The form container and the
 * WebView swap visibility, so only one is on screen at a time.
 */
package com.dormelor.citytaxi;

import Objetos.AnalyticsEvent;
import Objetos.Requests;
import Objetos.Usuario;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCreditCardBancard extends AppCompatActivity
{
    /**
     * A redirect is intercepted only when its URL contains both USER_PAYMENTS and STATUS.
     * SUCCESS_STATUS or FAIL_STATUS then picks the alert shown.
     */
    private final String USER_PAYMENTS = "userpayment.apismobility";
    private final String STATUS = "status";
    private final String SUCCESS_STATUS = "add_new_card_success";
    private final String FAIL_STATUS = "add_new_card_fail";

    private Context context;
    private Usuario usuario;
    private Button save;
    private TextInputEditText phone;
    private TextInputEditText name;
    private TextInputEditText dni;
    private ProgressDialog pd;
    private JSONObject cardJSON;
    private Requests requests;
    /**
     * Written by the worker thread in addCreditCard and read inside the runnable it posts to
     * handler.
     */
    private ArrayList<Object> response;
    /**
     * Created in onCreate on the main thread, so the runnables posted to it run on the UI thread
     * and may touch views.
     */
    private Handler handler;
    private WebView webviewDard;
    private ScrollView container;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_credit_card_bancard);
        setToolbar();
        // initObjects must run first because showInitialData and the listeners use context and
        // usuario. findViewsById must run before listenEvents, which attaches to the views.
        initObjects();
        findViewsById();
        listenEvents();
        showInitialData();
        // Starts with the form showing and the card page hidden.
        showWebView(false);
    }

    private void showInitialData()
    {
        name.setText(usuario.obtener("nombre", context));
        // The stored phone is prefilled only when it is not "3333333333", not "undefined" and not
        // "null" in any letter case. Otherwise the field is left empty for the user.
        if(!usuario.obtener("telefono", context).equals("3333333333") && !usuario.obtener("telefono", context).equals("undefined") && !usuario.obtener("telefono", context).toUpperCase().equals("NULL"))
        {
            phone.setText(usuario.obtener("telefono", context));
        }
    }

    private void findViewsById()
    {
        save = findViewById(R.id.save);
        phone = findViewById(R.id.phone);
        name = findViewById(R.id.name);
        dni = findViewById(R.id.dni);
        webviewDard = findViewById(R.id.webview_card);
        container = findViewById(R.id.container);
    }

    private void initObjects()
    {
        context = this;
        usuario = new Usuario();
        requests = new Requests(context);
        handler = new Handler();
    }

    private void listenEvents()
    {
        save.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // When any field is empty, a toast is shown and no request is made.
                if (validateCard())
                {
                    initPd();
                    try
                    {
                        // The catch covers JSONException while building the payload. Network
                        // failures are reported inside addCreditCard instead.
                        addCreditCard(dni.getText().toString(), name.getText().toString(), phone.getText().toString());
                    }
                    catch (Exception e)
                    {
                        usuario.alerta(context, getString(R.string.hubo_un_error));
                    }
                }
                else
                {
                    usuario.mostrarToast(getString(R.string.invalid_data), context);
                }
            }
        });
        webviewDard.setWebViewClient(new AddCreditCardBancard.MyWebViewClient());
        // JavaScript is needed for the card page. Wide viewport plus overview mode scale the page
        // to fit the screen.
        webviewDard.getSettings().setJavaScriptEnabled(true);
        WebSettings webSettings = webviewDard.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
    }
    /**
     * Ends the card flow by intercepting the status redirect, and closes the progress dialog when
     * a page finishes or fails.
     */
    private class MyWebViewClient extends WebViewClient
    {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // The card form ends by redirecting to a status URL that reports the result
            if (url.contains(USER_PAYMENTS) && url.contains(STATUS))
            {

                // A status URL that matches neither substring shows no alert, but the page is
                // still blanked and hidden.
                if (url.contains(SUCCESS_STATUS))
                {
                    usuario.alertaListener(context, getString(R.string.tarjeta_adicionada_correctamente), v -> finish());
                }
                else if (url.contains(FAIL_STATUS))
                {
                    usuario.alerta(context, getString(R.string.failed_saving_card));
                }
                // Returning true below stops the WebView from loading the status URL. Loading
                // about:blank clears the card page so it is not shown again later.
                webviewDard.loadUrl("about:blank");
                showWebView(false);
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, final String url)
        {
            super.onPageFinished(view, url);
            // Closes the dialog opened after the card URL was loaded. It also runs for about:blank
            // loads, where dismissPd ignores any exception.
            dismissPd();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            super.onReceivedError(view, request, error);
            // This runs for any failed resource; only a failed main page closes the whole card
            // page.
            if (!request.isForMainFrame())
            {
                return;
            }
            webviewDard.loadUrl("about:blank");
            dismissPd();
            showWebView(false);
            usuario.alerta(context, getString(R.string.hubo_un_error));
        }
    }
    private boolean validateCard()
    {
        // Only emptiness is checked, so a field of spaces passes.
        return !dni.getText().toString().isEmpty() && !name.getText().toString().isEmpty() && !phone.getText().toString().isEmpty();
    }

    private void setToolbar()
    {
        Toolbar toolbar = findViewById(R.id.toolbar_card);
        toolbar.setTitle(getResources().getString(R.string.app_name));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(view -> {
            try
            {
                finish();
            }
            catch (Exception e){}
        });
    }

    /**
     * Builds {country_iso_code, buyer:{identification}, payer:{email, name, identification,
     * phone}} with email and ISO code read from stored user data. For example, phone "+12345" is
     * sent as "12345" because every "+" is removed.
     */
    private void addCreditCard(String dni, String name, String phone) throws JSONException
    {

        AnalyticsEvent.getInstance(context)
                .addEventAction("AddPaymentMethod");
        String ENDPOINT = usuario.getApiUrl(context) + "/creditcard";
        cardJSON = new JSONObject();
        JSONObject buyer = new JSONObject();
        buyer.put("identification", dni);

        JSONObject payer = new JSONObject();
        payer.put("email", usuario.obtener("email", context));
        payer.put("name", name);
        payer.put("identification", dni);
        payer.put("phone", phone.replace("+", ""));

        cardJSON.put("country_iso_code", usuario.obtener("iso_code", context));
        cardJSON.put("buyer", buyer);
        cardJSON.put("payer", payer);

        new Thread(() -> {
            // This call runs off the UI thread. A non-null result must hold, at index 1, a JSON
            // string with a "url" field. Any missing index or key falls into the catch and shows
            // the generic error.
            response = requests.addCard(cardJSON, ENDPOINT, usuario, context);
            handler.post(() -> {
                dismissPd();
                if(response != null)
                {
                    try
                    {
                        String value = response.get(1).toString();
                        JSONObject object = new JSONObject(value);
                        String url = object.getString("url");
                        webviewDard.loadUrl(url);
                        showWebView(true);
                        // A second dialog covers loading the card page. onPageFinished or
                        // onReceivedError closes it.
                        initPd();
                    }
                    catch (Exception e)
                    {
                        usuario.alerta(context, getString(R.string.hubo_un_error));
                    }
                }
                else
                {
                    usuario.alerta(context, getString(R.string.hubo_un_error));
                }
            });
        }).start();
    }

    private void initPd()
    {
        // Indeterminate and not cancelable, so the user cannot dismiss it while a request is
        // running.
        pd = ProgressDialog.show(context, getResources().getString(R.string.un_segundo),
                getResources().getString(R.string.realizando_peticion), true, false);
    }

    private void dismissPd()
    {
        // Any exception from dismiss, for example when pd was never assigned, is ignored.
        try
        {
            pd.dismiss();
        }
        catch (Exception e){}
    }

    /**
     * true shows the card page and removes the form from layout. false does the reverse.
     */
    private void showWebView(boolean b)
    {
        if(b)
        {
            webviewDard.setVisibility(View.VISIBLE);
            container.setVisibility(View.GONE);
        }
        else
        {
            webviewDard.setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);
        }
    }

}
