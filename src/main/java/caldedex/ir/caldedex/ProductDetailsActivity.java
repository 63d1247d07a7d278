/*
 * Shows one product, picked by id from a product list passed in the intent, and wires the actions
 * on that screen. onCreate reads the parcelled "productlist" and the string "id", then scans the
 * list for the entry whose numeric ProductID matches. From that entry it fills the title,
 * description, attributes, price and image, and builds the share text. The matched entry, the
 * image address and the share text are kept in fields because click listeners read them later:
 * ordering opens ContactFormActivity, tapping the image opens ImageActivity, and the share button
 * sends plain text. The same list feeds a horizontal strip of products and the link to
 * ProductsActivity.
 */
package caldedex.ir.caldedex;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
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
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import ir.caldedex.appbuilder.R;

public class ProductDetailsActivity extends AppCompatActivity {

    ProgressBar progressBar;
    ProgressBar imageprogressBar;
    ScrollView scrollView;
    ImageView _productImage;
    AppCompatButton orderSubmit;
    Context context;

    private ProductsListAdapter productsListAdapter;
    private RecyclerView recyclerView;

    /**
     * Built once a matching product is found, and read later by the share button's listener.
     */
    String shareText = "";

    TextView attributeLayout = null;
    /**
     * Holds the full remote address in online mode, or only the asset file name in local mode; the
     * image click listener passes whichever value was set last.
     */
    String imageUrl="";
    /**
     * Stays null until the loop in onCreate finds an entry with the requested id; the order
     * button's listener reads it only when tapped.
     */
    ProductsList productsList = null;

    CardView cardView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        attributeLayout = (TextView) findViewById(R.id.AttributeLayout);

