/*
 * Lists redeemable products with price, points and photo, and can filter them by text. Tapping a
 * product opens a dialog asking for an admin code and an observation; when both are filled and the
 * code equals the one given to the constructor, changePoints posts a redemption request through
 * Requests. A progress dialog is shown from the request until either listener runs. getFilter
 * searches a snapshot kept in filter and replaces products with the matches.
 */
package adaptadores;

import Objetos.Product;
import Objetos.Requests;
import Objetos.Usuario;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.google.android.material.textfield.TextInputEditText;
import com.dormelor.citytaxi.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.ChangeViewHolder> {

    private ArrayList<Product> products;

    private Context context;

    private Usuario user;

    private Requests requests;

    private ProgressDialog progressDialog;

    /**
     * Compared as exact text with what the user types in the dialog.
     */
    private String myAdminCode;

    // SEARCH
    private ArrayList<Product> filter;

    public ProductsAdapter(ArrayList<Product> products, Context context, String code) {
        this.products = products;
        this.context = context;
        this.user = new Usuario();
        this.requests = new Requests(context);
        this.myAdminCode = code;
    }

    /**
     * Clears and refills the current products list in place, so the caller's list or the last
     * filter result is changed too.
     */
    public void swap(ArrayList<Product> data) {
        products.clear();
        products.addAll(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ChangeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product, parent, false);
        return new ChangeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ChangeViewHolder holder, int position) {
        holder.id.setText(this.products.get(position).getId());
        holder.name.setText(this.products.get(position).getName());
        holder.desc.setText(this.products.get(position).getDescription());
        holder.value.setText(this.products.get(position).getValue());
        holder.points.setText(this.products.get(position).getPoints());
        // Combines price and points, so value "5000" and points "200" show "5000 + 200 " followed
        // by the R.string.citypoints text.
        holder.productTotalValue.setText(this.products.get(position).getValue() + " + " + this.products.get(position).getPoints() + " " + this.context.getString(R.string.citypoints));

        try {
            Picasso.get().load(this.products.get(position).getPhoto())
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .into(holder.photo);
        } catch (Exception e) {

        }
    }

    @Override
    public int getItemCount() {
        return this.products.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public class ChangeViewHolder extends RecyclerView.ViewHolder {
        CardView product;
        TextView id, name, desc, value, points, productTotalValue;
        CircleImageView photo;

        ChangeViewHolder(@NonNull View itemView) {
            super(itemView);
            this.product = itemView.findViewById(R.id.product);
            this.id = itemView.findViewById(R.id.product_id);
            this.name = itemView.findViewById(R.id.product_name);
            this.desc = itemView.findViewById(R.id.product_description);
            this.value = itemView.findViewById(R.id.product_value);
            this.points = itemView.findViewById(R.id.product_points);
            this.productTotalValue = itemView.findViewById(R.id.product_total_value);
            this.photo = itemView.findViewById(R.id.product_image);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sent later as the request's description, e.g. "Mug, 5000 + 200 ..." when the
                    // description is "Mug".
                    String productDesc = desc.getText().toString() + ", " + productTotalValue.getText().toString();
                    // Passes the photo's current drawable, which is the launcher icon while the
                    // image is still loading or failed to load.
                    changeCityPoints(context, id.getText().toString(), name.getText().toString(), points.getText().toString(), value.getText().toString(), photo.getDrawable(), productDesc);
                }
            });
        }
    }

    public void changeCityPoints(Context ctx, String id, String name, String points, String productValue, Drawable photo, String productDesc) {
        final Dialog alert = new Dialog(ctx);
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alert.setContentView(R.layout.alert_change_citypoints);
        alert.setCancelable(true);
        TextView your = (TextView) alert.findViewById(R.id.your_citypoints);
        your.setText(name);
        final TextInputEditText citypoints = (TextInputEditText) alert.findViewById(R.id.citypoints);
        final TextInputEditText value = (TextInputEditText) alert.findViewById(R.id.value);
        citypoints.setText(points);
        // The price is shown with a "$" prefix; only the unprefixed productValue is used
        // afterwards.
        value.setText("$" + productValue);
        final TextInputEditText aCode = (TextInputEditText) alert.findViewById(R.id.admin_code);
        final TextInputEditText obs = (TextInputEditText) alert.findViewById(R.id.obs);
        final CircleImageView img = (CircleImageView) alert.findViewById(R.id.photo);
        img.setImageDrawable(photo);
        alert.show();
        Button accept = (Button) alert.findViewById(R.id.accept);
        accept.setOnClickListener(v -> {
            String adminCode = aCode.getText().toString();
            String observation = obs.getText().toString();
            // Both fields must be non-empty; otherwise an invalid-data toast shows and the dialog
            // stays open for correction.
            if (!observation.isEmpty() && !aCode.getText().toString().isEmpty()) {
                // A wrong code shows a toast and keeps the dialog; only a match dismisses it
                // before the request starts.
                if (adminCode.equals(myAdminCode)) {
                    alert.dismiss();
                    // The observation text is sent as the invoice number, and the points from the
                    // row as the points value.
                    changePoints(observation, productDesc, points, id);
                } else {
                    // ADMIN CODE INCORRECTO
                    this.user.mostrarToast(ctx.getString(R.string.invalid_admin_code), ctx);
                }
            } else {
                this.user.mostrarToast(ctx.getString(R.string.invalid_data), ctx);
            }
        });
    }

    /**
     * Returns a new Filter on each call, but all of them share the filter snapshot field.
     */
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraints) {
                FilterResults results = new FilterResults();
                ArrayList<Product> result = new ArrayList<>();
                if (filter == null) {
                    filter = products;
                }

                if (constraints != null) {
                    if (filter != null & filter.size() > 0) {
                        for (Product g : filter) {
                            // Each field is lowercased before the contains check, while the query
                            // is used as passed; an empty query matches every product.
                            if (g.getDescription().toLowerCase().contains(constraints.toString()) || g.getName().toLowerCase().contains(constraints.toString())
                            || g.getValue().toLowerCase().contains(constraints.toString()) || g.getPoints().toLowerCase().contains(constraints.toString())) {
                                result.add(g);
                            }
                        }
                    }

                    results.values = result;
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraints, FilterResults results) {
                // Replaces the products reference with the result list, so the snapshot in filter
                // stays untouched for the next search.
                products = (ArrayList<Product>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    private void changePoints(String invoice, String desc, String citypoints, String productId) {
        this.initPd();
        // The endpoint is the base URL from getUrlTaxiaPlus with "/redemption" appended.
        String endpoint = user.getUrlTaxiaPlus(this.context) + "/redemption";

        Map<String, String> params = new HashMap<>();
        // The client is identified by the stored "email" value, and client_type is always sent as
        // "2".
        params.put("client_id", user.obtener("email", context));
        params.put("invoice_number", invoice);
        params.put("description", desc);
        params.put("points_value", citypoints);
        params.put("client_type", "2");
        params.put("product_id", productId);
        
        Response.Listener<String> listener = response -> {
            dismissPd();
            // Any successful response dismisses the progress dialog and shows the success alert;
            // the response body is not read.
            user.alerta(this.context, this.context.getString(R.string.success_change_points));
        };

        Response.ErrorListener errorListener = error -> {
            dismissPd();
            try {
                // Status 400 shows the no-points message; any other status, or an exception while
                // reading it, shows the cannot-change message.
                if (user.getStatusCode(error) == 400) {
                    user.alerta(this.context, this.context.getString(R.string.no_citypoints));
                } else {
                    user.alerta(this.context, this.context.getString(R.string.cant_change));
                }
            } catch (Exception e) {
                user.alerta(this.context, this.context.getString(R.string.cant_change));
            }
        };

        this.requests.post(endpoint, params, this.user.getHeadersTaxiaPlus(), listener, errorListener);
    }

    public void initPd() {
        // Indeterminate and not cancelable by the user, so it stays until dismissPd runs from one
        // of the request listeners.
        this.progressDialog = ProgressDialog.show(this.context, context.getResources().getString(R.string.un_segundo), context.getResources().getString(R.string.realizando_peticion), true, false);
    }

    public void dismissPd() {
        try {
            // Exceptions are ignored, so a call with no dialog shown, where progressDialog is
            // still null, does nothing.
            this.progressDialog.dismiss();
        } catch (Exception e) {

        }
    }
}
