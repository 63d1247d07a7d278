/*
 * Collects an app name and an optional icon for the account passed in the "account" extra, then
 * sends a build request in two network steps. GetChallenge fetches a challenge string with the
 * account's token. On success it hashes that string together with the stored "RandomNumber"
 * preference, and SubmitForm sends the hash as the signature of a multipart form. The progress
 * dialog is opened by GetChallenge and closed by whichever callback ends the chain, so one dialog
 * covers both calls. A connection failure in either step offers to start again from GetChallenge,
 * because each submission needs a fresh challenge.
 */
package caldedex.ir.caldedex;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import ir.caldedex.appbuilder.R;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks the server to build a mobile app for the account's business: the app's name and an
 * optional icon, signed with MD5(challenge + RandomNumber). The server's message is shown and the
 * payment screen opens, since the app is built once it is paid for.
 */
public class BuildActivity extends AppCompatActivity {
    Context context;
    AccountList account;
    /**
     * Read once in onCreate from the "Prefs" file and appended to every challenge before hashing.
     */
    String RandomNumber;
    EditText appName;
    ImageView iconView;
    TextView message;
    /**
     * Set only after a picked bitmap has been written to the cache; while it is null, SubmitForm
     * sends the form without an icon part.
     */
    File icon = null;
    /**
     * Also serves as the flag that a dialog is open, so showDialog opens at most one at a time.
     */
    ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_build);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        // The account arrives as a parcel written by AccountList.writeToParcel; both requests use
        // its token, and the form uses its id.
        account = getIntent().getParcelableExtra("account");
        RandomNumber = getSharedPreferences("Prefs", MODE_PRIVATE).getString("RandomNumber", "");

        appName = findViewById(R.id.build_app_name);
        iconView = findViewById(R.id.build_icon);
        iconView.setImageResource(R.drawable.ic_post_no_image);
        message = findViewById(R.id.message);
        // Picked images are decoded at reduced size but no smaller than 192x192. ImagePicker keeps
        // this bound in static fields, so it stays in force for later callers too.
        ImagePicker.setMinQuality(192, 192);
        findViewById(R.id.build_btnUpload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePicker.pickImage(BuildActivity.this, getString(R.string.choose_icon));
            }
        });
        findViewById(R.id.build_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A name made only of spaces counts as empty. The request chain starts only for a
                // non-blank name, but SubmitForm sends the untrimmed text.
                if (TextUtils.isEmpty(appName.getText().toString().trim())) {
                    appName.setError(getString(R.string.error_field_required));
                    appName.requestFocus();
                } else {
                    GetChallenge();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This is null for other request codes, a cancelled pick or an unreadable image, so only a
        // real pick replaces the current icon.
        Bitmap bitmap = ImagePicker.getImageFromResult(this, requestCode, resultCode, data);
        if (bitmap != null) {
            try {
                // The icon always goes to the same cache file, so a new pick overwrites the
                // previous one; PNG at quality 100 keeps it lossless.
                icon = new File(getCacheDir(), "icon.png");
                try (FileOutputStream out = new FileOutputStream(icon)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                iconView.setImageBitmap(bitmap);
            } catch (IOException e) {
                // Cleared on a write error so that SubmitForm does not upload the file that failed
                // to write.
                icon = null;
                Novin.DisplyMessage(context, "", e.getMessage(), true);
            }
        }
    }

    final void GetChallenge() {
        showDialog();
        ServiceGenerator.createService(APIService.class).Challenge(account.getToken()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Example: challenge "abc" with RandomNumber "42" is hashed as MD5("abc42").
                    // The dialog is left open here because SubmitForm's callbacks close it.
                    SubmitForm(Novin.MD5(response.body() + RandomNumber));
                } else {
                    cancelDialog();
                    Novin.DisplyMessage(context, "خطا", getString(R.string.message_error2) + "\nکد خطا :" + response.code(), true);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                cancelDialog();
                if (t instanceof IOException) {
                    NoConnectionAlertDialog();
                } else {
                    Novin.DisplyMessage(context, "خطا", getString(R.string.message_error2) + "\n خطا :" + t.getMessage(), true);
                }
            }
        });
    }

    final void SubmitForm(String challenge) {
        HashMap<String, RequestBody> map = new HashMap<>();
        // Each text value becomes a form-data part, and the map keys become the part names.
        map.put("AppName", RequestBody.create(MultipartBody.FORM, appName.getText().toString()));
        map.put("CompanyID", RequestBody.create(MultipartBody.FORM, String.valueOf(account.getId())));
        MultipartBody.Part iconPart = null;
        if (icon != null) {
            // The file part is named "uploaded_file", carries the cache file's name, and its body
            // is read from that file.
            iconPart = MultipartBody.Part.createFormData("uploaded_file", icon.getName(),
                    RequestBody.create(MediaType.parse("multipart/form-data"), icon));
        }
        // Along with the form and the optional icon, the call sends the language "fa", the account
        // token and the signed challenge.
        ServiceGenerator.createService(APIService.class).buildapk(map, iconPart, "fa", account.getToken(), challenge)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        cancelDialog();
                        if (response.isSuccessful() && response.body() != null) {
                            // Longer bodies are the server's message; short ones are result codes.
                            if (response.body().length() > 2) {
                                // The message is written under the form on this screen, and the
                                // payment screen then opens on top of it.
                                message.setText(response.body());
                                startActivity(new Intent(context, PaymentActivity.class));
                            } else {
                                // Example: a body of "1" or "12" is treated as a code and
                                // translated, while any body of three or more characters goes to
                                // the branch above.
                                Novin.DisplyMessage(context, "پیام سامانه", Novin.GetResponseMessage(response.body(), context), true);
                            }
                        } else {
                            Novin.DisplyMessage(context, "خطا", getString(R.string.message_error2) + "\nکد خطا :" + response.code(), true);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        cancelDialog();
                        if (t instanceof IOException) {
                            NoConnectionAlertDialog();
                        } else {
                            Novin.DisplyMessage(context, "خطا", getString(R.string.message_error2) + "\n خطا :" + t.getMessage(), true);
                        }
                    }
                });
    }

    private void showDialog() {
        // The isFinishing check avoids showing a dialog on a window that is closing.
        if (progressDialog == null && !isFinishing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    final void cancelDialog() {
        // The field is reset only when the dialog is really dismissed, which lets the next
        // showDialog open a new one.
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * "Yes" sends the request again with a new challenge; "No" closes the form.
     */
    public void NoConnectionAlertDialog() {
        if (!isFinishing()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setTitle(R.string.title);
            alertDialog.setMessage(R.string.message);
            alertDialog.setIcon(R.mipmap.applogo);
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // The retry starts from the challenge because the signature depends on a fresh
                    // one.
                    GetChallenge();
                }
            });
            alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    finish();
                }
            });
            alertDialog.show();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back button.
        onBackPressed();
        return true;
    }
}
