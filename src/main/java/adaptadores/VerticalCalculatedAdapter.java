/*
 * Shows fare predictions as selectable rows and keeps one row marked, writing that fare's data
 * through Usuario.guardar so the request flow can read it later. The constructor marks the first
 * row and saves it. A tap on another row moves the mark, redraws the old and new rows, and saves
 * the new one. onBindViewHolder draws each row from its PredictedValue and gives the marked row a
 * different background.
 */
package adaptadores;

import Objetos.PredictedValue;
import Objetos.Usuario;

import android.content.Context;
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

import org.json.JSONObject;

/**
 * Lista vertical con las tarifas del grupo elegido en CalculatedAdapter (misma descripción, tipo y
 * carácter público). La fila seleccionada, la primera al inicio, queda guardada como la tarifa
 * que usará la solicitud (calculated_id, selected_destination, ...), igual que en NearestAdapter.
 */
public class VerticalCalculatedAdapter extends RecyclerView.Adapter<VerticalCalculatedAdapter.InfoViewHolder> {
    private Context context;
    private Usuario user;
    private ArrayList<PredictedValue> predictions;
    /**
     * Index of the marked row. It starts at 0 to match the first row, which the constructor saves.
     */
    private int selectedItemPosition = 0;

    public VerticalCalculatedAdapter(ArrayList<PredictedValue> predictedValues, Context context) {
        this.predictions = predictedValues;
        this.context = context;
        this.user = new Usuario();
        // With an empty list nothing is saved, so any earlier stored values stay as they were.
        if (!predictions.isEmpty()) {
            saveSelection(predictions.get(0));
        }
    }

    public void clearData() {
        // This clears the caller's own list, because the adapter keeps the reference it was given.
        predictions.clear();
        notifyDataSetChanged();
    }

    @Override
    public InfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_predicted_value_info, parent, false);
        return new InfoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(InfoViewHolder holder, int position) {
        PredictedValue prediction = predictions.get(position);
        holder.type.setText(prediction.getType());
        // Early payment shows a single amount. Otherwise the row shows a range: for example, a
        // minimum of 8 and a value of 12 give "8 - 12".
        if (prediction.isEarlyPayment()) {
            holder.value.setText(prediction.getValue());
        } else {
            holder.value.setText(prediction.getMinValue() + " - " + prediction.getValue());
        }
        // The passenger line appears only when the passenger count is non-empty, shown as the max
        // label followed by the count, e.g. "<max> 4".
        if (prediction.getPassengers() != null && !prediction.getPassengers().isEmpty()) {
            holder.passengerInfo.setVisibility(View.VISIBLE);
            holder.passengerNumber.setText(context.getString(R.string.max) + " " + prediction.getPassengers());
        } else {
            holder.passengerInfo.setVisibility(View.GONE);
        }
        // Rows are recycled, so the background is set on every bind for both cases. Otherwise a
        // reused view could keep the marked look.
        holder.container.setBackground(ContextCompat.getDrawable(context,
                position == selectedItemPosition ? R.drawable.selected_predicted : R.drawable.redondear_direccion));
        try {
            // A failed download shows the default car icon through error(). The catch keeps an
            // exception thrown by load itself, such as one caused by an empty path, from ending
            // the bind.
            Picasso.get()
                    .load(prediction.getIcon())
                    .placeholder(R.drawable.default_car_icon)
                    .error(R.drawable.default_car_icon)
                    .into(holder.vehicleIcon);
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        return predictions.size();
    }

    /**
     * Los valores de la tarifa salen del elemento crudo de la ruta, como en Mapa.showPredictedValues:
     * con pago anticipado el mínimo es la tarifa simple.
     */
    private void saveSelection(PredictedValue prediction) {
        user.guardar("calculated_id", prediction.getId(), context);
        user.guardar("selected_destination", prediction.getJson(), context);
        user.guardar("selected_preferences", prediction.getPreferencesIds(), context);
        user.guardar("selected_vehicle_id", prediction.getVehicleId(), context);
        user.guardar("earlyPayment", String.valueOf(prediction.isEarlyPayment()), context);
        // If the JSON does not parse or lacks a key, the remaining amounts are not saved, but the
        // five values above are already stored.
        try {
            JSONObject json = new JSONObject(prediction.getJson());
            user.guardar("min_calculated_value", json.getString(prediction.isEarlyPayment() ? "fare" : "minWithCharges"), context);
            user.guardar("calculated_value", json.getString("fareWithCharges"), context);
            user.guardar("calculated_currency", json.getString("currencyCode"), context);
        } catch (Exception e) {
        }
    }

    public class InfoViewHolder extends RecyclerView.ViewHolder {
        TextView type, value, passengerNumber;
        ImageView vehicleIcon;
        LinearLayoutCompat container, passengerInfo;

        InfoViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            vehicleIcon = itemView.findViewById(R.id.icon_predicted);
            type = itemView.findViewById(R.id.luxury);
            value = itemView.findViewById(R.id.value);
            passengerInfo = itemView.findViewById(R.id.passenger_info);
            passengerNumber = itemView.findViewById(R.id.passengers_number);

            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                // A tap on the row that is already marked, or on a row being removed
                // (NO_POSITION), changes nothing and saves nothing.
                if (position != RecyclerView.NO_POSITION && position != selectedItemPosition) {
                    // The old row is unflagged and redrawn before the index moves, so both the
                    // model flag and the backgrounds follow the single marked row.
                    predictions.get(selectedItemPosition).setSelected(false);
                    notifyItemChanged(selectedItemPosition);
                    selectedItemPosition = position;
                    predictions.get(position).setSelected(true);
                    notifyItemChanged(position);
                    saveSelection(predictions.get(position));
                }
            });
        }
    }
}
