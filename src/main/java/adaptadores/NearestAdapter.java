/*
 * Shows nearby drivers as rows with photo, name, rating, distance, car data and, when present, a
 * predicted fare with an optional passenger limit. Binding a row that has a predicted value hands
 * its id, destination JSON, preference ids and vehicle id to Usuario.guardar. Tapping a row reads
 * the texts back from that row's views and calls findFirstByVehicleId, which rewrites those keys
 * plus min, max, currency and early-payment values for the matching entry. It then starts
 * NearestPreferences with the row's texts.
 */
package adaptadores;

import Objetos.Nearest;
import Objetos.PredictedValue;
import Objetos.Usuario;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dormelor.citytaxi.NearestPreferences;
import com.dormelor.citytaxi.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class NearestAdapter extends RecyclerView.Adapter<NearestAdapter.NearestViewHolder> {

    /**
     * Backing list, held by reference: the adapter reads it on every bind and click and never
     * copies it.
     */
    private ArrayList<Nearest> nearests;

    private Context context;

    /**
     * Used only to call guardar while binding; findFirstByVehicleId creates its own Usuario.
     */
    private Usuario user;

    public NearestAdapter(ArrayList<Nearest> n, Context c) {
        this.nearests = n;
        this.context = c;
        this.user = new Usuario();
    }

    @NonNull
    @Override
    public NearestViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nearest, parent, false);
        return new NearestViewHolder(layoutView, this.context);
    }

    @Override
    public void onBindViewHolder(@NonNull NearestViewHolder holder, int position) {
        holder.id.setText(this.nearests.get(position).getId());
        holder.name.setText(this.nearests.get(position).getName());
        holder.distance.setText(this.nearests.get(position).getDistance());
        holder.rating.setText(this.nearests.get(position).getRating());
        // Joins plate and side number, so plate "ABC123" with side number "45" shows "ABC123 -
        // 45".
        holder.carInfo.setText(this.nearests.get(position).getLicensePlate() + " - " + this.nearests.get(position).getSideNumber());
        holder.carReference.setText(this.nearests.get(position).getCarReference());
        // The photo URL is kept in a view so the click handler can read it from the row along with
        // the other texts.
        holder.urlPhoto.setText(this.nearests.get(position).getPhoto());

        try {
            // Any exception from the image load is ignored and binding continues with the fare
            // section.
            Picasso.get().load(this.nearests.get(position).getPhoto())
                    .placeholder(R.drawable.avatar)
                    .error(R.drawable.avatar)
                    .into(holder.photo);
        } catch (Exception e) {

        }

        //SET VALUE
        if (this.nearests.get(position).getPredictedValue() != null) {
            // onBindViewHolder runs whenever a row comes into view, so these four keys hold the
            // values of whichever fare row was bound last; a tap rewrites them through
            // findFirstByVehicleId.
            PredictedValue serviceValue = this.nearests.get(position).getPredictedValue();
            //----UPDATE CALCULATED ID
            this.user.guardar("calculated_id", serviceValue.getId(), this.context);
            //----UPDATE DESTINATIONS
            this.user.guardar("selected_destination", serviceValue.getJson(), this.context);
            //----UPDATE PREFERENCES
            this.user.guardar("selected_preferences", serviceValue.getPreferencesIds(), this.context);
            //----UPDATE VEHICLE ID
            this.user.guardar("selected_vehicle_id", serviceValue.getVehicleId(), this.context);
            // Visibility is set in both branches because holders are reused, and a recycled row
            // could otherwise keep a previous driver's fare.
            holder.valueContainer.setVisibility(View.VISIBLE);
            // Early payment shows a single amount; otherwise a range, so min "8000" and value
            // "10000" show "8000 - 10000".
            if (this.nearests.get(position).getPredictedValue().isEarlyPayment()) {
                holder.value.setText(this.nearests.get(position).getPredictedValue().getValue());
            } else {
                holder.value.setText(this.nearests.get(position).getPredictedValue().getMinValue() + " - " + this.nearests.get(position).getPredictedValue().getValue());
            }
            // An empty passengers string hides the passenger row; otherwise it shows the
            // R.string.max text, a space and the count.
            if (!this.nearests.get(position).getPredictedValue().getPassengers().isEmpty()) {
                holder.passengersNumber.setText(this.context.getString(R.string.max) + " " + this.nearests.get(position).getPredictedValue().getPassengers());
                holder.passengerInfo.setVisibility(View.VISIBLE);
            } else {
                holder.passengerInfo.setVisibility(View.GONE);
            }
        } else {
            // Rows without a predicted value hide both sections, again so a reused holder drops
            // earlier content.
            holder.valueContainer.setVisibility(View.GONE);
            holder.passengerInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return this.nearests.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
    
    /**
     * Holds the row's views; the click listener uses their current text, so it always reflects the
     * entry last bound to this holder.
     */
    public class NearestViewHolder extends RecyclerView.ViewHolder {
        CircleImageView photo;
        TextView name, rating, distance, carInfo, carReference, id, urlPhoto, value, passengersNumber;
        LinearLayoutCompat passengerInfo, valueContainer;

        NearestViewHolder(@NonNull View itemView, Context ctx) {
            super(itemView);
            this.photo = itemView.findViewById(R.id.driver_image);
            this.id = itemView.findViewById(R.id.nearest_id);
            this.name = itemView.findViewById(R.id.name);
            this.rating = itemView.findViewById(R.id.rating);
            this.distance = itemView.findViewById(R.id.distance);
            this.carInfo = itemView.findViewById(R.id.car_information);
            this.carReference = itemView.findViewById(R.id.car_reference);
            this.urlPhoto = itemView.findViewById(R.id.url_photo);
            this.value = itemView.findViewById(R.id.value);
            this.valueContainer = itemView.findViewById(R.id.value_container);
            this.passengerInfo = itemView.findViewById(R.id.passenger_info);
            this.passengersNumber = itemView.findViewById(R.id.passengers_number);
            itemView.setOnClickListener(view -> {
                // The array order (id, name, rating, car info, car reference, photo URL) is what
                // the "driver" extra carries to NearestPreferences.
                String [] data = new String[] {this.id.getText().toString(), this.name.getText().toString(), this.rating.getText().toString(),
                this.carInfo.getText().toString(), this.carReference.getText().toString(), this.urlPhoto.getText().toString()};                
                // Runs before startActivity so the fare values for the tapped driver are handed to
                // guardar before the next screen opens.
                findFirstByVehicleId(this.id.getText().toString());
                Intent i = new Intent(ctx, NearestPreferences.class);
                i.putExtra("driver", data);
                ctx.startActivity(i);
            });
        }
    }

    /**
     * Compares the tapped row's id text with each entry's getId(), scanning the whole list without
     * stopping, so with duplicate ids the last match's values are the ones written last. Entries
     * without a predicted value or service value write nothing, and the keys keep what the last
     * bind wrote.
     */
    private void findFirstByVehicleId(String id) {
        for (Nearest element : nearests) {
            if (element.getId().equals(id)) {
                if (element.getPredictedValue() != null) {
                    if (element.getPredictedValue().getServiceValue() != null) {
                        Usuario u = new Usuario();
                        u.guardar("min_calculated_value", element.getPredictedValue().getServiceValue().getMinValue(), context);
                        u.guardar("calculated_value", element.getPredictedValue().getServiceValue().getMaxValue(), context);
                        u.guardar("calculated_currency", element.getPredictedValue().getServiceValue().getCurrency(), context);
                        // The boolean is written as the text "true" or "false".
                        u.guardar("earlyPayment", String.valueOf(element.getPredictedValue().isEarlyPayment()), context);
                        u.guardar("calculated_id", element.getPredictedValue().getId(), context);
                        u.guardar("selected_vehicle_id", element.getPredictedValue().getVehicleId(), context);
                        u.guardar("selected_destination", element.getPredictedValue().getJson(), context);
                        u.guardar("selected_preferences", element.getPredictedValue().getPreferencesIds(), context);
                    }
                }
            }
        }
    }
}
