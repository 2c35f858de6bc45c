/*
 * Fills a list of point transactions, one row per Points entry, from item_citypoints. Each row
 * shows an id label, amount, balance, description and date, shows either the positive or
 * non-positive section, and fills a from/to transfer text when both ends are given.
 */
package adaptadores;

import Objetos.Points;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormelor.citytaxi.R;

import java.util.List;

public class PointsAdapter extends ArrayAdapter<Points> {

    private Context context;
    private List<Points> points;

    public PointsAdapter(@NonNull Context context, int resource, @NonNull List<Points> objects) {
        super(context, resource, objects);
        this.context = context;
        // Kept in addition to the parent's copy of the reference, and read by position in getView.
        this.points = objects;
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, so each row starts with the layout's default
        // visibilities and texts; that is why only one of the two sections has to be hidden below.
        View row = inflater.inflate(R.layout.item_citypoints, parent, false);

        TextView id = (TextView) row.findViewById(R.id.payment_id);
        TextView value = (TextView) row.findViewById(R.id.add_value);
        TextView subtract = (TextView) row.findViewById(R.id.subtract);
        TextView balance = (TextView) row.findViewById(R.id.balance);
        TextView description = (TextView) row.findViewById(R.id.description);
        TextView date = (TextView) row.findViewById(R.id.date);
        TextView transfer = (TextView) row.findViewById(R.id.transfer);

        LinearLayout positive = (LinearLayout) row.findViewById(R.id.positive);
        LinearLayout noPositive = (LinearLayout) row.findViewById(R.id.no_positive);

        // Shows the R.string.id text, a colon and a space, then the entry's id.
        id.setText(this.context.getResources().getString(R.string.id) + ": " + this.points.get(position).getId());        
        // The same amount goes to both the add and subtract views; the section left visible
        // decides which one the user sees.
        value.setText(this.points.get(position).getValue());
        subtract.setText(this.points.get(position).getValue());
        balance.setText(this.points.get(position).getBalance());
        description.setText(this.points.get(position).getDescription());
        date.setText(this.points.get(position).getDate());

        if (this.points.get(position).isPositive()) {
            noPositive.setVisibility(View.GONE);
        } else {
            positive.setVisibility(View.GONE);
        }

        // Both from and to must be non-empty; otherwise the transfer view keeps its layout text.
        // The result has two lines, the R.string.from label with the source, then the R.string.to
        // label with the destination.
        if (!this.points.get(position).getFrom().isEmpty() && !this.points.get(position).getTo().isEmpty()) {
            String content = this.context.getResources().getString(R.string.from) + ": " + 
            this.points.get(position).getFrom() + "\n" + this.context.getResources().getString(R.string.to) + ": " +
            this.points.get(position).getTo();
            transfer.setText(content);
        }

        return row;
    }

}
