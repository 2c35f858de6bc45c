/*
 * Shows benefits as RecyclerView cards with a name, a description, a benefit image and a category
 * image. Each bound row also writes the id, web URL, requirements text and all three image URLs
 * into TextViews, and the holder's click listeners read those values back as text. Tapping a card
 * opens a dialog with the benefit, ally and category images; accepting it opens the web URL
 * through an ACTION_VIEW intent. Tapping the requirements view shows the requirements text in an
 * alert from Usuario.
 */
package adaptadores;

import Objetos.Benefit;
import Objetos.Category;
import Objetos.Usuario;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dormelor.citytaxi.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class BenefitAdapter extends RecyclerView.Adapter<BenefitAdapter.ChangeViewHolder> {

    private ArrayList<Benefit> benefits;
    private ArrayList<Category> filter;
    private Context context;
    /**
     * Usuario instance used here only to show the requirements alert.
     */
    private Usuario user;

    public BenefitAdapter(ArrayList<Benefit> benefits, Context context) {
        this.benefits = benefits;
        this.context = context;
        this.user = new Usuario();
    }

    /**
     * Refills the existing list in place and redraws all rows.
     */
    public void swap(ArrayList<Benefit> benefits) {
        this.benefits.clear();
        this.benefits.addAll(benefits);
        notifyDataSetChanged();
    }

    @Override
    public BenefitAdapter.ChangeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_benefit, viewGroup, false);
        BenefitAdapter.ChangeViewHolder benefitViewHolder = new BenefitAdapter.ChangeViewHolder(v);
        return benefitViewHolder;
    }

    @Override
    public void onBindViewHolder(BenefitAdapter.ChangeViewHolder changeViewHolder, int i) {
        // These TextViews act as storage for the click listeners in ChangeViewHolder; whatever is
        // set here is exactly what the dialog and the alert receive.
        changeViewHolder.id_2.setText(this.benefits.get(i).getId());
        changeViewHolder.name.setText(this.benefits.get(i).getName());
        changeViewHolder.description.setText(this.benefits.get(i).getDescription());
        changeViewHolder.url.setText(this.benefits.get(i).getUrl());
        changeViewHolder.req.setText(this.benefits.get(i).getRequeriments());
        changeViewHolder.urlBenefit.setText(this.benefits.get(i).getBenefitImage());
        changeViewHolder.urlCategory.setText(this.benefits.get(i).getCategoryImage());
        changeViewHolder.urlAlly.setText(this.benefits.get(i).getAllyImage());
        // Both loads share one try block, so an exception from the benefit image load skips the
        // category image load. Picasso's placeholder and error drawables cover slow or failed
        // downloads.
        try {
            Picasso.get().load(this.benefits.get(i).getBenefitImage())
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .into(changeViewHolder.benefitImage);
            Picasso.get().load(this.benefits.get(i).getCategoryImage())
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .into(changeViewHolder.category);
        } catch (Exception r) {
        }


    }

    @Override
    public int getItemCount() {
        return this.benefits.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public class ChangeViewHolder extends RecyclerView.ViewHolder {

        CardView benefit;
        /**
         * req holds the requirements text, while requeriments is the view that reacts to taps.
         */
        TextView id_2, url, name, description, req, requeriments, urlAlly, urlCategory, urlBenefit;
        CircleImageView benefitImage, category;

        ChangeViewHolder(View itemView) {
            super(itemView);
            this.benefit = itemView.findViewById(R.id.card_benefit);
            this.id_2 = itemView.findViewById(R.id.id);
            this.url = itemView.findViewById(R.id.url);
            this.name = itemView.findViewById(R.id.name);
            this.description = itemView.findViewById(R.id.description);
            this.requeriments = itemView.findViewById(R.id.requeriments);
            this.req = itemView.findViewById(R.id.req);
            this.benefitImage = itemView.findViewById(R.id.benefit);
            this.category = itemView.findViewById(R.id.category);
            this.urlAlly = itemView.findViewById(R.id.url_ally);
            this.urlCategory = itemView.findViewById(R.id.url_category);
            this.urlBenefit = itemView.findViewById(R.id.url_benefit);
            // Values are read from the TextViews at tap time, so a recycled holder always uses the
            // data from its most recent bind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertBenefit(name.getText().toString(), description.getText().toString(), url.getText().toString(), urlBenefit.getText().toString(), urlCategory.getText().toString(), urlAlly.getText().toString());
                }
            });
            // Shows the stored requirements string, not the text of the tapped view itself.
            this.requeriments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    user.alerta(context, req.getText().toString());
                }
            });
        }

    }

    /**
     * The order must match the caller: name, description, web URL, then the benefit, category and
     * ally image URLs, with the last two going to separate CircleImageViews.
     */
    private void alertBenefit(final String name, String description, final String urlWeb, final String benefitImage, String categoryImage, String allyImage) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.benefits_alert);
        dialog.setCancelable(true);
        ImageView benefit = (ImageView) dialog.findViewById(R.id.benefit_image);
        TextView nameP = (TextView) dialog.findViewById(R.id.benefit_name);
        TextView descriptionP = (TextView) dialog.findViewById(R.id.benefit_description);
        CircleImageView ally = (CircleImageView) dialog.findViewById(R.id.ally);
        CircleImageView category = (CircleImageView) dialog.findViewById(R.id.category);
        // As in onBindViewHolder, one try block covers all three loads, so an exception in an
        // earlier load skips the later ones.
        try {
            Picasso.get().load(benefitImage)
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .into(benefit);
            Picasso.get().load(allyImage)
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .into(ally);
            Picasso.get().load(categoryImage)
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .into(category);
        } catch (Exception e) {
        }
        nameP.setText(name);
        descriptionP.setText(description);
        // The buttons are looked up after show(); they belong to the content view set above.
        dialog.show();

        Button aceptar = (Button) dialog.findViewById(R.id.accept);
        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the intent fires, so it is gone even if opening the URL
                // fails.
                dialog.dismiss();
                openUrl(urlWeb);
            }
        });

        Button cancelar = (Button) dialog.findViewById(R.id.cancel);
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Any exception from parsing the URL or starting the activity, such as
     * ActivityNotFoundException when no app handles it, is swallowed without feedback.
     */
    private void openUrl(String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            context.startActivity(i);
        } catch (Exception r) {
        }
    }

}
