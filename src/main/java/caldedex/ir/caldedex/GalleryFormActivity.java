/*
 * Lets a logged-in user add a new image to a gallery or edit an existing one, sending the name,
 * the gallery id and an optional JPEG file as a multipart upload. onCreate reads the stored
 * account and RandomNumber from the "Prefs" preferences, fills the form when an "image" extra is
 * given, and wires the pick and submit buttons. Submitting first validates, then fetches a
 * challenge string, hashes it with RandomNumber and only then calls SubmitForm, which picks
 * UpdateImage or InsertImage by ImageID. Saved items are merged into the shared list, which is
 * handed back to the caller as the activity result.
 */
package caldedex.ir.caldedex;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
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
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GalleryFormActivity extends AppCompatActivity {

    EditText ImageName;
    Button btnImageUpload;
    TextView sendButton;
    ImageView imageView;
    String imagePath;
    Context context;
    PermissionsChecker checker;
    /**
     * Gallery items received from the caller; SubmitForm replaces or prepends the server's item
     * here, and the list is returned under "list" in the result intent.
     */
    public ArrayList<GalleryItem> list;
    String RandomNumber = "";
    /**
     * JPEG written to the cache dir by setImage; while null, SubmitForm builds no file part, and
     * ClearEditText resets it to null.
     */
    File compressedImage = null;
    /**
     * Read from the "galleryID" extra in onCreate and sent as the GalleryID form part.
     */
    String galleryID = "-1";
    AccountList account = null;
    /**
     * -1 means insert mode; any other value, taken from the "image" extra, makes SubmitForm call
     * UpdateImage and lets ValidateForm skip the request-time check.
     */
    int ImageID = -1;
    /**
     * Hashed challenge, kept so the "submit" retry in NoConnectionAlertDialog can resend it
     * without fetching a new one.
     */
    String challenge = "";
    /**
     * Null whenever this activity has no progress dialog of its own; showDialog creates one only
     * while null, so repeated calls still show a single dialog.
     */
    ProgressDialog progressDialog = null;
    private static final String[] PERMISSIONS_READ_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Glide delivers the bitmap to the SimpleTarget, which shows it and then recompresses it as
     * JPEG at quality 90 into a cache file named filename; any exception is reported through
     * Novin.DisplyMessage with its message.
     */
    private void setImage(Bitmap bitmap, final String filename) {

        RequestOptions option = new RequestOptions()
                .placeholder(R.drawable.ic_post_no_image)
                .error(R.drawable.ic_post_no_image)
                .priority(Priority.HIGH);

        Glide.with(context).asBitmap()
                .load(bitmap)
                .apply(option)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                        try {
                            imageView.setImageBitmap(resource);
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            resource.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                            byte[] byteArray = stream.toByteArray();
                            // onActivityResult always passes "image.jpeg", so each new pick
                            // overwrites the previous cache file.
                            compressedImage = new File((context).getCacheDir(), filename);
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallery_form);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        ImageName = findViewById(R.id.Galleryform_name);
        Intent intent = getIntent();
        // The minimum quality is set here, before any pick can start from the buttons below.
        galleryID = intent.getStringExtra("galleryID");        ImagePicker.setMinQuality(800, 800);

        context = this;
        sendButton = findViewById(R.id.from_submit);
        btnImageUpload = findViewById(R.id.Galleryform_btnUpload);
        imageView = findViewById(R.id.Galleryform_image);
        checker = new PermissionsChecker(this);
        imageView.setImageResource(R.drawable.ic_post_no_image);

        SharedPreferences pref = context.getSharedPreferences("Prefs", context.MODE_PRIVATE);
        Gson gson = new Gson();

        // The empty default means a missing key leaves account null, which sends the user to
        // LoginActivity below.
        String accountStr = pref.getString("Account", "");
        if (!accountStr.equals(""))
            account = gson.fromJson(accountStr, AccountList.class);

        btnImageUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePicker.pickImage(GalleryFormActivity.this, "یک تصویر انتخاب نمایید");
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePicker.pickImage(GalleryFormActivity.this, "یک تصویر انتخاب نمایید");
            }
        });

        RandomNumber = pref.getString("RandomNumber", "");
        // Nobody is logged in: back to the login screen.
        if (account == null || TextUtils.isEmpty(RandomNumber)) {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivity(loginIntent);
            finish();
            return;
        }

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ValidateForm returns true when there is an error, so the challenge request
                // starts only when it returns false.
                boolean hasValidateFormError = ValidateForm();
                if (!hasValidateFormError) {
                    GetChallenge(account.getToken());
                    // SubmitForm also calls showDialog, but the null check in showDialog keeps
                    // this to one dialog.
                    showDialog();
                }
            }
        });

        intent = getIntent();
        Bundle data = intent.getExtras();

        if (intent.hasExtra("list")) {
            // The list is only set when the extra exists; otherwise it stays null.
            list = intent.getParcelableArrayListExtra("list");
        }

        if (intent.hasExtra("image")) {
            // The item's name fills the text field; a non-empty URL is appended to the
            // image_path_thumbnails string to load the thumbnail and relabels the upload button,
            // and the item's id switches the form to update mode.
            GalleryItem item = (GalleryItem) data.getParcelable("image");
            if (item != null) {
                ImageName.setText(item.getTitle());
                if (!TextUtils.isEmpty(item.getUrl())) {
                    RequestOptions option = new RequestOptions()
                            .placeholder(R.drawable.ic_post_no_image)
                            .error(R.drawable.ic_post_no_image)
                            .priority(Priority.HIGH);
                    btnImageUpload.setText(getResources().getString(R.string.change_image));
                    Glide.with(context)
                            .load(context.getString(R.string.image_path_thumbnails) + item.getUrl())
                            .apply(option)
                            .into(imageView);
                }
                ImageID = item.getImageID();
            }
        }

    }

    /**
     * On a successful response with a body, the body is combined with RandomNumber through
     * Novin.MD5 and the form is submitted at once; a null body or a non-success code closes the
     * progress dialog and shows an error with the HTTP code. An IOException failure offers a retry
     * through NoConnectionAlertDialog("challenge"), and any other failure shows its message.
     */
    public void GetChallenge(String token) {
        APIService service = ServiceGenerator.createService(APIService.class);
        Call<String> call = service.Challenge(token);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        String value = response.body();
                        // The body comes first, then RandomNumber: a body of "abc" with
                        // RandomNumber "42" hashes "abc42".
                        challenge = Novin.MD5(value + RandomNumber);
                        SubmitForm(challenge);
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
                    NoConnectionAlertDialog("challenge");
                } else {
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n خطا :" + t.getMessage(), true);
                }

            }
        });
    }

    /**
     * When read-storage permission is missing, PermissionsActivity is started with request code 0
     * and no chooser opens; otherwise an image chooser starts with request code 1010.
     */
    public void showImagePopup(View view) {
        if (checker.lacksPermissions(PERMISSIONS_READ_STORAGE)) {
            startPermissionsActivity(PERMISSIONS_READ_STORAGE);
        } else {
            Intent i = new Intent();
            i.setType("image/*");
            i.setAction(Intent.ACTION_PICK);
            startActivityForResult(Intent.createChooser(i, getString(R.string.string_choose_image)), 1010);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // ImagePicker gets the request and result codes and the intent; a non-null bitmap is shown
        // and cached through setImage under the fixed name "image.jpeg".
        Bitmap bitmap = ImagePicker.getImageFromResult(this, requestCode, resultCode, data);

        if (bitmap != null) {
            setImage(bitmap, "image.jpeg");
        }

        // Any input stream ImagePicker returns for the same result is closed here, and an
        // IOException on close is ignored.
        InputStream is = ImagePicker.getInputStreamFromResult(this, requestCode, resultCode, data);
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {

            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With a non-empty list, the list is returned with result code 1, to the parent activity if
     * there is one, and the activity finishes; a null or empty list falls back to default back
     * handling without setting a result.
     */
    @Override
    public void onBackPressed() {

        if (list != null)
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
        else
            super.onBackPressed();
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Shown after a successful save: "insert" selects insertMessage and any other action
     * updateMessage. The positive button keeps the form open for another image by resetting
     * ImageID to -1; the negative button returns list and action with result code 1 and finishes.
     * The dialog is not cancelable, so one button must be chosen.
     */
    public void ShowAlertDialog(final String action) {

        // Network callbacks can arrive after the activity has begun finishing; no dialog is built
        // then.
        if (!isFinishing()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            if (action.equals("insert"))
                builder.setMessage(R.string.insertMessage);
            else
                builder.setMessage(R.string.updateMessage);

            builder.setCancelable(false);

            builder.setPositiveButton(
                    "درج تصویر جدید",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            ImageID = -1;
                            imagePath = "";
                        }
                    });

            builder.setNegativeButton(
                    "مشاهده لیست تصاویر",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            Intent intent = new Intent(context, AdminImageListActivity.class);
                            intent.putExtra("list", list);
                            intent.putExtra("action", action);
                            if (getParent() == null) {
                                setResult(1, intent);
                            } else {
                                getParent().setResult(1, intent);
                            }
                            finish();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();

        }
    }

    private void startPermissionsActivity(String[] permission) {
        PermissionsActivity.startActivityForResult(this, 0, permission);
    }

    /**
     * Wraps a plain string as a form-data part so it can go into the multipart map.
     */
    private RequestBody createPartFromString(String descriptionString) {
        return RequestBody.create(MultipartBody.FORM, descriptionString);
    }

    /**
     * Returns true when submission must stop. Only the name is checked: an empty name gets an
     * error, focus and a message. With a name present, insert mode (ImageID -1) is also blocked
     * when Novin.GetRequestTime(context) returns false; updates skip that check.
     */
    final boolean ValidateForm() {
        Boolean cancel = false;
        View focusView = null;
        ValidationHelper helper = new ValidationHelper();

        String imageName = ImageName.getText().toString();

        if (helper.isNullOrEmpty(ImageName.getText().toString())) {
            focusView = ImageName;
            ImageName.setError("لطفا نام تصویر را وارد نمایید.");
            cancel = true;
        }
        if (cancel) {
            // There was an error; focus the first form field with an error.
            focusView.requestFocus();
            Novin.DisplyMessage(context, "", "تمامی فیلد ها را با دقت وارد نمایید.", false);
        } else if (ImageID == -1 && !Novin.GetRequestTime(context)) {
            Novin.DisplyMessage(context, "", getResources().getString(R.string.message_1), false);
            cancel = true;
        }
        return cancel;
    }

    /**
     * value is the hashed challenge from GetChallenge or the retry dialog. An empty token sends
     * the user to LoginActivity without finishing this activity.
     */
    final void SubmitForm(String value) {

        showDialog();
        ImageName.setError(null);
        String token = account.getToken();
        if (!TextUtils.isEmpty(token)) {
            APIService service = ServiceGenerator.createService(APIService.class);
            Call<GalleryItem> call;
            MultipartBody.Part filePart = null;
            // The file goes under the field "uploaded_file" with the cache file's name; when no
            // image was picked, filePart stays null.
            if (compressedImage != null) {
                RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), compressedImage);
                filePart = MultipartBody.Part.createFormData("uploaded_file", compressedImage.getName(), fileBody);
            }

            RequestBody ImageNameString = createPartFromString(ImageName.getText().toString());
            RequestBody GalleryIDString = createPartFromString(galleryID);

            // These keys are the form field names the upload carries next to the file.
            HashMap<String, RequestBody> map = new HashMap<>();
            map.put("ImageName", ImageNameString);
            map.put("GalleryID", GalleryIDString);

            // ImageID 15 gives UpdateImage(token, value, map, filePart, 15); ImageID -1 gives
            // InsertImage without an id.
            if (ImageID != -1) {
                call = service.UpdateImage(token, value, map, filePart, ImageID);
            } else {
                call = service.InsertImage(token, value, map, filePart);
            }

            call.enqueue(new Callback<GalleryItem>() {
                @Override
                public void onResponse(Call<GalleryItem> call, Response<GalleryItem> response) {
                    // The progress dialog is closed before any outcome is handled.
                    cancelDialog();
                    if (response.isSuccessful()) {
                        GalleryItem item = response.body();
                        if (item != null) {

                            SharedPreferences pref = context.getSharedPreferences("Prefs", context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            // Records in Prefs that a save succeeded by setting "updated" to true.
                            editor.putBoolean("updated", true);
                            editor.apply();

                            if (ImageID != -1) {
                                // Every entry whose id matches ImageID is replaced by the server's
                                // item; the order of the list is kept.
                                for (int i = 0; i < list.size(); i++) {
                                    if (list.get(i).getImageID() == ImageID) {
                                        list.set(i, item);
                                    }
                                }
                                ShowAlertDialog("update");
                            } else {
                                // A new item goes to index 0 so it comes first in the returned
                                // list.
                                list.add(0, item);
                                ShowAlertDialog("insert");
                            }
                            // Resets the form to insert mode after the dialog was already chosen
                            // from the mode of this save.
                            ClearEditText();
                        } else
                            Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error) + "\nکد خطا :" + response.code(), true);
                    } else {
                        Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\nکد خطا :" + response.code(), true);
                    }
                }

                @Override
                public void onFailure(Call<GalleryItem> call, Throwable t) {
                    cancelDialog();
                    // An IOException offers a retry that resends the stored challenge through
                    // SubmitForm; other failures show their message.
                    if (t instanceof IOException) {
                        NoConnectionAlertDialog("submit");
                    } else {
                        Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n خطا :" + t.getMessage(), true);
                    }
                }
            });

        } else {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivity(loginIntent);
        }
    }

    /**
     * The dialog is not cancelable, so it stays until cancelDialog closes it.
     */
    final void showDialog() {
        if (progressDialog == null && !isFinishing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

    }

    /**
     * progressDialog is reset to null only when it is dismissed here.
     */
    final void cancelDialog() {
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The yes button retries by action: "submit" calls SubmitForm with the stored challenge,
     * "challenge" calls GetChallenge with the account token; any other action just closes the
     * dialog. The no button finishes the activity.
     */
    public void NoConnectionAlertDialog(final String action) {

        if (!isFinishing()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.title);
            builder.setMessage(R.string.message);
            builder.setIcon(R.mipmap.applogo);
            builder.setCancelable(false);

            builder.setPositiveButton(
                    R.string.yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            if (action.equals("submit"))
                                SubmitForm(challenge);
                            if (action.equals("challenge"))
                                GetChallenge(account.getToken());
                        }
                    });

            builder.setNegativeButton(
                    R.string.no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            finish();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();

        }
    }

    /**
     * Returns the form to its insert state: empty name, no cached file, ImageID -1 and the
     * placeholder image.
     */
    final void ClearEditText() {

        ImageName.setText("");
        imagePath = "";
        compressedImage = null;
        ImageID = -1;
        imageView.setImageResource(R.drawable.ic_post_no_image);

    }

}
