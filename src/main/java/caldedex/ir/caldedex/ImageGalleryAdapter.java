/*
 * Binds GalleryItem records to RecyclerView cards and loads each thumbnail with Glide, either from
 * the server's thumbnail path or from a bitmap in assets, depending on app_type. A tap passes the
 * whole list to PhotoActivity along with the tapped image's id. In admin mode the edit and delete
 * buttons report to the ActionCallback: delete sends the image id, and edit sends the card's
 * current adapter position.
 */
package caldedex.ir.caldedex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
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

/**
 * Shows the images of one gallery ("gallery" or "project"). A tap opens the photo; edit and delete
 * report to the callback only when admin is true.
 */
public class ImageGalleryAdapter extends RecyclerView.Adapter<ImageGalleryAdapter.ViewHolder> {

    private LayoutInflater layoutInflater;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView image_title;
        ImageView image;
        public Button editButton;
        public Button deleteButton;

        public ViewHolder(View itemView) {
            super(itemView);
            image_title = itemView.findViewById(R.id.vh1_title);
            image = itemView.findViewById(R.id.vh1_image);
            editButton = itemView.findViewById(R.id.vh1EditButton);
            deleteButton = itemView.findViewById(R.id.vh1DeleteButton);
            // The card layout is shared with other lists, and its subtitle is hidden for every
            // card here.
            itemView.findViewById(R.id.vh1_subtitle).setVisibility(View.GONE);
        }
    }

    private ArrayList<GalleryItem> list;
    private boolean admin;
    /**
     * Receives "delete" with an image id or "edit" with a list position, so the host must tell the
     * two apart by the action string.
     */
    ActionCallback mCallback;
    private String galleryType;
    private String app_type;
    private Context context;

    public ImageGalleryAdapter(Context context, ArrayList<GalleryItem> list, boolean admin, ActionCallback mCallback, String galleryType, String app_type) {
        this.list = list;
        this.admin = admin;
        this.mCallback = mCallback;
        this.galleryType = galleryType;
        this.app_type = app_type;
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(layoutInflater.inflate(R.layout.products_list_vh, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // only bind while hosted by a running activity
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) { return; }

        // Binding gets this far only while the activity is alive, which Glide.with(context) needs.
        // A skipped bind leaves a recycled card showing its earlier content.
        final GalleryItem item = list.get(position);
        // Portfolio items carry a title; the image gallery shows pictures only.
        holder.image_title.setVisibility(galleryType.equals("gallery") ? View.GONE : View.VISIBLE);
        holder.image_title.setText(item.getTitle());

        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.ic_post_no_image)
                .error(R.drawable.ic_post_no_image)
                .priority(Priority.HIGH);
        // Example online: a url "a/b.jpg" loads R.string.image_path_thumbnails followed by
        // "a/b.jpg". The placeholder shows while loading and again on error.
        if (app_type.equals("online"))
            Glide.with(context).load(context.getString(R.string.image_path_thumbnails) + item.getUrl()).apply(requestOptions).into(holder.image);
        else {
            // offline: the image bundled in assets under the file name
            String image_name = item.getUrl();
            // Only the part after the last slash names the asset, so "uploads/x.jpg" loads
            // "x.jpg". A url without a slash is used whole, because lastIndexOf gives -1 and the
            // substring starts at 0.
            Bitmap image_bitmap = Novin.getImageFromAssetsFile(context, image_name.substring(image_name.lastIndexOf('/') + 1));
            Glide.with(context).load(image_bitmap).apply(requestOptions).into(holder.image);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PhotoActivity.class);
                // The full list is sent as parcels so PhotoActivity can page through every image
                // and find its starting image by id.
                intent.putParcelableArrayListExtra("imagelist", list);
                intent.putExtra("id", item.getImageID());
                context.startActivity(intent);
            }
        });

        // Listeners are attached on each bind so that they refer to this card's item rather than
        // to one from an earlier bind.
        if (admin) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.editButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.onClick("delete", item.getImageID());
                }
            });
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the button is clicked, so it stays correct after
                    // rows above it change. It can be RecyclerView.NO_POSITION while the list is
                    // being updated.
                    mCallback.onClick("edit", holder.getAdapterPosition());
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
