/*
 * Lets the signed-in user add a new product or service, or edit one passed in through the intent,
 * and sends it to the server as a multipart form. onCreate reads the stored account. In edit mode
 * it fills the form; otherwise it asks the server for the account's category id. Either way it
 * fills the subcategory spinner from the local MyDatabase. Choosing a subcategory calls
 * Get_CategoryAtt, which builds one pick-list field per attribute and keeps the chosen values in
 * attSelectd. Sending runs ValidateForm, then GetChallenge, whose hashed reply is passed to
 * SubmitForm; the returned product is merged into list, which goes back to the caller as the
 * result, and one progressDialog field is shared by every network call.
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
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.List;
import java.util.Map;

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

public class ProductFormActivity extends AppCompatActivity {

    private static final String[] PERMISSIONS_READ_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Price kinds shown by spinnerPrice; SubmitForm sends the second and third texts unchanged as
     * the price.
     */
    public static final String[] ITEMS = new String[]
            {"وارد کردن قیمت", "مجانی", "تماس بگیرید"};
    /**
     * Products handed in through the "list" extra; SubmitForm adds or replaces entries here, and
     * onBackPressed and ShowAlertDialog return it with result code 1.
     */
    public ArrayList<ProductsList> list;
    Context context;
    RtlMaterialSpinner spinnerCategory, spinnerPrice;
    private ArrayAdapter<String> adapter;
    /**
     * categoryID is filled from the server reply in GetCategoryID; in edit mode onCreate uses a
     * local final copy instead, and subCategoryID keeps the edited product's original subcategory.
     */
    int subCategoryID, categoryID;
    /**
     * The subcategory whose ID goes into the request in SubmitForm and whose parent and own ids
     * are reused when an attribute load is retried.
     */
    CategoryList subCategory = null;
    EditText productName, productDescription, productPrice;
    /**
     * Parsed from the "Account" JSON in preferences; its token is sent with every request made
     * here.
     */
    AccountList account = null;
    PermissionsChecker checker;
    Button btnImageUpload;
    ImageView imageView;
    TextView sendButton;
    String imagePath;
    Context mContext;
    /**
     * -1 means a new product: Get_CategoryAtt receives it unchanged, ValidateForm applies the
     * request-time check only then, and SubmitForm chooses InsertProduct. Any other value is the
     * id of the product being edited and selects UpdateProduct.
     */
    int productID = -1;
    TextInputLayout priceLayout;
    List<CategoryList> subCategoryList;
    ArrayAdapter<CategoryList> adapterPosition;
    /**
     * One dialog shared by DisplayLoading/showDialog and RemoveLoading/cancelDialog; while it is
     * non-null a new show call does nothing, so the dialog opened by GetChallenge stays up through
     * SubmitForm.
     */
    ProgressDialog progressDialog = null;
    LinearLayout attributeLayout = null;
    /**
     * Every attribute value currently chosen, across all attributes; seeded from the values the
     * server marks selected and then changed by the pick-list checkboxes.
     */
    List<AttributeValue> attSelectd;
    /**
     * Read from the "RandomNumber" preference and appended to the challenge before hashing in
     * GetChallenge.
     */
    String RandomNumber = "";
    /**
     * One field per attribute, rebuilt by each Get_CategoryAtt reply; ValidateForm requires each
     * to be non-empty.
     */
    List<EditText> AttributeEditText;
    /**
     * Turns true on the first user interaction; until then the edit-mode subcategory listener
     * ignores selections.
     */
    boolean isFirst = false;
    boolean isPostBack = true;
    /**
     * JPEG written to the cache directory by setImage; when non-null SubmitForm attaches it as
     * uploaded_file, and ClearEditText resets it to null.
     */
    File compressedImage = null;

    /**
     * Highlights the submit button with usage text; onCreate calls it only while the
     * productFormActivity_mttp preference is still unset.
     */
    public void showHelpPrompt() {
        new MaterialTapTargetPrompt.Builder(ProductFormActivity.this)
                .setTarget(R.id.product_from_submit)
                .setCaptureTouchEventOutsidePrompt(true)
                .setPrimaryText("افزودن محصول / خدمت جدید")
                .setSecondaryText("برای ثبت محصول / خدمت جدید ابتدا فرم بالا را پر کرده و سپس بر رویه  دکمه ارسال کلیک نمایید.پر کردن همه فیلد ها به غیر از توضیحات الزامی می باشد.")
                .setPromptBackground(new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal())
                .show();
    }

    /**
     * Hands the picked bitmap to Glide, then in onResourceReady shows it and writes a JPEG of it
     * to the cache directory under imageName. The picker always passes image.jpeg, so each pick
     * overwrites the previous file. compressedImage is assigned only inside that asynchronous
     * callback, so a submit made before it runs goes out without the new image.
     */
    private void setImage(Bitmap bitmap, final String imageName) {

        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ic_post_no_image)
                .error(R.drawable.ic_post_no_image)
                .priority(Priority.HIGH);
        Glide.with(context)
                .asBitmap()
                .load(bitmap)
                .apply(options)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap b, Transition<? super Bitmap> transition) {
                        try {
                            imageView.setImageBitmap(b);
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            // Quality 90 on the 0 to 100 scale of Bitmap.compress, where lower
                            // values give smaller files.
                            b.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
                            byte[] byteArray = bytes.toByteArray();
                            compressedImage = new File(context.getCacheDir(), imageName);
                            try (FileOutputStream fos = new FileOutputStream(compressedImage)) {
                                fos.write(byteArray);
                                fos.flush();
                            }
                        } catch (Exception e) {
                            // Errors while encoding or writing are shown as a message rather than
                            // thrown.
                            Novin.DisplyMessage(context, "", e.getMessage(), true);
                        }
                    }
                });
    }

    /**
     * Views are looked up before the account check and before edit-mode filling; the account must
     * exist before any request, since every call reads its token.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_form);

        //customize toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        context = this;
        SharedPreferences prefs = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        // get account list from shared preferences
        Gson gson = new Gson();
        String Content = prefs.getString("Account", "");
        // An empty string means no account was saved; account then stays null and the check
        // further down sends the user to login.
        if (!Content.equals("")) {
            account = gson.fromJson(Content, AccountList.class);
        }

        attributeLayout = (LinearLayout) findViewById(R.id.AttributeLayout);
        // Layout direction is forced to right-to-left from API 17, the first level that has
        // View.setLayoutDirection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        //spinner
        spinnerCategory = (RtlMaterialSpinner) findViewById(R.id.spinnerCategory);
        adapter = new ArrayAdapter<String>(ProductFormActivity.this, android.R.layout.simple_spinner_item, ITEMS);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //image libarey
        ImagePicker.setMinQuality(800, 800);
        // spinner price
        spinnerPrice = (RtlMaterialSpinner) findViewById(R.id.spinnerPrice);
        spinnerPrice.setPaddingSafe(0, 0, 0, 0);
        spinnerPrice.setAdapter(adapter);
        spinnerPrice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Position 0 shows the price input and any other hides it; ValidateForm and
                // SubmitForm read the typed price only at position 1.
                if (position == 0) {
                    priceLayout.setVisibility(View.VISIBLE);
                } else {
                    priceLayout.setVisibility(View.GONE);
                }
            }

            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });

        productDescription = (EditText) findViewById(R.id.productform_description);
        productName = (EditText) findViewById(R.id.productform_name);
        priceLayout = (TextInputLayout) findViewById(R.id.productform_price_layout);
        productPrice = (EditText) findViewById(R.id.productform_price);
        sendButton = (TextView) findViewById(R.id.product_from_submit);
        btnImageUpload = (Button) findViewById(R.id.product_form_btnUpload);
        imageView = (ImageView) findViewById(R.id.product_form_image);
        checker = new PermissionsChecker(this);
        mContext = getApplicationContext();
        imageView.setImageResource(R.drawable.ic_post_no_image);
        btnImageUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImagePicker.pickImage(ProductFormActivity.this, "یک تصویر انتخاب نمایید");
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePicker.pickImage(ProductFormActivity.this, "یک تصویر انتخاب نمایید");
            }
        });
        RandomNumber = prefs.getString("RandomNumber", "");
        // Without a stored account nothing below can work: back to the login screen.
        if (account == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        // ValidateForm returns true when something is wrong, so a challenge is requested only on a
        // false result.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ValidateForm()) {
                    GetChallenge(account.getToken());
                }
            }
        });
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // list stays null when the caller sends none; SubmitForm then creates it on the first
        // insert.
        if (intent.hasExtra("list")) {
            list = intent.getParcelableArrayListExtra("list");
        }
        // Edit mode: the passed product pre-fills the form, and its id later switches SubmitForm
        // to an update.
        if (intent.hasExtra("product")) {
            final ProductsList product = bundle.getParcelable("product");
            if (product != null) {
                isPostBack = false;
                productDescription.setText(product.getDescription());
                // A price of "0" means one of the text price kinds, which is selected in the
                // spinner by the product's price text; any other price is treated as a typed
                // amount.
                if (product.getPrice().equals("0")) {
                    Novin.SelectValueSpinner(spinnerPrice, product.getPriceText());
                } else {
                    spinnerPrice.setSelection(1);
                    productPrice.setText(product.getPrice());
                }

                productName.setText(product.getProductName());
                // Only the image path is stored on the product, so the thumbnail URL is the
                // image_path_thumbnails string plus that path. compressedImage stays null here, so
                // an update without a new pick sends no file.
                if (!TextUtils.isEmpty(product.getProudctImageUrl())) {
                    if (!isFinishing()) {
                        RequestOptions options = new RequestOptions()
                                .placeholder(R.drawable.ic_post_no_image)
                                .error(R.drawable.ic_post_no_image)
                                .priority(Priority.HIGH);
                        btnImageUpload.setText(getResources().getString(R.string.change_image));
                        Glide.with(context)
                                .load(context.getString(R.string.image_path_thumbnails) + product.getProudctImageUrl())
                                .apply(options)
                                .into(imageView);
                    }
                }
                // Subcategories come from the local database, filtered by the product's category
                // id.
                MyDatabase database = new MyDatabase(context);
                subCategory = database.getItemByID(product.getSubCategoryID(), "subcategory");
                // These ids arrive as strings; a non-numeric one throws NumberFormatException
                // here.
                productID = Integer.parseInt(product.getProductID());
                final int categoryID = Integer.parseInt(product.getCategoryID());
                subCategoryID = Integer.parseInt(product.getSubCategoryID());

                subCategoryList = database.getlist(String.valueOf(categoryID), "subcategory", "");
                adapterPosition = new ArrayAdapter<CategoryList>(ProductFormActivity.this, android.R.layout.simple_spinner_item, subCategoryList);
                adapterPosition.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerCategory.setAdapter(adapterPosition);

                // The spinner is set to index + 1 for list entry index. The matching entry also
                // triggers the first attribute load, passing productID rather than -1.
                for (int index = 0; index < subCategoryList.size(); index++) {
                    if (subCategoryList.get(index).getID().equals(product.getSubCategoryID())) {
                        spinnerCategory.setSelection(index + 1);
                        Get_CategoryAtt(ProductFormActivity.this, categoryID, subCategoryID, productID);
                    }
                }
                spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        // The isFirst check keeps the setSelection above from reloading
                        // attributes. Old fields are removed before each reload so they do not
                        // pile up.
                        if (position != -1 && isFirst) {
                            if (attributeLayout.getChildCount() > 0) {
                                attributeLayout.removeAllViews();
                            }
                            subCategory = (CategoryList) parentView.getItemAtPosition(position);
                            // Returning to the product's own subcategory reloads with its original
                            // ids and productID; any other subcategory loads its attributes with
                            // -1 as product id.
                            if (subCategory.getID().equals(product.getSubCategoryID())) {
                                Get_CategoryAtt(ProductFormActivity.this, categoryID, subCategoryID, productID);
                            } else {
                                Get_CategoryAtt(ProductFormActivity.this, Integer.parseInt(subCategory.getParentID()), Integer.parseInt(subCategory.getID()), -1);
                            }
                        }
                    }

                    public void onNothingSelected(AdapterView<?> parentView) {

                    }

                });

            }
        } else {
            // New product: the category id comes from the server, and the subcategory spinner is
            // filled only after that reply.
            GetCategoryID(account.getToken());
        }
        Boolean mttp = prefs.getBoolean("productFormActivity_mttp", false);
        if (!mttp) {
            // The flag is saved before the prompt shows, so the prompt appears only on the first
            // visit.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("productFormActivity_mttp", true);
            editor.apply();
            showHelpPrompt();
        }

    }


    /**
     * The framework calls this for every touch, key or trackball event, so isFirst turns true once
     * the user has acted on the screen.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        isFirst = true;
    }


    /**
     * Step one of sending: fetches a challenge string with the token and passes reply plus
     * RandomNumber to Novin.MD5. For example, reply "abc" with RandomNumber "42" hashes "abc42".
     * The result is handed to SubmitForm as its random argument. On success the dialog opened here
     * stays open until SubmitForm's callback closes it.
     */
    public void GetChallenge(String Token) {
        showDialog();
        APIService service = ServiceGenerator.createService(APIService.class);
        Call<String> call = service.Challenge(Token);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        String Hash = Novin.MD5(response.body() + RandomNumber);
                        SubmitForm(Hash);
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
                // An IOException means the network failed, which offers a retry of the whole
                // submit; other errors are only reported.
                if (t instanceof IOException) {
                    NoConnectionAlertDialog("submit");
                } else {
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n" + " خطا :" + t.getMessage(), true);
                }

            }
        });

    }

    /**
     * Asks the server for the account's category id, then lists that category's subcategories from
     * the local database. It wires the spinner so each pick rebuilds the attribute fields for that
     * subcategory with -1 as product id.
     */
    public void GetCategoryID(String Token) {
        DisplayLoading();
        APIService service = ServiceGenerator.createService(APIService.class);
        Call<Integer> call = service.getCategoryID(Token);
        call.enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                // The dialog is closed before the body is checked, so every reply path ends the
                // loading state.
                RemoveLoading();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        categoryID = response.body();
                        MyDatabase database = new MyDatabase(context);
                        subCategoryList = database.getlist(String.valueOf(categoryID), "subcategory", "");
                        adapterPosition = new ArrayAdapter<CategoryList>(ProductFormActivity.this, android.R.layout.simple_spinner_item, subCategoryList);
                        adapterPosition.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerCategory.setAdapter(adapterPosition);
                        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                                if (position != -1) {
                                    if (attributeLayout.getChildCount() > 0) {
                                        attributeLayout.removeAllViews();
                                    }
                                    subCategory = (CategoryList) parentView.getItemAtPosition(position);
                                    // Parent and own ids are kept as strings on CategoryList and
                                    // parsed for the request; a non-numeric id throws here.
                                    int ParentID = Integer.parseInt(subCategory.getParentID());
                                    int ID = Integer.parseInt(subCategory.getID());
                                    Get_CategoryAtt(ProductFormActivity.this, ParentID, ID, -1);
                                }
                            }

                            public void onNothingSelected(AdapterView<?> parentView) {

                            }

                        });
                    } else {
                        Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error3) + "\nکد خطا :" + response.code(), true);
                    }

                } else {

                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\nکد خطا :" + response.code(), true);
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {

                RemoveLoading();
                if (t instanceof IOException) {
                    NoConnectionAlertDialog("category");
                } else {
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n" + " خطا :" + t.getMessage(), true);
                }
            }
        });
    }

    /**
     * Creates and shows the shared non-cancelable dialog only when none exists; unlike showDialog
     * it does not check isFinishing.
     */
    public void DisplayLoading() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Dismisses and forgets the shared dialog; while the activity is finishing it is left alone,
     * so progressDialog stays non-null.
     */
    public void RemoveLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            if (!isFinishing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PICK_IMAGE_ID is the request code whose result ImagePicker turns into a bitmap and an
        // input stream. The stream is only closed here; the bitmap path is what gets uploaded.
        if (requestCode == ImagePicker.PICK_IMAGE_ID) {

            Bitmap bitmap = ImagePicker.getImageFromResult(this, requestCode, resultCode, data);
            if (bitmap != null) {
                setImage(bitmap, "image.jpeg");
            }
            InputStream inputStream = ImagePicker.getInputStreamFromResult(this, requestCode, resultCode, data);
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == 1 && requestCode == 1000) {
            if (data != null) {
                subCategory = data.getParcelableExtra("level3");
                spinnerCategory.setHint(subCategory.getTitle());
                adapterPosition.notifyDataSetChanged();
                spinnerCategory.setSelection(1);
            }
        }
    }

    /**
     * Loads the attribute values for a subcategory (productID -1 for a new product) and builds one
     * read-only field per attribute in attributeLayout. Values are grouped by
     * "attributeID_attributeName". Values flagged selected start in attSelectd and fill the
     * field's text, and tapping a field opens a multi-choice dialog over that attribute's values.
     */
    final void Get_CategoryAtt(final Context context, final int ParentID, int ID, final int productID) {
        APIService service = ServiceGenerator.createService(APIService.class);
        DisplayLoading();
        Call<List<AttributeValue>> call = service.GetCategoryAtt(account.getToken(), ParentID, ID, productID);
        call.enqueue(new Callback<List<AttributeValue>>() {
            @Override
            public void onResponse(Call<List<AttributeValue>> call, Response<List<AttributeValue>> response) {
                RemoveLoading();
                if (response.isSuccessful()) {
                    List<AttributeValue> result = response.body();

                    // Both lists are replaced on every load, so choices from a previous
                    // subcategory are dropped and ValidateForm sees only the new fields.
                    AttributeEditText = new ArrayList<>();
                    attSelectd = new ArrayList<>();
                    final List<AttributeValue> currentAtt = new ArrayList<>();
                    // Groups values by key: values Red and Blue of attribute 5 named Color both
                    // land under "5_Color". A HashMap keeps no order, so the field order need not
                    // follow the reply.
                    Map<String, List<AttributeValue>> dic = new HashMap<>();
                    String key = "";

                    for (AttributeValue att : result) {
                        key = att.getAttributeID() + "_" + att.getAttributeName();
                        if (att.getSelected())
                            attSelectd.add(att);
                        if (dic.containsKey(key)) {
                            dic.get(key).add(att);
                        } else {
                            List<AttributeValue> AttEntity = new ArrayList<>();
                            AttEntity.add(att);
                            dic.put(key, AttEntity);
                        }
                    }

                    for (final Map.Entry<String, List<AttributeValue>> entry : dic.entrySet()) {
                        TextInputLayout inputLayout = new TextInputLayout(context);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(0, 18, 0, 18);
                        inputLayout.setLayoutParams(layoutParams);

                        final EditText editText = new EditText(context);
                        editText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_drop_down_black_24dp, 0, 0, 0);
                        // The field only reacts to clicks, so values can be chosen from the dialog
                        // but not typed.
                        editText.setFocusable(false);
                        // The id and hint are read back out of the key: "5_Color" gives view id 5
                        // and hint Color.
                        editText.setId(Integer.parseInt(entry.getKey().split("_")[0]));
                        editText.setHint(entry.getKey().split("_")[1]);

                        // Pre-fills the text with this attribute's selected values joined by " ,
                        // ", for example "Red , Blue". currentAtt is a scratch list shared by all
                        // fields and is cleared after each use.
                        if (attSelectd.size() > 0) {
                            for (int k = 0; k < attSelectd.size(); k++) {
                                if (attSelectd.get(k).getAttributeID().equals(entry.getKey().split("_")[0])) {
                                    currentAtt.add(attSelectd.get(k));
                                }
                            }
                            String AttValue = "";
                            for (int i = 0; i < currentAtt.size(); i++) {
                                if (i != currentAtt.size() - 1) {
                                    AttValue += currentAtt.get(i).getValueName() + " , ";
                                } else {
                                    AttValue += currentAtt.get(i).getValueName();
                                }
                            }

                            editText.setText(AttValue);
                            currentAtt.clear();
                        }
                        // These arrays are sized once per attribute and refilled on every tap, so
                        // the dialog reflects attSelectd as it is when the dialog opens.
                        final List<AttributeValue> entryValues = entry.getValue();
                        final String[] attributeNames = new String[entryValues.size()];
                        final boolean[] checkedItems = new boolean[entryValues.size()];
                        editText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!isFinishing()) {
                                    Novin.hideSoftKeyboard(context);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ProductFormActivity.this);
                                    for (int i = 0; i < entryValues.size(); i++) {
                                        attributeNames[i] = entryValues.get(i).getValueName();
                                        checkedItems[i] = false;
                                        for (int k = 0; k < attSelectd.size(); k++) {
                                            // A value shows as checked when any entry in
                                            // attSelectd has the same value id.
                                            if (attSelectd.get(k).getValueID().equals(entryValues.get(i).getValueID())) {
                                                checkedItems[i] = true;
                                            }
                                        }
                                    }
                                    builder.setMultiChoiceItems(attributeNames, checkedItems,
                                            new DialogInterface.OnMultiChoiceClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                                    // Checkbox changes go straight into attSelectd. The
                                                    // positive button only rebuilds the field's text,
                                                    // and closing the dialog another way keeps the
                                                    // changes.
                                                    if (isChecked) {
                                                        attSelectd.add(entryValues.get(which));
                                                    } else {
                                                        // The seeded attSelectd entries and entryValues hold
                                                        // the same objects from one reply list, so remove
                                                        // finds a seeded entry even by identity.
                                                        attSelectd.remove(entryValues.get(which));
                                                    }
                                                }
                                            });
                                    builder.setCancelable(true);
                                    builder.setTitle(entry.getKey().split("_")[1]);
                                    builder.setPositiveButton("انتخاب",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    // Recomputes the text for this attribute only, the
                                                    // same way as the pre-fill, and clears the
                                                    // required-field error once a value is chosen.
                                                    currentAtt.clear();
                                                    for (int k = 0; k < attSelectd.size(); k++) {
                                                        if (attSelectd.get(k).getAttributeID().equals(entry.getKey().split("_")[0])) {
                                                            currentAtt.add(attSelectd.get(k));
                                                        }
                                                    }
                                                    String AttValue = "";
                                                    for (i = 0; i < currentAtt.size(); i++) {
                                                        if (i != currentAtt.size() - 1) {
                                                            AttValue += currentAtt.get(i).getValueName() + " , ";
                                                        } else {
                                                            AttValue += currentAtt.get(i).getValueName();
                                                        }
                                                    }
                                                    if (AttValue != "") {
                                                        editText.setError(null);
                                                        editText.clearFocus();
                                                    }
                                                    editText.setText(AttValue);
                                                }
                                            });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                }
                            }
                        });
                        inputLayout.addView(editText);
                        attributeLayout.addView(inputLayout);
                        AttributeEditText.add(editText);
                    }
                } else {
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\nکد خطا :" + response.code(), true);
                }
            }

            @Override
            public void onFailure(Call<List<AttributeValue>> call, Throwable t) {

                // cancelDialog does the same as RemoveLoading, so this path also ends the loading
                // state.
                cancelDialog();
                if (t instanceof IOException) {
                    NoConnectionAlertDialog("attribute");

                } else {
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n" + " خطا :" + t.getMessage(), true);
                }

            }
        });

    }

    /**
     * Same as DisplayLoading, but creates no dialog while the activity is finishing.
     */
    private void showDialog() {
        if (progressDialog == null) {
            if (!isFinishing()) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getResources().getString(R.string.loading));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
    }

    /**
     * Same steps as RemoveLoading; used on the challenge and submit paths.
     */
    final void cancelDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            if (!isFinishing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * The toolbar up arrow goes through onBackPressed so it returns the updated list the same way
     * the back key does.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * With a non-empty list, finishes with result code 1 and the list under "list". The result is
     * set on the parent activity when this one is embedded. Otherwise it falls back to plain back
     * behaviour without setting a result.
     */
    @Override
    public void onBackPressed() {
        if (list != null) {
            if (list.size() > 0) {
                Intent intent = new Intent();
                intent.putExtra("list", list);
                if (getParent() == null) {
                    setResult(1, intent);
                } else {
                    getParent().setResult(1, intent);
                }
                finish();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Offers a retry after a network failure, and action picks what to repeat. "attribute" reloads
     * fields for the current subCategory and productID, "submit" restarts at GetChallenge, and
     * "category" repeats GetCategoryID. Declining calls finish directly rather than onBackPressed,
     * so the list is not handed back.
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
                            if (action.equals("attribute")) {
                                Get_CategoryAtt(ProductFormActivity.this, Integer.parseInt(subCategory.getParentID()), Integer.parseInt(subCategory.getID()), productID);
                            } else if (action.equals("submit"))
                                GetChallenge(account.getToken());
                            else if (action.equals("category")) {
                                GetCategoryID(account.getToken());
                            }

                        }
                    });
            builder.setNegativeButton(R.string.no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            finish();
                        }
                    });
            builder.show();
        }
    }

    /**
     * Shown after a successful save. The positive button only closes the dialog, leaving the
     * cleared form for another entry; the negative one returns list with result code 1 and
     * finishes. action "insert" picks the insert message, any other value the update message.
     */
    public void ShowAlertDialog(String action) {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (action.equals("insert")) {
                builder.setMessage(R.string.insertMessage);
            } else {
                builder.setMessage(R.string.updateMessage);
            }
            builder.setCancelable(false);
            builder.setPositiveButton("درج محصول / خدمت جدید",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();

                        }
                    });
            builder.setNegativeButton("مشاهده لیست محصولات / خدمات",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            Intent intent = new Intent();
                            intent.putExtra("list", list);
                            if (getParent() == null) {
                                setResult(1, intent);
                            } else {
                                getParent().setResult(1, intent);
                            }
                            finish();
                        }
                    });
            builder.show();
        }
    }

    /**
     * Wraps a string as a raw text part typed by MultipartBody.FORM, used for every non-file field
     * of the request.
     */
    private RequestBody createPartFromString(String descriptionString) {
        return RequestBody.create(
                MultipartBody.FORM, descriptionString);
    }

    /**
     * Returns true when the form must not be sent. Checks stop at the first failing one of
     * category, name, price kind, and typed price (position 1 only). Only when those pass are the
     * attribute fields checked; there every empty one gets an error and the last of them takes
     * focus. A new product also needs Novin.GetRequestTime to return true.
     */
    final boolean ValidateForm() {
        boolean cancel = false;
        View focusView = null;
        ValidationHelper validationHelper = new ValidationHelper();
        String ProductName = productName.getText().toString();
        if (!validationHelper.isValidSpinner(spinnerCategory)) {
            spinnerCategory.setError("لطفا نوع محصول / خدمت را انتخاب نمایید.");
            focusView = spinnerCategory;
            cancel = true;
        } else if (TextUtils.isEmpty(ProductName)) {
            productName.setError(getString(R.string.error_field_required));
            focusView = productName;
            cancel = true;
        } else if (!validationHelper.isValidSpinner(spinnerPrice)) {
            spinnerPrice.setError("لطفا نوع قیمت را انتخاب نمایید.");
            focusView = spinnerPrice;
            cancel = true;
        } else if (spinnerPrice.getSelectedItemPosition() == 1 && TextUtils.isEmpty(productPrice.getText().toString())) {
            productPrice.setError(getString(R.string.error_field_required));
            focusView = productPrice;
            cancel = true;
        } else {
            for (int i = 0; i < AttributeEditText.size(); i++) {
                if (TextUtils.isEmpty(AttributeEditText.get(i).getText())) {
                    AttributeEditText.get(i).setError("این فیلد نباید خالی باشد.");
                    focusView = AttributeEditText.get(i);
                    cancel = true;
                }
            }
        }

        // focusView is non-null here, since every branch that sets cancel also sets it.
        if (cancel) {
            focusView.requestFocus();
            Novin.DisplyMessage(context, "", "تمامی فیلد ها را با دقت وارد نمایید.", false);
        } else {
            // Edits skip this check because their productID is not -1.
            if (productID == -1 && !Novin.GetRequestTime(context)) {
                Novin.DisplyMessage(context, "", getResources().getString(R.string.message_1), false);
                cancel = true;
            }
        }
        return cancel;
    }

    /**
     * Builds the multipart request and sends it as an insert or an update; random is the hash from
     * GetChallenge. It expects the dialog from GetChallenge to be open and closes it on every
     * reply path.
     */
    final void SubmitForm(String random) {

        MultipartBody.Part body = null;
        showDialog();
        productName.setError(null);
        productName.getText().toString();
        if (!TextUtils.isEmpty(account.getToken())) {
            APIService service = ServiceGenerator.createService(APIService.class);
            // With no image picked since the last clear, body stays null and no file part is sent.
            if (compressedImage != null) {
                RequestBody reqFile = RequestBody.create(MediaType.parse("multipart/form-data"), compressedImage);
                body = MultipartBody.Part.createFormData("uploaded_file", compressedImage.getName(), reqFile);
            }
            String categoryPrice = "";
            final RequestBody ProductName = createPartFromString(productName.getText().toString());
            RequestBody ProductDescription = createPartFromString(productDescription.getText().toString());
            // Priority, IsSpecial and IsEnable are fixed values, not read from the form.
            RequestBody Priority = createPartFromString("44");
            // Position 0 sends an empty price, 1 the typed amount, and 2 and 3 the same text as
            // the second and third ITEMS entries.
            switch (spinnerPrice.getSelectedItemPosition()) {
                case 0:
                    break;
                case 1:
                    categoryPrice = productPrice.getText().toString();
                    break;
                case 2:
                    categoryPrice = "مجانی";
                    break;
                case 3:
                    categoryPrice = "تماس بگیرید";
                    break;
            }
            RequestBody ProductPrice = createPartFromString(categoryPrice);

            RequestBody SubCategoryID = createPartFromString(subCategory.getID());
            RequestBody IsSpecial = createPartFromString("false");
            RequestBody IsEnable = createPartFromString("true");

            // specifies the field name
            Map<String, RequestBody> map = new HashMap<>();
            map.put("ProductName", ProductName);
            map.put("Description", ProductDescription);
            map.put("Priority", Priority);
            map.put("Price", ProductPrice);
            map.put("SubCategoryID", SubCategoryID);
            map.put("IsSpecial", IsSpecial);
            map.put("IsEnable", IsEnable);
            String Specification = "";
            // Each chosen value becomes its own part named dropdown-<index> holding
            // attributeID,attributeName,valueID,valueName. For example, value 12 Red of attribute
            // 5 Color as the first entry gives dropdown-0 = "5,Color,12,Red".
            for (int index = 0; index < attSelectd.size(); index++) {
                Specification += attSelectd.get(index).getAttributeID() + "," + attSelectd.get(index).getAttributeName() + "," + attSelectd.get(index).getValueID() + "," + attSelectd.get(index).getValueName() + "|";
                RequestBody val = createPartFromString(attSelectd.get(index).getAttributeID() + "," + attSelectd.get(index).getAttributeName() + "," + attSelectd.get(index).getValueID() + "," + attSelectd.get(index).getValueName());
                map.put("dropdown-" + index, val);
            }

            Call<ProductsList> call;
            if (productID != -1) { // do Update
                call = service.UpdateProduct(account.getToken(), random, map, body, productID);
            } else {
                call = service.InsertProduct(account.getToken(), random, map, body);
            }
            call.enqueue(new Callback<ProductsList>() {
                @Override
                public void onResponse(Call<ProductsList> call, Response<ProductsList> response) {

                    cancelDialog();
                    if (response.isSuccessful()) {
                        if (response.body() == null) {
                            Novin.DisplyMessage(context, "پیام سامانه", Novin.GetResponseMessage(response.code(), context), true);
                        } else {
                            // The "updated" preference is set to true on every save that returns a
                            // body.
                            SharedPreferences prefs = context.getSharedPreferences(
                                    "Prefs", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("updated", true);
                            editor.apply();

                            ProductsList prd = new ProductsList();
                            prd = response.body();
                            if (prd != null) {

                                // An update replaces every list entry whose id matches productID;
                                // an insert goes to the front, creating list first when the caller
                                // passed none.
                                if (productID != -1) {
                                    for (int index = 0; index < list.size(); index++) {
                                        if (Integer.parseInt(list.get(index).getProductID()) == productID) {
                                            list.set(index, prd);
                                        }
                                    }
                                    ShowAlertDialog("update");
                                } else {
                                    if (list == null)
                                        list = new ArrayList<ProductsList>();
                                    list.add(0, prd);
                                    ShowAlertDialog("insert");
                                }
                                // Runs after the insert/update branch, so productID is already
                                // back to -1 and the next send is an insert.
                                ClearEditText();
                            } else
                                Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error) + "\nکد خطا :" + response.code(), true);
                        }
                    } else
                        Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\nکد خطا :" + response.code(), true);

                }

                @Override
                public void onFailure(Call<ProductsList> call, Throwable t) {

                    cancelDialog();
                    if (t instanceof IOException) {
                        NoConnectionAlertDialog("submit");
                    } else {
                        Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n" + " خطا :" + t.getMessage(), true);
                    }

                }
            });
        } else {
            // Without a token, the user is sent to login instead of sending the form.
            cancelDialog();
            Intent intent = new Intent(ProductFormActivity.this, LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Resets the typed fields, the image and productID so the form behaves as a new entry;
     * spinners, attribute fields and attSelectd keep their state.
     */
    final void ClearEditText() {
        productName.setText("");
        productDescription.setText("");
        productPrice.setText("");
        imagePath = "";
        productID = -1;
        compressedImage = null;
        imageView.setImageResource(R.drawable.ic_post_no_image);

    }

}
