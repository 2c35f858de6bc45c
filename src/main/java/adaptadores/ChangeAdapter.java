/*
 * Lists exchange points with their name, slogan, address, city, phone, code, coordinates and
 * photo, and lets the user filter them by text. Every item field is bound into a TextView in the
 * row, and the click handler reads the values back from those views. A tap requests the point's
 * products from the server while a blocking progress dialog is shown. On success it opens the
 * ProductsCityPoints screen with the response. Error statuses 400 and 404 show a no-changes
 * message, and other failures show a generic error.
 */
package adaptadores;

import Objetos.ChangeCityPoints;
import Objetos.Parametros;
import Objetos.Requests;
import Objetos.Usuario;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.dormelor.citytaxi.ProductsCityPoints;
import com.dormelor.citytaxi.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class ChangeAdapter extends RecyclerView.Adapter<ChangeAdapter.ChangeViewHolder> {
    private Context context;
    private Usuario user;
    /**
     * Starts as the caller's list object. swap refills it in place, while a filter run replaces
     * the reference with a new result list.
     */
    private ArrayList<ChangeCityPoints> changeCityPoints;
    /**
     * Stays null until the first filter run, which points it at the list shown then. Every later
     * search runs over that snapshot.
     */
    private ArrayList<ChangeCityPoints> filter;
    private ProgressDialog pd;

    public ChangeAdapter(ArrayList<ChangeCityPoints> changeCityPoints, Context context) {
        this.changeCityPoints = changeCityPoints;
        this.context = context;
        this.user = new Usuario();
    }

    /**
     * Clears and refills whatever list changeCityPoints holds now, which is the filtered result if
     * a filter has already run.
     */
    public void swap(ArrayList<ChangeCityPoints> list) {
        changeCityPoints.clear();
        changeCityPoints.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public ChangeViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_change_citypoints, parent, false);
        return new ChangeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChangeViewHolder changeViewHolder, final int position) {
        // All eleven text fields are written to the row, some only so the click handler can read
        // them back. The position field is bound from the item's own getPosition value, not from
        // the adapter index.
        changeViewHolder.id_2.setText(changeCityPoints.get(position).getId());
        changeViewHolder.name.setText(changeCityPoints.get(position).getName());
        changeViewHolder.slogan.setText(changeCityPoints.get(position).getSlogan());
        changeViewHolder.address.setText(changeCityPoints.get(position).getAddress());
        changeViewHolder.latitude.setText(changeCityPoints.get(position).getLatitude());
        changeViewHolder.longitude.setText(changeCityPoints.get(position).getLongitude());
        changeViewHolder.city.setText(changeCityPoints.get(position).getCity());
        changeViewHolder.phone.setText(changeCityPoints.get(position).getPhone());
        changeViewHolder.code.setText(changeCityPoints.get(position).getCode());
        changeViewHolder.position.setText(changeCityPoints.get(position).getPosition());
        changeViewHolder.json.setText(changeCityPoints.get(position).getJson());

        // A failed or pending photo shows the launcher icon. An exception while starting the
        // Picasso request is caught so binding finishes.
        try {
            Picasso.get()
                    .load(changeCityPoints.get(position).getPhoto())
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .into(changeViewHolder.photo);
        } catch (Exception ex) {

        }
    }

    @Override
    public int getItemCount() {
        return changeCityPoints.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public class ChangeViewHolder extends RecyclerView.ViewHolder {
        /**
         * The position field is assigned through this.position in the constructor, to set the view
         * field rather than a local name.
         */
        TextView id_2, name, address, slogan, latitude, longitude, city, json, phone, code, position;
        CircleImageView photo;
        CardView change;

        ChangeViewHolder(View itemView) {
            super(itemView);

            change = itemView.findViewById(R.id.change);

            id_2 = itemView.findViewById(R.id.change_id);

            name = itemView.findViewById(R.id.change_name);

            address = itemView.findViewById(R.id.change_address);

            slogan = itemView.findViewById(R.id.change_slogan);

            photo = itemView.findViewById(R.id.change_image);

            latitude = itemView.findViewById(R.id.latitude);

            longitude = itemView.findViewById(R.id.longitude);

            city = itemView.findViewById(R.id.change_city);

            json = itemView.findViewById(R.id.json);

            phone = itemView.findViewById(R.id.change_phone);

            code = itemView.findViewById(R.id.change_code);

            this.position = itemView.findViewById(R.id.position);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The values come from the row's current TextViews, so a recycled view sends
                    // the data of the row it last showed.
                    getPartners(id_2.getText().toString(), code.getText().toString(), address.getText().toString(),
                            name.getText().toString(), position.getText().toString(), city.getText().toString());
                }
            });
        }

        /**
         * Encodes the characters as ISO-8859-1 bytes and decodes them as UTF-8. It returns the
         * input unchanged if a charset is unsupported.
         */
        public String convertFromUTF8(String s) {
            String out = null;
            try {
                out = new String(s.getBytes("ISO-8859-1"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return s;
            }
            return out;
        }
    }

    /**
     * Shows the progress dialog, sends a GET request with the headers from Usuario, and dismisses
     * the dialog first in both callbacks.
     */
    private void getPartners(final String id, final String code, final String address, final String name, final String position, final String city) {
        initPd();

        // The URL is built from the row's id field. The next screen's "id" extra is given the
        // separate position text.
        String url = user.getUrlTaxiaPlus(context) + Parametros.getProducts(id);

        new Requests(context).get(url, user.getHeadersTaxiaPlus(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissPd();
                try {
                    Intent intent = new Intent(context, ProductsCityPoints.class);
                    intent.putExtra("id", position);
                    intent.putExtra("code", code);
                    // Address and city are sent as one string joined by a comma and a space, for
                    // example "Main St 5" and "Springfield" become "Main St 5, Springfield".
                    intent.putExtra("address", address + ", " + city);
                    intent.putExtra("name", name);
                    intent.putExtra("json", response);
                    context.startActivity(intent);
                } catch (Exception ex) {
                    user.alerta(context, context.getString(R.string.hubo_un_error));
                }
            }
        }, error -> {
            dismissPd();
            try {
                int code1 = user.getStatusCode(error);
                // Status 400 and 404 both count as "no exchange places". Any other status, or an
                // exception while reading it, shows the generic error.
                if (code1 == 404 || code1 == 400) {
                    user.alerta(context, context.getString(R.string.no_changes_places));
                } else {
                    user.alerta(context, context.getString(R.string.hubo_un_error));
                }
            } catch (Exception ex) {
                user.alerta(context, context.getString(R.string.hubo_un_error));
            }

        });
    }

    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<ChangeCityPoints> FilteredArrList = new ArrayList<ChangeCityPoints>();

                if (filter == null) {
                    filter = changeCityPoints;
                }

                // A null constraint leaves results.values null, and publishResults assigns that
                // null to the list.
                if (constraint != null) {
                    if (filter != null & filter.size() > 0) {
                        for (ChangeCityPoints g : filter) {
                            // A point matches if its lower-cased address, name, city or slogan
                            // contains the constraint as given. An empty constraint matches every
                            // point.
                            if (g.getAddress().toLowerCase().contains(constraint.toString())
                                    || g.getName().toLowerCase().contains(constraint.toString())
                                    || g.getCity().toLowerCase().contains(constraint.toString())
                                    || g.getSlogan().toLowerCase().contains(constraint.toString()))
                                FilteredArrList.add(g);
                        }
                    }
                    // set the Filtered result to return
                    results.values = FilteredArrList;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps in the result list by reference, so the snapshot in filter is never
                // changed by filtering.
                changeCityPoints = (ArrayList<ChangeCityPoints>) results.values;
                notifyDataSetChanged();  // notifies the data with new filtered values
            }
        };
    }

    /**
     * Shows an indeterminate, non-cancelable dialog. Any exception from showing it is ignored.
     */
    private void initPd() {
        try {
            pd = ProgressDialog.show(context,
                    context.getResources().getString(R.string.un_segundo),
                    context.getResources().getString(R.string.realizando_peticion), true, false);
        } catch (Exception ex) {

        }
    }

    /**
     * Exceptions are ignored, including when pd is null because initPd could not show a dialog.
     */
    private void dismissPd() {
        try {
            pd.dismiss();
        } catch (Exception ex) {

        }
    }

}
