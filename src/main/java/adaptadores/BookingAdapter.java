/*
 * Renders booking records in a ListView, one freshly inflated row each, showing service id,
 * address with hint, city, coordinates and booking date. The row has seven status labels, and the
 * branch chosen by the booking's state string hides six of them, leaving the one that matches.
 * Rows are never reused, so no visibility needs resetting between bindings.
 */
package adaptadores;

import Objetos.Booking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dormelor.citytaxi.R;

import java.util.List;

public class BookingAdapter extends ArrayAdapter<Booking> {

    private Context context;
    private List<Booking> bookings;

    public BookingAdapter(Context context, int resource, List<Booking> bookings) {
        super(context, resource, bookings);
        this.context = context;
        this.bookings = bookings;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on each call and convertView is ignored, so every row's label
        // visibility starts from the layout's defaults.
        View item = inflater.inflate(R.layout.item_booking, parent, false);

        TextView serviceId = item.findViewById(R.id.service_id);
        TextView address = item.findViewById(R.id.address);
        TextView city = item.findViewById(R.id.city);
        TextView canceledByUser = item.findViewById(R.id.canceled);
        TextView accepted = item.findViewById(R.id.accepted);
        TextView confirmed = item.findViewById(R.id.confirmed);
        TextView pending = item.findViewById(R.id.pending);
        TextView withoutTaxis = item.findViewById(R.id.without);
        TextView started = item.findViewById(R.id.started);
        TextView finished = item.findViewById(R.id.finished);
        TextView latitude = item.findViewById(R.id.latitude);
        TextView longitude = item.findViewById(R.id.longitude);
        TextView date = item.findViewById(R.id.date);

        serviceId.setText(this.bookings.get(position).getServiceId());
        // Address and hint are joined with a comma and a space; for example address "A" and hint
        // "H" give "A, H".
        address.setText(this.bookings.get(position).getAddress() + ", " + this.bookings.get(position).getHint());
        city.setText(this.bookings.get(position).getCity());
        latitude.setText(this.bookings.get(position).getLatitude());
        longitude.setText(this.bookings.get(position).getLongitude());
        date.setText(this.bookings.get(position).getBookingDate());

        // The comparisons below are exact and case-sensitive; the one label not hidden by the
        // chosen branch keeps its layout visibility.
        String state = this.bookings.get(position).getState();

        if(state.equals("ACCEPTED")) {
            canceledByUser.setVisibility(View.GONE);
            confirmed.setVisibility(View.GONE);
            pending.setVisibility(View.GONE);
            withoutTaxis.setVisibility(View.GONE);
            started.setVisibility(View.GONE);
            finished.setVisibility(View.GONE);
        } else if(state.equals("CANCELED_BY_USER")) {
            accepted.setVisibility(View.GONE);
            confirmed.setVisibility(View.GONE);
            pending.setVisibility(View.GONE);
            withoutTaxis.setVisibility(View.GONE);
            started.setVisibility(View.GONE);
            finished.setVisibility(View.GONE);
        } else if(state.equals("CONFIRMED")) {
            canceledByUser.setVisibility(View.GONE);
            accepted.setVisibility(View.GONE);
            pending.setVisibility(View.GONE);
            withoutTaxis.setVisibility(View.GONE);
            started.setVisibility(View.GONE);
            finished.setVisibility(View.GONE);
        } else if(state.equals("PENDING")) {
            canceledByUser.setVisibility(View.GONE);
            accepted.setVisibility(View.GONE);
            confirmed.setVisibility(View.GONE);
            withoutTaxis.setVisibility(View.GONE);
            started.setVisibility(View.GONE);
            finished.setVisibility(View.GONE);
        } else if(state.equals("STARTED")) {
            canceledByUser.setVisibility(View.GONE);
            accepted.setVisibility(View.GONE);
            confirmed.setVisibility(View.GONE);
            pending.setVisibility(View.GONE);
            withoutTaxis.setVisibility(View.GONE);
            finished.setVisibility(View.GONE);
        } else if(state.equals("WITHOUT_TAXIS")) {
            canceledByUser.setVisibility(View.GONE);
            accepted.setVisibility(View.GONE);
            confirmed.setVisibility(View.GONE);
            pending.setVisibility(View.GONE);
            started.setVisibility(View.GONE);
            finished.setVisibility(View.GONE);
        } else {
            canceledByUser.setVisibility(View.GONE);
            accepted.setVisibility(View.GONE);
            confirmed.setVisibility(View.GONE);
            pending.setVisibility(View.GONE);
            started.setVisibility(View.GONE);
            withoutTaxis.setVisibility(View.GONE);
        }

        return item;
    }

}
