/*
 * Feeds a RecyclerView from the caller's ArrayList<ProductsList>. The constructor stores the list,
 * the flags and the context. onCreateViewHolder inflates products_list_vh and can fix its width.
 * onBindViewHolder fills the name, price and image and then attaches the click handlers. The same
 * list object is shown here, counted by getItemCount and passed whole to ProductDetailsActivity on
 * a tap. The image source depends on app_type: "online" loads a thumbnail URL through Glide, and
 * any other value decodes a bitmap from the app's assets.
 */
package caldedex.ir.caldedex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

/**
 * Shows products in cells of the given width (0 keeps the layout's width). A tap opens the
 * product's details; edit and delete report to the callback only when admin is true.
 */
public class ProductsListAdapter extends RecyclerView.Adapter<ProductsListAdapter.ViewHolder> {

    /**
     * Built once in the constructor from the context, so every cell inflates with that context's
     * theme.
     */
    private LayoutInflater layoutInflater;

    /**
     * Looks up the cell's views once per inflated cell, so rebinding a recycled cell does no
     * findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView product_name, product_price;
        ImageView product_image;
        public Button editButton;
        public Button deleteButton;

        public ViewHolder(View itemView) {
            super(itemView);
            product_name = itemView.findViewById(R.id.vh1_title);
            product_price = itemView.findViewById(R.id.vh1_subtitle);
            product_image = itemView.findViewById(R.id.vh1_image);
            editButton = itemView.findViewById(R.id.vh1EditButton);
            deleteButton = itemView.findViewById(R.id.vh1DeleteButton);
        }
    }

    private ArrayList<ProductsList> list;
    private boolean admin;
    ActionCallback mCallback;
    private int cellWidth;
    /**
     * Compared with app_type.equals("online"), so it must not be null once any product has an
     * image URL.
     */
    private String app_type;
    /**
     * Must be a running Activity for anything to bind. It also starts the details screen and
     * resolves the price label and the thumbnail path.
     */
    private Context context;

    public ProductsListAdapter(Context context, ArrayList<ProductsList> list, boolean admin, ActionCallback mCallback, int cellWidth, String app_type) {
        this.list = list;
        this.admin = admin;
        this.mCallback = mCallback;
        this.cellWidth = cellWidth;
        this.app_type = app_type;
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = layoutInflater.inflate(R.layout.products_list_vh, viewGroup, false);
        // A value of 0 or less leaves the width from the layout XML untouched.
        if (cellWidth > 0) {
            view.getLayoutParams().width = cellWidth;
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // only bind while hosted by a running activity
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) { return; }

        final ProductsList product = list.get(position);
        holder.product_name.setText(product.getProductName());
        // The price text wins over the numeric price. A product with price "0" and a non-empty
        // price text shows the text.
        if (!TextUtils.isEmpty(product.getPriceText())) {
            holder.product_price.setText(context.getString(R.string.price) + " : " + product.getPriceText());
        } else if (!TextUtils.isEmpty(product.getPrice())) {
            holder.product_price.setText(context.getString(R.string.price) + " : " + product.getPrice());
        } else {
            // Clearing the text matters because holders are reused, and a recycled cell would
            // otherwise keep the previous product's price.
            holder.product_price.setText("");
        }

        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.ic_post_no_image)
                .error(R.drawable.ic_post_no_image)
                .priority(Priority.HIGH);
        if (!TextUtils.isEmpty(product.getProudctImageUrl())) {
            if (app_type.equals("online"))
                Glide.with(context).load(context.getString(R.string.image_path_thumbnails) + product.getProudctImageUrl()).apply(requestOptions).into(holder.product_image);
            else {
                // offline: the image bundled in assets under the file name
                String image_name = product.getProudctImageUrl();
                // Only the part after the last '/' is used, so "uploads/p12.jpg" looks up
                // "p12.jpg". A name with no '/' gives lastIndexOf -1, so substring(0) keeps the
                // whole name.
                Bitmap image_bitmap = Novin.getImageFromAssetsFile(context, image_name.substring(image_name.lastIndexOf('/') + 1));
                Glide.with(context).load(image_bitmap).apply(requestOptions).into(holder.product_image);
            }
        } else
            holder.product_image.setImageResource(R.drawable.ic_post_no_image);

        // The listener captures the product and the list at bind time. The details screen gets the
        // ID under "id" and the whole list under "productlist", so the list must be parcelable.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProductDetailsActivity.class);
                intent.putExtra("id", product.getProductID());
                intent.putParcelableArrayListExtra("productlist", list);
                context.startActivity(intent);
            }
        });

        if (admin) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.editButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delete passes the product ID parsed as an int; a non-numeric ID throws
                    // NumberFormatException here. Edit passes an adapter position instead, so the
                    // callback must tell the two apart by the action string.
                    mCallback.onClick("delete", Integer.parseInt(product.getProductID()));
                }
            });
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it follows moves made since binding.
                    // RecyclerView gives NO_POSITION (-1) for a holder that is no longer in the
                    // adapter.
                    mCallback.onClick("edit", holder.getAdapterPosition());
                }
            });
        } else {
            // Hiding the buttons for non-admins also hides any buttons left visible on a recycled
            // admin cell.
            holder.deleteButton.setVisibility(View.GONE);
            holder.editButton.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
