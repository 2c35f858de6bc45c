/*
 * Shows the bill for one finished trip. onCreate reads a positional String array extra named
 * "bill" into views and fields, and the order of calls matters: getViews must run before showData,
 * which hides rateLayout, and showData stores the encoded route and the charge data that the map
 * and the breakdown dialog read later. The Mapbox map is requested on each onResume, and the route
 * is drawn once it is ready. A rating goes to the API through Requests only once per screen,
 * because the rating panel is hidden after sending. Leaving the screen either just finishes, when
 * the "from" extra is "HISTORY", or clears the stored service state and reopens Principal.
 */
package com.dormelor.citytaxi;

import Objetos.AnalyticsEvent;
import Objetos.Payment;
import Objetos.Requests;
import Objetos.Usuario;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.google.android.material.textfield.TextInputEditText;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.utils.PolylineUtils;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zendesk.support.requestlist.RequestListActivity;

/**
 * Every MapView lifecycle callback below is forwarded so the map view follows the activity's
 * lifecycle.
 */
public class Bill extends AppCompatActivity {
    private Context context;
    private Usuario user;
    private Button rate;
    private TextInputEditText obs;
    private MapboxMap map;
    private MapView mapView;
    private ImageButton zoomIn, zoomOut, details;
    private Requests requests;
    /**
     * Strings taken from the "bill" extra in showData: serviceId is index 0, poly 1,
     * valueNoCharges 10, totalValue 11 and chargesJson 12.
     */
    private String serviceId, chargesJson, totalValue, valueNoCharges, poly;
    private String from;
    private TextView driverRating;
    private LinearLayout rateLayout;
    private RatingBar ratingBar;
    /**
     * KEY_CHARGE and KEY_VALUE are the row-map keys that the SimpleAdapter in details binds to
     * R.id.charge and R.id.value, so the two must stay in step.
     */
    private final String KEY_CHARGE = "charge";
    private final String KEY_VALUE = "value";
    /**
     * Stays 0.0 unless index 21 of the extra parses as a double; addCharges shows it as the
     * discount and subtracts it for the total paid.
     */
    private double promoValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mapbox must be given its token before setContentView inflates a layout that contains a
        // MapView.
        Mapbox.getInstance(this, getString(R.string.mapbox));
        setContentView(R.layout.activity_bill);
        initObjects();
        setToolbar();
        getViews(savedInstanceState);
        showData();
        listenEvents();
        configRating();
        removeNotifications();
    }

    /**
     * Cancels every notification this app has posted once the bill is on screen; any failure is
     * ignored.
     */
    private void removeNotifications(){
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }catch (Exception e){}
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.bill, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.problem) {
            problem();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the support request list with the contact button visible, from the toolbar menu's
     * "problem" item.
     */
    private void problem() {
        RequestListActivity.builder().withContactUsButtonVisible(true).show(this);
    }

    private void getViews(Bundle savedInstanceState) {
        zoomIn = (ImageButton) findViewById(R.id.zoom_in);
        zoomOut = (ImageButton) findViewById(R.id.zoom_out);
        details = (ImageButton) findViewById(R.id.details);
        mapView = (MapView) findViewById(R.id.mapView);
        rate = (Button) findViewById(R.id.rate);
        obs = (TextInputEditText) findViewById(R.id.obs);
        rateLayout = (LinearLayout) findViewById(R.id.rating_layout);
        ratingBar = (RatingBar) findViewById(R.id.rating);
        // The MapView gets the saved state here, since it has to be created before onStart and
        // onResume forward to it.
        mapView.onCreate(savedInstanceState);
    }

    private void listenEvents() {
        details.setOnClickListener(v -> details());
    }

    private void configRating() {
        rate.setOnClickListener(v -> {
            // A rating of 0 means no star is selected, so the request is not sent and a toast asks
            // for a choice instead.
            float rating = ratingBar.getRating();
            if (rating > 0) {
                String ratingString = obs.getText().toString();
                // The float becomes text through concatenation, so 4 stars is sent as "4.0".
                rateService(rating + "", ratingString);
            } else {
                user.mostrarToast(getResources().getString(R.string.selecciona_al_menos_opcion), context);
            }
        });
    }

    /**
     * Updates the UI as if the request succeeded: the toast, the displayed rating and the hidden
     * panel do not wait for a reply. Both listeners are empty, so the server's answer or error is
     * ignored. The form params hold the stored email, the rating, serviceId from showData and the
     * comment text.
     */
    private void rateService(String rating, String comment) {
        user.mostrarToast(getResources().getString(R.string.gracias), context);
        driverRating.setText(rating);
        String url = user.getApiUrl(context) + "/rating/service";
        Map<String, String> params = new HashMap<>();
        params.put("email", user.obtener("email", context));
        params.put("value", rating);
        params.put("service_id", serviceId);
        params.put("comments", comment);
        Response.Listener<String> response = response1 -> {
        };

        Response.ErrorListener error = error1 -> {

        };
        requests.post(url, params, user.getHeadersAPI(user, context), response, error);
        rateLayout.setVisibility(View.GONE);
    }

    private void setToolbar() {
        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar_bill);
        setSupportActionBar(toolBar);
        setTitle(getResources().getString(R.string.bill));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The up arrow behaves like onBackPressed. If the "from" extra is missing, from.equals
        // throws, the catch swallows it, and the tap does nothing.
        toolBar.setNavigationOnClickListener(view -> {
            try {
                if (from.equals("HISTORY"))
                    finish();
                else {
                    // Blanks the stored service id, states and rating flag, and removes the
                    // assigned driver and messages, before Principal is started with CLEAR_TOP and
                    // NEW_TASK.
                    user.guardar("id", "", context);
                    user.guardarEnPreferencias(context, "id", "");
                    user.guardar("estado", "", context);
                    user.guardar("estado_asignacion", "", context);
                    user.guardar("calificar", "", context);
                    user.removeAssigned(context);
                    user.deleteMessages(context);
                    Intent intent = new Intent(context, Principal.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } catch (Exception e) {
            }
        });
    }

    /**
     * Must run first: user, requests and from are used by every later step and by the listeners.
     */
    private void initObjects() {
        context = this;
        user = new Usuario();
        requests = new Requests(context);
        from = getIntent().getStringExtra("from");
    }

    private void showData() {
        // Data is read by position. Indices 0 to 18 are read without a guard, so a shorter array
        // throws here. Indices 19 to 21 are read inside try blocks and are optional.
        String values[] = getIntent().getStringArrayExtra("bill");
        ImageView paymentIcon = (ImageView) findViewById(R.id.payment_icon);
        TextView address = (TextView) findViewById(R.id.address);
        TextView hint = (TextView) findViewById(R.id.hint);
        TextView payment = (TextView) findViewById(R.id.payment);
        TextView time = (TextView) findViewById(R.id.time);
        TextView distance = (TextView) findViewById(R.id.distance);
        TextView total = (TextView) findViewById(R.id.total);
        TextView driverName = (TextView) findViewById(R.id.driver_name);
        TextView carInformation = (TextView) findViewById(R.id.car_information);
        TextView carReference = (TextView) findViewById(R.id.car_reference);
        TextView promoCode = (TextView) findViewById(R.id.promo_code);
        driverRating = (TextView) findViewById(R.id.driver_rating);
        CircleImageView driverImage = (CircleImageView) findViewById(R.id.driver_image);
        LinearLayout valueDetails = (LinearLayout) findViewById(R.id.value_details);
        // These fields are kept for later use: rateService needs serviceId, addCharges needs the
        // three value strings, and showPolyline needs poly.
        serviceId = values[0];
        chargesJson = values[12];
        totalValue = values[11];
        valueNoCharges = values[10];
        poly = values[1];
        try {
            // Index 18 is loaded as the driver image URL and index 7 is parsed as the payment
            // franchise code. Any failure leaves the icon and the image empty.
            Picasso.get().load(values[18]).into(driverImage);
            paymentIcon.setImageBitmap(Payment.franchiseIcon(Integer.valueOf(values[7]), context));
        } catch (Exception e) {
        }
        address.setText(values[4]);
        if (values[5] != null) {
            // A null value or the literal string "null" both show an empty hint.
            hint.setText(!values[5].equals("null") ? values[5] : "");
        } else
            hint.setText("");

        payment.setText(values[6]);

        if (values[8].isEmpty())
            time.setText(getResources().getString(R.string.no_data));
        else {
            try{
                // Index 8 is taken as seconds and formatted by getTimeInHours. If it does not
                // parse as a number, the raw text is shown.
                time.setText(getTimeInHours(Double.valueOf(values[8])));
            }catch (Exception e){
                time.setText(values[8]);
            }

        }

        if (values[9].isEmpty())
            distance.setText(getResources().getString(R.string.no_data));
        else
            distance.setText(values[9] + " " + getResources().getString(R.string.metros));

        total.setText(values[11]);
        driverName.setText(values[13]);
        carInformation.setText(values[14] + " - " + values[15]);
        carReference.setText(values[16]);
        driverRating.setText(values[17]);
        // Defaults to "true" when the array has no index 19, because the out-of-bounds exception
        // is caught.
        String calificable = "true";
        try {
            calificable = values[19];
        } catch (Exception e) {
        }
        // The rating panel is hidden when index 19 is "true" and index 17 (the shown driver
        // rating) is not empty. Otherwise it stays as the layout defines it.
        if (calificable.equals("true") && !values[17].isEmpty())
            rateLayout.setVisibility(View.GONE);
        try {
            // If index 20 is missing, the exception skips the promoValue parse too, so the
            // discount stays 0.0.
            promoCode.setText(values[20]);
            promoValue = Double.valueOf(values[21]);
        } catch (Exception e) {
        }

    }

    /**
     * Runs inside the getMapAsync callback. The zoom listeners are attached only here, so before
     * the map is ready the zoom buttons have no listener.
     */
    private void initMap() {
        map.getUiSettings().setAttributionEnabled(false);
        map.getUiSettings().setLogoEnabled(false);
        showPolyline();
        zoomIn.setOnClickListener(v -> {
            try {
                // Zooms one level in around the current camera target. The zoom-out listener below
                // does the same with minus one.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(map.getCameraPosition().target.getLatitude(), map.getCameraPosition().target.getLongitude()), map.getCameraPosition().zoom + 1.0));
            } catch (Exception e) {
            }
        });

        zoomOut.setOnClickListener(v -> {
            try {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(map.getCameraPosition().target.getLatitude(), map.getCameraPosition().target.getLongitude()), map.getCameraPosition().zoom - 1.0));
            } catch (Exception e) {
            }
        });
    }

    private void showPolyline() {
        try {
            // Decodes poly as an encoded polyline at precision 5, the Google polyline format, into
            // points.
            List<Point> points = PolylineUtils.decode(poly, 5);
            List<LatLng> latlngs = new ArrayList<>();
            for (int i = 0; i < points.size(); i++) {
                latlngs.add(new LatLng(points.get(i).latitude(), points.get(i).longitude()));
            }

            LatLngBounds latLngBounds = new LatLngBounds.Builder().includes(latlngs).build();
            // Centres the camera on the middle of the route's bounds at a fixed zoom of 12, rather
            // than fitting the bounds. If decoding or building the bounds throws, the catch leaves
            // the map without a route.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLngBounds.getCenter(), 12));
            map.addPolyline(new PolylineOptions()
                    .addAll(latlngs)
                    .width(5f)
                    .color(ContextCompat.getColor(context, R.color.morado)));
        } catch (Exception e) {
        }
    }

    /**
     * Builds the charge breakdown dialog. The adapter is bound to the empty itemList first, and
     * addCharges then fills that same list and notifies the adapter. If addCharges throws partway
     * through, the rows added so far are still shown.
     */
    private void details() {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.bill_description);
        dialog.setCancelable(true);
        dialog.show();
        ListView bill = (ListView) dialog.findViewById(R.id.bill);

        ArrayList<HashMap<String, String>> itemList = new ArrayList<HashMap<String, String>>();
        ListAdapter adapter = new SimpleAdapter(context, itemList, R.layout.item_bill,
                new String[]{KEY_CHARGE, KEY_VALUE}, new int[]{R.id.charge,
                R.id.value});
        bill.setAdapter(adapter);
        try {
            addCharges(itemList, bill);
        } catch (Exception e) {
        }

        Button ok = (Button) dialog.findViewById(R.id.accept);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Rows are added in a fixed order: value without charges, one row per JSON charge, total,
     * discount, then total paid. A charge whose "value" is not numeric is still listed but is left
     * out of totalCharges.
     */
    private void addCharges(ArrayList<HashMap<String, String>> itemList, ListView bill) throws JSONException {
        JSONArray chargesArray = new JSONArray(chargesJson);
        HashMap<String, String> charge = new HashMap<String, String>();
        charge.put(KEY_CHARGE, getResources().getString(R.string.value_no_charges));
        charge.put(KEY_VALUE, valueNoCharges);
        itemList.add(charge);
        double totalCharges = 0;
        for (int i = 0; i < chargesArray.length(); i++) {
            JSONObject chargeObject = chargesArray.getJSONObject(i);
            charge = new HashMap<String, String>();
            charge.put(KEY_CHARGE, chargeObject.getString("name"));
            charge.put(KEY_VALUE, chargeObject.getString("value"));
            itemList.add(charge);
            try {
                totalCharges += Double.valueOf(chargeObject.getString("value"));
            } catch (Exception e) {
            }

        }
        // If totalValue is not a number, this throws out to details(). When it is greater than 0
        // it is shown as the total. Otherwise the total is computed as valueNoCharges plus the sum
        // of charges, so "10" with charges of 2 and 3 shows 15.0.
        if (Double.valueOf(totalValue) > 0) {
            charge = new HashMap<String, String>();
            charge.put(KEY_CHARGE, getResources().getString(R.string.total));
            charge.put(KEY_VALUE, totalValue);
            itemList.add(charge);

        } else {
            charge = new HashMap<String, String>();
            charge.put(KEY_CHARGE, getResources().getString(R.string.total));
            charge.put(KEY_VALUE, (Double.valueOf(valueNoCharges) + totalCharges) + "");
            itemList.add(charge);
        }
        charge = new HashMap<String, String>();
        charge.put(KEY_CHARGE, getResources().getString(R.string.discount));
        charge.put(KEY_VALUE, promoValue + "");
        itemList.add(charge);
        try {
            // The amount paid comes from totalValue, not from the computed total, and is clamped
            // at 0. A totalValue of "15" with a promoValue of 4 gives 11.0, and "3" with 4 gives
            // 0.0.
            double total = Double.valueOf(totalValue) - promoValue;
            if (total < 0)
                total = 0;
            charge = new HashMap<String, String>();
            charge.put(KEY_CHARGE, getResources().getString(R.string.total_paid));
            charge.put(KEY_VALUE, total + "");
            itemList.add(charge);
        } catch (Exception e) {
        }
        updateList(bill);

    }

    /**
     * The cast assumes that details set a SimpleAdapter on this list.
     */
    private void updateList(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        ((SimpleAdapter) adapter).notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mapView.onResume();
        AnalyticsEvent.getInstance(context).addEventContent("Bill");
        // The map is requested on every resume, so the style is set and initMap runs again after
        // each return to the screen.
        mapView.getMapAsync(mapboxMap -> {
            map = mapboxMap;
            map.setStyle("mapbox://styles/mapbox/streets-v11");
            initMap();
        });
        try {
            // Applies only when opened with the "from" extra set to "PUSH". A missing extra
            // throws, and the catch ignores it.
            if (from.equals("PUSH"))
                user.updateJsonServiceInformation(4, context);
        } catch (Exception e) {
        }

    }

    /**
     * Splits the seconds into zero-padded h:m:s parts, so 3725 gives "01:02:05". Fractions of a
     * second are dropped, and hours of 100 or more print with more than two digits.
     */
    private String getTimeInHours(double time) {
        String timeFinal = "";
        try {
            int hour = (int) (time / 3600);
            int minutes = (int) ((time % 3600) / 60);
            int seconds = (int) ((time % 3600) % 60);
            String hr = "";
            String d = "";
            String s = "";
            if (hour < 10)
                hr = "0";
            if (minutes < 10)
                d = "0";
            if (seconds < 10)
                s = "0";
            timeFinal = hr + hour + ":" + d + minutes + ":" + s
                    + seconds;
            return timeFinal;
        } catch (Exception e) {
            return time + " s";
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Same exit logic as the toolbar's up arrow: it finishes for "HISTORY", and otherwise clears
     * the service state and opens Principal. super.onBackPressed is not called, so when "from" is
     * missing, back does nothing.
     */
    @Override
    public void onBackPressed() {
        try {
            if (from.equals("HISTORY"))
                finish();
            else {
                user.guardar("id", "", context);
                user.guardarEnPreferencias(context, "id", "");
                user.guardar("estado", "", context);
                user.guardar("estado_asignacion", "", context);
                user.guardar("calificar", "", context);
                user.removeAssigned(context);
                user.deleteMessages(context);
                Intent intent = new Intent(context, Principal.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } catch (Exception e) {
        }
    }
}
