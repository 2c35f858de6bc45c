/*
 * Lists card payments, showing card number, amount, currency, date, a franchise icon and one of
 * three state labels. swap refills the same list object and redraws. Tapping a row uses the id
 * text shown in it to find the payment, takes that payment's History and opens Bill with a
 * 22-element string array under "bill" and "HISTORY" under "from". Nothing opens when no payment
 * matches or its history is null.
 */
package adaptadores;

import Objetos.CardPayment;
import Objetos.History;
import Objetos.Payment;
import Objetos.Usuario;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dormelor.citytaxi.Bill;
import com.dormelor.citytaxi.R;

import java.util.ArrayList;

public class PaymentAdapter extends RecyclerView.Adapter<PaymentAdapter.CardViewHolder> {

    /**
     * Same list object the caller passed in, so swap changes the caller's list too.
     */
    private ArrayList<CardPayment> payments;

    private Context context;

    public PaymentAdapter(ArrayList<CardPayment> p, Context c) {
        this.payments = p;
        this.context = c;
    }

    public void swap(ArrayList<CardPayment> data) {
        // Passing the adapter's own list here empties it, since clear runs before addAll.
        payments.clear();
        payments.addAll(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment, parent, false);
        return new CardViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
        holder.number.setText(this.payments.get(position).getCard());
        holder.value.setText(this.payments.get(position).getValue());
        holder.currency.setText(this.payments.get(position).getCurrency());
        holder.date.setText(this.payments.get(position).getDate());
        holder.id.setText(this.payments.get(position).getId());
        try {
            // The franchise text is parsed as an integer; a non-numeric value throws, the
            // exception is ignored and the icon is left as it was.
            holder.icon.setImageBitmap(Payment.franchiseIcon(Integer.valueOf(this.payments.get(position).getFranchise()), context));
        } catch (Exception e) {

        }

        // Only the exact texts "APPROVED" and "REFUND" select those labels; any other state,
        // including other letter case, shows the rejected label. Each branch sets all three labels
        // because the holder may be reused from another row.
        if (this.payments.get(position).getState().equals("APPROVED")) {
            holder.approved.setVisibility(View.VISIBLE);
            holder.rejected.setVisibility(View.GONE);
            holder.refund.setVisibility(View.GONE);
        } else if (this.payments.get(position).getState().equals("REFUND")) {
            holder.refund.setVisibility(View.VISIBLE);
            holder.approved.setVisibility(View.GONE);
            holder.rejected.setVisibility(View.GONE);
        } else {
            holder.rejected.setVisibility(View.VISIBLE);
            holder.approved.setVisibility(View.GONE);
            holder.refund.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return this.payments.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public class CardViewHolder extends RecyclerView.ViewHolder {
        Usuario user;
        CardView card;
        TextView number, date, approved, rejected, refund, value, currency, id;
        ImageView icon;

        CardViewHolder(@NonNull View itemView) {
            super(itemView);
            this.user = new Usuario();
            this.card = itemView.findViewById(R.id.payment);
            this.number = itemView.findViewById(R.id.number);
            this.date = itemView.findViewById(R.id.date);
            this.approved = itemView.findViewById(R.id.approved);
            this.rejected = itemView.findViewById(R.id.rejected);
            this.refund = itemView.findViewById(R.id.refund);
            this.value = itemView.findViewById(R.id.value);
            this.currency = itemView.findViewById(R.id.currency);
            this.id = itemView.findViewById(R.id.id);
            this.icon = itemView.findViewById(R.id.icon);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Looks the payment up by the id shown in the row rather than by adapter
                    // position.
                    serviceInfo(id.getText().toString());
                }
            });
        }

        /**
         * The Bill screen receives the history fields in a fixed order: id, polyline, lat, lng,
         * address, hint, payment, payment icon, time, distance, value, total, charges, driver,
         * lateral, plaque, car, rating, photo, isRated at index 19, then promo and promo value.
         */
        public void serviceInfo(String id) {
            History h = getHistory(id);
            if (h != null) {
                String isRated;
                // A trip counts as rated whenever its rating text is non-empty, so rating "4"
                // gives "true" and "" gives "false".
                if (!h.getRating().isEmpty()) {
                    isRated = "true";
                } else {
                    isRated = "false";
                }

                String[] data = new String[] {h.getId(), h.getPolyline(), h.getLat(),
                        h.getLng(), h.getAddress(), h.getHint(), h.getPayment(), h.getPayment_icon(), h.getTime(),
                        h.getDistance(), h.getValue(), h.getTotal(), h.getCharges(), h.getDriver(), h.getLateral(),
                        h.getPlaque(), h.getCar(), h.getRating(), h.getPhoto(), isRated, h.getPromo(), h.getPromoValue()};
                Intent i = new Intent(context, Bill.class);
                i.putExtra("bill", data);
                i.putExtra("from", "HISTORY");
                context.startActivity(i);
            }
        }

        /**
         * Returns the history of the first payment whose id matches, or null when none does, which
         * makes serviceInfo do nothing.
         */
        private History getHistory(String id) {
            for (int i = 0; i < payments.size(); i++) {
                if (payments.get(i).getId().equals(id)) {
                    return payments.get(i).getHistory();
                }
            }

            return null;
        }
    }
}
