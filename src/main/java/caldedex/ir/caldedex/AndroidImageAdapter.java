/*
 * Feeds a ViewPager with one stretched ImageView per gallery item, created on demand and removed
 * when the pager discards it. For "online" apps Glide loads the image from the image_path prefix
 * plus the item URL. For any other appType, the file name after the last slash is read from the
 * app's assets through Novin and shown with a placeholder.
 */
package caldedex.ir.caldedex;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import ir.caldedex.appbuilder.R;

public class AndroidImageAdapter extends PagerAdapter {
    Context mContext;
    ArrayList<GalleryItem> imageList;
    private String appType;

    AndroidImageAdapter(Context context, ArrayList<GalleryItem> imageList, String appType) {
        this.mContext = context;
        this.imageList = imageList;
        this.appType = appType;
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are matched by identity, since instantiateItem returns the ImageView itself as the
        // page key.
        return view == ((ImageView) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView mImageView = new ImageView(mContext);
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // appType must not be null, because equals is called on it.
        if (appType.equals("online")) {
            Glide.with(mContext)
                    .load(mContext.getString(R.string.image_path) + imageList.get(position).getUrl())
                    .into(mImageView);
        } else {
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.ic_post_no_image)
                    .error(R.drawable.ic_post_no_image)
                    .priority(Priority.HIGH);
            // Offline apps ship their images in assets, looked up by file name
            String url = imageList.get(position).getUrl();
            // Example: in "uploads/gallery/a.jpg" the last slash is at index 15, so start is 16
            // and result is "a.jpg". A URL without a slash gives start 0 and the whole string.
            int start = url.lastIndexOf('/') + 1;
            String result = url.substring(start, url.length());
            Bitmap bitmap = Novin.getImageFromAssetsFile(mContext, result);
            Glide.with(mContext)
                    .load(bitmap)
                    .apply(requestOptions)
                    .into(mImageView);
        }
        ((ViewPager) container).addView(mImageView, 0);
        return mImageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((ImageView) object);
    }
}
