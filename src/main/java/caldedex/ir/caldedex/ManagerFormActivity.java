/*
 * Shows a form for adding a new manager or editing an existing one, with a name, a position, a
 * phone number and an optional image. onCreate loads the stored account and random number from the
 * "Prefs" preferences and sends the user to the login screen if either is missing. If a "manager"
 * extra is passed, it fills the fields and sets managerID, which puts the form in edit mode.
 * Pressing submit runs ValidateForm, then GetChallenge, which hashes the server's challenge and
 * passes it to SubmitForm for a multipart insert or update. The shared managers list is updated in
 * place and returned to the caller with result code 1. A single progressDialog field is shared by
 * all these network steps.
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
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ManagerFormActivity extends AppCompatActivity {
    /**
     * Read from preferences in onCreate and appended to each server challenge before hashing. An
     * empty value sends the user back to the login screen.
     */
    String RandomNumber = "";
    PermissionsChecker checker;
    TextView sendButton;
    Button btnImageUpload;
    String imagePath;
    /**
     * JPEG file in the cache directory written by setImage. When it is non-null, SubmitForm
     * attaches it as the "uploaded_file" part. ClearEditText resets it to null.
     */
    File compressedImage = null;
    EditText managerName, managerTel, managerDirector;
    AccountList account = null;
    Context context;
    ImageView imageView;
    /**
     * -1 means insert mode. Any other value is the PersonID of the manager being edited, which is
     * passed to UpdateManager.
     */
    int managerID = -1;
    private static final String[] PERMISSIONS_READ_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Managers list received through the "list" extra. A successful save changes it in place, and
     * it is handed back to the caller as result data.
     */
    public ArrayList<ManagersList> list;
    /**
     * Holds the last computed challenge hash so that a retry after a connection error can resend
     * the form without fetching a new one.
     */
    String challenge = "";
    /**
     * Null whenever no progress dialog is tracked. showDialog creates one only while this is null,
     * so repeated calls never stack dialogs.
     */
    ProgressDialog progressDialog=null;

    /**
     * Highlights the submit button with a one-time explanation of the form. onCreate calls it only
     * on the first visit.
     */
    public void showHelpPrompt() {
        new MaterialTapTargetPrompt.Builder(this)
                .setTarget(R.id.managerfrom_submit)
                .setPrimaryText("افزودن مدیر جدید")
                .setCaptureTouchEventOutsidePrompt(true)
                .setSecondaryText("برای ثبت مدیر جدید ابتدا فرم بالا را پر کرده و سپس بر رویه  دکمه ارسال کلیک نمایید.پر کردن فیلد نام و سمت الزامی می باشد و مابقی فیلد ها رو می توانید خالی قرار دهید.")
                .setPromptBackground(new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal())
                .show();
    }

    /**
     * Passes the picked bitmap through Glide, displays it, then re-encodes it as JPEG at quality
     * 90 into the cache file named imageName. Any failure while writing is shown to the user as a
     * message.
     */
    private void setImage(Bitmap resource, final String imageName) {
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.ic_post_no_image)
                .error(R.drawable.ic_post_no_image)
                .priority(Priority.HIGH);
        Glide.with(context)
                .asBitmap()
                .load(resource)
                .apply(requestOptions)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> iTransition) {
                        try {
                            imageView.setImageBitmap(bitmap);
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
                            byte[] bb = bos.toByteArray();
                            // The caller always passes the same name, so each new pick overwrites
                            // the previous cache file rather than adding another.
                            compressedImage = new File(getCacheDir(), imageName);
                            try (FileOutputStream fos = new FileOutputStream(compressedImage)) {
                                fos.write(bb);
                                fos.flush();
                            }
                        } catch (Exception e) {
                            Novin.DisplyMessage(context, "", e.getMessage(), true);
                        }
                    }

                });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_form);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        managerName = (EditText) findViewById(R.id.managerform_name);
        managerDirector = (EditText) findViewById(R.id.managerform_director);
        managerTel = (EditText) findViewById(R.id.managerform_tel);

        ImagePicker.setMinQuality(800, 800);
        context = this;
        sendButton = (TextView) findViewById(R.id.managerfrom_submit);
        btnImageUpload = (Button) findViewById(R.id.managerform_btnUpload);
        imageView = (ImageView) findViewById(R.id.managerform_image);
        checker = new PermissionsChecker(this);
        imageView.setImageResource(R.drawable.ic_post_no_image);

        // Mode 0 is MODE_PRIVATE. The account is stored as JSON, and an empty string means none is
        // saved, so account stays null.
        SharedPreferences mPrefs = context.getSharedPreferences("Prefs", 0);
        Gson gson = new Gson();
        String json = mPrefs.getString("Account", "");
        if (!json.equals("")) {
            account = gson.fromJson(json, AccountList.class);
        }
        btnImageUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePicker.pickImage(ManagerFormActivity.this,"یک تصویر انتخاب نمایید");
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePicker.pickImage(ManagerFormActivity.this,"یک تصویر انتخاب نمایید");
            }
        });
        // This check must come before the submit listener is set, because that listener and
        // SubmitForm dereference account without a null check.
        RandomNumber = mPrefs.getString("RandomNumber", "");
        // Nobody is logged in: back to the login screen.
        if (account == null || TextUtils.isEmpty(RandomNumber)) {
            startActivity(new Intent(ManagerFormActivity.this, LoginActivity.class));
            finish();
            return;
        }

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ValidateForm returns true when the form is invalid, so this branch runs only for
                // a valid form. The challenge request is asynchronous, and showDialog runs before
                // its callback arrives on the main thread.
                if (!ValidateForm()) {
                    GetChallenge(account.getToken());
                    showDialog();
                }

            }
        });
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without this extra, list stays null.
        if (intent.hasExtra("list"))
            list = intent.getParcelableArrayListExtra("list");
        // Edit mode. Integer.parseInt throws NumberFormatException if the PersonID is not numeric.
        if (intent.hasExtra("manager")) {
            ManagersList manager = bundle.getParcelable("manager");
            if (manager != null) {
                managerName.setText(manager.getPersonName());
                managerTel.setText(manager.getTel());
                managerDirector.setText(manager.getTypeOfPerson());
                if (!TextUtils.isEmpty(manager.getImageUrl())) {
                    RequestOptions requestOptions = new RequestOptions()
                            .placeholder(R.drawable.ic_post_no_image)
                            .error(R.drawable.ic_post_no_image)
                            .priority(Priority.HIGH);
                    btnImageUpload.setText(getResources().getString(R.string.change_image));
                    // The existing image is only displayed here, built from the thumbnail base URL
                    // string plus the stored relative path. compressedImage stays null, so no file
                    // is uploaded unless a new image is picked.
                    Glide.with(context)
                            .load(context.getString(R.string.image_path_thumbnails) + manager.getImageUrl())
                            .apply(requestOptions)
                            .into(imageView);

                }

                managerID = Integer.parseInt(manager.getPersonID());
            }
        }
        // The help prompt appears only once, because the flag is saved before the prompt is shown.
        boolean mttpValue = mPrefs.getBoolean("managerFormActivity_mttp", false);
        if (!mttpValue) {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putBoolean("managerFormActivity_mttp", true);
            editor.apply();
            showHelpPrompt();
        }
    }

    /**
     * Fetches a challenge for the token. A successful non-empty body is hashed and passed to
     * SubmitForm. An unsuccessful response or an empty body dismisses the progress dialog and
     * shows an error that includes the HTTP code.
     */
    public void GetChallenge(final String token) {
        APIService service = ServiceGenerator.createService(APIService.class);
        Call<String> act = service.Challenge(token);
        act.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        String challengeCode = response.body();
                        // the answer is the MD5 of the server challenge joined with the stored random number
                        challenge = Novin.MD5(challengeCode + RandomNumber);
                        SubmitForm(challenge);
                    } else {
                        cancelDialog();
                        Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error3) + "\n" + "کد خطا :" + response.code(), true);
                    }
                } else {
                    cancelDialog();
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n" + "کد خطا :" + response.code(), true);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                cancelDialog();
                // Network I/O failures lead to a retry dialog that requests the challenge again.
                // Any other throwable only shows its message.
                if (t instanceof IOException) {
                    NoConnectionAlertDialog("challenge");
                } else {
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n" + " خطا :" + t.getMessage(), true);
                }
            }
        });
    }

    /**
     * If the read-storage permission is missing, starts the permissions screen with request code
     * 0. Otherwise it opens a system chooser for an image with request code 1010.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is handed to ImagePicker, whatever its request code. Only a non-null bitmap
        // replaces the shown image.
        Bitmap bitmap = ImagePicker.getImageFromResult(this, requestCode, resultCode, data);
        if (bitmap != null)
            setImage(bitmap, "image.jpeg");
        // The stream is taken only so that it can be closed. A failure while closing is ignored.
        InputStream stream = ImagePicker.getInputStreamFromResult(this, requestCode, resultCode, data);
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Returns the list with result code 1 only when it is non-empty. A null or empty list falls
     * back to the default back behaviour. getParent covers an activity hosted inside a parent
     * activity.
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
        } else
            super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Shown after a successful save. The positive button keeps the form open in insert mode. The
     * negative button returns the list and the action as result data with code 1 and closes the
     * form. The intent only carries the result and is not started.
     */
    public void ShowAlertDialog(final String action) {
        // Callbacks can arrive after the activity has started finishing, and building a dialog on
        // a closing activity is skipped.
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (action.equals("insert"))
                builder.setMessage(R.string.insertMessage);
            else
                builder.setMessage(R.string.updateMessage);
            builder.setCancelable(false);
            builder.setPositiveButton("درج مدیر جدید",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            managerID = -1;
                            imagePath = "";

                        }
                    });
            builder.setNegativeButton("مشاهده لیست مدیران",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            Intent in = new Intent(context, AdminManagerListActivity.class);
                            in.putExtra("list", list);
                            in.putExtra("action", action);
                            if (getParent() == null) {
                                setResult(1, in);
                            } else {
                                getParent().setResult(1, in);
                            }
                            finish();

                        }
                    });
            builder.show();
        }
    }

    private void startPermissionsActivity(String[] permission) {
        PermissionsActivity.startActivityForResult(this, 0, permission);
    }


    /**
     * Wraps plain text as a part whose media type is multipart/form-data, so it can go into the
     * field map of the multipart request.
     */
    private RequestBody createPartFromString(String descriptionString) {
        return RequestBody.create(
                MultipartBody.FORM, descriptionString);
    }


    /**
     * Returns true when the submit must be stopped. The position is checked only after the name
     * passes, so at most one field error is shown at a time. In insert mode, Novin.GetRequestTime
     * must also return true. Updates skip that check.
     */
    final boolean ValidateForm() {
        boolean cancel = false;
        View focusView = null;

        ValidationHelper validationHelper = new ValidationHelper();
        String name = managerName.getText().toString();
        if (validationHelper.isNullOrEmpty(managerName.getText().toString())) {
            cancel = true;
            focusView = managerName;
            managerName.setError("لطفا نام مدیر را وارد نمایید.");
        } else if (TextUtils.isEmpty(managerDirector.getText())) {
            cancel = true;
            focusView = managerDirector;
            managerDirector.setError("لطفا سمت مدیر را وارد نمایید.");
        }

        if (cancel) {
            focusView.requestFocus();
            Novin.DisplyMessage(ManagerFormActivity.this, "", "تمامی فیلد ها را با دقت وارد نمایید.", false);
        } else {
            if (managerID == -1)
                if (!Novin.GetRequestTime(context)) {
                    cancel = true;
                    Novin.DisplyMessage(ManagerFormActivity.this, "", getResources().getString(R.string.message_1), false);
                    return cancel;
                }

        }

        return cancel;
    }

    /**
     * Builds five text parts and an optional file part. managerID selects UpdateManager or
     * InsertManager. When the token is empty, it opens the login screen and sends nothing.
     */
    final void SubmitForm(String challengeCode) {
        // This is a no-op when the click handler already showed the dialog. It matters for a retry
        // from NoConnectionAlertDialog, after the failure has already dismissed the dialog.
        showDialog();
        MultipartBody.Part body = null;
        managerName.setError(null);
        if (!TextUtils.isEmpty(account.getToken())) {
            APIService service = ServiceGenerator.createService(APIService.class);
            if(compressedImage != null) {
                RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), compressedImage);
                body = MultipartBody.Part.createFormData("uploaded_file", compressedImage.getName(), requestFile);
            }
             RequestBody name = createPartFromString(managerName.getText().toString());
             RequestBody desc = createPartFromString("");
             RequestBody priority = createPartFromString("44");
             RequestBody tel = createPartFromString(managerTel.getText().toString());
             RequestBody typeOfPerson = createPartFromString(managerDirector.getText().toString());
            // The map keys are the field names the request sends. Description is always sent
            // empty.
            HashMap<String, RequestBody> map = new HashMap<String, RequestBody>();
            map.put("Description", desc);
            map.put("PersonName", name);
            map.put("TypeOfPerson", typeOfPerson);
            map.put("Priority", priority);
            map.put("Tel", tel);
            Call<ManagersList> act = null;

            if (managerID != -1) {
                act = service.UpdateManager(account.getToken(), challengeCode, map, body,managerID  );
            } else {
                act = service.InsertManager(account.getToken(), challengeCode , map,body);
            }
            act.enqueue(new Callback<ManagersList>() {
                @Override
                public void onResponse(Call<ManagersList> call, Response<ManagersList> response) {
                    cancelDialog();
                    if (response.isSuccessful()) {
                        ManagersList acc = response.body();
                        if (acc != null) {
                            SharedPreferences mPrefs = context.getSharedPreferences("Prefs", MODE_PRIVATE);
                            SharedPreferences.Editor editor = mPrefs.edit();
                            // Records in preferences that a manager change was saved.
                            editor.putBoolean("updated", true);
                            editor.apply();
                            if (managerID != -1) {
                                // Replaces every entry whose numeric PersonID equals the edited ID
                                // with the server's returned record.
                                for (int i = 0; i < list.size(); i++) {
                                    if (Integer.parseInt(list.get(i).getPersonID()) == managerID)
                                        list.set(i, acc);
                                }
                                ShowAlertDialog("update");

                            } else {
                                // A new manager goes to index 0, so it appears first.
                                list.add(0, acc);
                                ShowAlertDialog("insert");
                            }
                            // This also sets managerID back to -1, so after an update the next
                            // submit creates a new manager.
                            ClearEditText();

                        } else {
                            Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error) + "\n" + "کد خطا :" + response.code(), true);
                        }
                    } else {
                        Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n" + "کد خطا :" + response.code(), true);
                    }
                }

                @Override
                public void onFailure(Call<ManagersList> call, Throwable t) {
                    cancelDialog();
                    if (t instanceof IOException) {
                        NoConnectionAlertDialog("submit");
                    } else {
                      Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n" + " خطا :" + t.getMessage(), true);
                    }
                }
            });
        } else {
            startActivity(new Intent(ManagerFormActivity.this, LoginActivity.class));
        }
    }

    /**
     * Shows a non-cancelable loading dialog unless one is already tracked or the activity is
     * finishing.
     */
    final void showDialog() {

        if (progressDialog == null  && !isFinishing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
    /**
     * Dismisses the dialog and clears the field only while it is showing and the activity is not
     * finishing. Otherwise the reference is kept, and showDialog will not create a new one.
     */
    final void cancelDialog()
    {
            if(progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                progressDialog.dismiss();
                progressDialog=null;
            }
    }

    /**
     * The yes button retries the step that failed. "submit" resends using the stored challenge
     * hash, and "challenge" requests a fresh challenge. The no button closes the activity.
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
                                SubmitForm(challenge);
                            if (action.equals("challenge"))
                                GetChallenge(account.getToken());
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
     * Resets every input, drops the picked image file and returns to insert mode by setting
     * managerID to -1.
     */
    final void ClearEditText() {
        managerName.setText("");
        managerTel.setText("");
        managerDirector.setText("");
        imagePath="";
        compressedImage=null;
        managerID = -1;
        imageView.setImageResource(R.drawable.ic_post_no_image);
    }

}
