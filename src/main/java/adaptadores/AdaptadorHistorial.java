/*
 * Shows the user's past rides in a list, one row per History entry with address, date, driver
 * name, the getLateral value, coordinates, rating, id, driver photo and a static route map image.
 * Tapping a row's delete icon opens a confirmation dialog. Accepting it posts the ride id to the
 * API's hide endpoint while a blocking progress dialog is shown. On success the matching entry is
 * removed from the same list the ArrayAdapter was built with, and the list redraws; on failure
 * only an error toast appears. The progress dialog field is set when a request starts and closed
 * from both callbacks.
 */
package adaptadores;

import Objetos.AnalyticsEvent;
import Objetos.History;
import Objetos.Parametros;
import Objetos.Requests;
import Objetos.Usuario;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dormelor.citytaxi.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdaptadorHistorial extends ArrayAdapter<History> {

    private Context context;
    /**
     * This is the same list object handed to the ArrayAdapter superclass, so removing an entry in
     * hideElementList changes what the adapter shows once notifyDataSetChanged runs.
     */
    private ArrayList<History> history;
    /**
     * Set by initPd before each hide request and dismissed from either response callback; it stays
     * null until the first request.
     */
    private ProgressDialog pd;

    public AdaptadorHistorial(Context context, int resource, ArrayList<History> history) {
        super(context, resource, history);
        this.context = context;
        this.history = history;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so each row starts
        // from the layout's defaults.
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View item = inflater.inflate(R.layout.item_historial_servicios, parent, false);

        TextView direccion = item.findViewById(R.id.direccion_historial);
        TextView fecha = item.findViewById(R.id.fecha_historial);
        TextView nombre = item.findViewById(R.id.nombre_conductor_historial);
        TextView placa_lateral = item.findViewById(R.id.placa_lateral_historial);
        TextView latitud = item.findViewById(R.id.latitud_historial);
        TextView longitud = item.findViewById(R.id.longitud_historial);
        TextView ratting = item.findViewById(R.id.driver_rating);
        TextView service_id = item.findViewById(R.id.service_id);
        ImageView delete = item.findViewById(R.id.delete);
        ImageView imagen_mapa = (ImageView) item.findViewById(R.id.imagen_mapa);
        CircleImageView imagen = (CircleImageView) item.findViewById(R.id.imagen_historial);
        direccion.setText(history.get(position).getAddress());
        fecha.setText(history.get(position).getDate());
        nombre.setText(history.get(position).getDriver());
        placa_lateral.setText(history.get(position).getLateral());
        latitud.setText(history.get(position).getLat());
        longitud.setText(history.get(position).getLng());
        ratting.setText(history.get(position).getRating());
        service_id.setText(history.get(position).getId());
        // A failing photo load is ignored; Picasso itself shows the avatar drawable while the
        // download is pending or after it fails.
        try {
            Picasso.get().load(history.get(position).getPhoto())
                    .placeholder(R.drawable.avatar)
                    .error(R.drawable.avatar)
                    .into(imagen);
        } catch (Exception e) {
        }
        try {
            // Builds a static map image URL from the ride's polyline and its lat/lng text; any
            // exception while building or loading leaves the map view as inflated.
            String url = Parametros.getUrlStaticPolyline(history.get(position).getPolyline(), history.get(position).getLat(), history.get(position).getLng(), "14", false);
            Picasso.get().load(url).into(imagen_mapa);
        } catch (Exception e) {
        }
        // The listener reads history.get(position) when tapped, not when bound, so the id comes
        // from whatever entry sits at that position at click time.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmHide(history.get(position).getId());
            }
        });
        return item;
    }

    /**
     * Only opens the dialog. Nothing is sent until accept is pressed, and cancel or back closes it
     * without a request.
     */
    private void confirmHide(String id) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.alerta_confirmacion);
        dialog.setCancelable(true);
        TextView pregunta = (TextView) dialog.findViewById(R.id.texto_alerta_confirmacion);
        pregunta.setText(context.getResources().getString(R.string.delete_history));
        dialog.show();

        Button aceptar = (Button) dialog.findViewById(R.id.aceptar_confirmacion);
        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request starts before the dialog closes; its result arrives later through
                // the response listeners.
                hideElement(id);
                dialog.dismiss();
            }
        });

        Button cancelar = (Button) dialog.findViewById(R.id.cancelar_confirmacion);
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    private void hideElement(final String id) {
        initPd();
        final Usuario usuario = new Usuario();
        Requests requests = new Requests(this.context);
        // The endpoint is the user's API base URL plus /service/hide, posted with the single field
        // service_id.
        String url = usuario.getApiUrl(this.context) + "/service/hide";
        Map<String, String> params = new HashMap<>();
        params.put("service_id", id);
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The progress dialog is dismissed first, so the blocking overlay goes away
                // whether or not the list update below finds the entry.
                dismissPd();
                AnalyticsEvent.getInstance(context).addEventAction("removeElementFromRide");
                hideElementList(id);
            }
        };
        Response.ErrorListener responseError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissPd();
                usuario.mostrarToast(context.getString(R.string.hubo_un_error), context);
            }
        };
        requests.post(url, params, usuario.getHeadersAPI(usuario, this.context), responseListener, responseError);
    }

    /**
     * Removes only the first entry whose id equals the given id, then refreshes and shows a
     * success toast; with no match nothing changes and no toast appears. Example: ids [7, 9, 9]
     * with id 9 leave [7, 9].
     */
    private void hideElementList(String id) {
        for (int i = 0; i < history.size(); i++) {
            if (history.get(i).getId().equals(id)) {
                history.remove(i);
                notifyDataSetChanged();
                new Usuario().mostrarToast(context.getString(R.string.success_delete), context);
                break;
            }
        }
    }

    private void initPd() {
        // Indeterminate and not cancelable, so the user cannot close it and must wait for a
        // response callback.
        this.pd = ProgressDialog.show(context, context.getResources().getString(R.string.un_segundo), this.context.getResources().getString(R.string.realizando_peticion), true, false);
    }

    private void dismissPd() {
        // Exceptions are swallowed here, which covers pd still being null or its window already
        // being gone.
        try {
            this.pd.dismiss();
        } catch (Exception e) {
        }
    }
}
