/*
 * Lists the user's saved cards in a RecyclerView, each row showing a number, a token and a card
 * image. A long press on a row opens a confirmation dialog naming the card number. Accepting sends
 * an HTTP DELETE to the API's creditcard path, keyed by that row's token. After a successful
 * response, the first card with that number is removed from the shared list and passed to
 * Usuario.deleteCard, and the RecyclerView is notified; a failed request shows an alert instead.
 * The number and token are read back from the row's TextViews, so they are whatever
 * onBindViewHolder last set.
 */
package adaptadores;

import Objetos.Requests;
import Objetos.Tarjeta;
import Objetos.Usuario;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.dormelor.citytaxi.R;

import java.util.ArrayList;
import java.util.Map;

public class AdaptadorTarjetas extends RecyclerView.Adapter<AdaptadorTarjetas.TarjetaViewHolder> {

    /**
     * Backing list for the RecyclerView; swap and removeAt change it in place rather than
     * replacing the reference.
     */
    private ArrayList<Tarjeta> tarjetas;
    private Context context;

    public class TarjetaViewHolder extends RecyclerView.ViewHolder {

        Usuario usuario = new Usuario();
        Requests request;
        CardView tarjeta;
        TextView numero;
        TextView token;
        ImageView imagen;

        /**
         * The context parameter is the adapter's own context when built from onCreateViewHolder,
         * and the long-press path passes it on to the dialog and toast.
         */
        TarjetaViewHolder(View itemView, final Context context) {
            super(itemView);
            this.request = new Requests(AdaptadorTarjetas.this.context);
            this.tarjeta = (CardView) itemView.findViewById(R.id.tarjeta);
            this.numero = (TextView) itemView.findViewById(R.id.numero_tarjeta);
            this.token = (TextView) itemView.findViewById(R.id.token);
            this.imagen = (ImageView) itemView.findViewById(R.id.imagen_tarjeta);

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The number is passed before the token, matching deleteCard(number, token,
                    // context); returning true consumes the long press.
                    deleteCard(numero.getText().toString(), token.getText().toString(), context);
                    return true;
                }
            });
        }

        private void deleteCard(final String number, final String token, final Context context) {
            // Any exception while building or showing the dialog becomes a cannot-delete toast
            // instead.
            try{
                confirmRemove(number, token, context);
            }catch(Exception e){
                new Usuario().mostrarToast(context.getResources().getString(R.string.no_eliminar_tarjeta), context);
            }
        }

        public void confirmRemove(final String number, final String token, final Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.alerta_confirmacion);
            dialog.setCancelable(true);
            TextView pregunta = (TextView) dialog.findViewById(R.id.texto_alerta_confirmacion);
            pregunta.setText(context.getResources().getString(R.string.eliminar_tarjeta) + " " + number + "?");
            dialog.show();

            Button aceptar = (Button) dialog.findViewById(R.id.aceptar_confirmacion);
            aceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // The token goes first as the URL key, and the number is kept to find the list
                    // entry once the server confirms.
                    deleteCard(token, number);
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

        /**
         * Matches by card number rather than position, because positions may shift while the
         * request is in flight; only the first match is removed.
         */
        public void removeElement(String number, Context context) {
            for (int i = 0; i < tarjetas.size(); i++) {
                if (tarjetas.get(i).getNumero().equals(number)) {
                    removeAt(i, context, number);
                    break;
                }
            }
        }

        public void removeAt(int position, Context context, String number) {
            tarjetas.remove(position);
            this.usuario.deleteCard(context, number);
            notifyItemRemoved(position);
            // Rebinds the rows from the removed position onward so they reflect their new indices.
            notifyItemRangeChanged(position, tarjetas.size());
            // A list left empty after this removal triggers a no-cards toast.
            if (tarjetas.size() == 0) {
                new Usuario().mostrarToast(context.getResources().getString(R.string.sin_tarjetas), context);
            }
        }

        private void deleteCard(final String key, final String number) {
            // Here context resolves to the adapter's field, because this overload takes no context
            // parameter.
            final String url = this.usuario.getApiUrl(context)+"/creditcard/"+ key;
            // The API headers from getHeadersAPI are passed as the second argument of
            // Requests.delete.
            final Map<String,String> params = this.usuario.getHeadersAPI(this.usuario, context);
            // The list changes only on success; on error an alert is shown and the card stays in
            // place.
            Response.Listener<String> responseListener = response -> removeElement(number, context);
            Response.ErrorListener responseError = error -> usuario.alerta(context, context.getResources().getString(R.string.no_eliminar_tarjeta));
            this.request.delete(url,params,responseListener,responseError);
        }
    }

    public AdaptadorTarjetas(ArrayList<Tarjeta> tarjetas, Context context) {
        this.tarjetas = tarjetas;
        this.context = context;
    }

    /**
     * Copies the new items into the existing list object rather than replacing the reference, then
     * redraws every row.
     */
    public void swap(ArrayList<Tarjeta> tarjetas) {
        this.tarjetas.clear();
        this.tarjetas.addAll(tarjetas);
        notifyDataSetChanged();
    }

    @Override
    public TarjetaViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_tarjeta, viewGroup, false);
        TarjetaViewHolder tarjetaViewHolder = new TarjetaViewHolder(v, context);
        return tarjetaViewHolder;
    }

    @Override
    public void onBindViewHolder(TarjetaViewHolder tarjetaViewHolder, int i) {
        tarjetaViewHolder.numero.setText(tarjetas.get(i).getNumero());
        tarjetaViewHolder.token.setText(tarjetas.get(i).getToken());
        // Any exception from getImagen or setImageBitmap is ignored, leaving the image view as it
        // was.
        try {
            tarjetaViewHolder.imagen.setImageBitmap(tarjetas.get(i).getImagen());
        } catch (Exception r) {
        }
    }

    @Override
    public int getItemCount() {
        return tarjetas.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

}
