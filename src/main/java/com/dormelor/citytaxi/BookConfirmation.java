/*
 * Shows the details of one booking that arrives as a string array in the launching Intent, picks
 * which status panel is visible from that array's first entry, and lets the user call the driver
 * or cancel the booking. onCreate runs initObjects, getViews, setToolbar, showData and
 * addListeners in that order. showData fills the type, phone and serviceId fields, which the click
 * listeners read later. Cancelling goes from the cancel_booking click through a yes/no dialog to a
 * POST of service_id; success returns the user to Principal, and failure only shows a toast.
 */
package com.dormelor.citytaxi;

import Objetos.AnalyticsEvent;
import Objetos.Requests;
import Objetos.Usuario;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * Class to control the booking detail view.
 */
public class BookConfirmation extends AppCompatActivity {

    /**
     * Helper object that supplies the security code, API base URL, request headers and toasts; it
     * is never tied to the booking itself.
     */
    private Usuario user;
    private Context context;
    /**
     * Created by initPd for each cancel request and dismissed in both request callbacks.
     */
    private ProgressDialog pd;
    private Requests requests;
    private RelativeLayout driverLayout;
    /**
     * Status panels: showData leaves exactly one of these visible, chosen by the booking status.
     */
    private LinearLayout acceptedBooking, confirmedBooking, canceledBooking,
            finishedBooking, startedBooking, pendingBooking, withoutBooking;
    private TextView driverName, carInformation, carReference, date, code, info, address, hint;
    private CircleImageView photo;
    /**
     * Filled by showData from indices 1, 0 and 6 of the booking array; serviceId is posted on
     * cancel and phone is dialed by the call icon.
     */
    private String serviceId, type, phone;
    /**
     * Clickable cancel area, distinct from the cancelBooking() method of the same name; showData
     * hides it for every status except ACCEPTED, CONFIRMED and PENDING.
     */
    private LinearLayout cancelBooking;
    private ImageView call;

    /**
     * Basic method to configure all the views and objects for the layout.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_confirmation);

        // Order matters: showData needs user and context from initObjects and the views from
        // getViews, and addListeners needs the views too; reordering would dereference null
        // fields.
        initObjects();
        getViews();
        setToolbar();
        showData();
        addListeners();
    }

    /**
     * Method to instance all the objects used for this layout.
     */
    private void initObjects() {
        user = new Usuario();
        context = this;
        requests = new Requests(context);
    }

    /**
     * Method to register the analytics user view.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Logs the screen view on every return to the foreground, including after a phone call
        // ends.
        AnalyticsEvent.getInstance(context).addEventContent("BookConfirmation");
    }

    /**
     * Method to instance all the views used for this layout.
     */
    private void getViews() {
        driverName = findViewById(R.id.driver_name);
        carInformation = findViewById(R.id.car_information);
        carReference = findViewById(R.id.car_reference);
        date = findViewById(R.id.date);
        code = findViewById(R.id.security);
        info = findViewById(R.id.booking_information);
        address = findViewById(R.id.address);
        hint = findViewById(R.id.hint);
        photo = findViewById(R.id.photo);
        confirmedBooking = findViewById(R.id.confirmed_booking);
        acceptedBooking = findViewById(R.id.accepted_booking);
        canceledBooking = findViewById(R.id.canceled_booking);
        cancelBooking = findViewById(R.id.cancel_booking);
        startedBooking = findViewById(R.id.started_booking);
        pendingBooking = findViewById(R.id.pending_booking);
        withoutBooking = findViewById(R.id.without_booking);
        finishedBooking = findViewById(R.id.finished_booking);
        driverLayout = findViewById(R.id.driver_layout);
        call = findViewById(R.id.call);
    }

