/*
 * Shows a list of ManagersList entries as rows with a name, a type subtitle and an image.
 * onCreateViewHolder inflates each row, and ViewHolder caches its views. onBindViewHolder then
 * fills those views from the entry at the holder's adapter position. Images load through Glide:
 * from a thumbnail URL prefix when app_type is "online", otherwise from an asset bitmap named by
 * the last path segment of the image URL. When admin is true, the edit and delete buttons report
 * to the ActionCallback; otherwise both buttons are hidden.
 */
package caldedex.ir.caldedex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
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

public class ManagerListAdapter extends RecyclerView.Adapter<ManagerListAdapter.ViewHolder> {

    private LayoutInflater layoutInflater;

    /**
     * Caches the row's child views once per inflated row, so binding does no repeated findViewById
     * lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ManagerListAdapter adapter;

        TextView manager_name , manager_director;
        ImageView manager_image;
        public Button editButton;
        public Button deleteButton;

        public ViewHolder(ManagerListAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;

            manager_name = itemView.findViewById(R.id.vh1_title);
            manager_director = itemView.findViewById(R.id.vh1_subtitle);
            manager_image = itemView.findViewById(R.id.vh1_image);
            editButton = itemView.findViewById(R.id.vh1EditButton);
            deleteButton = itemView.findViewById(R.id.vh1DeleteButton);
        }
    }

    private ArrayList<ManagersList> list = null;
    private boolean admin;
    ActionCallback mCallback;
    /**
     * Compared against "online" to choose between remote thumbnails and bundled asset images.
     */
    private String app_type;

    private Context context;

    public ManagerListAdapter(Context context , ArrayList<ManagersList> list, boolean admin, ActionCallback mCallback, String app_type) {
        this.list = list;
        this.admin = admin;
        this.mCallback = mCallback;
        this.app_type = app_type;
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = layoutInflater.inflate(R.layout.products_list_vh, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(this, view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // only bind while hosted by a running activity
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) { return; }

        // The entry is read at holder.getAdapterPosition(), while the edit callback below reports
        // the position argument captured at bind time.
        final ManagersList managers_list = list.get(holder.getAdapterPosition());

        // The subtitle is cleared when no type is present, so a recycled row keeps no old text.
        if (!TextUtils.isEmpty(managers_list.getTypeOfPerson()))
            holder.manager_director.setText(context.getString(R.string.director) + " : " + managers_list.getTypeOfPerson());
        else
            holder.manager_director.setText("");
        holder.manager_name.setText(managers_list.getPersonName());

        // A shared placeholder and error drawable mean a slow or failed load never leaves the
        // previous row's image showing.
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.ic_post_no_image)
                .error(R.drawable.ic_post_no_image)
                .priority(Priority.HIGH);

        if (!TextUtils.isEmpty(managers_list.getImageUrl())) {
            // The online path concatenates the thumbnail base string with the stored URL, so
            // getImageUrl is expected to be a relative path.
            if (app_type.equals("online"))
                Glide.with(context).load(context.getString(R.string.image_path_thumbnails) + managers_list.getImageUrl()).apply(requestOptions).into(holder.manager_image);
            else {
                // offline: load the image bundled in assets by its file name
                String image_name = managers_list.getImageUrl();
                // Keeps only the file name. For example, "uploads/m/a.jpg" gives "a.jpg". A URL
                // with no slash gives lastIndexOf -1, so the start is 0 and the whole string is
                // kept.
                String image_address = image_name.substring(image_name.lastIndexOf('/') + 1, image_name.length());
                Bitmap image_bitmap = Novin.getImageFromAssetsFile(context, image_address);
                Glide.with(context).load(image_bitmap).apply(requestOptions).into(holder.manager_image);
            }
        } else
            holder.manager_image.setImageResource(R.drawable.manager1);


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // admin is fixed for the adapter's lifetime, so hidden buttons are never made visible
        // again on recycled rows.
        if(admin) {
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delete reports the entry's person ID parsed as an int, not its list
                    // position. Integer.parseInt throws NumberFormatException at click time if the
                    // ID is not numeric.
                    mCallback.onClick("delete", Integer.parseInt(managers_list.getPersonID()));
                }
            });

            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Edit reports the list position rather than the person ID, so the callback
                    // must tell the two actions apart by their string.
                    mCallback.onClick("edit", position);
                }
            });
        } else {
            holder.deleteButton.setVisibility(View.GONE);
            holder.editButton.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
