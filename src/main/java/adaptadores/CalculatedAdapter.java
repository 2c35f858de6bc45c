/*
 * Shows a list of predicted vehicle options as selectable rows and reports the row the user picks.
 * Each row displays a capitalised description and type, a public-vehicle label, an optional
 * passenger maximum and an icon loaded by Picasso. Only one row is highlighted, the one at
 * selectedItemPosition. A tap on another row moves the highlight, updates the selected flags on
 * the PredictedValue items, redraws the old and new rows, and sends the chosen option to the
 * PriceSelectionListener as one delimited string.
 */
package adaptadores;

import Objetos.PredictedValue;
import Objetos.PriceSelectionListener;
import Objetos.Usuario;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dormelor.citytaxi.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CalculatedAdapter extends RecyclerView.Adapter<CalculatedAdapter.CalculateViewHolder> {
    private Context context;
    private Usuario user;
    /**
     * This is the same list object the caller passed in, so swap and clearData change the caller's
     * list in place rather than replacing it.
     */
    private ArrayList<PredictedValue> predictions;
    private PriceSelectionListener priceSelectionListener;

    /**
     * Starts at 0, so the first row is drawn as selected before any tap; an old position past
     * the end of the list is skipped when a row is tapped.
     */
    private int selectedItemPosition = 0;

    public CalculatedAdapter(ArrayList<PredictedValue> predictedValues, Context context, PriceSelectionListener listener) {
        this.predictions = predictedValues;
        this.context = context;
        this.user = new Usuario();
        this.priceSelectionListener = listener;
    }

    /**
     * Clears and refills the existing list, then redraws every row. selectedItemPosition is left
     * unchanged, so after a swap the highlight stays on the same index, not on the same item.
     */
    public void swap(ArrayList<PredictedValue> list) {
        predictions.clear();
        predictions.addAll(list);
        notifyDataSetChanged();
    }

    public void clearData() {
        predictions.clear();
        notifyDataSetChanged();
    }

    @Override
    public CalculateViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_predicted_value, parent, false);
        return new CalculateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CalculateViewHolder calculateViewHolder, int position) {
        // Text is normalised before display, for example "sEDAN" becomes "Sedan".
        calculateViewHolder.description.setText(capitalizeFirstLetter(predictions.get(position).getDescription()));
        calculateViewHolder.luxury.setText(capitalizeFirstLetter(predictions.get(position).getType()));
        // A visibility is set in both branches because row views are recycled. Setting it in only
        // one branch would let a reused view keep an earlier row's label.
        if (predictions.get(position).isPublic()) {
            calculateViewHolder.isPublic.setVisibility(View.VISIBLE);
            calculateViewHolder.isPublic.setText(context.getString(R.string.public_vehicle));
        } else {
            calculateViewHolder.isPublic.setVisibility(View.GONE);
        }

        // A row shows the passenger block only when getPassengers is non-empty. For example, "4"
        // displays as the max string, a space, and "4".
        if (!predictions.get(position).getPassengers().isEmpty()) {
            calculateViewHolder.passengerInfo.setVisibility(View.VISIBLE);
            calculateViewHolder.passengerNumber.setText(context.getString(R.string.max) + " " + predictions.get(position).getPassengers());
        } else {
            calculateViewHolder.passengerInfo.setVisibility(View.GONE);
        }

        Drawable drawable;
        // The highlight depends only on the index compared with selectedItemPosition, not on the
        // item's selected flag. notifyItemChanged must run for both the old and new index to
        // repaint them.
        if (position == selectedItemPosition) {
            drawable = ContextCompat.getDrawable(context, R.drawable.selected_predicted);
        } else {
            drawable = ContextCompat.getDrawable(context, R.drawable.redondear_direccion);
        }
        calculateViewHolder.container.setBackground(drawable);

        // Picasso shows the default car icon while loading and on load failure. Any exception
        // raised while starting the request is caught, so binding still completes.
        try {
            Picasso.get()
                    .load(predictions.get(position).getIcon())
                    .placeholder(R.drawable.default_car_icon)
                    .error(R.drawable.default_car_icon)
                    .into(calculateViewHolder.vehicleIcon);
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        return predictions.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public class CalculateViewHolder extends RecyclerView.ViewHolder {
        TextView description, luxury, isPublic, passengerNumber;
        ImageView vehicleIcon;
        LinearLayoutCompat container, passengerInfo;

        CalculateViewHolder(View itemView) {
            super(itemView);

            description = itemView.findViewById(R.id.descripcion);
            container = itemView.findViewById(R.id.container);
            vehicleIcon = itemView.findViewById(R.id.icon_predicted);
            luxury = itemView.findViewById(R.id.luxury);
            isPublic = itemView.findViewById(R.id.ispublic);
            passengerInfo = itemView.findViewById(R.id.passenger_info);
            passengerNumber = itemView.findViewById(R.id.passengers_number);

            // The click listener is attached once per holder. It reads the current adapter
            // position on each tap, so it stays correct after the view is recycled for another
            // row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the row that is already selected does nothing, and the listener is
                    // not called again.
                    if (selectedItemPosition != getAdapterPosition()) {
                        // The bounds check avoids an IndexOutOfBounds error when the list has
                        // shrunk since the last selection, for example after clearData.
                        if (selectedItemPosition < predictions.size()) {
                            predictions.get(selectedItemPosition).setSelected(false);
                        }
                        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.redondear_direccion);
                        container.setBackground(drawable);
                        // The old index is redrawn before selectedItemPosition changes, so its
                        // rebind picks the unselected drawable.
                        notifyItemChanged(selectedItemPosition);
                        selectedItemPosition = getAdapterPosition();
                        predictions.get(selectedItemPosition).setSelected(true);
                        notifyItemChanged(selectedItemPosition);
                        // The listener receives description, type and public flag joined by "|",
                        // for example "Sedan|economy|true".
                        priceSelectionListener.onPriceSelected(predictions.get(selectedItemPosition).getDescription() + "|" + predictions.get(selectedItemPosition).getType() + "|" + predictions.get(selectedItemPosition).isPublic());
                    }
                }
            });
        }
    }

    /**
     * Returns null or empty input unchanged. Otherwise it upper-cases the first character and
     * lower-cases the rest, so "hELLO wORLD" becomes "Hello world".
     */
    private String capitalizeFirstLetter(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase();
    }
}
