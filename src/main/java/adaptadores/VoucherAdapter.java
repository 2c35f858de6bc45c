/*
 * Lists vouchers with their code, expiration date and schedule, and copies a tapped row's code
 * into the text field it was given. The adapter keeps the list and field references it received
 * and reads the list only while binding rows.
 */
package adaptadores;

import Objetos.Voucher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dormelor.citytaxi.R;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;

/**
 * Vouchers del usuario en el diálogo de voucher; tocar uno copia su código al campo del diálogo.
 */
public class VoucherAdapter extends RecyclerView.Adapter<VoucherAdapter.VoucherViewHolder> {

    private ArrayList<Voucher> vouchers;
    private TextInputEditText codeField;
    private Context context;

    public VoucherAdapter(ArrayList<Voucher> vouchers, TextInputEditText codeField, Context context) {
        this.vouchers = vouchers;
        this.codeField = codeField;
        this.context = context;
    }

    @NonNull
    @Override
    public VoucherViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voucher, parent, false);
        return new VoucherViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VoucherViewHolder holder, int position) {
        Voucher voucher = vouchers.get(position);
        holder.code.setText(voucher.getCode());
        holder.expiration.setText(voucher.getExpirationDate());
        // The schedule is shown as the start and end times joined by a dash, e.g. "08:00 - 20:00".
        holder.schedule.setText(voucher.getStartTime() + " - " + voucher.getEndTime());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return vouchers == null ? 0 : vouchers.size();
    }

    public class VoucherViewHolder extends RecyclerView.ViewHolder {
        TextView code, expiration, schedule;

        VoucherViewHolder(@NonNull View itemView) {
            super(itemView);
            code = itemView.findViewById(R.id.voucher_code);
            expiration = itemView.findViewById(R.id.voucher_expiration);
            schedule = itemView.findViewById(R.id.voucher_schedule);
            itemView.setOnClickListener(v -> {
                // The code is read from the row's text view, which holds whatever the last bind
                // wrote there, so it matches the voucher currently shown.
                codeField.setText(code.getText());
                // The cursor is moved to the end of the copied code so that further typing appends
                // to it.
                codeField.setSelection(codeField.getText().length());
            });
        }
    }
}