    /**
     * Method to configure the toolbar layout.
     */
    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_booking);
        toolbar.setTitle(getResources().getString(R.string.my_bookings));

        setSupportActionBar(toolbar);
        // getSupportActionBar() is non-null here only because setSupportActionBar ran on the line
        // above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    finish();
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Method to show all the data for the booking selected.
     */
    private void showData() {
        // Precondition: the extra must be a String array with at least 16 entries, because indices
        // 0 to 15 are read outside any try; a missing extra or a shorter array throws and crashes
        // onCreate.
        String[] bookingData = getIntent().getStringArrayExtra("booking");
        type = bookingData[0];
        phone = bookingData[6];
        serviceId = bookingData[1];

        // Preparing name (information)
        driverName.setText(bookingData[3]);
        // Entries "A" at index 2 and "B" at index 5 display as "A - B".
        carInformation.setText(bookingData[2] + " - " + bookingData[5]);
        carReference.setText(bookingData[8] + " " + bookingData[9]);

        // Date and code
        date.setText(bookingData[15]);
        // The code shown comes from the user helper, not from the booking array.
        code.setText(user.getCode(context));

        try {
            // Shows the avatar drawable while the image at index 13 loads and when it fails; an
            // exception thrown while building the request is swallowed and leaves the layout's
            // photo.
            Picasso.get().load(bookingData[13]).placeholder(R.drawable.avatar).error(R.drawable.avatar).into(photo);
        } catch (Exception ignored) {
        }

        // Indices 16 and 17 are optional: with 17 entries the address is set and reading index 17
        // throws, so hint keeps its layout text.
        try {
            address.setText(bookingData[16]);
            hint.setText(bookingData[17]);
        } catch (Exception ignored) {
        }

        // Hiding elements if is needed
        if (type.equals("ACCEPTED")) {
            canceledBooking.setVisibility(View.GONE);
            confirmedBooking.setVisibility(View.GONE);
            pendingBooking.setVisibility(View.GONE);
            withoutBooking.setVisibility(View.GONE);
            startedBooking.setVisibility(View.GONE);
            finishedBooking.setVisibility(View.GONE);
        } else if (type.equals("CANCELED_BY_USER")) {
            acceptedBooking.setVisibility(View.GONE);
            confirmedBooking.setVisibility(View.GONE);
            pendingBooking.setVisibility(View.GONE);
            withoutBooking.setVisibility(View.GONE);
            startedBooking.setVisibility(View.GONE);
            cancelBooking.setVisibility(View.GONE);
            info.setVisibility(View.GONE);
            finishedBooking.setVisibility(View.GONE);
        } else if (type.equals("CONFIRMED")) {
            canceledBooking.setVisibility(View.GONE);
            acceptedBooking.setVisibility(View.GONE);
            pendingBooking.setVisibility(View.GONE);
            withoutBooking.setVisibility(View.GONE);
            startedBooking.setVisibility(View.GONE);
            finishedBooking.setVisibility(View.GONE);
        } else if (type.equals("PENDING")) {
            canceledBooking.setVisibility(View.GONE);
            acceptedBooking.setVisibility(View.GONE);
            confirmedBooking.setVisibility(View.GONE);
            withoutBooking.setVisibility(View.GONE);
            startedBooking.setVisibility(View.GONE);
            finishedBooking.setVisibility(View.GONE);
        } else if (type.equals("STARTED")) {
            canceledBooking.setVisibility(View.GONE);
            acceptedBooking.setVisibility(View.GONE);
            confirmedBooking.setVisibility(View.GONE);
            pendingBooking.setVisibility(View.GONE);
            withoutBooking.setVisibility(View.GONE);
            cancelBooking.setVisibility(View.GONE);
            finishedBooking.setVisibility(View.GONE);
        } else if (type.equals("WITHOUT_TAXIS")) {
            canceledBooking.setVisibility(View.GONE);
            acceptedBooking.setVisibility(View.GONE);
            confirmedBooking.setVisibility(View.GONE);
            pendingBooking.setVisibility(View.GONE);
            startedBooking.setVisibility(View.GONE);
            cancelBooking.setVisibility(View.GONE);
            info.setVisibility(View.GONE);
            finishedBooking.setVisibility(View.GONE);
        } else {
            canceledBooking.setVisibility(View.GONE);
            acceptedBooking.setVisibility(View.GONE);
            confirmedBooking.setVisibility(View.GONE);
            pendingBooking.setVisibility(View.GONE);
            startedBooking.setVisibility(View.GONE);
            cancelBooking.setVisibility(View.GONE);
            info.setVisibility(View.GONE);
            withoutBooking.setVisibility(View.GONE);
        }

        // Validation if driver exists
        if (bookingData[3].isEmpty() || bookingData[3].contains("null")) {
            driverLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Method to add all the listeners of this activity.
     */
    private void addListeners() {
        // Listener to call event (when call icon is pressed)
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // ACTION_CALL dials immediately and needs the CALL_PHONE permission; without
                    // it startActivity throws a SecurityException, which is caught, so the tap
                    // does nothing.
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + phone));
                    startActivity(intent);
                } catch (Exception ignored) {
                }
            }
        });
        // Listener to show the cancel booking dialog
        cancelBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the confirmation dialog first; the request is only sent if the user
                // answers yes.
                confirmCancel();
            }
        });
    }

    /**
     * Method to cancel a booking. A request is made to cancel and if the response is success
     * the user is returned to the main view.
     */
    private void cancelBooking() {
        // The progress dialog is not cancelable, so it blocks further taps until a callback
        // dismisses it.
        initPd();
        String URL = user.getApiUrl(context) + "/reservation/cancel";
        Map<String, String> params = new HashMap<>();
        params.put("service_id", serviceId);
        Map<String, String> headers = user.getHeadersAPI(user, context);
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The progress dialog is dismissed before the toast and navigation so it doesn't
                // outlive this screen.
                dismissPd();
                user.mostrarToast(getResources().getString(R.string.el_servicio_ha_sido_cancelado), context);
                Intent intent = new Intent(context, Principal.class);
                // CLEAR_TOP removes activities above an existing Principal, including this one, so
                // Back won't return to a cancelled booking.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        };
        Response.ErrorListener errListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissPd();
                user.mostrarToast(getResources().getString(R.string.no_se_pudo_cancelar), context);
            }
        };
        // The result is handled only through the two listeners above, each of which ends the
        // progress dialog.
        requests.post(URL, params, headers, listener, errListener);
    }

    /**
     * Method to show the confirmation dialog for the cancel booking question.
     */
    private void confirmCancel() {
        final Dialog dialog = new Dialog(context);
        // A transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.alerta_confirmacion);
        dialog.setTitle(getResources().getString(R.string.citytaxi));
        ((TextView) dialog.findViewById(R.id.texto_alerta_confirmacion)).setText
                (getResources().getString(R.string.cancel_booking_question));
        // Back and outside touches can't close it; the user must choose yes or no.
        dialog.setCancelable(false);
        dialog.show();
        Button aceptar = dialog.findViewById(R.id.aceptar_confirmacion);
        aceptar.setText(getResources().getString(R.string.si));
        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the question first keeps it from staying on screen behind the progress
                // dialog.
                dialog.dismiss();
                cancelBooking();
            }
        });
        Button cancelar = dialog.findViewById(R.id.cancelar_confirmacion);
        cancelar.setText(getResources().getString(R.string.no));
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Method to show the progress dialog.
     */
    private void initPd() {
        // Indeterminate and not cancelable, matching the blocking wait for the cancel request.
        pd = ProgressDialog.show(context, getResources().getString(R.string.un_segundo),
                getResources().getString(R.string.realizando_peticion), true, false);
    }

    /**
     * Method to dismiss progress dialog.
     */
    private void dismissPd() {
        try{
            // Guards against pd being null or its window already gone, for instance after the
            // activity finished; such failures are ignored.
            pd.dismiss();
        }catch (Exception e){
        }
    }
}
