/*
 * Lists the products passed in as a JSON string through the launching intent, under a header that
 * names the point and its address, and filters the list from a toolbar search box. onCreate sets
 * up the toolbar, views, intent data and adapter in that order. It then parses the JSON into
 * Product objects and copies them into the list the adapter already holds. Search text changes are
 * forwarded to the adapter's filter.
 */
package com.dormelor.citytaxi;

import Objetos.AnalyticsEvent;
import Objetos.Product;
import Objetos.Usuario;

import adaptadores.ProductsAdapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductsCityPoints extends AppCompatActivity implements SearchView.OnQueryTextListener {

    private String id_2;
    private String adminCode;
    private String address;
    private String name;
    private String json;
    private TextView info;
    private ArrayList<Product> products;
    private RecyclerView product;
    private ProductsAdapter adapter;
    private Context context;
    private ProgressDialog pd;
    private Usuario user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products_city_points);
        setToolbar();
        initObjects();
        // getViews must come before getData, which writes into the info text view, and getData
        // must come before initAdapter, which receives adminCode.
        getViews();
        getData();
        initAdapter();
        // Malformed or missing JSON is swallowed here, leaving the list empty.
        try {
            getProductFromDb();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsEvent.getInstance(context).addEventContent("ProductsCityPoints");
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_citypoints_products);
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

    private void getData() {
        Intent intent = getIntent();
        id_2 = intent.getStringExtra("id");
        adminCode = intent.getStringExtra("code");
        address = intent.getStringExtra("address");
        name = intent.getStringExtra("name");
        json = intent.getStringExtra("json");
        // The header reads: info_products text, point name, info_products_2 text, address, with
        // one space between each; a missing extra appears as "null".
        info.setText(getString(R.string.info_products) + " " + name + " " + getString(R.string.info_products_2) + " " + address);
    }

    private void initObjects() {
        context = this;
        user = new Usuario();
    }

    private void initPd() {
        try {
            pd = ProgressDialog.show(context,
                    getResources().getString(R.string.un_segundo),
                    getResources().getString(R.string.realizando_peticion),
                    true, false);
        } catch (Exception e) {

        }
    }

    private void dismissPd() {
        try {
            pd.dismiss();
        } catch (Exception e) {

        }
    }

    private void getViews() {
        info = (TextView) findViewById(R.id.info);
        product = (RecyclerView) findViewById(R.id.recycler_citypoints_products);
        product.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        product.setLayoutManager(linearLayoutManager);
    }

    /**
     * The adapter gets the same list instance that showChanges later refills, so that list must be
     * cleared and changed in place rather than replaced.
     */
    private void initAdapter() {
        products = new ArrayList<>();
        adapter = new ProductsAdapter(products, context, adminCode);
        product.setAdapter(adapter);
    }

    /**
     * Drops any earlier contents, copies each Product field by field into the shared list, then
     * tells the adapter to redraw.
     */
    private void showChanges(List<Product> data) {
        products.clear();
        for (int i = 0; i < data.size(); i++) {
            Product products = new Product(
                    data.get(i).getId(),
                    data.get(i).getName(),
                    data.get(i).getValue(),
                    data.get(i).getDescription(),
                    data.get(i).getPoints(),
                    data.get(i).getPhoto()
            );
            this.products.add(products);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Expects an object whose data array holds entries with id, name, value, description, points
     * and image; the image value becomes the Product's photo. A missing key throws before
     * showChanges runs, so nothing is shown.
     */
    private void getProductFromDb() throws JSONException {
        List<Product> data = new ArrayList<>();
        JSONObject response = new JSONObject(json);
        JSONArray array = response.getJSONArray("data");
        for (int i = 0; i < array.length(); i++) {
            JSONObject finalResponse = array.getJSONObject(i);
            Product products = new Product(
                    finalResponse.getString("id"),
                    finalResponse.getString("name"),
                    finalResponse.getString("value"),
                    finalResponse.getString("description"),
                    finalResponse.getString("points"),
                    finalResponse.getString("image")
            );
            data.add(products);
        }
        showChanges(data);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.changes, menu);
        MenuItem item = menu.findItem(R.id.search);
        SearchView sv = (SearchView) MenuItemCompat.getActionView(item);
        // The search box reports to this activity, which drives the adapter's filter.
        sv.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit handling to the SearchView's default behavior; filtering
        // happens only on text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Empty or cleared text filters with an empty string.
        if (TextUtils.isEmpty(s)) {
            adapter.getFilter().filter("");
        } else {
            adapter.getFilter().filter(s.toString());
        }
        return true;
    }
}
