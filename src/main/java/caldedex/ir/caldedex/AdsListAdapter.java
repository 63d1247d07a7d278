/*
 * Binds a list of AdDetails to rows showing title, score and thumbnail, and tapping a row opens
 * AdDetailsActivity with the ad ID and random number as string extras. When the adapter is built
 * with admin true, each row also shows edit, delete and score buttons. Delete and edit report
 * through ActionCallback, while score opens PaymentActivity for the ad. The list passed in is
 * stored, not copied, so the caller must notify the adapter after changing it.
 */
package caldedex.ir.caldedex;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import ir.caldedex.appbuilder.R;

public class AdsListAdapter extends RecyclerView.Adapter<AdsListAdapter.ViewHolder> {
    private ArrayList<AdDetails> list;
    Context context;
    private LayoutInflater layoutInflater;
    /**
     * Fixed for the adapter's lifetime, so every row gets the same button treatment.
     */
    private boolean admin;
    /**
     * Receives the "delete" and "edit" actions from the admin buttons.
     */
    ActionCallback mCallback;

    public AdsListAdapter(Context context, ArrayList<AdDetails> list, boolean admin, ActionCallback callback) {
        this.list = list;
        this.mCallback = callback;
        this.context = context;
        this.admin = admin;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView company_name, company_score;
        ImageView company_image;
        public Button editButton, deleteButton, scoreButton;

        public ViewHolder(View view) {
            super(view);
            company_name = view.findViewById(R.id.companyList_name);
            company_score = view.findViewById(R.id.companylist_Score);
            company_image = view.findViewById(R.id.companylist_image);
            editButton = view.findViewById(R.id.vh5EditButton);
            deleteButton = view.findViewById(R.id.vh5DeleteButton);
            scoreButton = view.findViewById(R.id.vh5ScoreButton);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.company_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The item is looked up by the holder's current adapter position, while the edit callback
        // below uses the position parameter.
        final int adapterPosition = holder.getAdapterPosition();
        final AdDetails details = list.get(adapterPosition);
        // The score label is the nt_score string followed directly by the score value.
        holder.company_score.setText(context.getString(R.string.nt_score) + details.getScore());
        holder.company_name.setText(details.getTitle());
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.ic_post_no_image)
                .error(R.drawable.ic_post_no_image)
                .priority(Priority.HIGH);
        // Without an image URL the placeholder is set directly, so a recycled row does not keep
        // the previous ad's image.
        if (!TextUtils.isEmpty(details.getImageurl())) {
            Glide.with(context)
                    .load(context.getString(R.string.image_path_thumbnails) + details.getImageurl())
                    .apply(requestOptions)
                    .into(holder.company_image);
        } else {
            holder.company_image.setImageResource(R.drawable.ic_post_no_image);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AdDetailsActivity.class);
                // Both extras are sent as the strings the model returns, and AdDetailsActivity
                // parses them with Integer.parseInt.
                intent.putExtra("id", details.getAdID());
                intent.putExtra("rn", details.getRandomNumber());
                context.startActivity(intent);
            }
        });
        // The buttons are only made visible and wired here; in non-admin mode the adapter leaves
        // them as the layout defines them.
        if (admin) {
            holder.scoreButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.editButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Delete reports the ad's numeric ID, while edit reports the row position, so
                    // the receiver must read the int according to the action name. A non-numeric
                    // ad ID throws NumberFormatException here.
                    mCallback.onClick("delete", Integer.parseInt(details.getAdID()));
                }
            });
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCallback.onClick("edit", position);
                }
            });
            holder.scoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, PaymentActivity.class);
                    intent.putExtra("id", details.getAdID());
                    intent.putExtra("type", "ad");
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
