/*
 * Shows a list of partner offices chosen from the JSON array that arrives in the launching intent
 * under "json". onCreate wires the toolbar, reads the intent extras, builds the RecyclerView,
 * attaches a ChangeAdapter bound to changeCityPointsList, and then fills that list. Only entries
 * whose "domain" matches the stored "city_point" value are kept, or every entry when that value is
 * "ALL". An empty result swaps the list for the "no changes" view. The activity also acts as a
 * search listener that passes typed text to the adapter's filter.
 */
package com.dormelor.citytaxi;

import Objetos.AnalyticsEvent;
import Objetos.City;
import Objetos.Parametros;
import Objetos.Requests;
import Objetos.Usuario;

import adaptadores.ChangeAdapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeCityPoints extends AppCompatActivity implements SearchView.OnQueryTextListener {

    private Usuario user;
    private Context context;
    private String id_2, name, json;

    private JSONArray cities;
    private List<City> citiesList;

    private RelativeLayout noChanges;
    private RecyclerView change;
    private ChangeAdapter adapter;
    /**
     * Backing list handed to the adapter; it is refilled in place so the adapter keeps seeing the
     * same instance.
     */
    private ArrayList<Objetos.ChangeCityPoints> changeCityPointsList;
    private ProgressDialog pd;

    /**
     * Filtered entries built by getPartnerFromDb before being copied into the adapter's list.
     */
    private List<Objetos.ChangeCityPoints> adsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_city_points);
        // The order matters: initObjects sets context, which initAdapter uses, and
        // getPartnerFromDb needs both the views and the adapter to exist.
        setToolbar();
        initObjects();
        getViews();
        initAdapter();
        // Malformed or missing JSON throws here and is swallowed; showChanges is then never
        // reached, so both the list and the hidden "no changes" view stay empty.
        try {
            getPartnerFromDb();
        } catch (Exception e) {
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsEvent.getInstance(context).addEventContent("TaxiaPlusPartner");
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_citypoints);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(view -> {
            try {
                finish();
            } catch (Exception e) {
            }
        });
    }

    private void initObjects() {
        context = this;
        user = new Usuario();
        citiesList = new ArrayList<>();

        Intent intent = getIntent();
        id_2 = intent.getStringExtra("id");
        name = intent.getStringExtra("name");
        json = intent.getStringExtra("json");

        // A missing or unparsable "cities" extra falls back to an empty array, so addCities simply
        // adds nothing.
        try {
            cities = new JSONArray(intent.getStringExtra("cities"));
        } catch (JSONException e) {
            cities = new JSONArray();
        }
        // If any city lacks "id" or "name", the loop stops at that element, but the cities added
        // before it are kept.
        try {
            addCities();
        } catch (Exception e) {
        }
    }

    private void addCities() throws JSONException {
        for (int i = 0; i < cities.length(); i++) {
            citiesList.add(new City(cities.getJSONObject(i).getString("id"), cities.getJSONObject(i).getString("name")));
        }
    }

    private String getCity(String domain) {
        for (int i = 0; i < citiesList.size(); i++) {
            if (citiesList.get(i).getDomain().equals(domain))
                return citiesList.get(i).getName();
        }
        return domain;
    }

    private void getViews() {
        change = findViewById(R.id.recycler_citypoints);
        change.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        change.setLayoutManager(layoutManager);

        noChanges = findViewById(R.id.no_changes);
        // Hidden at start so the empty message appears only after showChanges finds no entries.
        noChanges.setVisibility(View.GONE);
    }

    private void initAdapter() {
        changeCityPointsList = new ArrayList<>();
        adapter = new ChangeAdapter(changeCityPointsList, context);
        change.setAdapter(adapter);
    }

    /**
     * Copies each entry into a new object inside the adapter's list, then calls
     * notifyDataSetChanged. Clearing the list first means a repeat call replaces the entries
     * instead of appending to them.
     */
    private void showChanges(List<Objetos.ChangeCityPoints> points) {
        changeCityPointsList.clear();
        if (points.size() > 0) {
            for (int i = 0; i < points.size(); i++) {
                Objetos.ChangeCityPoints changeCityPoints = new Objetos.ChangeCityPoints(points.get(i).getId(), points.get(i).getName(), points.get(i).getAddress(), points.get(i).getSlogan(), points.get(i).getPhoto(), points.get(i).getLatitude(), points.get(i).getLongitude(), points.get(i).getCity(), points.get(i).getPhone(), points.get(i).getCode(), points.get(i).getPosition(), points.get(i).getJson());
                changeCityPointsList.add(changeCityPoints);
            }
            adapter.notifyDataSetChanged();
        } else {
            change.setVisibility(View.GONE);
            noChanges.setVisibility(View.VISIBLE);
        }
    }

    private void initPd() {
        try {
            pd = ProgressDialog.show(context, getResources().getString(R.string.un_segundo), getResources().getString(R.string.realizando_peticion), true, false);
        } catch (Exception e) {
        }
    }

    private void dismissPd() {
        try {
            pd.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Each element must contain a "partner" object plus "domain", "address" and "main_phone". The
     * partner must supply "partner_tax_id", "name", "slogan", "logo" and "code". Latitude and
     * longitude are left empty and position is "0".
     */
    private void getPartnerFromDb() throws JSONException {
        adsList = new ArrayList<>();

        JSONArray jsonArray = new JSONArray(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            JSONObject partner = object.getJSONObject("partner");
            // For example, with city_point "X" only objects whose domain is "X" pass, while with
            // city_point "ALL" every object passes.
            if (user.obtener("city_point", context).equals(object.getString("domain")) || user.obtener("city_point", context).equals("ALL"))  {
                Objetos.ChangeCityPoints points = new Objetos.ChangeCityPoints(partner.getString("partner_tax_id"), partner.getString("name"), object.getString("address"), partner.getString("slogan"), partner.getString("logo"), "", "", object.getString("domain"), object.getString("main_phone"), partner.getString("code"), "0", "");
                adsList.add(points);
            }
        }
        showChanges(adsList);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // TextUtils.isEmpty also treats null as empty, so a cleared query resets the filter with
        // "".
        if (TextUtils.isEmpty(newText)) {
            adapter.getFilter().filter("");
        } else {
            adapter.getFilter().filter(newText);
        }
        return true;
    }

    private void getOffices(String id, String name, String slogan, String logo, String code, String postion, int size, int postion2) {
        new Requests(context).get(user.getUrlTaxiaPlus(context) + Parametros.getOffices(id), user.getHeadersTaxiaPlus(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONArray offices = array.getJSONObject(i).getJSONArray("offices");
                        for (int j = 0; j < offices.length(); j++) {
                            JSONObject jsonObject = offices.getJSONObject(j);
                            if (user.obtener("city_point",context).equals(jsonObject.getString("domain")) || user.obtener("city_point",context).equals("ALL")) {
                                Objetos.ChangeCityPoints cityPoints = new Objetos.ChangeCityPoints(id, name + "\n" + jsonObject.getString("name"), jsonObject.getString("address"), slogan, logo, jsonObject.getString("latitude"), jsonObject.getString("longitude"), jsonObject.getString("domain"), jsonObject.getString("main_phone"), code, postion, "");
                                adsList.add(cityPoints);
                            }
                        }
                    }
                    if (size == postion2)
                        showChanges(adsList);
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }
}
