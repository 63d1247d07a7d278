/*
 * Shows one gallery image picked from the intent's "imagelist" by its "id". An "online" app_type
 * resource loads the image from the server with Glide and hides the progress bar on result. Any
 * other value loads a bundled asset by file name. The item's title becomes the toolbar title.
 */
package caldedex.ir.caldedex;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import ir.caldedex.appbuilder.R;

public class PhotoActivity extends AppCompatActivity {
    ImageView mImageView;
    ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        Toolbar toolbar= findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        mImageView = (ImageView) findViewById(R.id.image);
        // Raw list, so each element is cast to GalleryItem when compared.
        ArrayList galleryItems = getIntent().getParcelableArrayListExtra("imagelist");
        int id = getIntent().getExtras().getInt("id");
        GalleryItem item = null;
        // Scans the whole list and keeps the last item whose image id matches; if none matches,
        // `item` stays null.
        for (int i = 0; i < galleryItems.size(); i++) {
            item =((GalleryItem) galleryItems.get(i)).getImageID() == id ?  (GalleryItem) galleryItems.get(i) :item;
        }
        String Type = getString(R.string.app_type);
        String url = item.getUrl();
        if (Type.equals("online")) {
            Glide.with(this).asBitmap().load(getString(R.string.image_path) + url)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            // Returning false lets Glide go on with its normal failure handling
                            // for the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            // Example: an 800x1200 bitmap sets the view to 800x800. Landscape or
                            // square images keep the layout's own size.
                            int w = resource.getWidth();
                            int h = resource.getHeight();
                            // portrait images are shown in a square of the image width
                            if(h>w){
                                mImageView.getLayoutParams().height =w;
                                mImageView.getLayoutParams().width =w;
                            }
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(mImageView);
        } else {
            // Uses the text after the last '/', so "a/b/c.jpg" gives "c.jpg"; a url with no '/'
            // gives lastIndexOf -1 and keeps the whole string.
            Bitmap bp = Novin.getImageFromAssetsFile(this, url.substring(url.lastIndexOf('/') + 1, url.length()));
            Glide.with(this).load(bp).into(mImageView);
            progressBar.setVisibility(View.GONE);
        }
        getSupportActionBar().setTitle(item.getTitle());
    }
}
