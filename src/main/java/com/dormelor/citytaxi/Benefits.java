/*
 * Fetches benefits near the user's stored latitude and longitude from the API's /benefits
 * endpoint. It lists them in a RecyclerView, or shows an empty-state layout when the reply is
 * empty, malformed or an error. onCreate builds the helpers and the views before getBenefits
 * because both callbacks touch the views. A progress dialog opens when the request starts and is
 * closed in either callback.
 */
package com.dormelor.citytaxi;

import Objetos.Benefit;
import Objetos.Requests;
import Objetos.Usuario;

import adaptadores.BenefitAdapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Benefits extends AppCompatActivity
{
    private Context context;
    private Usuario user;
    private BenefitAdapter adapter;
    /**
     * Rebuilt from scratch on every successful response and handed to a new adapter only when it
     * is non-empty.
     */
    private ArrayList<Benefit> benefits;
    private RecyclerView benefit;
    private RelativeLayout noBenefits;
    private Requests requests;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_benefits);
        initObjects();
        setToolbar();
        getViews();
        getBenefits();
    }
    private void setToolbar()
    {
        Toolbar toolbar = findViewById(R.id.toolbar_benefits);
        toolbar.setTitle(getString(R.string.benefits));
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
    private void initObjects()
    {
        context = this;
        user = new Usuario();
        requests = new Requests(context);
    }
    private void getViews()
    {
        benefit = findViewById(R.id.recycler_benefits);
        noBenefits = findViewById(R.id.no_benefits);
        benefit.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        benefit.setLayoutManager(mLayoutManager);
        // The list starts visible. Passing true hides the empty-state layout.
        hideNoBenefits(true);
    }
    private void hideNoBenefits(boolean hide)
    {
        if(hide)
        {
            noBenefits.setVisibility(View.GONE);
            benefit.setVisibility(View.VISIBLE);
        }
        else
        {
            noBenefits.setVisibility(View.VISIBLE);
            benefit.setVisibility(View.GONE);
        }
    }
    private void initAdapter()
    {
        adapter = new BenefitAdapter(benefits, context);
        benefit.setAdapter(adapter);
    }
    private void getBenefits()
    {
        initPd();
        // The coordinates are joined unencoded. Latitude "-25.3" and longitude "-57.6" give
        // "/benefits?coordinates=-25.3,-57.6".
        String ENDPOINT_GETBENEFITS = user.getApiUrl(context) + "/benefits?coordinates=" + user.obtener("latitud", context) + "," + user.obtener("longitud", context);
        Response.Listener listener = new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                dismissPd();
                try
                {
                    // The reply must be a JSON array. Each element needs id, name, description,
                    // requirements, url and image, plus benefit_category and ally objects that
                    // each carry image and name. One missing key throws, and the catch shows the
                    // empty state, dropping even the items already parsed.
                    JSONArray array = new JSONArray(response);
                    benefits = new ArrayList<>();
                    if(array.length() > 0)
                    {
                        for (int i=0; i < array.length(); i++)
                        {
                            JSONObject object = array.getJSONObject(i);

                            JSONObject benefitCategory = object.getJSONObject("benefit_category");
                            JSONObject ally = object.getJSONObject("ally");

                            Benefit benefit = new Benefit(object.getString("id"), object.getString("name"),
                                    object.getString("description"), object.getString("requirements"),
                                    object.getString("url"), object.getString("image"), benefitCategory.getString("image"),
                                    benefitCategory.getString("name"), ally.getString("image"), ally.getString("name"));
                            benefits.add(benefit);
                        }
                        // The adapter is set only on this path, so an empty array leaves the
                        // RecyclerView without one.
                        initAdapter();
                    }
                    else
                    {
                        hideNoBenefits(false);
                    }
                }
                catch (Exception e)
                {
                    hideNoBenefits(false);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                dismissPd();
                // Any request failure shows the empty state with no error message.
                hideNoBenefits(false);
            }
        };

        // Request headers come from the user's API headers, and the listeners are called with the
        // response or the error.
        requests.get(ENDPOINT_GETBENEFITS, user.getHeadersAPI(user, context), listener, errorListener);
    }

    private void initPd()
    {
        try
        {
            // A failure to open the dialog is ignored, which can leave pd unset. dismissPd
            // tolerates that by ignoring its own exceptions.
            pd = ProgressDialog.show(context, getResources().getString(R.string.un_segundo),
                    getResources().getString(R.string.realizando_peticion), true, false);
        }
        catch (Exception e){}
    }

    private void dismissPd()
    {
        try
        {
            pd.dismiss();
        }
        catch (Exception e){}
    }
}
