/*
 * Login screen that signs a user in with a mobile number in two stages. In stage one, the send
 * button loads a captcha image for the number, and the captcha and number are then posted; a reply
 * of "0" switches the form to a code input. In stage two, the login button fetches a public key as
 * XML, whose Modulus and Exponent are parsed into fields. Login then posts the number, the code
 * and an encrypted random value, and a success stores a token and opens AdminActivity. Fields are
 * package-visible because the listener and callback classes read and write them, and showDialog
 * and cancelDialog share one progressDialog across these steps.
 */
package caldedex.ir.caldedex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import ir.caldedex.appbuilder.R;

import java.io.IOException;
import java.math.BigInteger;
import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import retrofit2.Call;

public class LoginActivity extends AppCompatActivity {

    EditText _mobileNumberText,_randomNumberText;
    Button _sendButton, _loginButton;
    TextInputLayout mobileLayout,randomLayout;
    Context context;
    TextView errorMessage;
    /**
     * encyptText is set by PublicKeyCallback; _publicKey holds the raw key XML returned by the
     * server.
     */
    String encyptText, _publicKey;
    LinearLayout llcaptcha;
    /**
     * Key parts filled by ParsePublicKey; both must be set before login encrypts its random value.
     */
    BigInteger _modules, _exponent;
    /**
     * Set by showDialog and cleared by cancelDialog; while it is non-null, further showDialog
     * calls open nothing new.
     */
    ProgressDialog progressDialog = null;
    /**
     * Last captcha entered, reused when the no-connection dialog retries SendMobileNumber.
     */
    String captchaText = "";
    View captchaLayout = null;
    AlertDialog alert = null;
    /**
     * Token and RandomNumber are read from preferences in onCreate, and both must be non-empty to
     * jump to AdminActivity.
     */
    String Token = "";
    String RandomNumber = "";
@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        _sendButton = (Button) findViewById(R.id.login_btn_send);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        _mobileNumberText = (EditText) findViewById(R.id.login_input_mobile);
        _mobileNumberText.requestFocus();
        context = this;
        // This is the same "Prefs" file that LoginCallback writes after a successful login; mode 0
        // is private mode.
        SharedPreferences sharedpreferences = context.getSharedPreferences("Prefs", 0);
        Token = sharedpreferences.getString("LoginToken", "");
        RandomNumber= sharedpreferences.getString("RandomNumber", "");
        // A saved session opens AdminActivity, but this activity is not finished, so the setup
        // below still runs.
        if (!TextUtils.isEmpty(Token)&& !TextUtils.isEmpty(RandomNumber)) {
            Intent intent = new Intent(LoginActivity.this,AdminActivity.class);
            startActivity(intent);
        }
        _sendButton.setOnClickListener(new SendButtonClickListener(this));
        _randomNumberText=findViewById(R.id.login_input_randomnumber);
        _loginButton = (Button) findViewById(R.id.login_btn_login);
        mobileLayout=findViewById(R.id.login_input_mobile_layout);
        randomLayout=findViewById(R.id.login_input_randomnumber_layout);
        _loginButton.setOnClickListener(new LoginButtonClickListener(this));
    }

    public void DispalyCaptcha() {
        // An empty number puts an error on the field instead of requesting a captcha.
        if(!TextUtils.isEmpty(_mobileNumberText.getText().toString())) {
            showDialog();
            // Caching is off and the signature changes on every call, so each request fetches a
            // fresh captcha rather than a stored image.
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .signature(new ObjectKey(System.currentTimeMillis()))
                    .priority(Priority.HIGH);
            // The URL ends with the number as typed; submit() starts the load, and
            // CaptchaRequestListener handles the result.
            Glide.with(context)
                    .asBitmap()
                    .apply(options)
                    .listener(new CaptchaRequestListener(this))
                    .load(getString(R.string.domain) + "/api/fa/user/captcha/" + _mobileNumberText.getText().toString())
                    .submit();
        } else {
            _mobileNumberText.setError("لطفا شماره موبایل خود را وارد نمایید.");
        }
    }

    public void SendMobileNumber(Context context,String captcha) {
        Boolean isValid=true;
        showDialog();
        String mobileNumber=_mobileNumberText.getText().toString();
        // Unless the app_type_2 resource is app_builder, only the configured login_mobile is
        // accepted, with or without a leading 0. For example, if login_mobile is 9121234567, both
        // 9121234567 and 09121234567 pass.
        if(!getString(R.string.app_type_2).equalsIgnoreCase("app_builder")){
            String login_mobile=getString(R.string.login_mobile);
            if(!mobileNumber.equalsIgnoreCase(login_mobile)&&!mobileNumber.equalsIgnoreCase("0"+login_mobile)&&!("0"+mobileNumber).equalsIgnoreCase(login_mobile)) {
                // The progress dialog opened above is closed before the error is shown.
                cancelDialog();
                Novin.DisplyMessage(context,"خطا","شماره موبایل وارد شده صحیح نمی باشد.",true);
                isValid=false;
            }
        }
        if (isValid) {
            RequestBody requestFile = createPartFromString(mobileNumber);
            RequestBody requestRn = createPartFromString(captcha);
            // The number and captcha are sent as form parts named mobile and captcha.
            HashMap<String, RequestBody> hr = new HashMap<>();
            hr.put("mobile", requestFile);
            hr.put("captcha", requestRn);
            APIService amps = ServiceGenerator.createService(APIService.class);
            Call<String> call2 = amps.SendMobileNumber_captcha(hr);
            // SendMobileCallback handles the reply and reveals the code input when the reply is
            // "0".
            call2.enqueue(new SendMobileCallback(this,context));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * At most one progress dialog exists at a time: a repeated call while one is open does
     * nothing, and none is created for a finishing activity.
     */
    private void showDialog() {
        if (progressDialog == null && !isFinishing()) {
            progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();

        }
    }

    /**
     * When the activity is finishing, the dialog is left alone and progressDialog keeps its
     * reference.
     */
    final void cancelDialog() {
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Wraps a plain string as a multipart form part, using the form media type.
     */
    private RequestBody createPartFromString(String descriptionString) {
        return RequestBody.create(
                MultipartBody.FORM, descriptionString);
    }

    public void login(Context context) {
        // The number must be non-empty and match Android's phone pattern; otherwise a toast
        // appears and no request is sent.
        if (!validateMobileNumber()) {
            onLoginFailed();
        } else {
            showDialog();
            // The send button is disabled once a login request goes out.
            _sendButton.setEnabled(false);
            APIService amps = ServiceGenerator.createService(APIService.class);
            RequestBody mobileNumber = createPartFromString(_mobileNumberText.getText().toString());
            RequestBody randomNumberPart = createPartFromString(_randomNumberText.getText().toString());
            // A new random value is encrypted with the parsed key parts, and the plain value goes
            // to LoginCallback, which saves it as RandomNumber on success.
            String randomValue = Novin.CreateRandom(10);
            RequestBody value_pass = createPartFromString(RSACipher.encriptData(randomValue, _modules, _exponent));
            HashMap<String, RequestBody> hr = new HashMap<>();
            hr.put("mobile", mobileNumber);
            hr.put("rn", randomNumberPart);
            hr.put("value", value_pass);
            Call<String> call2;
            // The companyID string resource must hold a decimal integer, or parseInt throws
            // NumberFormatException.
            call2 = amps.Login(hr,Integer.parseInt(getString(R.string.companyID)));
            call2.enqueue(new LoginCallback(this,context,randomValue));
        }
    }

    public void onLoginFailed() {
        Toast.makeText(getBaseContext(), "Login failed", Toast.LENGTH_LONG).show();
        _loginButton.setEnabled(true);
    }

    public boolean validateMobileNumber() {
        boolean valid = true;
        String mobileNumber = _mobileNumberText.getText().toString();
        // When the number is invalid an error is set on the field, and when it is valid the error
        // is cleared.
        if (mobileNumber.isEmpty() || !android.util.Patterns.PHONE.matcher(mobileNumber).matches()) {
            _mobileNumberText.setError(getResources().getString(R.string.mobile_input_validation));
            valid = false;
        } else {
            _mobileNumberText.setError(null);
        }
        return valid;
    }

    /**
     * Walks the XML events and decodes the text of any Modulus or Exponent element (matched
     * case-insensitively) from Base64 into a positive BigInteger. Any exception inside the loop is
     * caught and dropped, so a malformed document leaves the key fields holding whatever was
     * parsed so far.
     */
    public void ParsePublicKey(XmlPullParser parser) throws XmlPullParserException, IOException {
        String strTagName = null;
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        strTagName = parser.getName();
                        if (strTagName.equalsIgnoreCase("Modulus")) {
                            // Signum 1 treats the decoded bytes as an unsigned big-endian
                            // magnitude, so a leading high bit does not make the number negative.
                            _modules = new BigInteger(1, Base64.decode(parser.nextText(), 0));
                        } else if (strTagName.equalsIgnoreCase("Exponent")) {
                            _exponent = new BigInteger(1, Base64.decode(parser.nextText(), 0));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        strTagName = parser.getName();
                        break;
                    default:
                        break;
                }
                // nextText() leaves the parser on the element's end tag, so next() moves past it.
                eventType = parser.next();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Offers a retry after a network failure. The action goes to RetryDialogListener, where
     * "login" reruns login and any other value reruns SendMobileNumber.
     */
    public void NoConnectionAlertDialog(String action) {
        if (!isFinishing()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle(R.string.title);
            alertDialogBuilder.setMessage(R.string.message);
            alertDialogBuilder.setIcon(R.mipmap.applogo);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(R.string.yes, new RetryDialogListener(this,action));
            alertDialogBuilder.setNegativeButton(R.string.no, new ExitDialogListener(this));
            alertDialogBuilder.show();
        }
    }

    /**
     * First step of login: it fetches the public key, and PublicKeyCallback parses the key and
     * then calls login.
     */
    public void GetRsa(Context context) {
        showDialog();
        APIService amps = ServiceGenerator.createService(APIService.class);
        Call<String> call2 = amps.GetPublicKey();
        call2.enqueue(new PublicKeyCallback(this,context));
    }

}
