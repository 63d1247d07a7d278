/*
 * Shows one company's details from a CompanyDetails object passed in the launching intent under
 * the "contact" key. onCreate puts the name, title and description into the layout and hides the
 * description card when there is no text. It builds the text the share button sends, and loads the
 * company image through Glide: from a URL built with the image_path resource when app_type is
 * "online", otherwise from a bundled asset file. The share click and the Glide callbacks later
 * read the shareText and view fields that onCreate fills. Up navigation behaves as a back press.
 */
package caldedex.ir.caldedex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import ir.caldedex.appbuilder.R;

public class CompanyActivity extends AppCompatActivity {
    Context context;
    TextView _companyName, _companyTitle, _companyDescription;
    ImageView _companyImage;
    ProgressBar progressBar;
    String app_type;
    ProgressBar imageprogressBar;
    ScrollView scrollView;
    private RecyclerView recyclerView;
    private ProductsListAdapter productsListAdapter;
    ArrayList<ProductsList> products = null;
    ArrayList<ManagersList> managers = null;
    CompanyDetails companyDetails = null;
    /**
     * Filled in onCreate only when details are present; otherwise it stays empty and the share
     * button sends an empty text.
     */
    String shareText = "";
    int companyid = -1;
    int randomNumber = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getIntent();
        context = this;

        // These calls depend on setSupportActionBar having run first, because getSupportActionBar
        // returns null until a toolbar is installed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        progressBar = (ProgressBar) findViewById(R.id.company_progressbar);
        progressBar.setVisibility(View.GONE);
        imageprogressBar = (ProgressBar) findViewById(R.id.company_imageprogressbar);
        scrollView = (ScrollView) findViewById(R.id.content_scrollview);
        // Null when the intent has no "contact" extra; every detail step below is then skipped and
        // the views keep their layout defaults.
        companyDetails = getIntent().getParcelableExtra("contact");
        imageprogressBar.setVisibility(View.GONE);
        findViewById(R.id.product_rl).setVisibility(View.GONE);
        _companyName = (TextView) findViewById(R.id.ProductDetails_mainTitle);
        _companyDescription = (TextView) findViewById(R.id.ProductDetails_tv_desc);
        _companyTitle = (TextView) findViewById(R.id.ProductDetails_secondaryTitle);
        _companyImage = (ImageView) findViewById(R.id.company_image);
        String companyImageUrl = "";
        // This resource decides below whether the image is fetched by URL or read from the app's
        // assets.
        app_type = getString(R.string.app_type);
        if (companyDetails != null) {
            _companyDescription.setText(companyDetails.getDescription());
            _companyName.setText(companyDetails.getCompanyName());
            _companyTitle.setText(companyDetails.getTitle());
            // TextUtils.isEmpty treats null and "" alike, so a missing description also hides the
            // whole card.
            if (TextUtils.isEmpty(companyDetails.getDescription()) == true) {
                CardView cv = (CardView) findViewById(R.id.ProductDetails_cv_desc);
                cv.setVisibility(View.GONE);
            }

            // The link part joins the random number and generation ID with no separator. For
            // example, "12" and "345" give the shareLink resource followed by "12345.html", after
            // the name and title lines and a blank line.
            shareText = companyDetails.getCompanyName() + "\n" + companyDetails.getTitle() + "\n\n" + getResources().getString(R.string.shareLink) + companyDetails.getRandomNumber() + companyDetails.getGenerationID() + ".html";

            if (!TextUtils.isEmpty(companyDetails.getImageUrl())) {
                // In online mode the stored value is treated as a path relative to the image_path
                // resource and appended to it. Offline, it is kept as is, and only its last path
                // segment is used further down.
                if (app_type.equals("online"))
                    companyImageUrl = getString(R.string.image_path) + companyDetails.getImageUrl();
                else {
                    companyImageUrl = companyDetails.getImageUrl();
                }
            }
            if (products != null) {
                // Only a non-empty list builds the horizontal one-row grid of products; an empty
                // list hides the all-products link instead.
                if (products.size() > 0) {
                    recyclerView = (RecyclerView) findViewById(R.id.productListRecycle);
                    recyclerView.setHasFixedSize(true);
                    productsListAdapter = new ProductsListAdapter(CompanyActivity.this, products, false, null, 250, app_type);
                    recyclerView.setAdapter(productsListAdapter);
                    GridLayoutManager lLayout = new GridLayoutManager(CompanyActivity.this, 1, GridLayoutManager.HORIZONTAL, false);
                    recyclerView.setLayoutManager(lLayout);
                } else {
                    RelativeLayout mreal = (RelativeLayout) findViewById(R.id.product_all_link);
                    mreal.setVisibility(View.GONE);
                }

            }
            getSupportActionBar().setTitle(companyDetails.getCompanyName());
        }
        // Loading is skipped when the activity is already finishing, so Glide is not started for a
        // dying context; the image spinner is hidden in the else branch.
        if (companyImageUrl != "" && companyImageUrl != null && !isFinishing()) {
            if (app_type.equals("online"))
                Glide.with(context).asBitmap()
                        .load(companyImageUrl)
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                imageprogressBar.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                                // Portrait images are shown in a square view
                                int width = resource.getWidth();
                                int hight = resource.getHeight();
                                // Only portrait bitmaps resize the view, to width by width. A
                                // 300x500 image makes the view 300x300, while a 500x300 one leaves
                                // the layout size untouched.
                                if (hight > width) {
                                    _companyImage.getLayoutParams().height = width;
                                    _companyImage.getLayoutParams().width = width;
                                }
                                imageprogressBar.setVisibility(View.GONE);
                                // Returning false tells Glide the listener did not consume the
                                // event, so Glide still places the bitmap into _companyImage.
                                return false;
                            }
                        })
                        .into(_companyImage);
            else {
                // Keeps only the text after the last '/'. "img/logos/a.png" becomes "a.png", and a
                // value with no '/' gives -1 + 1 = 0, which keeps the whole string.
                int lastindex = companyImageUrl.lastIndexOf('/');
                String fileName = companyImageUrl.substring(lastindex + 1, companyImageUrl.length());
                // The bitmap this call returns for the file name is handed to Glide, which applies
                // the same portrait resizing as the online branch.
                Bitmap map = Novin.getImageFromAssetsFile(context, fileName);
                Glide.with(context).asBitmap()
                        .load(map)
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                imageprogressBar.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                                int width = resource.getWidth();
                                int hight = resource.getHeight();
                                if (hight > width) {
                                    _companyImage.getLayoutParams().height = width;
                                    _companyImage.getLayoutParams().width = width;
                                }
                                imageprogressBar.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(_companyImage);

            }
        } else imageprogressBar.setVisibility(View.GONE);

        TextView all_product = (TextView) findViewById(R.id.product_link);
        all_product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ImageButton cmpany_details_share_btn = (ImageButton) findViewById(R.id.product_details_share_button);
        cmpany_details_share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends shareText as plain text through the system chooser, so the user picks the
                // receiving app each time.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, "اشتراک گذاری با"));
            }
        });

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up in the toolbar reuses back handling; returning true marks the navigation as handled.
        onBackPressed();
        return true;
    }

}
