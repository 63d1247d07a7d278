/*
 * Shows one ad's details. onCreate reads the ad ID and random number from the launching intent as
 * numeric strings, looks up the views, and starts an asynchronous Retrofit request through
 * GetAdsDetails. The callback fills in the title, description, toolbar title and image, builds the
 * text the share button sends, and reports empty or unsuccessful responses. A network failure
 * opens a non-cancelable dialog that either repeats the same request from the stored adid and
 * randomNumber fields or closes the screen.
 */
package caldedex.ir.caldedex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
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

import java.io.IOException;
import java.util.ArrayList;

import ir.caldedex.appbuilder.R;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdDetailsActivity extends AppCompatActivity {
    ProgressBar progressBar, imageprogressBar;
    ScrollView scrollView;
    TextView _companyName, _companyDescription, _companyTitle;
    ArrayList<ProductsList> products = null;
    ArrayList<ManagersList> managers = null;
    AdDetails adDetails;
    ImageView _companyImage;
    /**
     * Stays empty until a successful response arrives, so tapping share before then sends an empty
     * text.
     */
    String shareText = "";
    /**
     * Both are -1 until onCreate parses the intent extras; the retry dialog reuses them to repeat
     * the request.
     */
    int adid = -1, randomNumber = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Both extras must be strings holding decimal integers, as AdsListAdapter puts them;
        // otherwise Integer.parseInt throws NumberFormatException, and getExtras() must not return
        // null here.
        int extraid = Integer.parseInt(getIntent().getExtras().getString("id"));
        adid = extraid;
        randomNumber = Integer.parseInt(getIntent().getExtras().getString("rn"));
        // The request starts before the views below are looked up. Retrofit on Android runs
        // enqueue callbacks on the main thread, so they can only run after onCreate has returned
        // and these fields are set.
        GetAdsDetails(AdDetailsActivity.this, extraid, randomNumber);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        progressBar = findViewById(R.id.company_progressbar);
        imageprogressBar = findViewById(R.id.company_imageprogressbar);
        scrollView = findViewById(R.id.content_scrollview);
        // The image spinner stays hidden until a response with a body arrives and an image load
        // begins.
        imageprogressBar.setVisibility(View.GONE);
        _companyName = findViewById(R.id.ProductDetails_mainTitle);
        _companyDescription = findViewById(R.id.ProductDetails_tv_desc);
        _companyImage = findViewById(R.id.company_image);
        TextView etLink = findViewById(R.id.product_link);
        RelativeLayout LinkLayout = findViewById(R.id.product_all_link);
        _companyTitle = findViewById(R.id.ProductDetails_secondaryTitle);
        // The link row is never shown for ads.
        etLink.setVisibility(View.GONE);
        LinkLayout.setVisibility(View.GONE);
        //shareButton
        ImageButton shareButton = findViewById(R.id.product_details_share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "اشتراک گذاری با"));
            }
        });
    }

    /**
     * Sends the details request for id and randomnumber and handles the outcome in the callback.
     * The retry dialog calls it again with the same values. context is used for messages and for
     * the Glide request.
     */
    public void GetAdsDetails(final Context context, int id, final int randomnumber) {
        APIService service = ServiceGenerator.createService(APIService.class);
        Call<AdDetails> call = service.GetAdDetails(id, randomnumber);
        call.enqueue(new Callback<AdDetails>() {
            @Override
            public void onResponse(Call<AdDetails> call, Response<AdDetails> response) {
                // The main spinner is hidden on every response, successful or not, but stays
                // visible through onFailure while the retry dialog is up.
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        imageprogressBar.setVisibility(View.VISIBLE);
                        adDetails = response.body();
                        scrollView.setVisibility(View.VISIBLE);
                        _companyDescription.setText(adDetails.getDescription());
                        _companyName.setText(adDetails.getTitle());
                        _companyTitle.setVisibility(View.GONE);
                        // The description text is set first, and then its card is hidden when the
                        // description is null or empty.
                        if (TextUtils.isEmpty(adDetails.getDescription())) {
                            CardView cv = findViewById(R.id.ProductDetails_cv_desc);
                            cv.setVisibility(View.GONE);
                        }
                        //share Text
                        String rn = adDetails.getRandomNumber();
                        String pid = adDetails.getAdID();
                        // Example: title "Sale", random number "42" and ad ID "7" give "Sale", a
                        // blank line, and then the share_add_link string followed by "427.html".
                        shareText = adDetails.getTitle() + "\n\n" + getResources().getString(R.string.share_add_link) + rn + pid + ".html";
                        final String imageurl = adDetails.getImageurl();
                        final String title = adDetails.getTitle();
                        getSupportActionBar().setTitle(title);
                        // Glide is not started for a finishing activity. With no image URL, or
                        // when the activity is finishing, the image spinner is hidden at once.
                        if (!TextUtils.isEmpty(imageurl) && !isFinishing()) {
                            Glide.with(context)
                                    .asBitmap()
                                    .load(context.getString(R.string.image_path) + imageurl)
                                    .listener(new RequestListener<Bitmap>() {
                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                            imageprogressBar.setVisibility(View.GONE);
                                            // Returning false lets Glide continue with its default
                                            // failure handling for the target.
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                            int width = resource.getWidth();
                                            int height = resource.getHeight();
                                            // Portrait images are shown as a square
                                            if (height > width) {
                                                // The view is sized to the bitmap's pixel width in
                                                // both directions, so a 600x900 bitmap gives a
                                                // 600x600 view; landscape and square bitmaps keep
                                                // the layout's own size.
                                                _companyImage.getLayoutParams().height = width;
                                                _companyImage.getLayoutParams().width = width;
                                            }
                                            imageprogressBar.setVisibility(View.GONE);
                                            // Returning false lets Glide set the bitmap into
                                            // _companyImage as usual.
                                            return false;
                                        }
                                    })
                                    .into(_companyImage);
                        } else {
                            imageprogressBar.setVisibility(View.GONE);
                        }
                    } else {
                        Novin.DisplyMessage(context, "", getResources().getString(R.string.responce_null_message), false);
                    }
                } else {
                    Novin.DisplyMessage(context, "", getResources().getString(R.string.responce_fail_message), false);
                }
            }

            @Override
            public void onFailure(Call<AdDetails> call, Throwable t) {
                // IOException covers connectivity problems and leads to the retry dialog. Any
                // other throwable is shown with its message, with no retry.
                if (t instanceof IOException) {
                    NoConnectionAlertDialog();
                } else {
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n" + " خطا :" + t.getMessage(), true);
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the back button.
        onBackPressed();
        return true;
    }

    public void NoConnectionAlertDialog() {
        // No dialog is built for a screen that is already closing.
        if (!isFinishing()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(R.string.title);
            alert.setMessage(R.string.message);
            alert.setIcon(R.mipmap.applogo);
            // The dialog is not cancelable, so the user must choose retry or close; back or an
            // outside tap does not dismiss it.
            alert.setCancelable(false);
            alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // Retries with the values saved in onCreate. Another network failure opens a
                    // fresh dialog.
                    GetAdsDetails(AdDetailsActivity.this, adid, randomNumber);
                }
            });
            alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // Declining closes the activity.
                    finish();
                }
            });
            alert.show();
        }
    }
}
