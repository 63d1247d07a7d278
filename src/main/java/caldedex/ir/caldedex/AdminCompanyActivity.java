/*
 * Lets a user create or edit a business profile through a form with text fields, a business-type
 * spinner, category and location pickers run as child activities, a map picker and an image
 * picker. On start it either switches to insert mode, when the intent action is "new", or reads a
 * saved account from the "Prefs" preferences and fetches that business's details to fill the form.
 * Submitting runs ValidateForm, then GetChallenge, which hashes the server's challenge and passes
 * it to SubmitForm. SubmitForm sends a multipart insert or update, chosen by isInserted. The
 * chosen CategoryList selections, _lat/_long, compressedImage and progressDialog are fields shared
 * between the UI handlers and the asynchronous callbacks.
 */
package caldedex.ir.caldedex;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.google.gson.Gson;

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

public class AdminCompanyActivity extends AppCompatActivity {

    /**
     * Permission set that showImagePopup checks, and requests through PermissionsActivity when it
     * is missing.
     */
    private static final String[] PERMISSIONS_READ_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};

    EditText companyName;
    EditText companyAbstract;
    EditText companyDescription;
    EditText compnayTel;
    EditText companyFax;
    EditText companyAddress;
    EditText companyMobile;
    EditText companyZipcode;
    EditText companyEmail;
    EditText companyWebsite;
    /**
     * SubmitForm subtracts one from this spinner's selected position when it indexes ITEMS, so
     * position 1 maps to ITEMS[0].
     */
    RtlMaterialSpinner spinnerType;
    /**
     * Used as a tappable field rather than for typing: a tap opens the category picker, and the
     * field shows the chosen path.
     */
    EditText spinnerCategory;
    /**
     * Tapping opens the location picker when the location is not fixed by resources; the field
     * shows the chosen location path.
     */
    EditText spinnerPosition;
    TextView sendButton;
    Button btnMap;
    ImageView imageView;
    Button btnImageUpload;

    PermissionsChecker checker;
    Context context;
    /**
     * Address text built automatically from the picked location. ValidateForm rejects an address
     * field whose text still equals this value.
     */
    String address = "";

    /**
     * Token sent with the challenge request and with InsertCompany; read from preferences in
     * onCreate.
     */
    String LoginToken = "";
    /**
     * True sends the form through InsertCompany, false through UpdateCompany. When true,
     * ValidateForm also checks Novin.GetRequestTime.
     */
    boolean isInserted = false;
    /**
     * -1 marks "no position chosen". The value is sent as it stands, so an unset latitude goes to
     * the server as "-1.0".
     */
    double _lat = -1;
    double _long = -1;
    /**
     * ValidateForm requires mainCat and _cat, and also province, city and industry, to be non-null
     * before a submit proceeds.
     */
    CategoryList mainCat = null;
    CategoryList _cat = null;
    CategoryList province = null;
    CategoryList city = null;
    CategoryList industry = null;
    /**
     * Saved account. When non-null, onCreate loads its details, and its token authorizes
     * UpdateCompany.
     */
    AccountList account = null;
    /**
     * Non-null while a progress dialog is up, so showDialog never stacks a second one.
     */
    ProgressDialog progressDialog = null;
    /**
     * Categories parsed from the maincategory XML resource. The size of this list decides whether
     * the category picker is shown.
     */
    ArrayList<CategoryList> categoryArray = null;
    /**
     * Concatenated with the challenge before hashing. When it is empty, onCreate launches
     * LoginActivity.
     */
    String RandomNumber = "";
    /**
     * JPEG written to the cache by setImage. When non-null, SubmitForm attaches it as the
     * "ImageUrl" part. It is cleared after an update response or a successful insert.
     */
    File compressedImage = null;
    String imagePath;

    /**
     * Read from string resources. -1 means that level is not fixed, so the user must pick it.
     */
    int provinceID, cityID, industryID;
    /**
     * Last details returned by the server. btnMap passes the stored coordinates on only when these
     * details carry a latitude.
     */
    CompanyDetails companyDetails;
    /**
     * Labels for the business type. The selected label is also the exact text sent as the "type"
     * part.
     */
    public static final String ITEMS[] = {"وارد کننده", "تولید کننده", "خدمات بازرگانی", "نمایندگی", "فروشنده", "خدمات مهندسی"};

    private ArrayAdapter<String> adapter;

    /**
     * Makes the toolbar's up arrow behave exactly like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Loads the bitmap through Glide with a placeholder and an error image. Once the bitmap is
     * ready, it is shown and re-encoded into the cache file under name, and compressedImage is
     * pointed at that file. Any exception during display or writing is reported as a message
     * instead of being thrown.
     */
    private void setImage(Bitmap bitmap, final String name) {
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.ic_post_no_image)
                .error(R.drawable.ic_post_no_image)
                .priority(Priority.HIGH);

        Glide.with(context)
                .asBitmap()
                .load(bitmap)
                .apply(requestOptions)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        try {

                            imageView.setImageBitmap(bitmap);
                            // write the picked image as a JPEG into the cache for upload
                            ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
                            // Quality 90 out of 100 keeps most detail while shrinking the upload.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayBitmapStream);
                            byte[] b = byteArrayBitmapStream.toByteArray();
                            // onActivityResult always passes "image.jpeg", so each new pick
                            // overwrites the previous file.
                            compressedImage = new File(context.getCacheDir(), name);
                            // try-with-resources closes the stream even when the write throws;
                            // that exception then reaches the outer catch.
                            try (FileOutputStream fos = new FileOutputStream(compressedImage)) {
                                fos.write(b);
                                fos.flush();
                            }

                        } catch (Exception e) {
                            Novin.DisplyMessage(context, "", e.getMessage(), true);
                        }
                    }
                });
    }

    /**
     * Builds the form in order: toolbar, category list, intent mode, pickers, listeners, stored
     * tokens, an optional details load and a one-time help prompt. Resource IDs are parsed before
     * the picker listeners that depend on them are set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_company);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Enables the up arrow that onSupportNavigateUp handles.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        XmlResourceParser categoryParser = getResources().getXml(R.xml.maincategory);
        ImagePicker.setMinQuality(800, 800);
        categoryArray = Novin.GetWebsiteCategory(categoryParser);

        Intent intent = getIntent();
        // context has to be set here because the else branch below reads preferences through it.
        context = this;

        // An "action" extra other than "new" changes nothing, and no account is loaded in that
        // case. Without the extra, the account comes from the "Account" JSON, and an empty JSON
        // leaves account null.
        if (intent.hasExtra("action")) {
            String action = intent.getStringExtra("action");
            if (action.equals("new")) {
                isInserted = true;
            }
        } else {
            SharedPreferences sharedpreferences = context.getSharedPreferences("Prefs",
                    Context.MODE_PRIVATE);
            Gson gson = new Gson();
            String json = sharedpreferences.getString("Account", "");
            if (!json.equals(""))
                account = gson.fromJson(json, AccountList.class);
        }


        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ITEMS);

        spinnerCategory = findViewById(R.id.spinnerCategory);
        // With more than one category the picker is used. With exactly one, the picker is hidden
        // and both levels are fixed from that entry: mainCat takes the entry's parent ID, and _cat
        // takes the parent ID and the entry's own ID. With none, the selections stay null and
        // ValidateForm stops at the category check.
        if (categoryArray.size() > 1)
            spinnerCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AdminCompanyActivity.this, CategoryListActivity.class);
                    intent.putExtra("type", "category");
                    // Depth 2 matches the "level1" and "level2" extras read back for request code
                    // 1000.
                    intent.putExtra("deep", 2);
                    startActivityForResult(intent, 1000);
                }
            });
        else {
            spinnerCategory.setVisibility(View.GONE);
            if (categoryArray.size() == 1) {
                mainCat = new CategoryList("", "", "", String.valueOf(categoryArray.get(0).getParentID()));
                _cat = new CategoryList("", "", String.valueOf(categoryArray.get(0).getParentID()), String.valueOf(categoryArray.get(0).getID()));
            }
        }
        // parseInt throws NumberFormatException if one of these resources is not an integer.
        provinceID = Integer.parseInt(getResources().getString(R.string.provinceID));
        cityID = Integer.parseInt(getResources().getString(R.string.cityID));
        industryID = Integer.parseInt(getResources().getString(R.string.industrialID));

        // Each fixed level is built with its own ID as the last argument and the ID of the level
        // above as the one before it. For example, provinceID 5 and cityID 12 give a city built
        // with "5" and "12".
        if (provinceID != -1)
            province = new CategoryList("", "", "", String.valueOf(provinceID));

        if (cityID != -1)
            city = new CategoryList("", "", String.valueOf(provinceID), String.valueOf(cityID));

        if (industryID != -1)
            industry = new CategoryList("", "", String.valueOf(cityID), String.valueOf(industryID));

        spinnerType = findViewById(R.id.spinnerType);
        spinnerType.setAdapter(adapter);
        spinnerType.setPaddingSafe(0, 0, 0, 0);
        spinnerType.setHint("نوع کسب و کار");

        spinnerPosition = findViewById(R.id.spinnerPosition);
        // The picker is offered only when industryID is -1. Otherwise the location comes entirely
        // from the resource IDs above and the field is hidden.
        if (industryID == -1)
            spinnerPosition.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AdminCompanyActivity.this, CategoryListActivity.class);
                    intent.putExtra("type", "position");
                    // Depth 3 matches the "level1" to "level3" extras read back for request code
                    // 2000.
                    intent.putExtra("deep", 3);
                    startActivityForResult(intent, 2000);
                }
            });
        else
            spinnerPosition.setVisibility(View.GONE);


        btnMap = findViewById(R.id.company_form_btnMap);
        btnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play services are checked first. A city must then be chosen before the map
                // opens; otherwise an error message is shown.
                if (Novin.checkPlayServices(context)) {
                    if (city != null) {
                        Intent intent = new Intent(AdminCompanyActivity.this, MapsActivity.class);

                        // The default centre and zoom come from string resources, and parsing
                        // throws if a value is not numeric.
                        double defaultLong = Double.parseDouble(getResources().getString(R.string.default_lang));
                        double defaultLat = Double.parseDouble(getResources().getString(R.string.default_lat));
                        int defaultZoom = Integer.parseInt(getResources().getString(R.string.default_map_zoom));

                        intent.putExtra("defaultLong", defaultLong);
                        intent.putExtra("defaultLat", defaultLat);
                        intent.putExtra("defaultZoom", defaultZoom);

                        // Earlier coordinates are passed only when loaded details have a latitude
                        // and _lat is not the -1 sentinel. The map then opens at that point
                        // instead of the default.
                        if (companyDetails != null && !TextUtils.isEmpty(companyDetails.getLatitude()))
                            if (_lat != -1) {
                                intent.putExtra("lat", _lat);
                                intent.putExtra("long", _long);
                            }
                        // The reply arrives in onActivityResult under request 1021 and is used
                        // only when resultCode is 1.
                        startActivityForResult(intent, 1021);
                    } else
                        Novin.DisplyMessage(AdminCompanyActivity.this, "خطا", "لطفا ابتدا استان و شهرستان کسب و کار خود را انتخاب نمایید.", false);
                } else
                    Novin.DisplyMessage(AdminCompanyActivity.this, "خطا", "برای درج نقشه محل کسب و کار باید google play service گوشی خود را نصب و یا به روزرسانی نمایید.", false);
            }

        });


        companyName = findViewById(R.id.companyform_companyName);
        companyAbstract = findViewById(R.id.companyform_abstract);
        companyDescription = findViewById(R.id.companyform_description);
        compnayTel = findViewById(R.id.companyform_tel);
        companyFax = findViewById(R.id.companyform_fax);
        companyAddress = findViewById(R.id.companyform_address);
        companyMobile = findViewById(R.id.companyform_mobile);
        companyZipcode = findViewById(R.id.companyform_zipcode);
        companyEmail = findViewById(R.id.companyform_email);
        companyWebsite = findViewById(R.id.companyform_website);
        sendButton = findViewById(R.id.companyfrom_submit);
        btnImageUpload = findViewById(R.id.company_form_btnUpload);
        imageView = findViewById(R.id.company_form_image);

        // Used by showImagePopup to test for storage permission.
        checker = new PermissionsChecker(this);

        imageView.setImageResource(R.drawable.ic_post_no_image);

        // The button and the image itself both start ImagePicker. The result returns under
        // ImagePicker.PICK_IMAGE_ID.
        btnImageUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePicker.pickImage(AdminCompanyActivity.this, "یک تصویر انتخاب نمایید");
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePicker.pickImage(AdminCompanyActivity.this, "یک تصویر انتخاب نمایید");
            }
        });


        SharedPreferences sharedpreferences = context.getSharedPreferences("Prefs",
                Context.MODE_PRIVATE);
        // Both values default to "" when no login has been stored.
        LoginToken = sharedpreferences.getString("LoginToken", "");
        RandomNumber = sharedpreferences.getString("RandomNumber", "");

        // The login screen is started on top of this one; setup here continues and this activity
        // stays on the back stack.
        if (TextUtils.isEmpty(RandomNumber)) {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivity(loginIntent);

        }

        // ValidateForm returns true on an error, so the challenge chain runs only when it returns
        // false. The enqueue callback arrives later on the main thread, so the dialog is up before
        // any response.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ValidateForm()) {
                    GetChallenge(LoginToken);
                    showDialog();
                }
            }
        });

        // The dialog is dismissed by Get_CompanyDetails' callbacks, on success or on failure.
        if (account != null) {
            showDialog();
            Get_CompanyDetails();
        }

        // The flag is saved before the prompt is shown, so the help prompt appears only once per
        // installation.
        if (!sharedpreferences.getBoolean("companyFormActivity_mttp", false)) {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putBoolean("companyFormActivity_mttp", true);
            editor.apply();
            showHelpPrompt();
        }


    }

    /**
     * Highlights the submit button with a rectangular focal and background. Touches outside the
     * prompt are captured so they do not reach the form.
     */
    public void showHelpPrompt() {
        new MaterialTapTargetPrompt.Builder(this)
                .setTarget(R.id.companyfrom_submit)
                .setCaptureTouchEventOutsidePrompt(true)
                .setPrimaryText("مشخصات کلی کسب و کار")
                .setSecondaryText("برای درج مشخصات کلی کسب و کار ابتدا فرم بالا را پر کرده و سپس بر رویه  دکمه ارسال کلیک نمایید.پر کردن فیلد ستاره دار الزامی می باشد و مابقی فیلد ها رو می توانید خالی قرار دهید.")
                .setPromptBackground(new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal()).show();
    }

    /**
     * First network step of a submit. A successful non-null body is hashed and passed to
     * SubmitForm, and the dialog stays up until SubmitForm's own callbacks. A null body or a
     * non-2xx status dismisses the dialog and shows the HTTP code. An IOException offers a retry
     * of "submit"; any other throwable shows its message.
     */
    public void GetChallenge(String LoginToken) {
        APIService service = ServiceGenerator.createService(APIService.class);
        Call<String> call = service.Challenge(LoginToken);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // the form is signed with MD5(challenge + RandomNumber)
                        String challengeHash = Novin.MD5(response.body() + RandomNumber);
                        SubmitForm(challengeHash);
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
                if (t instanceof IOException)
                    NoConnectionAlertDialog("submit");
                else
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n خطا :" + t.getMessage(), true);


            }
        });

    }

    /**
     * Creates a non-cancelable loading dialog only when none is held and the activity is not
     * finishing, which avoids showing a window on a dying activity.
     */
    final void showDialog() {
        if (progressDialog == null && !isFinishing()) {
            progressDialog = new ProgressDialog(AdminCompanyActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Dismisses and forgets the dialog only while it is showing and the activity is not finishing.
     * In any other case the field keeps its value.
     */
    final void cancelDialog() {
        if (progressDialog != null)
            if (progressDialog.isShowing() && !isFinishing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button. "Yes" with "submit"
     * revalidates and restarts the challenge chain, and with "get" refetches the details. "No"
     * closes the activity. Any other action string only closes the dialog.
     */
    public void NoConnectionAlertDialog(final String action) {
        if (!isFinishing()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.title);
            builder.setMessage(R.string.message);
            builder.setIcon(R.mipmap.applogo);

            builder.setCancelable(false);
            builder.setPositiveButton(R.string.yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            if (action.equals("submit"))
                                if (!ValidateForm()) {
                                    GetChallenge(LoginToken);
                                    showDialog();
                                }
                            if (action.equals("get"))
                                Get_CompanyDetails();
                        }
                    }
            );
            builder.setNegativeButton(R.string.no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            finish();

                        }
                    }
            );

            builder.show();
        }
    }

    /**
     * Returns true when the submit must be cancelled. Required fields are checked in a fixed
     * order: name, type, abstract, category, location, tel, address and description. Only the
     * first failure gets an error and focus. Fax, mobile, zip code, email and website are never
     * checked.
     */
    final boolean ValidateForm() {

        View m = null;
        boolean cancel = false;

        ValidationHelper validationHelper = new ValidationHelper();

        String companyNameText = companyName.getText().toString();
        String companyAbstractText = companyAbstract.getText().toString();
        String companyDescriptionText = companyDescription.getText().toString();
        String companyTelText = compnayTel.getText().toString();
        String companyAddressText = companyAddress.getText().toString();


        if (validationHelper.isNullOrEmpty(companyNameText)) {
            companyName.setError("  لطفا نام کسب و کار یا برند خود را وارد نمایید.");
            m = companyName;
            cancel = true;
        } else if (!validationHelper.isValidSpinner(spinnerType)) {

            spinnerType.setError("لطفا نوع کسب و کار را انتخاب نمایید.");
            m = spinnerType;
            cancel = true;
        } else if (validationHelper.isNullOrEmpty(companyAbstractText)) {

            companyAbstract.setError("لطفا خلاصه فعالیت کسب وکار را وارد نمایید.");
            m = companyAbstract;
            cancel = true;
        } else if (mainCat == null || _cat == null) {
            spinnerCategory.setError("لطفا دسته بندی کسب وکار خود را انتخاب نمایید.");
            m = spinnerCategory;
            cancel = true;
        } else if (province == null || city == null || industry == null) {
            spinnerPosition.setError("لطفا مکان کسب وکار خود را انتخاب نمایید.");
            m = spinnerPosition;
            cancel = true;
        } else if (validationHelper.isNullOrEmpty(companyTelText)) {
            compnayTel.setError("لطفا شماره تماس کسب وکار را وارد نمایید.");
            m = compnayTel;
            cancel = true;
        } else if (validationHelper.isNullOrEmpty(companyAddressText) || companyAddressText.equals(address)) {
            if (companyAddressText.equals(address)) {
                companyAddress.setError("لطفا آدرس کسب و کار خود را با صورت دقیق و کامل بنویسید.");
            } else
                companyAddress.setError("لطفا آدرس کسب وکار را وارد نمایید.");
            m = companyAddress;
            cancel = true;
        } else if (validationHelper.isNullOrEmpty(companyDescriptionText)) {
            companyDescription.setError("لطفا کسب و کار خود را در چند جمله توصیف نمایید.");
            m = companyDescription;
            cancel = true;
        }


        // m is always set when cancel is true, because each failing branch assigns both.
        if (cancel) {
            m.requestFocus();
            Novin.DisplyMessage(context, "", "تمامی فیلد ها را با دقت وارد نمایید.", false);
        } else if (isInserted && !Novin.GetRequestTime(context)) {
            Novin.DisplyMessage(context, "", getResources().getString(R.string.message_1), false);
            cancel = true;
        }
        return cancel;
    }

    /**
     * Needs a non-null account, whose token authorizes the request. A non-null body switches the
     * form to update mode, fills every field, rebuilds the selections from the returned IDs, loads
     * the thumbnail and looks up titles for the category and location text. A null body switches
     * the form to insert mode instead.
     */
    final void Get_CompanyDetails() {
        APIService service = ServiceGenerator.createService(APIService.class);
        Call<CompanyDetails> call = service.GetCompanyDetails(account.getToken());
        call.enqueue(new Callback<CompanyDetails>() {
            @Override
            public void onResponse(Call<CompanyDetails> call, Response<CompanyDetails> response) {
                cancelDialog();
                if (response.isSuccessful()) {
                    companyDetails = response.body();
                    if (companyDetails != null) {
                        isInserted = false;
                        // The type spinner is selected by matching the stored type string.
                        Novin.SelectValueSpinner(spinnerType, companyDetails.getType());
                        companyWebsite.setText(companyDetails.getWebsite());
                        companyAbstract.setText(companyDetails.getTitle());

                        // Only the latitude is checked for null. Both values go through
                        // parseDouble, which throws on non-numeric text.
                        if (companyDetails.getLatitude() != null) {
                            _lat = Double.parseDouble(companyDetails.getLatitude());
                            _long = Double.parseDouble(companyDetails.getLongitude());
                        }
                        companyAddress.setText(companyDetails.getAddress());
                        companyDescription.setText(companyDetails.getDescription());
                        companyEmail.setText(companyDetails.getEmail());
                        companyFax.setText(companyDetails.getFax());
                        companyMobile.setText(companyDetails.getMobile());
                        companyName.setText(companyDetails.getCompanyName());
                        companyZipcode.setText(companyDetails.getZipCode());
                        compnayTel.setText(companyDetails.getTel());

                        // These selections carry only the IDs that SubmitForm sends back, with
                        // "-1" as the value before each ID. Titles for display are looked up
                        // below.
                        mainCat = new CategoryList("", "maincategory", "-1", companyDetails.getMainCategoryID());
                        _cat = new CategoryList("", "category", "-1", companyDetails.getCategoryID());
                        province = new CategoryList("", "tbstate", "-1", companyDetails.getStateID());
                        city = new CategoryList("", "tbcounty", "-1", companyDetails.getCountyID());
                        industry = new CategoryList("", "industry", "-1", companyDetails.getIndustryID());


                        if (!TextUtils.isEmpty(companyDetails.getImageUrl())) {
                            RequestOptions requestOptions = new RequestOptions()
                                    .placeholder(R.drawable.ic_post_no_image)
                                    .error(R.drawable.ic_post_no_image)
                                    .priority(Priority.HIGH);
                            btnImageUpload.setText(getResources().getString(R.string.change_image));
                            // The thumbnail URL is the image_path_thumbnails resource followed by
                            // the stored image name.
                            Glide.with(context)
                                    .load(context.getString(R.string.image_path_thumbnails) + companyDetails.getImageUrl())
                                    .apply(requestOptions)
                                    .into(imageView);
                        }
                        companyWebsite.setText(companyDetails.getWebsite());

                        MyDatabase database = new MyDatabase(context);

                        // Titles are looked up in the local database by ID and table name, using
                        // the same table names as above.
                        CategoryList _cat_1 = database.getItemByID(companyDetails.getCategoryID(), "category");
                        String provinceTitle;
                        String cityTitle;
                        String industryTitle = "";
                        // Builds the location text from the deepest set level. A state of "-1"
                        // gives a country-wide label. A county of "-1" gives the state label. An
                        // industry of "-1" gives the county label. Otherwise the text is "state
                        // --> county --> industry". Each level found replaces its selection with
                        // the database row.
                        if (companyDetails.getStateID().equals("-1"))
                            provinceTitle = " ایران";
                        else {
                            province = database.getItemByID(companyDetails.getStateID(), "tbstate");
                            provinceTitle = province.getTitle();

                            if (companyDetails.getCountyID().equals("-1"))
                                provinceTitle = " استان " + province.getTitle();
                            else {
                                city = database.getItemByID(companyDetails.getCountyID(), "tbcounty");
                                cityTitle = city.getTitle();
                                provinceTitle += " --> " + cityTitle;

                                if (companyDetails.getIndustryID().equals("-1"))
                                    provinceTitle = " شهرستان " + cityTitle;
                                else {
                                    industry = database.getItemByID(companyDetails.getIndustryID(), "industry");
                                    industryTitle = industry.getTitle();
                                    provinceTitle += " --> " + industryTitle;
                                }
                            }
                        }


                        spinnerCategory.setText(_cat_1.getTitle());
                        spinnerPosition.setText(provinceTitle);
                    } else {
                        Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error3) + "\nکد خطا :" + response.code(), true);
                        isInserted = true;
                    }
                } else
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\nکد خطا :" + response.code(), true);

                // Reset after every HTTP response, whether it succeeded or not.
                imagePath = "";
            }

            @Override
            public void onFailure(Call<CompanyDetails> call, Throwable t) {
                cancelDialog();
                // Connection failures offer a retry of "get"; any other throwable shows its
                // message.
                if (t instanceof IOException) {
                    NoConnectionAlertDialog("get");
                } else
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n خطا :" + t.getMessage(), true);


            }
        });
    }

    /**
     * With the permission missing it launches PermissionsActivity; otherwise it opens a system
     * image chooser under request code 1010.
     */
    public void showImagePopup(View view) {
        if (checker.lacksPermissions(PERMISSIONS_READ_STORAGE)) {
            startPermissionsActivity(PERMISSIONS_READ_STORAGE);
        } else {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.string_choose_image)), 1010);
        }
    }

    /**
     * Dispatches by request code. The image branch passes resultCode to ImagePicker. The map
     * (1021), category (1000) and location (2000) branches require resultCode 1 and non-null data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == ImagePicker.PICK_IMAGE_ID) {

            // Only a non-null bitmap replaces the image and the upload file.
            Bitmap bitmap = ImagePicker.getImageFromResult(this, requestCode, resultCode, data);
            if (bitmap != null)
                setImage(bitmap, "image.jpeg");
            // The stream is only fetched to be closed here; the bitmap above is already decoded.
            InputStream inputStream = ImagePicker.getInputStreamFromResult(this, requestCode, resultCode, data);
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
            super.onActivityResult(requestCode, resultCode, data);

        } else if (resultCode == 1 && requestCode == 1021) {
            if (data != null) {
                // Missing extras fall back to the -1 "not chosen" sentinel.
                _lat = data.getDoubleExtra("lat", -1);
                _long = data.getDoubleExtra("long", -1);

            }
        } else if (resultCode == 1 && requestCode == 1000) {
            if (data != null) {
                mainCat = data.getParcelableExtra("level1");
                _cat = data.getParcelableExtra("level2");

                // Shows the two levels as "main --> sub".
                spinnerCategory.setText(mainCat.getTitle() + " --> " + _cat.getTitle());

            }
        } else if (resultCode == 1 && requestCode == 2000) {
            if (data != null) {
                province = data.getParcelableExtra("level1");
                city = data.getParcelableExtra("level2");
                industry = data.getParcelableExtra("level3");

                String temp = province.getTitle() + " --> " + city.getTitle() + " --> " + industry.getTitle();
                spinnerPosition.setText(temp);
                // Fills the address only when it is empty, and keeps the text in address so
                // ValidateForm can tell an unedited auto-fill from a real address.
                if (companyAddress.getText().toString().equals("")) {
                    address = province.getTitle() + " - " + city.getTitle() + " - " + industry.getTitle();
                    companyAddress.setText(address);
                }
            }
        }

    }

    /**
     * Request code 0 has no branch in onActivityResult.
     */
    private void startPermissionsActivity(String[] permission) {
        PermissionsActivity.startActivityForResult(this, 0, permission);
    }

    /**
     * Wraps a plain string as a form part with the MultipartBody.FORM media type.
     */
    private RequestBody createPartFromString(String descriptionString) {
        return
                RequestBody.create(
                        MultipartBody.FORM, descriptionString);
    }

    /**
     * Reads every field, adds an optional image part and maps 18 named text parts. It sends them
     * to UpdateCompany with the account token or to InsertCompany with LoginToken, depending on
     * isInserted. The caller must have left the dialog up, because each callback dismisses it
     * first.
     */
    final void SubmitForm(String challengeHash) {
        SharedPreferences sharedpreferences = context.getSharedPreferences("Prefs",
                Context.MODE_PRIVATE);

        String companyNameText = companyName.getText().toString();
        String companyAbstractText = companyAbstract.getText().toString();
        String companyDescriptionText = companyDescription.getText().toString();
        String companyTelText = compnayTel.getText().toString();
        String companyFaxText = companyFax.getText().toString();
        String companyAddressText = companyAddress.getText().toString();
        String companyMobileText = companyMobile.getText().toString();
        String companyZipcodeText = companyZipcode.getText().toString();
        String companyEmailText = companyEmail.getText().toString();
        String companyWebsiteText = companyWebsite.getText().toString();


        APIService service = ServiceGenerator.createService(APIService.class);
        MultipartBody.Part body = null;

        // Without a picked image, body stays null and no "ImageUrl" part is built.
        if (compressedImage != null) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), compressedImage);
            body = MultipartBody.Part.createFormData("ImageUrl", compressedImage.getName(), requestBody);
        }


        // The local RequestBody names shadow the view fields from here on, so the fields must be
        // reached through this.
        RequestBody companyName = createPartFromString(companyNameText);
        RequestBody companyAbstract = createPartFromString(companyAbstractText);
        RequestBody companyDescription = createPartFromString(companyDescriptionText);
        // this. is needed because the local spinnerType is already in scope in its own
        // initializer. For example, selected position 2 sends ITEMS[1].
        RequestBody spinnerType = createPartFromString(ITEMS[this.spinnerType.getSelectedItemPosition() - 1]);
        RequestBody companyTel = createPartFromString(companyTelText);
        RequestBody companyFax = createPartFromString(companyFaxText);
        RequestBody companyAddress = createPartFromString(companyAddressText);
        RequestBody companyMobile = createPartFromString(companyMobileText);
        RequestBody companyZipcode = createPartFromString(companyZipcodeText);
        RequestBody companyEmail = createPartFromString(companyEmailText);
        RequestBody companyWebsite = createPartFromString(companyWebsiteText);
        RequestBody mainCategory = createPartFromString(mainCat.getID());
        RequestBody categoryID = createPartFromString(_cat.getID());
        RequestBody stateID = createPartFromString(province.getID());
        RequestBody countyID = createPartFromString(city.getID());
        RequestBody industrialID = createPartFromString(industry.getID());
        // The coordinates are sent as Java's double text, so the unset sentinel goes out as
        // "-1.0".
        RequestBody _long = createPartFromString(String.valueOf(this._long));
        RequestBody _lat = createPartFromString(String.valueOf(this._lat));

        // The map keys are the form part names, so renaming a key changes what the server
        // receives. HashMap order does not matter for named parts.
        HashMap<String, RequestBody> map = new HashMap<>();

        map.put("type", spinnerType);
        map.put("MainCategoryID", mainCategory);
        map.put("Tel", companyTel);
        map.put("Description", companyDescription);
        map.put("Website", companyWebsite);
        map.put("Fax", companyFax);
        map.put("CompanyName", companyName);
        map.put("ZipCode", companyZipcode);
        map.put("Email", companyEmail);
        map.put("StateID", stateID);
        map.put("CategoryID", categoryID);
        map.put("Address", companyAddress);
        map.put("IndustryID", industrialID);
        map.put("Longitude", _long);
        map.put("CountyID", countyID);
        map.put("Latitude", _lat);
        map.put("Mobile", companyMobile);
        map.put("Title", companyAbstract);

        // An update is authorized by the saved account's token; an insert uses the login token.
        if (!isInserted) {

            Call<Integer> call = service.UpdateCompany(account.getToken(), challengeHash, map, body);
            call.enqueue(new Callback<Integer>() {
                @Override
                public void onResponse(Call<Integer> call, Response<Integer> response) {
                    cancelDialog();

                    if (response.isSuccessful()) {
                        // The Integer body is unboxed to an int, and 3 counts as success.
                        int responseCode = response.body();
                        if (responseCode == 3) {
                            // When the name changed, every saved account whose token matches is
                            // retitled and the list is stored again.
                            if (!account.getTitle().equals(companyNameText)) {
                                ArrayList<AccountList> accountArray = Novin.getDataFromSharedPreferences(context);
                                for (int i = 0; i < accountArray.size(); i++)
                                    if (accountArray.get(i).getToken().equals(account.getToken())) {
                                        AccountList accountList = accountArray.get(i);
                                        accountList.setTitle(companyNameText);
                                        accountArray.set(i, accountList);
                                    }
                                Novin.setDataFromSharedPreferences(context, accountArray);
                            }


                            Novin.DisplyMessage(context, "پیام سامانه", getResources().getString(R.string.updateMessage), true);
                            SharedPreferences.Editor editor = sharedpreferences.edit();
                            // Marks in preferences that the business data changed.
                            editor.putBoolean("updated", true);
                            editor.apply();
                        } else {
                            // Any code other than 3 is turned into text by
                            // Novin.GetResponseMessage.
                            String message = Novin.GetResponseMessage(String.valueOf(response.body()), context);
                            Novin.DisplyMessage(context, "پیام سامانه", message, true);
                        }
                    } else {
                        Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\nکد خطا :" + response.code(), true);
                    }

                    // Cleared after any HTTP response, so the next submit only resends an image if
                    // a new one is picked. Network failures keep it.
                    compressedImage = null;
                }

                @Override
                public void onFailure(Call<Integer> call, Throwable t) {
                    cancelDialog();
                    if (t instanceof IOException) {
                        NoConnectionAlertDialog("submit");
                    } else
                        Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n خطا :" + t.getMessage(), true);


                }
            });
        } else {
            Call<String> call = service.InsertCompany(LoginToken, challengeHash, map, body);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    cancelDialog();

                    if (response.isSuccessful()) {


                        // a successful insert answers "id|token"
                        String res = response.body();
                        // Bodies longer than 5 characters are treated as success; shorter ones as
                        // status codes. For example, "15|abcdef" gives id 15 and token "abcdef".
                        if (res.length() > 5) {
                            String token = res.split("\\|")[1];
                            account = new AccountList();
                            account.setToken(token);
                            account.setId(Integer.parseInt(res.split("\\|")[0]));
                            account.setTitle(companyNameText);

                            // The new account is appended to the saved list and also becomes the
                            // current "Account". isInserted turns false, so the next submit
                            // updates.
                            ArrayList<AccountList> accountList = Novin.getDataFromSharedPreferences(context);
                            accountList.add(account);
                            Novin.setDataFromSharedPreferences(context, accountList);

                            Gson gson = new Gson();
                            String json = gson.toJson(account);

                            SharedPreferences.Editor editor = sharedpreferences.edit();

                            // This write and the "updated" flag below are saved together by the
                            // single apply call.
                            editor.putString("Account", json);
                            isInserted = false;
                            imagePath = "";
                            compressedImage = null;
                            Novin.DisplyMessage(context, "پیام سامانه", "کسب و کار شما با موفقیت ثبت شد", true);
                            editor.putBoolean("updated", true);
                            editor.apply();
                        } else {
                            String message = Novin.GetResponseMessage(String.valueOf(response.body()), context);
                            Novin.DisplyMessage(context, "پیام سامانه", message, true);
                        }
                    } else {
                        Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\nکد خطا :" + response.code(), true);
                    }
                }


                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    cancelDialog();
                    if (t instanceof IOException) {
                        NoConnectionAlertDialog("submit");
                    } else
                        Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n خطا :" + t.getMessage(), true);


                }
            });
        }

    }

}
