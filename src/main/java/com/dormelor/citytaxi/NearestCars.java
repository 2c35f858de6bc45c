/*
 * Shows the cars near the user's saved position as a list, each optionally paired with a fare
 * estimate for its vehicle type. onCreate builds the views and then, from saved preferences, a
 * list of estimates with one entry per vehicle type. Every onResume and every tap on the update
 * button fetches the nearby devices, and each item looks up its estimate in that list. While a
 * fetch runs, the update button is disabled and a progress dialog is shown; both response handlers
 * undo this, and an empty, failed or unparsable response switches to the no-results panel.
 */
package com.dormelor.citytaxi;

import Objetos.AnalyticsEvent;
import Objetos.Nearest;
import Objetos.Parametros;
import Objetos.PredictedValue;
import Objetos.Requests;
import Objetos.ServiceValue;
import Objetos.Usuario;

import adaptadores.NearestAdapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearestCars extends AppCompatActivity {

    private RecyclerView nearestCars;
    private LinearLayout noNearest;
    private ImageButton update;
    private Context context;
    private Usuario usuario;
    private NearestAdapter adapter;
    private Requests requests;
    private ProgressDialog pd;
    /**
     * Raw estimates array parsed from the saved destination_description preference; only read
     * inside verifySelectedDestination.
     */
    private JSONArray predictedValues;
    /**
     * Holds one estimate per vehicle type id and is filled in verifySelectedDestination. It stays
     * null when no destination is saved, when multiple values are off, or when parsing fails
     * before it is created; findFirstByVehicleId treats null as no match.
     */
    private List<PredictedValue> predictedValuesByVehicleId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearest_cars);
        setToolbar();
        // initObjects must run before getViews, which needs context for the layout manager, and
        // usuario is used by everything after it.
        initObjects();
        getViews();
        // Built here rather than in onResume, so the estimate list exists before the first
        // getNearest call and is not rebuilt on later resumes; preference changes made meanwhile
        // are only picked up when the activity is recreated.
        verifySelectedDestination();
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_near);
        toolbar.setTitle(getResources().getString(R.string.near));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    finish();
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches each time the screen returns to the foreground, including right after
        // onCreate.
        getNearest();
        AnalyticsEvent.getInstance(context).addEventContent("NearestCars");
    }

    private void initObjects() {
        context = this;
        usuario = new Usuario();
        requests = new Requests(context);
    }

    private void getViews() {
        nearestCars = findViewById(R.id.recycler_nearest);
        noNearest = findViewById(R.id.no_nearest);
        update = findViewById(R.id.update);
        nearestCars.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        nearestCars.setLayoutManager(linearLayoutManager);
        // Starts on the list view, so the empty-state panel only appears after a fetch reports
        // nothing.
        showNoNearest(false);
        listenEvents();
    }

    private void showNoNearest(boolean show) {
        if (show) {
            noNearest.setVisibility(View.VISIBLE);
            nearestCars.setVisibility(View.GONE);
        } else {
            noNearest.setVisibility(View.GONE);
            nearestCars.setVisibility(View.VISIBLE);
        }
    }

    private void listenEvents() {
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNearest();
            }
        });
    }

    /**
     * For an empty array, shows the no-results panel. Otherwise builds one Nearest per element and
     * replaces the adapter wholesale. A missing key in any element throws JSONException, which the
     * listener in getNearest catches, so one bad element discards the whole list and shows the
     * no-results panel.
     */
    private void showNearest(JSONArray nearest) throws JSONException {
        if (nearest.length() == 0) {
            showNoNearest(true);
        } else {
            ArrayList<Nearest> nearests = new ArrayList<>();
            for (int i = 0; i < nearest.length(); i++) {
                JSONObject item = nearest.getJSONObject(i);
                JSONObject driver = item.getJSONObject("driver");
                JSONObject taxi = item.getJSONObject("taxi");
                JSONObject taxiRating = driver.getJSONObject("driver_rating");
                JSONObject reference = taxi.getJSONObject("reference");
                JSONObject make = reference.getJSONObject("make");
                String colorFirst = taxi.getString("color");
                String colorSecond = taxi.getString("lateral");
                // When the country code saved as iso_code passes Parametros.specialDomains, the
                // taxi's color field is shown; otherwise its lateral field is shown.
                String color = Parametros.specialDomains(usuario.obtener("iso_code", context)) ? colorFirst : colorSecond;
                String vehicleTypeId = "";
                // vehicle_type is optional: if it is absent, the id stays empty,
                // findFirstByVehicleId returns null, and the item gets no estimate.
                try {
                    vehicleTypeId = taxi.getJSONObject("vehicle_type").getString("id");
                } catch (Exception e) {
                }
                // Distance is the raw server value, a space and the localized metros text, e.g.
                // 350 becomes "350 " followed by that text; the driver name and the make/model
                // label are also joined with one space.
                Nearest nearestItem = new Nearest(
                        item.getString("device_id"),
                        driver.getString("name") + " " + driver.getString("lastname"),
                        color,
                        taxi.getString("placa"),
                        item.getString("distance") + " " + getResources().getString(R.string.metros),
                        taxiRating.getString("average"),
                        driver.getString("photo"),
                        make.getString("name") + " " + reference.getString("name"),
                        findFirstByVehicleId(vehicleTypeId)
                );
                nearests.add(nearestItem);
            }
            adapter = new NearestAdapter(nearests, context);
            nearestCars.setAdapter(adapter);
            // Needed because an earlier fetch may have left the no-results panel visible.
            showNoNearest(false);
        }
    }

    private void getNearest() {
        // Stays disabled until either listener fires, so taps cannot start overlapping requests.
        update.setEnabled(false);
        initPd();
        // The search is centered on the latitud and longitud preferences, i.e. the last saved
        // position, not a live location fix.
        String url = usuario.getApiUrl(context)
                + "/devices/near/"
                + usuario.obtener("latitud", context) + "/"
                + usuario.obtener("longitud", context);
        // Both listeners re-enable the button and close the dialog before anything else, so the
        // controls come back whatever the outcome.
        Response.Listener<String> onResponse = response -> {
            update.setEnabled(true);
            dismissPd();
            try {
                JSONArray responseJson = new JSONArray(response);
                showNearest(responseJson);
            } catch (JSONException e) {
                showNoNearest(true);
            }
        };
        Response.ErrorListener onError = error -> {
            update.setEnabled(true);
            dismissPd();
            showNoNearest(true);
        };
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("x-citytaxi-application-id", "YOUR_APPLICATION_ID");
        headers.put("x-citytaxi-master-key", "YOUR_MASTER_KEY");
        // The access-token header carries the saved email value.
        headers.put("x-citytaxi-access-token", usuario.obtener("email", context));
        requests.get(url, headers, onResponse, onError);
    }


    /**
     * Closes any earlier dialog first so only one is on screen, then shows an indeterminate dialog
     * that the user cannot cancel (last argument false).
     */
    public void initPd() {
        dismissPd();
        pd = ProgressDialog.show(context,
                getResources().getString(R.string.un_segundo),
                getResources().getString(R.string.realizando_peticion),
                true, false);
    }

    /**
     * The exception raised when no dialog has been shown yet is caught, which lets initPd call
     * this unconditionally.
     */
    public void dismissPd() {
        try {
            pd.dismiss();
        } catch (Exception e) {

        }
    }


    /**
     * Runs only when both the saved_destination and multiple_values preferences are exactly
     * "true". Any parsing error stops the loop and keeps the entries added so far.
     */
    private void verifySelectedDestination() {
        try {
            if (usuario.obtener("saved_destination", context).equals("true")) {
                if (usuario.obtener("multiple_values", context).equals("true")) {
                    //Verify if have destination in preferences
                    predictedValues = new JSONArray(usuario.obtener("destination_description", context));
                    predictedValuesByVehicleId = new ArrayList<>();
                    Set<String> vehiclesId = new HashSet<>();
                    for (int i = 0; i < predictedValues.length(); i++) {
                        JSONObject predictedValueData = predictedValues.getJSONObject(i);
                        JSONObject vehicleType = predictedValueData.getJSONObject("vehicleType");
                        String vehicleId = vehicleType.getString("id");
                        // earlyPayment arrives as text; anything other than true, in any letter
                        // case, counts as false.
                        boolean earlyPayment = Boolean.parseBoolean(predictedValueData.getString("earlyPayment"));
                        // The displayed fare is the fare field for early-payment estimates and the
                        // minWithCharges field otherwise.
                        String fare;
                        // saved_value is rewritten on every iteration, so the last entry decides
                        // it: entries true then false leave "false", even if deduplication later
                        // drops that last entry.
                        if (earlyPayment) {
                            usuario.guardar("saved_value", "true", context);
                            fare = predictedValueData.getString("fare");
                        } else {
                            usuario.guardar("saved_value", "false", context);
                            fare = predictedValueData.getString("minWithCharges");
                        }
                        String fullPrice = predictedValueData.getString("fareWithCharges");
                        String currencyCode = predictedValueData.getString("currencyCode");
                        String currencySymbol = predictedValueData.getString("currencySymbol");
                        String vehicleTypeDescription = "";
                        String preferencesDescription = "";
                        String vehicleTypeIsLuxury = "";
                        String vehicleTypeLogo = "";
                        boolean vehicleTypeIsPublic = false;
                        String vehicleMaxPassengers = "";
                        // These vehicle-type fields are optional and read in order, so a missing
                        // key leaves that field and every later one blank. preferencesDescription
                        // gets the no_preferences text only when all of them were found.
                        try {
                            vehicleTypeDescription = vehicleType.getString("type");
                            vehicleTypeIsLuxury = vehicleType.getString("luxury");
                            vehicleTypeLogo = vehicleType.getString("logo");
                            vehicleTypeIsPublic = Boolean.parseBoolean(vehicleType.getString("public"));
                            vehicleMaxPassengers = vehicleType.getString("passengers");
                            preferencesDescription = getString(R.string.no_preferences);
                        } catch (Exception e) {
                        }
                        // An estimate counts as carrying a preference when it has a preference
                        // object.
                        boolean havePreference = false;
                        try {
                            predictedValueData.getJSONObject("preference");
                            havePreference = true;
                        } catch (Exception e) {

                        }
                        // Keeps only the first preference-free estimate for each vehicle id.
                        // Estimates with a preference are skipped and do not claim the id, so a
                        // later preference-free one for the same vehicle is still accepted.
                        if (!vehiclesId.contains(vehicleId) && !havePreference) {
                            // Each price string is symbol, amount, a space and the code, e.g. $,
                            // 12.50 and USD give "$12.50 USD". The first string uses the full
                            // price and the second uses the chosen fare.
                            PredictedValue preferences = new PredictedValue(
                                    predictedValueData.getString("servicePriceId"),
                                    vehicleTypeDescription,
                                    preferencesDescription,
                                    currencySymbol + fullPrice + " " + currencyCode,
                                    currencySymbol + fare + " " + currencyCode,
                                    "",
                                    vehicleTypeIsLuxury,
                                    false,
                                    predictedValueData.toString(),
                                    vehicleTypeIsPublic,
                                    earlyPayment,
                                    vehicleId,
                                    vehicleTypeLogo,
                                    vehicleMaxPassengers
                            );
                            // The unformatted amounts are also kept in a ServiceValue attached to
                            // the estimate.
                            ServiceValue serviceValue = new ServiceValue(fare, fullPrice, currencyCode);
                            preferences.setServiceValue(serviceValue);
                            predictedValuesByVehicleId.add(preferences);
                            vehiclesId.add(vehicleId);
                        }
                    }
                }
            }
        } catch (Exception e) {
            //Ignore
        }
    }

    /**
     * Linear scan that returns the first estimate whose vehicle id matches. It returns null when
     * the list is missing or empty, when the id is empty, or when nothing matches.
     */
    private PredictedValue findFirstByVehicleId(String vehicleId) {
        PredictedValue value = null;
        if (predictedValuesByVehicleId != null && !predictedValuesByVehicleId.isEmpty() && !vehicleId.isEmpty()) {
            for (PredictedValue pv : predictedValuesByVehicleId) {
                if (pv.getVehicleId().equals(vehicleId)) {
                    value = pv;
                    break;
                }
            }
        }
        return value;
    }

}
