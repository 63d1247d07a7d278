/*
 * Runs a form where a signed-in user creates a new ad or edits one passed in the launching intent.
 * Category and position are picked in CategoryListActivity and come back through onActivityResult,
 * while a picked image is re-encoded to JPEG and cached as a file. ValidateForm copies the text
 * fields into the shared AdDetails object. Sending is a chain: ValidateForm, then GetChallenge
 * fetches a server challenge and derives a key, then SubmitForm sends a multipart insert or
 * update. Each success updates list, which goes back to the caller on back press or from the
 * success dialog.
 */
package caldedex.ir.caldedex;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import ir.caldedex.appbuilder.R;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdminAdsFormActivity extends AppCompatActivity {

    Context context;
    Button btnImageUpload;
    ImageView imageView;
    /**
     * Used by showImagePopup to test for the storage read permission before opening the image
     * chooser.
     */
    PermissionsChecker checker;
    String imagePath;

    EditText adTitle,adDescription,adTel,adAddress,adEmail;

    RtlMaterialSpinner spinnerType;
    EditText spinnerCategory, spinnerPosition;
    /**
     * Token and RandomNumber are read from preferences in onCreate. Token goes with every
     * challenge and submit call, and RandomNumber is mixed into the challenge key.
     */
    String Token = "";

    /**
     * The six levels picked for the ad: three category levels and three position levels.
     * ValidateForm rejects the form while any of them is null, and SubmitForm reads only their
     * ids.
     */
    CategoryList mainCat = null, _cat = null, subCat = null, province = null, city = null, industry = null;
    /**
     * Collects field values and picked ids. onCreate fills it from the "ad" extra or, without that
     * extra, creates an empty one; onActivityResult and ValidateForm write into it.
     */
    AdDetails _ad = null;
    /**
     * -1 means insert; any other value is the id of the ad being edited and selects UpdateAd in
     * SubmitForm. ClearEditText and the success dialog set it back to -1.
     */
    int adID = -1;
    /**
     * At most one progress dialog is held: showDialog creates it only when this is null, and
     * cancelDialog sets it back to null after dismissing.
     */
    ProgressDialog progressDialog = null;
    /**
     * The JPEG written by setImage into the cache dir. When set, SubmitForm attaches it as the
     * ImageUrl part; ClearEditText drops it.
     */
    File compressedImage = null;
    TextView sendButton;
    String RandomNumber = "";
    ArrayList<CategoryList> categoryArray = null;
    /**
     * Ads passed in by the caller. Each successful insert or update changes it, and it is handed
     * back in the "list" extra when the form closes.
     */
    public ArrayList<AdDetails> list;
    private ArrayAdapter<String> adapter;

    /**
     * Ad type choices for spinnerType. The chosen string itself, not its index, is sent as the
     * Type field.
     */
    private static final String[] ITEMS = new String[]{
            "تولید و فروش", "عمده فروشی", "خرده فروشی", "تعمیر و نگهداری",
            "نمایندگی", "واردات", "صادارت", "خدمات", "استخدام", "مزایده", "مناقصه", "خرید و فروش", "تولید"
    };


    /**
     * Highlights the AddButton view with a rectangular tap-target prompt describing how to fill
     * and send the form. It is called at the end of onCreate, so it appears each time the screen
     * is created, and it captures touches outside the prompt.
     */
    public void showHelpPrompt()
    {
        new MaterialTapTargetPrompt.Builder(this)
                .setTarget(R.id.AddButton)
                .setCaptureTouchEventOutsidePrompt(true)
                .setPrimaryText("افزودن آگهی جدید")
                .setSecondaryText("برای ثبت آگهی جدید ابتدا فرم بالا را پر کرده و سپس بر رویه  دکمه ارسال کلیک نمایید.")
                .setPromptBackground(new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal())
                .show();

    }

    /**
     * Loads the picked bitmap through Glide and, once it is ready, shows it and writes it as JPEG
     * at quality 90 into the cache dir under fileName, replacing any earlier file of that name.
     * compressedImage points at that file from then on. Any exception shows its message through
     * Novin.DisplyMessage.
     */
    private void setImage(Bitmap photo, final String fileName) {

        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ic_post_no_image)
                .error(R.drawable.ic_post_no_image)
                .priority(Priority.HIGH);

        Glide.with(context).asBitmap()
                .load(photo)
                .apply(options)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull final Bitmap resource, Transition<? super Bitmap> transition) {
                        try {
                            imageView.setImageBitmap(resource);
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            // The bytes are encoded into memory first and then written in one
                            // call, so the file holds only the finished JPEG.
                            resource.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                            byte[] byteArray = stream.toByteArray();
                            compressedImage = new File(context.getCacheDir(), fileName);
                            // try-with-resources closes the file stream even when write or flush
                            // throws.
                            try (FileOutputStream fos = new FileOutputStream(compressedImage)) {
                                fos.write(byteArray);
                                fos.flush();
                            }
                        } catch (Exception ex) {
                            Novin.DisplyMessage(context, "", ex.getMessage(), true);
                        }
                    }
                });

    }


    /**
     * Wires the views, reads the login data and, when editing, fills the form from the "ad" extra.
     * The order matters: context is assigned before the edit branch, which needs it for Glide and
     * the database.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_ads_form);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ITEMS);
        int currentAPIVersion = Build.VERSION.SDK_INT;
        // setLayoutDirection exists only from API 17, so older devices keep the default direction;
        // on newer ones the whole window is laid out right-to-left.
        if (currentAPIVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        //Initialize Variable

        categoryArray = Novin.GetWebsiteCategory(this.getResources().getXml(R.xml.maincategory));
        spinnerCategory = findViewById(R.id.spinnerCategory);
        ImagePicker.setMinQuality(800, 800);

        spinnerType = findViewById(R.id.spinnerType);
        spinnerType.setAdapter(adapter);
        spinnerType.setPaddingSafe(0,0,0,0);

        spinnerPosition = findViewById(R.id.spinnerPosition);

        // An industrialID resource of "-1" means the user picks a position. Any other value hides
        // the picker and builds province, city and industry from string resources, so validation
        // passes without a pick.
        if (getResources().getString(R.string.industrialID).equals("-1")) {
            spinnerPosition.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 2000 marks the position pick; onActivityResult reads levels 1
                    // to 3 from its result.
                    Intent MyIntent = new Intent(AdminAdsFormActivity.this, CategoryListActivity.class);
                    MyIntent.putExtra("type", "position");
                    MyIntent.putExtra("default", "add");
                    MyIntent.putExtra("deep",3);
                    startActivityForResult(MyIntent, 2000);
                }
            });


        } else {
            spinnerPosition.setVisibility(View.GONE);
            province = new CategoryList("", "province", "-1", getResources().getString(R.string.provinceID));
            city = new CategoryList("", "city", getResources().getString(R.string.provinceID), getResources().getString(R.string.cityID));
            industry = new CategoryList("", "industry", getResources().getString(R.string.cityID), getResources().getString(R.string.industrialID));
        }
        spinnerCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent MyIntent = new Intent(AdminAdsFormActivity.this, CategoryListActivity.class);
                MyIntent.putExtra("type", "category");
                MyIntent.putExtra("deep",3);

                // Request code 1000 marks the category pick; onActivityResult reads three category
                // levels from its result.
                startActivityForResult(MyIntent, 1000);
            }
        });


        spinnerType.setHint("نوع آگهی");

        //Initialize Variable
        adTitle = findViewById(R.id.adform_adTitle);

        adDescription = findViewById(R.id.adsform_description);
        adTel = findViewById(R.id.adform_tel);
        adAddress = findViewById(R.id.adform_address);
        adEmail = findViewById(R.id.adsform_email);
        // Set before the edit branch below and before any callback that shows dialogs or builds
        // files with it.
        context = this;
        sendButton = (TextView) findViewById(R.id.adfrom_submit);
        btnImageUpload = findViewById(R.id.adsform_btnUpload);
        imageView = findViewById(R.id.adsform_image);
        checker = new PermissionsChecker(this);
        imageView.setImageResource(R.drawable.ic_post_no_image);
        btnImageUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImagePicker.pickImage(AdminAdsFormActivity.this, "یک تصویر انتخاب نمایید");
            }
        });

        // Both values come from the private "Prefs" file, and the empty default marks a missing
        // login.
        SharedPreferences sharedPreferences = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        Token = sharedPreferences.getString("LoginToken", "");
        RandomNumber = sharedPreferences.getString("RandomNumber", "");


        // A missing token or random number opens the login screen, but this activity is not
        // finished and stays underneath it.
        if (TextUtils.isEmpty(Token) || TextUtils.isEmpty(RandomNumber)) {
            Intent LoginIntent = new Intent(AdminAdsFormActivity.this, LoginActivity.class);
            startActivity(LoginIntent);
        }
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                // ValidateForm returns true when the form must not be sent, so the request starts
                // only on a valid form. The progress dialog opened here is dismissed by
                // cancelDialog in the challenge or submit callbacks.
                if (!ValidateForm()) {
                    GetChallenge(Token);
                    showDialog();
                }
            }
        });
        Intent MyIntent = getIntent();
        Bundle mBundle = MyIntent.getExtras();
        // The caller's ad list, when given, is kept so inserted and updated ads can be merged into
        // it and returned.
        if (MyIntent.hasExtra("list")) {
            list = MyIntent.getParcelableArrayListExtra("list");
        }

        if (MyIntent.hasExtra("ad")) {
            _ad = mBundle.getParcelable("ad");

            //prepare data for update or insert ad
            if (_ad != null) {
                // A parsed id other than -1 switches SubmitForm to the update call for this ad.
                adID = Integer.parseInt(_ad.getAdID());
                adTitle.setText(_ad.getTitle());
                adDescription.setText(_ad.getDescription());
                adTel.setText(_ad.getTel());
                adAddress.setText(_ad.getAddress());
                adEmail.setText(_ad.getEmail());

                Novin.SelectValueSpinner(spinnerType,_ad.getType());

                // A thumbnail is loaded only when the ad has an image url, which is appended to
                // the image_path_thumbnails resource. compressedImage stays null, so an update
                // without a new pick sends no image part.
                if (!TextUtils.isEmpty(_ad.getImageurl())) {
                    RequestOptions options = new RequestOptions()
                            .placeholder(R.drawable.ic_post_no_image)
                            .error(R.drawable.ic_post_no_image)
                            .priority(Priority.HIGH);

                    btnImageUpload.setText(getResources().getString(R.string.change_image));

                    Glide.with(context)
                            .load(context.getString(R.string.image_path_thumbnails) + _ad.getImageurl())
                            .apply(options)
                            .into(imageView);
                }



                // The picked levels are rebuilt from the ad's ids with empty titles. That is
                // enough for validation and for SubmitForm, which reads only ids.
                mainCat = new CategoryList("", "maincategory", "-1", _ad.getMainCategoryID());
                _cat = new CategoryList("", "category", "-1", _ad.getCategoryID());
                subCat = new CategoryList("", "subcategory", "-1", _ad.getSubCategoryID());

                province = new CategoryList("", "tbstate", "-1", _ad.getStatesID());
                city = new CategoryList("", "tbcounty", "-1", _ad.getCountyID());
                industry = new CategoryList("", "industry", "-1", _ad.getIndustryID());
                // Titles come from the local database: the subcategory title for the category
                // field and the state, county and industry titles for the position text.
                MyDatabase db = new MyDatabase(context);
                CategoryList o = db.getItemByID(_ad.getSubCategoryID(), "subcategory");

                // Example: a state id of "-1" gives one fixed text. State P with county "-1" gives
                // a fixed prefix plus P, replacing the plain P. P and county C with industry "-1"
                // give another prefix plus C. All three set give "P --> C --> I".
                String subtitle = "";
                if (_ad.getStatesID().equals("-1")) {
                    subtitle = "همه ایران";
                } else {
                    province = db.getItemByID(_ad.getStatesID(), "tbstate");
                    subtitle = province.getTitle();
                    if (_ad.getCountyID().equals("-1")) {
                        subtitle = "همه استان " + province.getTitle();
                    } else {
                        city = db.getItemByID(_ad.getCountyID(), "tbcounty");
                        subtitle = subtitle + " --> " + city.getTitle();
                        if (_ad.getIndustryID().equals("-1")) {
                            subtitle = "همه شهرستان " + city.getTitle();
                        } else {
                            industry = db.getItemByID(_ad.getIndustryID(), "industry");
                            subtitle = subtitle + " --> " + industry.getTitle();
                        }
                    }
                }
                spinnerCategory.setText(o.getTitle());
                spinnerPosition.setText(subtitle);

            }
        } else {
            //prepare data for insert ad
            _ad = new AdDetails();
        }

        // Runs last, after the form is filled, so the prompt appears over the finished layout.
        showHelpPrompt();
    }

    /**
     * The up arrow goes through onBackPressed, so the list is returned the same way as with the
     * back key.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * First step of each send: asks the server for a challenge with the login token, derives the
     * key and passes it to SubmitForm. Any failure dismisses the progress dialog. An IOException,
     * such as no network, offers a retry through NoConnectionAlertDialog; other errors show their
     * status code or message.
     */
    public void GetChallenge( String Token)  {

        Call<String> call = ServiceGenerator.createService(APIService.class).Challenge(Token);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // A successful status with an empty body is also reported as an error, with the
                // status code.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        String ch = response.body();
                        // the submit key is the MD5 of the server challenge joined with the stored random number
                        String c = Novin.MD5(ch + RandomNumber);
                        // SubmitForm runs inside this callback, so the form is sent only after a
                        // challenge arrives.
                        SubmitForm(c);
                    } else {
                        cancelDialog();
                        Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error3) + "\nکد خطا :" + response.code(), true);
                    }
                } else {
                    cancelDialog();
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\nکد خطا :" + response.code(), true);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                cancelDialog();
                if (t instanceof IOException) {
                    NoConnectionAlertDialog("submit");
                } else {
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n خطا :" + t.getMessage(), true);
                }

            }
        });
    }


    /**
     * Starts PermissionsActivity with request code 0 when storage read permission is missing.
     * Otherwise it opens a system image chooser with request code 1010. btnImageUpload uses
     * ImagePicker instead, as set up in onCreate.
     */
    public void showImagePopup(View v) {
        String[] PERMISSIONS_STORAGE = {
                Manifest.permission.READ_EXTERNAL_STORAGE};
        if (checker.lacksPermissions(PERMISSIONS_STORAGE)) {
            startPermissionsActivity(PERMISSIONS_STORAGE);
        } else {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.string_choose_image)), 1010);
        }
    }

    /**
     * Handles three results: an ImagePicker pick, a category pick (1000) and a position pick
     * (2000). The two CategoryListActivity picks count only when they return result code 1.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Bitmap photo = null;
        // This branch tests only the request code; ImagePicker is given resultCode itself, and a
        // null bitmap leaves the current image as it was.
        if (requestCode == ImagePicker.PICK_IMAGE_ID) {
            photo = ImagePicker.getImageFromResult(this, requestCode, resultCode, data);
            if (photo != null) {
                // Each pick reuses the name image.jpeg, so the cached file is overwritten rather
                // than new files piling up.
                setImage(photo, "image.jpeg");
            }
            InputStream is;
            is = ImagePicker.getInputStreamFromResult(this, requestCode, resultCode, data);
            // The stream is only closed here, and an IOException on close is ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ioe) {

                }

            }

        } else if (resultCode == 1 && requestCode == 1000) {
            // level1 to level3 are stored as main category, category and subcategory, their ids
            // are copied into _ad, and the error left by a failed validation is cleared.
            if (data != null) {
                mainCat = data.getParcelableExtra("level1");
                _cat = data.getParcelableExtra("level2");
                subCat = data.getParcelableExtra("level3");
                spinnerCategory.setError(null);
                _ad.setMainCategoryID(mainCat.getID());
                _ad.setCategoryID(_cat.getID());
                _ad.setSubCategoryID(subCat.getID());

                // Example: category title C and subcategory title S show "C --> S"; an empty
                // category title shows just S.
                String Spinner_Text = "";
                if (!TextUtils.isEmpty(_cat.getTitle()))
                    Spinner_Text += _cat.getTitle() + " --> ";
                Spinner_Text += subCat.getTitle();
                spinnerCategory.setText(Spinner_Text);

            }
        } else if (resultCode == 1 && requestCode == 2000) {

            // Each missing level becomes a placeholder with id "-1", and "-1" is stored in _ad.
            // All three position fields are then non-null after any result, so ValidateForm
            // accepts a partial pick.
            if (data != null) {
                province = data.getParcelableExtra("level1");
                if (province == null) {
                    province = new CategoryList("", "state", "-1", "-1");
                    _ad.setStatesID("-1");
                } else {
                    _ad.setStatesID(province.getID());
                }
                city = data.getParcelableExtra("level2");
                if (city == null) {
                    city = new CategoryList("", "county", "-1", "-1");
                    _ad.setCountyID("-1");
                } else {
                    _ad.setCountyID(city.getID());
                }

                industry = data.getParcelableExtra("level3");
                if (industry == null) {
                    industry = new CategoryList("", "industry", "-1", "-1");
                    _ad.setIndustryID("-1");
                } else {
                    _ad.setIndustryID(industry.getID());
                }
                String Spinner_Text = "";

                if (province.getID().equals("-1")) {
                    Spinner_Text = "همه ایران";
                } else {
                    Spinner_Text = province.getTitle();
                    if (city.getID().equals("-1"))
                        Spinner_Text = "همه استان " + province.getTitle();
                    else {
                        Spinner_Text += " --> " + city.getTitle();
                        if (industry.getID().equals("-1"))
                            Spinner_Text = "همه شهرستان " + city.getTitle();
                        else
                            Spinner_Text += " --> " + industry.getTitle();
                    }
                }


                spinnerPosition.setText(Spinner_Text);
            }


        }

    }

    /**
     * A non-empty list goes back with result code 1 in the "list" extra, to the parent activity
     * when hosted in one. A null or empty list uses normal back handling, which returns no data.
     */
    @Override
    public void onBackPressed() {
        if (list != null) {
            if (list.size() > 0) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("list", list);
                if (getParent() == null) {
                    setResult(1, resultIntent);
                } else {
                    getParent().setResult(1, resultIntent);
                }
                finish();

            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }


    private void startPermissionsActivity(String[] permission) {
        PermissionsActivity.startActivityForResult(this, 0, permission);
    }

    /**
     * Wraps a value as a form-data text part, so the multipart call sends it as a field rather
     * than a file.
     */
    private RequestBody createPartFromString(String descriptionString) {
        return RequestBody.create(MultipartBody.FORM, descriptionString);
    }

    /**
     * Copies the text fields into _ad, then checks them in a fixed order and stops at the first
     * problem: title, type, category levels, position levels, phone, address, description. Email
     * is not checked and price is always set empty. Returns true when sending must be cancelled.
     */
    final boolean ValidateForm() {
        View focusView = null;
        boolean cancel = Boolean.FALSE;

        ValidationHelper vHelper = new ValidationHelper();

        _ad.setTitle(adTitle.getText().toString());
        _ad.setPrice("");
        _ad.setDescription(adDescription.getText().toString());
        _ad.setTel(adTel.getText().toString());
        _ad.setAddress(adAddress.getText().toString());
        _ad.setEmail(adEmail.getText().toString());

        if (vHelper.isNullOrEmpty(_ad.getTitle())) {
            adTitle.setError("لطفا عنوان آگهی را وارد نمایید.");
            focusView = adTitle;
            cancel = Boolean.TRUE;
        } else if (!vHelper.isValidSpinner(spinnerType)) {
            spinnerType.setError("   لطفا نوع آگهی  را انتخاب نمایید. ");
            focusView = spinnerType;
            cancel = Boolean.TRUE;
        } else if (mainCat == null || _cat == null || subCat == null) {
            spinnerCategory.setError("لطفا دسته بندی آگهی را انتخاب نمایید.");
            focusView = spinnerCategory;
            cancel = Boolean.TRUE;
        }  else if (province == null || city == null || industry == null) {
            spinnerPosition.setError("لطفا مکان نمایش آگهی را انتخاب نمایید.");
            focusView = spinnerPosition;
            cancel = Boolean.TRUE;
        } else if (vHelper.isNullOrEmpty(_ad.getTel())) {
            adTel.setError("لطفا شماره تماس را وارد نمایید.");
            focusView = adTel;
            cancel = Boolean.TRUE;
        } else if (vHelper.isNullOrEmpty(_ad.getAddress())) {
            adAddress.setError("لطفا آدرس  را وارد نمایید.");
            focusView = adAddress;
            cancel = Boolean.TRUE;
        } else if (vHelper.isNullOrEmpty(_ad.getDescription())) {
            adDescription.setError("لطفا آگهی را در چند جمله توصیف نمایید.");
            focusView = adDescription;
            cancel = Boolean.TRUE;
        }


        // cancel is true only after one of the branches above set focusView, so the first failing
        // field gets focus.
        if (cancel) {
            focusView.requestFocus();
        } else if (adID == -1) {

            // Only new ads go through Novin.GetRequestTime. When it returns false a message is
            // shown and the send is cancelled; updates skip this check.
            if (!Novin.GetRequestTime(context)) {
                Novin.DisplyMessage(context, "", getResources().getString(R.string.message_1), false);
                cancel = Boolean.TRUE;

            }
        }
        return cancel;

    }

    /**
     * Builds the multipart request from _ad, the type spinner and the six picked levels, and sends
     * it with the token and the challenge key. InsertAd is used when adID is -1, UpdateAd
     * otherwise. Both paths dismiss the progress dialog when a response or a failure arrives.
     */
    final void SubmitForm(String challenge) {
        APIService client = ServiceGenerator.createService(APIService.class);
        MultipartBody.Part body = null;
        // The image part is optional and carries the cached file under the field name ImageUrl
        // with its own file name.
        if (compressedImage != null) {
            RequestBody fbody = RequestBody.create(MediaType.parse("multipart/form-data"), compressedImage);
            body = MultipartBody.Part.createFormData("ImageUrl", compressedImage.getName(), fbody);
        }
        adEmail = findViewById(R.id.adsform_email);
        RequestBody _Title = createPartFromString(_ad.getTitle());
        RequestBody _price = createPartFromString(_ad.getPrice());
        RequestBody _Description = createPartFromString(_ad.getDescription());
        RequestBody _Tel = createPartFromString(_ad.getTel());
        RequestBody _Address = createPartFromString(_ad.getAddress());
        // Type is the text of the selected spinner item, matching the value
        // Novin.SelectValueSpinner receives when editing.
        RequestBody _Type = createPartFromString(spinnerType.getSelectedItem().toString());
        RequestBody _Email = createPartFromString(_ad.getEmail());
        RequestBody _Link = createPartFromString("");
        RequestBody _MainCategoryID = createPartFromString(mainCat.getID());
        RequestBody _CategoryID = createPartFromString(_cat.getID());
        RequestBody _SubCategoryID = createPartFromString(subCat.getID());
        RequestBody _StatesID = createPartFromString(province.getID());
        RequestBody _CountyID = createPartFromString(city.getID());
        RequestBody _IndustryID = createPartFromString(industry.getID());


        // The map keys are sent exactly as written as the form field names, mixed case included.
        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("Title", _Title);
        map.put("price", _price);
        map.put("description", _Description);
        map.put("tel", _Tel);
        map.put("Address", _Address);
        map.put("Type", _Type);
        map.put("email", _Email);
        map.put("link", _Link);
        map.put("MainCategoryID", _MainCategoryID);
        map.put("CategoryID", _CategoryID);
        map.put("SubCategoryID", _SubCategoryID);
        map.put("StatesID", _StatesID);
        map.put("CountyID", _CountyID);
        map.put("IndustryID", _IndustryID);

        if (adID == -1) {
            client.InsertAd(Token, challenge, map, body).enqueue(new Callback<AdDetails>() {
                @Override
                public void onResponse(Call<AdDetails> call, Response<AdDetails> response) {
                    cancelDialog();
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            AdDetails o = response.body();
                            imagePath = "";
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            // The returned ad goes to index 0 of list, which is created on the
                            // first insert when the caller passed none.
                            list.add(0, o);
                            // The form is cleared before the dialog, so choosing to add another ad
                            // starts from empty fields.
                            ClearEditText();
                            ShowAlertDialog("insert");

                        }
                    } else {
                        Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error3) + "\nکد خطا :" + response.code(), true);

                    }
                }

                @Override
                public void onFailure(Call<AdDetails> call, Throwable t) {
                    cancelDialog();
                    if (t instanceof IOException) {
                        NoConnectionAlertDialog("submit");
                    } else {
                        Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n خطا :" + t.getMessage(), true);
                    }
                }
            });

        } else {
            // adID goes with the call so the server updates that ad instead of creating one.
            client.UpdateAd(Token, challenge, map, body, adID).enqueue(new Callback<AdDetails>() {

                @Override
                public void onResponse(Call<AdDetails> call, Response<AdDetails> response) {
                    cancelDialog();
                    if (response.isSuccessful()) {

                        AdDetails o = response.body();
                        if (o != null) {
                            // Every entry whose numeric id equals adID is replaced by the server's
                            // copy; entries are matched by parsing their string ids.
                            for (int i = 0; i < list.size(); i++) {
                                if (Integer.parseInt(list.get(i).getAdID()) == adID) {
                                    list.set(i, o);
                                }
                            }
                            ClearEditText();
                            ShowAlertDialog("update");
                        } else {
                            Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error) + "\nکد خطا :" + response.code(), true);
                        }
                    } else
                        Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\nکد خطا :" + response.code(), true);
                }

                @Override
                public void onFailure(Call<AdDetails> call, Throwable t) {
                    cancelDialog();
                    if (t instanceof IOException)
                        NoConnectionAlertDialog("submit");
                    else {
                        Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n خطا :" + t.getMessage(), true);
                    }
                }
            });
        }


    }

    /**
     * Resets the form for a fresh insert: text fields, picked categories, image and adID, which
     * goes back to -1.
     */
    final void ClearEditText() {

        adTitle.setText("");
        adDescription.setText("");
        adTel.setText("");
        adAddress.setText("");
        adEmail.setText("");
        _cat = null;
        mainCat = null;
        subCat = null;
        // A fixed position (no position picker) stays for the next ad.
        if (getResources().getString(R.string.industrialID).equals("-1")) {
            province = null;
            city = null;
            industry = null;
        }
        // Selection 0 is the first entry of ITEMS.
        spinnerType.setSelection(0);
        adID = -1;
        imagePath = "";
        compressedImage = null;
        imageView.setImageResource(R.drawable.ic_post_no_image);
    }

    /**
     * Creates a non-cancelable progress dialog only when none is held and the activity isn't
     * finishing, so repeated calls don't stack dialogs.
     */
    final void showDialog() {
        if (progressDialog == null && !isFinishing()) {
            progressDialog = new ProgressDialog(AdminAdsFormActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    final void cancelDialog() {
        // The dialog is dismissed and dropped only while it is showing and the activity is alive.
        // In any other case the reference stays, and showDialog will not create a new dialog.
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Shown after a successful insert or update, with action choosing the message. The dialog
     * can't be dismissed without a choice: the first button keeps the user on the form, and the
     * second returns the list and exits.
     */
    public void ShowAlertDialog(final String action) {
        if (!isFinishing()) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            if (action.equals("insert"))
                alertDialogBuilder.setMessage(R.string.insertMessage);
            else
                alertDialogBuilder.setMessage(R.string.updateMessage);

            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("درج آگهی جدید", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    // adID goes back to -1 so the next send inserts, even after an update.
                    adID = -1;
                    imagePath = "";

                }
            });
            alertDialogBuilder.setNegativeButton("مشاهده لیست آگهی ها", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    dialog.cancel();
                    // The intent carries the updated list and the action, and is returned with
                    // result code 1 to the parent activity when hosted in one.
                    Intent resultIntent = new Intent(context, AdminAdListActivity.class);
                    resultIntent.putExtra("list", list);
                    resultIntent.putExtra("action", action);
                    if (getParent() == null) {
                        setResult(1, resultIntent);
                    } else {
                        getParent().setResult(1, resultIntent);
                    }
                    finish();

                }
            });
            alertDialogBuilder.show();
        }
    }


    /**
     * Offered after a network IOException and not cancelable, so one of two choices must be made.
     * For action "submit" the positive button restarts the send at GetChallenge with the stored
     * token; the negative button closes the activity.
     */
    public void NoConnectionAlertDialog(final String action) {
        if (!isFinishing()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle(R.string.title);
            alertDialogBuilder.setMessage(R.string.message);
            alertDialogBuilder.setIcon(R.mipmap.applogo);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();

                    if (action.equals("submit")) {
                        GetChallenge(Token);
                    }
                }
            });
            alertDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    finish();
                }

            });
            alertDialogBuilder.show();

        }
    }

}
