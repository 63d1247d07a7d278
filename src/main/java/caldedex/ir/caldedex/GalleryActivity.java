/*
 * Shows a two-column image grid built from the intent's parcelable "imagelist", keeping only items
 * whose gallery ID matches the "galleryID" extra. ID 2 selects the image-gallery title and the
 * "gallery" type, and any other ID selects the samples title and the "project" type. The adapter
 * gets the filtered list, that type and the app type string.
 */
package caldedex.ir.caldedex;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import java.util.ArrayList;

import ir.caldedex.appbuilder.R;

public class GalleryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        ArrayList<GalleryItem> items = getIntent().getParcelableArrayListExtra("imagelist");
        String galleryType;
        // The ID arrives as a string extra, so a missing or non-numeric value makes parseInt throw
        // before the screen is built.
        int galleryID = Integer.parseInt(getIntent().getStringExtra("galleryID"));
        if (galleryID == 2) {
            galleryType = "gallery";
            getSupportActionBar().setTitle("گالری تصاویر");
        } else  {
            galleryType = "project";
            getSupportActionBar().setTitle("نمونه کارها");
        }
        ArrayList<GalleryItem> itemArrayList = new ArrayList<>();
        // Filtering keeps the list order: with item IDs 2, 3, 2 and galleryID 2, the first and
        // third items remain.
        for (GalleryItem item: items) {
            if (item.getGalleryID() == galleryID) {
                itemArrayList.add(item);
            }
        }
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.rv_gallery);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        String app_type = getString(R.string.app_type);
        ImageGalleryAdapter galleryAdapter = new ImageGalleryAdapter(GalleryActivity.this, itemArrayList, false, null, galleryType, app_type);
        mRecyclerView.setAdapter(galleryAdapter);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow acts like the back button, and returning true marks the navigation
        // as handled.
        onBackPressed();
        return true;
    }
}
