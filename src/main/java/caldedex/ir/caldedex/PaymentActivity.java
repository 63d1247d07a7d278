/*
 * Runs a purchase screen for an app subscription or an ad's score. GetServicePrice loads the
 * service price for the current `type` into `ntService`, and the year spinner multiplies it by
 * `count`. The first submit click reveals the payment-method radio group. The second click calls
 * GetChallenge, which hashes the server challenge and passes it to ValidateForm. ValidateForm
 * posts the invoice and, for the non-Bank method, opens the payment page in a browser. Callbacks
 * share the fields `type`, `count`, `payment_type`, `ntService` and the single `progressDialog`,
 * so a price response must arrive before the year spinner can show a total.
 */
package caldedex.ir.caldedex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;

import ir.caldedex.appbuilder.R;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentActivity extends AppCompatActivity {


    /**
     * Five subscription lengths in years; the count listener turns item index i into count i+1.
     */
    private static final String[] ITEMS = {"1 سال", "2 سال", "3 سال", "4 سال", "5 سال"};
    private static final String[] ITEMS2 = {"آفلاین","آنلاین"};
    private ArrayAdapter<String> adapter;
    private ArrayAdapter<String> adapter2;
    RtlMaterialSpinner spinnerAppType,spinnerCount;
    /**
     * Number of years sent as the Count part; it stays 0 until the year spinner's listener first
     * runs.
     */
    int count;
    TextView payment_submit,message;
    RadioGroup radioGroup;
    TextView radioGroupText;
    LinearLayout LLForm;
    TextView payment_price;
    /**
     * One shared progress dialog: showDialog creates it only while it is null, and cancelDialog
     * dismisses it and sets it back to null, so repeated showDialog calls never stack dialogs.
     */
    ProgressDialog progressDialog= null;
    /**
     * Login token from the "LoginToken" preference; when it is empty, ValidateForm opens
     * LoginActivity instead of posting an invoice.
     */
    String Token = "";
    /**
     * Service type sent to both GetService and InsertInvoices, so the price shown and the invoice
     * issued use the same value.
     */
    String type;
    Context context=null;
    /**
     * Last price response; it is null until a GetServicePrice call succeeds, and until then the
     * year listener shows an error text instead of a total.
     */
    NtService ntService = null;
    /**
     * Stored value appended to the server challenge before hashing in GetChallenge.
     */
    String RandomNumber="";
    /**
     * Chosen payment method, changed only by the radio group; after a successful invoice, the
     * browser opens only when this is not "Bank".
     */
    String payment_type="EPaymentMelat";
    /**
     * Parsed from the JSON "Account" preference and left null when that preference is empty;
     * ValidateForm reads its id and token.
     */
    AccountList account = null;
    /**
     * Set when the screen prices an ad's score (extras "type" = "ad" and "id"); null for the app.
     */
    String adID = null;
    /**
     * Builds the form and wires all listeners, then starts the first price request. `type` starts
     * as "offline_app", and an intent extra "type" replaces it before that request is sent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        Toolbar toolbar =findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The account is only deserialized when the stored JSON is non-empty.
        SharedPreferences preferences = getSharedPreferences("Prefs",Context.MODE_PRIVATE);
        Token=preferences.getString("LoginToken","");
        Gson gson = new Gson();
        String Acc = preferences.getString("Account", "");
        if (!Acc.equals("")) {
            account = gson.fromJson(Acc, AccountList.class);
        }
        type ="offline_app";
        RandomNumber=preferences.getString("RandomNumber","");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        radioGroup=(RadioGroup) findViewById(R.id.peyment_type);
        radioGroupText = (TextView) findViewById(R.id.payment_type_text);
        LLForm =(LinearLayout) findViewById(R.id.LLForm);
        context=this;

        adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ITEMS2);
        spinnerAppType =(RtlMaterialSpinner) findViewById(R.id.spinnerAppََ);
        spinnerAppType.setAdapter(adapter2);
        spinnerAppType.setHint("نوع اپلیکیشن");
        // Raw position 0 is the hint, so index 1 picks "offline" at start; this fires the listener
        // below and triggers a second price request.
        spinnerAppType.setSelection(1);
        spinnerAppType.setPaddingSafe(0, 0, 0, 0);



        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ITEMS);
        spinnerCount = (RtlMaterialSpinner) findViewById(R.id.spinnercount);
        spinnerCount.setAdapter(adapter);
        spinnerCount.setPaddingSafe(0, 0, 0, 0);
        spinnerCount.setHint("خرید اشتراک سالیانه");
        // As with the app-type spinner, raw position 1 is the first item after the hint, which
        // leads to count 1 when the listener runs.
        spinnerCount.setSelection(1);
        message = (TextView) findViewById(R.id.message);
        // Layout direction can only be set on API 17 and above; older devices keep the default
        // direction.
        if (Build.VERSION.SDK_INT >= 17) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        Intent i = getIntent();
        if(i.hasExtra("type")){
            Bundle b = i.getExtras();
            type = b.getString("type");
        }
        // For "ad" the app-type spinner is hidden. `adID` later becomes the invoice target, so the
        // "id" extra must be a numeric string.
        if (type.equals("ad")) {
            adID = i.getStringExtra("id");
            spinnerAppType.setVisibility(View.GONE);
        }
        payment_price =(TextView)findViewById(R.id.payment_price);
        // The total is recomputed only when the year changes. For example, a service price of
        // 500000 with position 2 gives count 3 and a shown total of 1500000.
        spinnerCount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position!=-1) {
                    count=position+1;
                    if(ntService != null){
                        int price = Integer.parseInt(ntService.getServicePrice()) ;
                         payment_price.setText("مبلغ قابل پرداخت  : "+price*count +" ریال ");
                    }else{
                        payment_price.setText("خطایی رخ داده است.");
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Each change rewrites `type` and refetches the price. The offline branch hides the year
        // spinner, but `count` keeps its last value.
        spinnerAppType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // An ad's score has no app type.
                if (adID != null)
                    return;
                // The listener gets item indices (the hint is -1), so 1 is "online".
                if(position!=-1 && position!= 0) {
                    spinnerCount.setVisibility(View.VISIBLE);
                    type ="online_app";
                    showDialog();
                    GetServicePrice(context);
                }
                else{
                    spinnerCount.setVisibility(View.GONE);
                    type ="offline_app";
                    showDialog();
                    GetServicePrice(context);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {


            }
        });

        payment_submit =(TextView) findViewById(R.id.payment_submit);

        // Two-step submit: the first click, while the radio group is hidden, swaps the spinners
        // for the payment-method choice. The next click starts the challenge with the current
        // `payment_type`.
        payment_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(radioGroup.getVisibility()==View.VISIBLE){
                    if(payment_type.equalsIgnoreCase("Bank")){
                        GetChallenge(Token,"Bank");
                        payment_type="Bank";
                    }else {
                        GetChallenge(Token,"EPaymentMelat");
                        payment_type="EPaymentMelat";
                    }

                }else{
                    radioGroupText.setVisibility(View.VISIBLE);
                    payment_submit.setText("پرداخت (بانک ملت)");
                    radioGroup.setVisibility(View.VISIBLE);
                    spinnerAppType.setVisibility(View.GONE);
                    spinnerCount.setVisibility(View.GONE);
                }

            }
        });
        // Only the `peyment2` button selects "Bank" and the invoice-only label; any other checked
        // id restores the default method.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.peyment2) {
                    payment_submit.setText("ثبت فاکتور");
                    payment_type="Bank";
                } else {
                    payment_submit.setText("پرداخت (بانک ملت)");
                    payment_type="EPaymentMelat";
                }
            }
        });

        // First price request, sent with the type that was settled after the intent was read.
        showDialog();
        GetServicePrice(this);
    }

    /**
     * Fetches a challenge string with the login token and passes it, combined with `RandomNumber`
     * through Novin.MD5, to ValidateForm as the invoice hash. The progress dialog stays up on
     * success because ValidateForm continues the flow. A network IOException opens the retry
     * dialog with action "submit".
     */
    public void GetChallenge(String token,final String paymentType){
        showDialog();
        ServiceGenerator.createService(APIService.class)
                .Challenge(token)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.isSuccessful()) {

                            if (response.body() != null) {
                                // Order matters: the challenge comes first and `RandomNumber` is
                                // appended after it before hashing.
                                String modelDBS = Novin.MD5(response.body() +RandomNumber);

                                ValidateForm(modelDBS,paymentType);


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
     * Requires a non-empty Token and a valid year selection. It then posts the invoice as form
     * parts with the account token, the challenge hash and the target id. On success it hides the
     * whole form and, for the non-Bank method, opens the payment page.
     */
    final void ValidateForm(String invoiceHash,String paymentType) {

        boolean cancel = false;

        View focusView = null;
        if(!TextUtils.isEmpty(Token)) {
            showDialog();
            APIService service = ServiceGenerator.createService(APIService.class);

            ValidationHelper validationHelper = new ValidationHelper();
            // On an invalid year selection the request is skipped, the error is shown on the
            // spinner, and focus moves there.
            if(!validationHelper.isValidSpinner(spinnerCount)){

                spinnerCount.setError("لطفا تعداد سال اشتراک  را انتخاب نمایید.");
                focusView =spinnerCount;
                cancel =true;
            }



            if(cancel) {
                cancelDialog();
                focusView.requestFocus();
            }
            else{
                showDialog();

                // `count` was set by the year listener; it is 0 if that listener never ran.
                RequestBody countbody = createPartFromString(String.valueOf(count));
                // Raw position 2 is the second item after the hint, "online"; an ad keeps its type.
                if (adID == null) {
                    type = "offline_app";
                    if (spinnerAppType.getSelectedItemPosition() == 2) {
                        type = "online_app";
                    }
                }
                // An ad's invoice is issued for the ad, the app's for the business.
                final int invoiceTarget = adID != null ? Integer.parseInt(adID) : account.getId();
                RequestBody typebody = createPartFromString(type);
                RequestBody paymentbody = createPartFromString(paymentType);
                // The Firebase instance token is sent as the fingerPrint part.
                RequestBody deviceBody = createPartFromString(FirebaseInstanceId.getInstance().getToken());
                HashMap<String, RequestBody> map = new HashMap<>();
                map.put("Count",countbody);
                map.put("type",typebody);
                map.put("PaymentType",paymentbody);
                map.put("fingerPrint",deviceBody);

                 service.InsertInvoices(account.getToken(),invoiceHash,invoiceTarget,map)
                        .enqueue(new Callback<String>(){
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        cancelDialog();
                        if (response.isSuccessful()){
                            // A body longer than two characters is shown as the result message,
                            // and the response must then carry an integer InvoiceID header. A
                            // shorter body is passed to Novin.GetResponseMessage for display.
                            if(response.body().length()>2) {
                                int invoiceID = Integer.parseInt(response.headers().get("InvoiceID"));
                                message.setText(response.body());
                                // Every input and the submit button are hidden, so this screen
                                // cannot send a second invoice.
                                payment_submit.setVisibility(View.GONE);
                                spinnerCount.setVisibility(View.GONE);
                                spinnerAppType.setVisibility(View.GONE);
                                radioGroup.setVisibility(View.GONE);
                                radioGroupText.setVisibility(View.GONE);
                                payment_price.setVisibility(View.GONE);
                                // Checks the `payment_type` field rather than the `paymentType`
                                // parameter; both hold the same value on the submit path.
                                if(payment_type.equalsIgnoreCase("EPaymentMelat")) {
                                    // Example: type "online_app", target 12, invoice 34 gives the
                                    // domain plus
                                    // "/appscore.aspx?type=online_app&id=12&InvoiceID=34".
                                    // buildUpon then appends an encoded Token parameter.
                                    String PaymentUrl=getString(R.string.domain)+ "/appscore.aspx?type=" + type + "&id=" + invoiceTarget + "&InvoiceID=" + invoiceID;
                                    Intent i = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(PaymentUrl)
                                            .buildUpon()
                                            .appendQueryParameter("Token",account.getToken())
                                            .build());
                                    startActivity(i);
                                }
                            }else{

                                Novin.DisplyMessage(context, "پیام سامانه", Novin.GetResponseMessage(response.body(), context),true);
                            }
                        }else {
                            // An unsuccessful HTTP status only sets the message text; no dialog is
                            // shown.
                            message.setText("خطایی رخ داده است لطفا مجددا امتحان نمایید.2");
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        cancelDialog();
                        if (t instanceof IOException) {
                            NoConnectionAlertDialog("invoice");
                        } else {
                            Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n خطا :" + t.getMessage(), true);
                        }
                    }
                });
            }
        }
        else{
            cancelDialog();
            startActivity(new Intent(this,LoginActivity.class));
        }
    }
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
    /**
     * Wraps a string as a form-data request body, used for each multipart field of the invoice.
     */
    private RequestBody createPartFromString(String descriptionString) {
        return RequestBody.create(MultipartBody.FORM, descriptionString);
    }
    /**
     * Requests the price for the current `type` and stores the response in `ntService`. It shows
     * the single-unit price, not the price multiplied by count. A non-successful status only
     * closes the progress dialog.
     */
    public void GetServicePrice(final Context context) {

        ServiceGenerator.createService(APIService.class)

                .GetService(Token,type)
                .enqueue(new Callback<NtService>() {
                    @Override
                    public void onResponse(Call<NtService> call, Response<NtService> response) {
                        cancelDialog();
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                ntService = response.body();
                                payment_price.setText("مبلغ قابل پرداخت  : "+ntService.getServicePrice() +" ریال ");
                            } else {
                                Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error3)+"\nکد خطا :" + response.code(), true);
                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<NtService> call, Throwable t) {
                        cancelDialog();
                        if (t instanceof IOException) {
                           NoConnectionAlertDialog("service");
                        } else {
                            Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2)+"\n خطا :" + t.getMessage(),true);
                        }
                    }
                });
    }
    /**
     * Shown only while the activity is not finishing, and it cannot be dismissed by tapping
     * outside. "Yes" retries: action "service" refetches the price, and any other action restarts
     * from GetChallenge, so an invoice retry gets a fresh challenge hash. "No" closes the screen.
     */
    public void NoConnectionAlertDialog(final String action){
        if (!isFinishing()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            // Setting Dialog Title
            alertDialog.setTitle(R.string.title);
            // Setting Dialog Message
            alertDialog.setMessage(R.string.message);
            // Setting Icon to Dialog
            alertDialog.setIcon(R.mipmap.applogo);
            alertDialog.setCancelable(false);
            // Setting Positive "Yes" Button: retry the failed request
            alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    if(action.equals("service")) {
                        GetServicePrice(context);
                    }else {
                        GetChallenge(Token,payment_type);
                    }
                }
            });
            // Setting Negative "NO" Button: close the screen
            alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    finish();


                }
            });
            // Showing Alert Message
            alertDialog.show();
        }
    }
    /**
     * Does nothing while a dialog already exists or the activity is finishing.
     */
    final void showDialog(){
        if(progressDialog==null && !isFinishing()) {
            progressDialog =new ProgressDialog(this);progressDialog.setMessage(getResources().getString(R.string.loading));progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
    /**
     * The dialog is dismissed and cleared only while it is showing and the activity is not
     * finishing; otherwise the reference is kept as it is.
     */
    final void cancelDialog(){if(progressDialog!=null && progressDialog.isShowing() && !isFinishing()){progressDialog.dismiss();progressDialog=null;}}
}
