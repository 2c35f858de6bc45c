/*
 * Lists categories with a name and a Picasso-loaded photo, and lets the user filter them by name.
 * The id and raw JSON of each category are written into hidden-purpose TextViews in the row. On a
 * tap, the id and name are read back from those views to request the category's partners from the
 * server, with a blocking progress dialog shown meanwhile. A successful response opens the
 * ChangeCityPoints screen, passing the id, the name, the response body and the current cities
 * JSON. Failed requests show an alert chosen from the HTTP status.
 */
package adaptadores;

import Objetos.Category;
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
import com.android.volley.VolleyError;
import com.dormelor.citytaxi.ChangeCityPoints;
import com.dormelor.citytaxi.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ChangeViewHolder> {
    private Context context;
    private Usuario user;
    private ArrayList<Category> categories;
    /**
     * Starts null. The first filter run points it at the list shown at that moment, and later runs
     * search that list, so narrowing a search never loses categories.
     */
    private ArrayList<Category> filter;
    private ProgressDialog pd;
    /**
     * Read only when a partner request succeeds, so a value set by setCities before then is the
     * one sent to the next screen.
     */
    private JSONArray cities;

    public CategoryAdapter(ArrayList<Category> categories, JSONArray cities, Context context) {
        this.categories = categories;
        this.cities = cities;
        this.context = context;
        this.user = new Usuario();
    }

    public void setCities(JSONArray c) {
        this.cities = c;
    }

    /**
     * Refills the list currently held in categories. After a filter has run, that is the filtered
     * list, not the one held in filter.
     */
    public void swap(ArrayList<Category> list) {
        categories.clear();
        categories.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public ChangeViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_categories, parent, false);
        return new ChangeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChangeViewHolder changeViewHolder, final int position) {
        // The id and JSON are bound into row views so the click handler can read them back without
        // looking up the list position.
        changeViewHolder.id_2.setText(categories.get(position).getId());
        changeViewHolder.name.setText(categories.get(position).getName());
        changeViewHolder.json.setText(categories.get(position).getJson());

        // The launcher icon is shown while loading and if the photo fails. An exception while
        // starting the load is caught so the row still binds.
        try {
            Picasso.get()
                    .load(categories.get(position).getPhoto())
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .into(changeViewHolder.photo);
        } catch (Exception ex) {

        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public class ChangeViewHolder extends RecyclerView.ViewHolder {
        TextView id_2, name, json;
        CircleImageView photo;
        CardView category;

        ChangeViewHolder(View itemView) {
            super(itemView);

            category = itemView.findViewById(R.id.category);

            id_2 = itemView.findViewById(R.id.id);

            name = itemView.findViewById(R.id.category_name);

            photo = itemView.findViewById(R.id.photo);

            json = itemView.findViewById(R.id.json);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the text currently shown in the row, so a tap always reflects the last
                    // bind of this recycled view.
                    getPartners(id_2.getText().toString(), name.getText().toString());
                }
            });
        }

        /**
         * Encodes the string's characters as ISO-8859-1 bytes and decodes those bytes as UTF-8. It
         * returns the input unchanged if a charset is unsupported.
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

    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<Category> FilteredArrList = new ArrayList<Category>();

                if (filter == null) {
                    filter = categories;
                }

                // When the constraint is null, results.values stays null, and publishResults then
                // assigns null to categories.
                if (constraint != null) {
                    if (filter != null & filter.size() > 0) {
                        // Names are lower-cased before the contains test, but the constraint is
                        // used as given. An empty constraint matches every category, because
                        // contains("") is true.
                        for (Category g : filter) {
                            if (g.getName().toLowerCase().contains(constraint.toString()))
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
                // Replaces the list reference rather than copying into it, so the list held in
                // filter stays intact for later searches.
                categories = (ArrayList<Category>) results.values;
                notifyDataSetChanged();  // notifies the data with new filtered values
            }
        };
    }

    /**
     * The progress dialog is shown before the request, and both the success and error paths
     * dismiss it first, whatever happens next.
     */
    private void getPartners(final String id, final String name) {
        initPd();

        String url = user.getUrlTaxiaPlus(context) + Parametros.getPartners(id);

        new Requests(context).get(url, user.getHeadersTaxiaPlus(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissPd();
                try {
                    Intent intent = new Intent(context, ChangeCityPoints.class);
                    intent.putExtra("id", id);
                    intent.putExtra("name", name);
                    intent.putExtra("json", response);
                    // Serialises the cities array at response time. If building or starting the
                    // intent throws, the catch shows the generic error alert.
                    intent.putExtra("cities", CategoryAdapter.this.cities.toString());
                    context.startActivity(intent);
                } catch (Exception ex) {
                    user.alerta(context, context.getString(R.string.hubo_un_error));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissPd();
                try {
                    int code = user.getStatusCode(error);
                    // A 404 status gets its own message. Any other status, or a failure reading
                    // the status, falls back to the generic error.
                    if (code == 404) {
                        user.alerta(context, context.getString(R.string.no_changes_places));
                    } else {
                        user.alerta(context, context.getString(R.string.hubo_un_error));
                    }
                } catch (Exception ex) {
                    user.alerta(context, context.getString(R.string.hubo_un_error));
                }

            }
        });
    }

    /**
     * The dialog is indeterminate and not cancelable. Any exception from showing it, for example
     * with a context that cannot host dialogs, is ignored and pd stays as before.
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
     * Exceptions are ignored, including the case where pd is still null because no dialog was ever
     * shown.
     */
    private void dismissPd() {
        try {
            pd.dismiss();
        } catch (Exception ex) {

        }
    }


}
