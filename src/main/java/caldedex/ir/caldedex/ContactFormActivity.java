/*
 * Collects a contact or order request from five text fields, checks them, then asks for a captcha
 * before posting everything to the server as a multipart form. The send button runs ValidateForm,
 * and only when it returns false does DispalyCaptcha fetch a fresh captcha image with Glide and
 * show it in a dialog. That dialog's verify button passes the typed code to SendContactForm, which
 * enqueues a Retrofit call and reports the result. One ProgressDialog is shared across these steps
 * through showDialog and cancelDialog. A connection failure opens a dialog whose positive button
 * restarts validation and the captcha step, while its negative button closes the activity.
 */
package caldedex.ir.caldedex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;

import java.io.IOException;
import java.util.HashMap;

import ir.caldedex.appbuilder.R;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactFormActivity extends AppCompatActivity {
    EditText mobileEditText;
    EditText nameEditText;
    EditText subjectEditText;
    EditText emailEditText;
    EditText descriptionEditText;
    TextView _sendButton;
    /**
     * Holds the most recently shown captcha dialog; it is reassigned on every successful captcha
     * load.
     */
    AlertDialog alert = null;
    String Token = "";
    String RandomNumber = "";
    /**
     * Null whenever no progress dialog is tracked; showDialog creates one only while it is null,
     * and cancelDialog sets it back to null after dismissing.
     */
    ProgressDialog progressDialog = null;
    /**
     * captchaLayout, llcaptcha and errorMessage are refilled from a newly inflated layout each
     * time a captcha image arrives.
     */
    View captchaLayout = null;
    LinearLayout llcaptcha;
    TextView errorMessage;
    String captchaText;
    /**
     * title and id come from the launching intent and are written into the description text sent
     * to the server.
     */
    String title;
    String id;
    /**
     * Set to this activity in onCreate and used for dialogs, Glide and the Novin message calls.
     */
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_form);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        context = this;
        _sendButton = findViewById(R.id.cfrom_submit);
        nameEditText = findViewById(R.id.contactform_Name);
        subjectEditText = findViewById(R.id.contactform_subject);
        mobileEditText = findViewById(R.id.contactform_mobile);
        emailEditText = findViewById(R.id.contactform_email);
        descriptionEditText = findViewById(R.id.contactform_description);
        Intent i = getIntent();
        // The subject is prefilled only when both extras are present; otherwise title and id stay
        // null.
        if (i.hasExtra("id") && i.hasExtra("title")) {
            this.id = i.getStringExtra("id");
            this.title = i.getStringExtra("title");
            subjectEditText.setText(title);
        }
        _sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ValidateForm returns true when the form must not be sent, so the captcha is
                // requested only on a false result.
                if (!ValidateForm())
                    DispalyCaptcha();
            }
        });

    }

    private void showDialog() {
        // Skipped while a dialog is already tracked, so a second call before cancelDialog does not
        // stack another dialog, and skipped for a finishing activity.
        if (progressDialog == null && !isFinishing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    final void cancelDialog() {
        // Dismisses only a visible dialog on a live activity, then clears the reference so the
        // next showDialog can create a fresh one.
        if (progressDialog != null && progressDialog.isShowing() && !this.isFinishing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Not cancelable, so the user must choose: the positive button repeats the same
     * validate-then-captcha sequence as the send button, and the negative button finishes the
     * activity.
     */
    public void NoConnectionAlertDialog(String serviceName) {
        if (!this.isFinishing()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setTitle(R.string.title);
            alertDialog.setMessage(R.string.message);
            alertDialog.setIcon(R.mipmap.applogo);
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    if (!ValidateForm())
                        DispalyCaptcha();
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

    /**
     * Returns true when sending must stop. Fields are checked in the order name, mobile, email,
     * subject, description, and only the first empty one gets an error and focus; for example, a
     * filled name with an empty mobile marks only the mobile field and returns true.
     */
    final boolean ValidateForm() {
        boolean cancel = true;
        View focusView = null;
        ValidationHelper validation = new ValidationHelper();
        String name = nameEditText.getText().toString();
        String email = emailEditText.getText().toString();
        String mobile = mobileEditText.getText().toString();
        String subject = subjectEditText.getText().toString();
        String description = descriptionEditText.getText().toString();

        if (validation.isNullOrEmpty(name)) {

            focusView = nameEditText;
            nameEditText.setError("لطفا نام و نام خانوادگی را وارد نمایید.");

        } else if (validation.isNullOrEmpty(mobile)) {
            focusView = mobileEditText;
            mobileEditText.setError("لطفا شماره تماس را وارد نمایید.");

        } else if (validation.isNullOrEmpty(email)) {
            focusView = emailEditText;
            emailEditText.setError("لطفا ایمیل را وارد نمایید.");

        } else if (validation.isNullOrEmpty(subject)) {
            focusView = subjectEditText;
            subjectEditText.setError("لطفا موضوع  را وارد نمایید.");

        } else if (validation.isNullOrEmpty(description)) {
            focusView = descriptionEditText;
            descriptionEditText.setError("لطفا درخواست خود را وارد نمایید.");

        } else
            cancel = false;

        // Every branch that leaves cancel true also sets focusView, so it is non-null here.
        if (cancel) {
            focusView.requestFocus();

        } else {
            // With all fields filled, Novin.GetRequestTime still gates sending; a false result
            // shows message_1 and blocks the request.
            if (!Novin.GetRequestTime(context)) {
                Novin.DisplyMessage(context, "", getResources().getString(R.string.message_1), false);

                cancel = true;
            }

        }

        return cancel;
    }

    /**
     * Wraps a string as a multipart/form-data part so it is sent as a plain form field.
     */
    private RequestBody createPartFromString(String descriptionString) {
        return RequestBody.create(MultipartBody.FORM, descriptionString);
    }

    /**
     * Reads the fields again at send time, builds one text part per field plus the captcha, and
     * enqueues the request; the progress dialog shown at the start is dismissed in both callbacks.
     */
    public void SendContactForm(Context context, String captcha) {
        showDialog();
        String name = nameEditText.getText().toString();
        String email = emailEditText.getText().toString();
        String mobile = mobileEditText.getText().toString();
        String subject = subjectEditText.getText().toString();
        // The description part is a composed sentence embedding name, mobile, email, title and id
        // before the user's own text; when the activity was opened without the extras, title and
        // id concatenate as the text null. The subject part still carries the raw subject field.
        String description1 = "آقا / خانم " + name + " با شماره تماس : " + mobile + " و ایمیل : " + email +
                " سفارش محصول / خدمت با عنوان " + this.title +" و شناسه : "+  this.id + " را با توضیحات زیر داده اند." +
                descriptionEditText.getText().toString();

        RequestBody name1 = createPartFromString(name);
        RequestBody email1 = createPartFromString(email);
        RequestBody mobile1 = createPartFromString(mobile);
        RequestBody subject1 = createPartFromString(subject);
        RequestBody description = createPartFromString(description1);
        RequestBody captch = createPartFromString(captcha);
        // These keys become the part names.
        HashMap<String, RequestBody> map = new HashMap<String, RequestBody>();
        map.put("name", name1);
        map.put("subject", subject1);
        map.put("email", email1);
        map.put("mobile", mobile1);
        map.put("description", description);
        map.put("captcha", captch);


        APIService service =
                ServiceGenerator.createService(APIService.class);
        Call<String> call = service.ContactForm(map);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                cancelDialog();
                // Three outcomes: a 2xx with a body shows that body, a 2xx with no body shows
                // message_error3 with the HTTP code, and any other code shows message_error2 with
                // the code.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        String jsonStringResponse = response.body();
                        // A successful body is the server's own message, shown as it is.
                        Novin.DisplyMessage(context, "پیام سامانه", jsonStringResponse, true);
                    } else
                        Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error3) + "\nکد خطا :" + response.code(), true);
                } else
                    Novin.DisplyMessage(context, "خطا",getResources().getString(R.string.message_error2) + "\nکد خطا :" + response.code(), true);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                cancelDialog();
                // IOException covers network-level failures such as no connection or a timeout,
                // which get the retry dialog; any other throwable shows its message instead.
                if (t instanceof IOException)
                    NoConnectionAlertDialog("random");
                else
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n خطا :" + t.getMessage(), true);
            }
        });


    }

    /**
     * Downloads a new captcha image and, once it arrives, shows it in a non-cancelable dialog with
     * an input field and a verify button.
     */
    public void DispalyCaptcha() {
        showDialog();
        // Disk and memory caches are both bypassed and the signature is the current time, so every
        // call fetches a new image from the server instead of reusing an earlier captcha.
        RequestOptions requestOption = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .signature(new ObjectKey(System.currentTimeMillis()))
                .priority(Priority.HIGH);

        // The image URL is the domain resource plus the captcha path; submit() loads into no view,
        // so the listener does all the work with the bitmap.
        Glide.with(context)
                .asBitmap()
                .apply(requestOption)
                .listener(new RequestListener<Bitmap>() {

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        Novin.DisplyMessage(context, "خطا", "خطایی در ارسال اطلاعات رخ داده است لطفا مجدد اقدام نمایید.", false);
                        cancelDialog();
                        // Returning false lets Glide carry on with its own failure handling after
                        // the message is shown.
                        return false;
                    }

                    @Override

                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ContactFormActivity.this);
                        LayoutInflater inflater = LayoutInflater.from(ContactFormActivity.this);
                        alertDialogBuilder.setCancelable(false);
                        // A new layout is inflated for each image, so the fields pointing into it
                        // always refer to the current dialog.
                        captchaLayout = inflater.inflate(R.layout.content_captcha, null);
                        ImageView img = captchaLayout.findViewById(R.id.ImageCaptcha);
                        img.setImageBitmap(resource);
                        errorMessage = captchaLayout.findViewById(R.id.errorMessage);
                        llcaptcha = captchaLayout.findViewById(R.id.llcaptcha);
                        final Button verifyCaptcha = captchaLayout.findViewById(R.id.SendCaptcha);
                        final EditText captchaEditText = captchaLayout.findViewById(R.id.CaptchaText);
                        verifyCaptcha.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                // An empty code keeps the dialog open with an inline error;
                                // otherwise the code is stored in captchaText and sent with the
                                // form.
                                if (TextUtils.isEmpty(captchaEditText.getText().toString()))
                                    errorMessage.setText("لطفا عدد تصادفی نمایش داده شده را وارد نمایید.");
                                else {
                                    captchaText = captchaEditText.getText().toString();
                                    SendContactForm(ContactFormActivity.this,captchaText);
                                }
                            }
                        });

                        // setLayoutDirection exists only from API 17, so older devices keep the
                        // default direction.
                        if (Build.VERSION.SDK_INT >= 17) {
                            captchaLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                        }
                        alertDialogBuilder.setView(captchaLayout);
                        alertDialogBuilder.setPositiveButton("بستن", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // the dialog closes itself
                            }
                        });
                        llcaptcha.setVisibility(View.VISIBLE);
                        // The dialog is not shown for a finishing activity, but the progress
                        // dialog is dismissed in both cases.
                        if (!isFinishing())
                            alert = alertDialogBuilder.show();
                        cancelDialog();
                        return false;
                    }
                }).load(getString(R.string.domain)+"/api/fa/user/captcha/nouser").submit();


    }
}
