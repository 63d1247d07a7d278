/*
 * Displays a single image at full size with the progress bar hidden, loading it through Glide. The
 * R.string.app_type resource picks the source: "online" loads the "ImageUrl" extra as a URL, and
 * any other value decodes the asset of that name through Novin.getImageFromAssetsFile.
 */
package caldedex.ir.caldedex;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import ir.caldedex.appbuilder.R;

/**
 * Shows one image full size: "ImageUrl" is a URL in online builds and an asset's name otherwise.
 */
public class ImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.progressbar).setVisibility(android.view.View.GONE);

        ImageView imageView = findViewById(R.id.image);
        String imageUrl = getIntent().getStringExtra("ImageUrl");
        if (getString(R.string.app_type).equals("online"))
            Glide.with(this).load(imageUrl).into(imageView);
        else
            Glide.with(this).load(Novin.getImageFromAssetsFile(this, imageUrl)).into(imageView);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes the screen the same way back does.
        onBackPressed();
        return true;
    }
}