        orderSubmit = (AppCompatButton) findViewById(R.id.order_submit);
        orderSubmit.setVisibility(View.VISIBLE);
        // Kept so the anonymous listener below can build an Intent, because inside the listener
        // "this" refers to the listener.
        context = (this);
        orderSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ContactFormActivity.class);
                intent.putExtra("id", productsList.getProductID());
                intent.putExtra("title", productsList.getProductName());
                startActivity(intent);
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        final String appType = getString(R.string.app_type);

        // One final list serves the lookup, the strip and the link. The shown product is searched
        // for in it and also stays in it, so the strip includes the product itself.
        final ArrayList<ProductsList> arr = getIntent().getParcelableArrayListExtra("productlist");

        TextView link = (TextView) findViewById(R.id.product_link);
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProductDetailsActivity.this, ProductsActivity.class);
                intent.putParcelableArrayListExtra("productlist", arr);
                startActivity(intent);
            }
        });

        int screenSize = getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
        TextView otherPosts = (TextView) findViewById(R.id.latest_product);
        otherPosts.setText("محصولات دیگر");


        cardView = (CardView) findViewById(R.id.ProductDetails_cv_desc);

        // The id arrives as a string extra and is parsed here; a non-numeric value throws
        // NumberFormatException before any content is filled in.
        final int id  = Integer.parseInt(getIntent().getExtras().getString("id"));
        progressBar = (ProgressBar) findViewById(R.id.company_progressbar);
        imageprogressBar = (ProgressBar) findViewById(R.id.company_imageprogressbar);

        scrollView = (ScrollView) findViewById(R.id.content_scrollview);

        progressBar.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
        scrollView.requestFocus();


        // There is no break, so every entry whose parsed ProductID equals id runs the whole body.
        // With duplicates, the last match wins and its listeners replace earlier ones. If nothing
        // matches, the views keep their layout defaults and the main progress bar stays visible.
        for (int i = 0; i < arr.size(); i++) {
            if (Integer.parseInt(arr.get(i).getProductID()) == id ) {
                productsList = arr.get(i);

                if(productsList.getAttribute() != null) {
                    String atr = "";
                    // Attributes are stored underscore-separated, and each piece gets its own
                    // line. For example, "Color red_Size M" becomes "Color red", a newline, "Size
                    // M", and a trailing line separator after the last piece.
                    String[] arrAtr = productsList.getAttribute().split("_");
                    for (String x: arrAtr)
                        atr += x + System.getProperty("line.separator");
                    attributeLayout.setText(atr);
                }

                // Hides the description card when the description is null or empty.
                if(TextUtils.isEmpty(productsList.getDescription()))
                {
                   CardView cardView = (CardView) findViewById(R.id.ProductDetails_cv_desc);
                    cardView.setVisibility(View.GONE);
                }

                progressBar.setVisibility(View.GONE);
                TextView mainTitle = (TextView) findViewById(R.id.ProductDetails_mainTitle);
                TextView descText = (TextView) findViewById(R.id.ProductDetails_tv_desc);
                TextView secondaryTitle = (TextView) findViewById(R.id.ProductDetails_secondaryTitle);


                _productImage = (ImageView) findViewById(R.id.company_image);

                // Without an image address, only the image spinner is hidden and the image gets no
                // click listener.
                if (!TextUtils.isEmpty(productsList.getProudctImageUrl())) {

                    // If a load fails, Glide shows ic_post_no_image. HIGH priority asks Glide to
                    // run this request ahead of lower-priority ones.
                    RequestOptions requestOptions = new RequestOptions()
                            .error(R.drawable.ic_post_no_image).priority(Priority.HIGH);

                    // The app_type string picks the source. "online" prepends the image_path
                    // resource to the stored path and loads it over the network; any other value
                    // loads a bitmap taken from the app's assets.
                    if(appType.equals("online")) {
                        // online
                        imageUrl = getResources().getString(R.string.image_path) + productsList.getProudctImageUrl();
                        Glide.with(this)
                                .asBitmap()
                                .apply(requestOptions)
                                .load(imageUrl)
                                .listener(new RequestListener<Bitmap>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                        // Returning false lets Glide still place the error
                                        // drawable; the spinner is hidden on failure as well as on
                                        // success.
                                        imageprogressBar.setVisibility(View.GONE);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                                        // Portrait images are shown as a square sized to the bitmap width

                                        int width = resource.getWidth();
                                        int height = resource.getHeight();
                                        // For example, a 400x600 bitmap sets both layout params to
                                        // 400, giving a 400x400 view. Landscape and square bitmaps
                                        // keep the layout's own size. Returning false below lets
                                        // Glide put the bitmap into the view.
                                        if(height > width){
                                            _productImage.getLayoutParams().height = width;
                                            _productImage.getLayoutParams().width = width;
                                        }
                                        imageprogressBar.setVisibility(View.GONE);
                                        return false;
                                    }
                                }).into(_productImage);

                    }
                    else{
                        // local
                        imageUrl = productsList.getProudctImageUrl();
                        // Keeps only the text after the last slash, so "uploads/p/12.jpg" becomes
                        // "12.jpg", the name looked up in assets. A path with no slash stays
                        // whole, because lastIndexOf returns -1 and the substring starts at 0.
                        imageUrl = imageUrl.substring(imageUrl.lastIndexOf('/') + 1, imageUrl.length());
                        Bitmap b = Novin.getImageFromAssetsFile(context, imageUrl);

                        // The asset bitmap goes through Glide so that the same error image, square
                        // sizing and spinner handling apply as in online mode.
                        Glide.with(this)
                                .asBitmap()
                                .apply(requestOptions)
                                .load(b)
                                .listener(new RequestListener<Bitmap>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                        imageprogressBar.setVisibility(View.GONE);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                                        // Portrait images are shown as a square sized to the bitmap width

                                        int width = resource.getWidth();
                                        int height = resource.getHeight();
                                        if(height > width){
                                            _productImage.getLayoutParams().height = width;
                                            _productImage.getLayoutParams().width = width;
                                        }
                                        imageprogressBar.setVisibility(View.GONE);
                                        return false;
                                    }
                                }).into(_productImage);
                    }

                    // The listener reads the imageUrl field at tap time, so ImageActivity gets the
                    // full URL in online mode and only the asset file name in local mode.
                    _productImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ProductDetailsActivity.this, ImageActivity.class);
                            intent.putExtra("ImageUrl", imageUrl);
                            startActivity(intent);
                        }
                    });


                }else{
                    imageprogressBar.setVisibility(View.GONE);
                }

                if (productsList.getDescription() == "") {
                    cardView.setVisibility(View.GONE);
                }

                getSupportActionBar().setTitle(productsList.getProductName());
                descText.setText(productsList.getDescription());

                mainTitle.setText(productsList.getProductName());
                // Made visible first, so the price branches below only ever need to hide it.
                secondaryTitle.setVisibility(View.VISIBLE);

                // A Price that is present and not "0" wins. A "0" or null Price falls back to
                // PriceText, and if that is empty too the line becomes INVISIBLE, keeping its
                // space. For example, Price "1200" shows the price label, " : ", then "1200".
                if(productsList.getPrice() != null)
                {
                    if(productsList.getPrice().equals("0"))
                    {
                        if(!TextUtils.isEmpty(productsList.getPriceText())) {
                            secondaryTitle.setText(getResources().getString(R.string.price) + " : " + productsList.getPriceText());
                        }
                        else
                            secondaryTitle.setVisibility(View.INVISIBLE);
                    }else{
                        secondaryTitle.setText(getResources().getString(R.string.price) + " : " + productsList.getPrice());
                    }
                }
                else if(!TextUtils.isEmpty(productsList.getPriceText())) {
                    secondaryTitle.setText(getResources().getString(R.string.price) + " : " + productsList.getPriceText());
                }
                else
                    secondaryTitle.setVisibility(View.INVISIBLE);

                // The link is the shareLinkProduct prefix followed by RandomNumber, ProductID,
                // "-", GenerationID and ".html". For example, RandomNumber "73", ProductID "15"
                // and GenerationID "2" give "7315-2.html".
                shareText = productsList.getProductName() + "\n\n" + getResources().getString(R.string.shareLinkProduct) + productsList.getRandomNumber() + productsList.getProductID() + "-" + productsList.getGenerationID() + ".html";
                ImageButton sharebtn = (ImageButton) findViewById(R.id.product_details_share_button);
                sharebtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        intent.setType("text/plain");
                        // createChooser always shows an app picker instead of sending straight to
                        // a default app.
                        startActivity(Intent.createChooser(intent, "اشتراک گذاری با"));
                    }
                });

                // The strip appears only when the list holds more than one entry; otherwise the
                // product_all_link layout is hidden.
                if (arr.size() > 1){
                    recyclerView = (RecyclerView) findViewById(R.id.productListRecycle);
                    recyclerView.setHasFixedSize(true);
                    // Each cell is sized from 150dp converted to pixels; ProductsActivity passes 0
                    // for this argument instead.
                    int cellWidthPX = Novin.convertDpToPx(150);
                    productsListAdapter = new ProductsListAdapter(this, arr, false, null, cellWidthPX, appType);
                    recyclerView.setAdapter(productsListAdapter);
                    // A single span with horizontal orientation makes one row that scrolls
                    // sideways.
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1, LinearLayoutManager.HORIZONTAL, false);
                    recyclerView.setLayoutManager(gridLayoutManager);
                }
                else
                {
                    RelativeLayout productLayout = (RelativeLayout) findViewById(R.id.product_all_link);
                    productLayout.setVisibility(View.GONE);
                }
            }
        }
    }
    @Override
    public boolean onSupportNavigateUp(){
        // Up navigation acts like back, returning to whatever screen opened this one; returning
        // true marks the event as handled.
        onBackPressed();
        return true;
    }
}
