/*
 * Lists the user's reservations and opens a confirmation screen for the one tapped. On every
 * resume, getMyBookings fetches /reservations, converts the data array into Booking objects stored
 * in the bookings field, and binds them through a new adapter. The click listener indexes that
 * same field by row position, so the field and the adapter must stay in step.
 */
package Fragmentos.Fragmentos_menu;

import Objetos.AnalyticsEvent;
import Objetos.Booking;
import Objetos.Requests;
import Objetos.Usuario;

import adaptadores.BookingAdapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dormelor.citytaxi.BookConfirmation;
import com.dormelor.citytaxi.R;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MyBooks#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MyBooks extends Fragment {
    public static final String ARG_PARAM1 = "param1";
    private Requests requests;
    private Usuario user;
    private ProgressDialog pd;
    private ListView list;
    private BookingAdapter adapter;
    /**
     * Set only when a response has at least one booking; an empty response leaves the previous
     * list and adapter in place.
     */
    private List<Booking> bookings;
    private Context context;

    public static MyBooks newInstance(String param1) {
        MyBooks fragment = new MyBooks();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_books, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initObjects();
        getViews();
        listenEvents();
    }

    private void initObjects() {
        context = getActivity();
        requests = new Requests(context);
        user = new Usuario();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void getViews() {
        list = (ListView) getActivity().findViewById(R.id.list);
    }


    private void showBookings(List<Booking> bookings) {
        adapter = new BookingAdapter(context, 1, bookings);
        list.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        getMyBookings();
        AnalyticsEvent.getInstance(context).addEventContent("MyBooksFragment");
        AnalyticsEvent.getInstance(context).addEventContent("BookingHistory");
    }

    private void listenEvents() {
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is used directly as the list index, which holds because the
                // adapter is built from this same list.
                Booking booking = bookings.get(position);
                String data[] = {
                        booking.getState(),
                        booking.getServiceId(),
                        booking.getTaxi(),
                        booking.getDriver(),
                        booking.getPush(),
                        booking.getPlaque(),
                        booking.getDriverPhone(),
                        booking.getDeviceId(),
                        booking.getMake() + " " + booking.getReference(),
                        booking.getModel(),
                        booking.getQualification(),
                        booking.getEnterprise(),
                        booking.getEnterprisePhoto(),
                        booking.getDriverPhoto(),
                        booking.getEnterprisePhone(),
                        booking.getBookingDate(),
                        booking.getAddress(),
                        booking.getHint()
                };
                // The receiver gets the booking as a positional string array under the booking
                // key.
                Intent intent = new Intent(context, BookConfirmation.class);
                intent.putExtra("booking", data);
                startActivity(intent);
            }
        });
    }

    private void getMyBookings() {
        initPd();
        String endpoint = "/reservations";
        String url = user.getApiUrl(context) + endpoint;
        Map<String, String> headers = user.getHeadersAPI(user, context);
        Response.Listener<String> successListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissPd();
                try {
                    JSONObject data = new JSONObject(response);
                    // This local array shadows the field, which is why the field is reached below
                    // as MyBooks.this.bookings.
                    JSONArray bookings = data.getJSONArray("data");
                    if (bookings.length() > 0) {
                        MyBooks.this.bookings = new Booking().getMyBookings(bookings);
                        showBookings(MyBooks.this.bookings);
                    } else {
                        // With no reservations, an alert is shown and the list keeps whatever it
                        // displayed before.
                        user.alerta(context, context.getResources().getString(R.string.no_bookings));
                    }
                } catch (JSONException e) {
                    // A malformed body shows the raw exception text to the user.
                    user.alerta(context, e.toString());
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissPd();
                // The user-facing message is derived from the Volley error by the Usuario helper.
                user.alerta(context, user.getMensajeError(error).toString());
            }
        };

        requests.get(url, headers, successListener, errorListener);
    }


    public void initPd() {
        // Closes any open dialog first so that repeated resumes do not stack them; dismissPd
        // ignores the null pd that exists before the first call.
        dismissPd();
        pd = ProgressDialog.show(context, getResources().getString(R.string.un_segundo), getResources().getString(R.string.realizando_peticion), true, false);
    }

    public void dismissPd() {
        try {
            pd.dismiss();
        } catch (Exception e) {
        }
    }
}
