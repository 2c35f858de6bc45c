/*
 * Shows a two-column grid of categories fetched from the /categories endpoint and, once they
 * parse, a spinner of cities fetched from /domains. The categories list is created once and handed
 * to CategoryAdapter; later loads clear and refill that same list and notify the adapter. When the
 * category response fails to parse or the request errors, the grid and city row are hidden and the
 * empty view is shown, while a city failure hides only the city row. The spinner choice is stored
 * under city_point, and query text changes go to the adapter's filter.
 */
package com.dormelor.citytaxi;

import Objetos.AnalyticsEvent;
import Objetos.Category;
import Objetos.Requests;
import Objetos.Usuario;

import adaptadores.CategoryAdapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Categories extends AppCompatActivity implements SearchView.OnQueryTextListener {
    /**
     * Same list instance the adapter displays; it is only cleared and refilled, never replaced.
     */
    private ArrayList<Category> categories;
    /**
     * Starts as an empty array given to the adapter, then is reassigned with the /domains data.
     */
    private JSONArray citiesJSON;
    /**
     * City names in server order; null until /domains answers, and read only by showCities.
     */
    private List<String> citiesCat;
    private RecyclerView category;
    private RelativeLayout noCategories;
    private RelativeLayout cityLayout;
    private LinearLayout layoutCities;
    /**
     * Holds only the latest dialog; getCities opens a new one right after the categories dialog is
     * closed.
     */
    private ProgressDialog pd;
    private Spinner city;
    private Context context;
    private CategoryAdapter adapter;
    private Usuario user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);
        setToolbar();
        initObjects();
        getViews();
        listenEvents();
        initAdapter();
        // Loads after initAdapter, since the response fills the adapter's list.
        getCategories();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsEvent.getInstance(context).addEventContent("TaxiaPlusCategory");
    }

    private void setToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar_categories);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    finish();
                }catch (Exception e){

                }
            }
        });
    }


    private void initObjects(){
        context = this;
        user = new Usuario();
    }

    private void getViews(){
        category = findViewById(R.id.recycler_categories);
        layoutCities = findViewById(R.id.layout_cities);
        category.setHasFixedSize(true);

        GridLayoutManager gridLayout = new GridLayoutManager(context, 2);
        category.setLayoutManager(gridLayout);
        noCategories = findViewById(R.id.no_changes);
        // Empty-state view stays hidden until a load fails.
        noCategories.setVisibility(View.GONE);
        city = findViewById(R.id.city);
        cityLayout = findViewById(R.id.city_layout);
    }

    private void listenEvents(){
        city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String city = parent.getItemAtPosition(position).toString();
                // The localized all entry is stored as the fixed value ALL, so the saved value
                // does not depend on the language; any other entry is stored by its name.
                if(city.equals(getString(R.string.all))){
                    user.guardar("city_point","ALL",context);
                }else{
                    user.guardar("city_point",city,context);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initAdapter(){
        categories = new ArrayList<>();
        citiesJSON = new JSONArray();

        adapter = new CategoryAdapter(categories, citiesJSON,context);
        category.setAdapter(adapter);
    }

    private void showCategories(List<Category> categories){
        this.categories.clear();

        // Cities are requested after every successful category parse, even when the list is empty.
        getCities();

        if(categories.size()>0){
            for(int i = 0; i < categories.size();i++){
                Category category = new Category(categories.get(i).getId(),
                        categories.get(i).getName(),categories.get(i).getPhoto(),
                        categories.get(i).getJson());
                this.categories.add(category);
            }
            // The adapter is refreshed only when at least one category came back.
            adapter.notifyDataSetChanged();
        }
    }

    private void initPd(){
        try{
            // Exceptions from showing the dialog are ignored, leaving pd as it was.
            pd = ProgressDialog.show(context,getResources().getString(R.string.un_segundo),getResources().getString(R.string.realizando_peticion),true,false);
        }catch (Exception e){}
    }

    private void dismissPd(){
        try {
            pd.dismiss();
        }catch (Exception e){}
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView handle the submit itself.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Empty or null text resets the filter with an empty query; returning true marks the
        // change as handled here.
        if(TextUtils.isEmpty(s)){
           adapter.getFilter().filter("");
        }else{
            adapter.getFilter().filter(s);
        }
        return true;
    }

    private void getCategories(){
        initPd();
        String url = user.getUrlTaxiaPlus(context)+"/categories";
        Requests requests = new Requests(context);

        Response.Listener<String> response = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissPd();
                try{
                    List<Category> categories = new ArrayList<>();
                    // Expects a data array with id, name and image on each item; any missing key
                    // lands in the catch and shows the empty view. Each Category's JSON field is
                    // left empty.
                    JSONObject respuesta = new JSONObject(response);
                    JSONArray data = respuesta.getJSONArray("data");
                    for(int i = 0; i < data.length(); i++){
                        JSONObject item = data.getJSONObject(i);
                        Category category = new Category(item.getString("id"),item.getString("name"),
                                item.getString("image"),"");
                        categories.add(category);
                    }
                    showCategories(categories);
                }catch (JSONException e){
                    category.setVisibility(View.GONE);
                    noCategories.setVisibility(View.VISIBLE);
                    layoutCities.setVisibility(View.GONE);
                }
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissPd();
                // A network failure gets the same empty state as a malformed body.
                category.setVisibility(View.GONE);
                noCategories.setVisibility(View.VISIBLE);
                layoutCities.setVisibility(View.GONE);
            }
        };

        requests.get(url,user.getHeadersTaxiaPlus(),response,error);
    }

    private void showCities(){
        List<String> cities = new ArrayList<String>();
        // The all entry sits at position 0, followed by the names in server order.
        cities.add(getResources().getString(R.string.all));
        cities.addAll(citiesCat);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,R.layout.spinner_text_city,cities);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        city.setAdapter(dataAdapter);
    }

    private void getCities(){
        initPd();
        String url = user.getUrlTaxiaPlus(context)+"/domains";
        Requests requests = new Requests(context);

        Response.Listener<String> response = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissPd();
                try {
                    // The whole array is kept in citiesJSON and only the name strings in
                    // citiesCat.
                    citiesJSON = new JSONObject(response).getJSONArray("data");
                    citiesCat = new ArrayList<>();

                    for (int a = 0; a < citiesJSON.length(); a++) {
                        JSONObject city = citiesJSON.getJSONObject(a);
                        citiesCat.add(city.getString("name"));
                    }
                    showCities();
                }catch (Exception e){
                    // Any failure, including a missing name, hides only the city row while the
                    // grid stays.
                    layoutCities.setVisibility(View.GONE);
                }
            }
        };

        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissPd();
                layoutCities.setVisibility(View.GONE);
            }
        };

        requests.get(url,user.getHeadersTaxiaPlus(),response,error);
    }
}
