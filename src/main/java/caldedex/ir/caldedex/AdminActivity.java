/*
 * Admin dashboard for the logged-in user. onCreate sends the user to LoginActivity when no
 * "LoginToken" is stored, then wires tiles that open management screens; most tiles first require
 * a selected account in currentAccount. Each onResume calls getCompanyToken, which either rebuilds
 * the account spinner from cached data or fetches the account list with Retrofit, caches it and
 * fills the spinner through FillSpinner. Picking a real account in the spinner makes it
 * currentAccount and stores it as JSON under "Account", which the cached path reads back.
 * display_mttp shows a one-time chain of tap-target help prompts, and network failures offer a
 * dialog that retries the fetch.
 */
package caldedex.ir.caldedex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ir.caldedex.appbuilder.R;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdminActivity extends AppCompatActivity {
    Spinner spinner;
    LinearLayout productImage;
    TextView productText;
    /**
     * Account list shared by the cached and network paths of getCompanyToken; FillSpinner appends
     * its menu entries to this same object, so after filling it holds more than the accounts.
     */
    ArrayList<AccountList> list;
    ArrayAdapter<AccountList> adapter;
    Context context;
    SharedPreferences shared;
    LinearLayout admin_gallery, admin_slider, admin_portofilio,admin_view;
    String LoginToken = "";
    /**
     * Null until an account is restored from "Account" or picked in the spinner; every tile
     * listener below except ads checks it before opening a screen.
     */
    AccountList currentAccount = null;
    /**
     * Null means no progress dialog is held; showDialog and cancelDialog use that as their only
     * flag.
     */
    ProgressDialog progressDialog=null;
    /**
     * Read from "RefreshAccount" with default true, so a first launch fetches from the server; set
     * to false after any successful non-null response, so later onResume calls in this instance
     * take the cached path.
     */
    boolean refreshAccount=false;
    TextView labelView;
    GridLayout gridLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        context = AdminActivity.this;
        shared = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        LoginToken = shared.getString("LoginToken", "");
        // Passed on each onResume as the reload flag of getCompanyToken.
        refreshAccount = shared.getBoolean("RefreshAccount", true);
        if (TextUtils.isEmpty(LoginToken)) {
            // not logged in: go to the login screen
            Intent signup = new Intent(this, LoginActivity.class);
            startActivity(signup);
            // finish() does not end onCreate; the view setup below still runs for this instance.
            finish();
        }

        spinner = (Spinner) findViewById(R.id.spinner);
        gridLayout=(GridLayout)findViewById(R.id.gridlayout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // setLayoutDirection exists only from API 17, so older devices keep the layout's own
        // direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        productImage = (LinearLayout) findViewById(R.id.admin_manageproduct);
        LinearLayout admin_company = (LinearLayout) findViewById(R.id.admin_company);
        productText = (TextView) findViewById(R.id.admin_manageproduct_text);
        productImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentAccount == null) {
                    Novin.DisplyMessage(AdminActivity.this, "", "برای ثبت محصول یا خدمت جدید ابتدا باید مشخصات کلی کسب و کار را ثبت نمایید.", true);
                } else {
                    Intent activity = new Intent(AdminActivity.this, AdminProductListActivity.class);
                    // Passing the account as an extra requires AccountList to be Serializable or
                    // Parcelable, since only those putExtra overloads accept an object.
                    activity.putExtra("account", currentAccount);
                    startActivity(activity);
                }
            }
        });

        admin_gallery = (LinearLayout) findViewById(R.id.admin_manage_gallery);
        admin_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentAccount == null) {
                    Novin.DisplyMessage(AdminActivity.this, "", "برای درج گالری تصاویر ابتدا باید مشخصات کلی کسب و کار را ثبت نمایید.", true);
                } else {
                    Intent activity = new Intent(AdminActivity.this, AdminImageListActivity.class);
                    // Gallery, slider and portfolio tiles all open AdminImageListActivity and
                    // differ only in the galleryID string; this tile sends "2" and passes no
                    // account.
                    activity.putExtra("galleryID", "2");
                    startActivity(activity);
                }
            }
        });

        admin_slider = (LinearLayout) findViewById(R.id.admin_slider);
        admin_slider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentAccount == null) {
                    Novin.DisplyMessage(AdminActivity.this, "", "برای درج تصاویر اسلایدر ابتدا باید مشخصات کلی کسب و کار را ثبت نمایید.", true);
                } else {
                    Intent activity = new Intent(AdminActivity.this, AdminImageListActivity.class);
                    // Slider tile; same screen as the gallery, with galleryID "1".
                    activity.putExtra("galleryID", "1");
                    startActivity(activity);
                }
            }

        });

        admin_portofilio = (LinearLayout) findViewById(R.id.admin_portofilio);
        admin_portofilio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentAccount == null) {
                    Novin.DisplyMessage(AdminActivity.this, "", "برای درج نمونه کارها ابتدا باید مشخصات کلی کسب و کار را ثبت نمایید.", true);
                } else {
                    Intent activity = new Intent(AdminActivity.this, AdminImageListActivity.class);
                    // Portfolio tile; same screen again, with galleryID "3".
                    activity.putExtra("galleryID", "3");
                    startActivity(activity);
                }

            }
        });

        // Ads belong to the user rather than to one business, so no account is needed here.
        findViewById(R.id.admin_ads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AdminActivity.this, AdminAdListActivity.class));
            }
        });

        admin_view = (LinearLayout) findViewById(R.id.admin_view);
        admin_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentAccount == null) {
                    // With no account this tile hides itself instead of showing a message;
                    // getCompanyToken makes it visible again once an account is restored.
                    admin_view.setVisibility(View.INVISIBLE);
                } else {
                    Intent activity = new Intent(AdminActivity.this, ListActivity.class);
                    // The list screen receives the account's id and random id as separate extras
                    // rather than the whole account object.
                    activity.putExtra("id",currentAccount.getId());
                    activity.putExtra("rn",currentAccount.getRandomId());
                    startActivity(activity);
                }
            }
        });
        labelView=(TextView)findViewById(R.id.labelView);

        admin_company.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Intent activity = new Intent(AdminActivity.this, AdminCompanyActivity.class);

                // The "new" action is added only when no account is selected; otherwise
                // AdminCompanyActivity is started with no extras at all.
                if (currentAccount==null)
                    activity.putExtra("action", "new");

                startActivity(activity);
            }
        });

        LinearLayout admin_manageperson = (LinearLayout) findViewById(R.id.admin_manageperson);
        admin_manageperson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (currentAccount == null) {
                    Novin.DisplyMessage(AdminActivity.this, "", "برای ثبت مدیر جدید باید مشخصات کلی کسب و کار را ثبت نمایید.", true);
                } else {
                    Intent activity = new Intent(AdminActivity.this, AdminManagerListActivity.class);
                    activity.putExtra("account", currentAccount);
                    startActivity(activity);
                }
            }
        });


        LinearLayout admin_buildapk = (LinearLayout) findViewById(R.id.admin_buildapk);
        // The build tile is wired only when app_type_2 is "app_builder"; in any other mode it is
        // removed from the layout with GONE.
        if (getString(R.string.app_type_2).equalsIgnoreCase("app_builder"))
            admin_buildapk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (currentAccount == null) {
                        Novin.DisplyMessage(AdminActivity.this, "", "برای ساخت اپلیکیشن باید مشخصات کلی کسب و کار را ثبت نمایید.", true);
                    } else {
                        Intent activity = new Intent(AdminActivity.this, BuildActivity.class);
                        activity.putExtra("account", currentAccount);
                        startActivity(activity);
                    }
                }
            });
        else
            admin_buildapk.setVisibility(View.GONE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so an account created or changed elsewhere shows up
        // here only if refreshAccount is still true or the user picks the refresh entry.
        getCompanyToken(LoginToken, context, refreshAccount);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow behaves exactly like the back button.
        onBackPressed();
        return true;
    }

    /**
     * Creates a dialog only when none is held and the activity is not finishing;
     * setCancelable(false) keeps the user from dismissing it while a request is running.
     */
    private void showDialog() {
        if (progressDialog == null && !AdminActivity.this.isFinishing()) {
            progressDialog = new ProgressDialog(AdminActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.loading));

            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * The field is reset only after an actual dismiss; if the dialog is not showing or the
     * activity is finishing, the reference stays and a later showDialog creates no new dialog.
     */
    final void cancelDialog() {
        if (progressDialog != null && progressDialog.isShowing() && !AdminActivity.this.isFinishing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * First link of the help chain: a prompt on the company tile, then on its state 3 or 5 a
     * prompt on the product tile, then on that prompt's state 3 or 5 showHelpPrompt2; display is
     * only handed along the chain.
     */
    public void showHelpPrompt(final boolean display) {

        new MaterialTapTargetPrompt.Builder(AdminActivity.this)
                .setTarget(R.id.admin_company)
                .setCaptureTouchEventOutsidePrompt(true)
                .setPrimaryText("مشخصات کلی کسب و کار")
                .setSecondaryText("از این بخش می توانید مشخصات کلی کسب و کار(نام کسب و کار , شماره تماس , آدرس , خلاصه فعالیت کسب و کار و ...) را به صورت کاملا رایگان ثبت نمایید.دقت نمایید برای ثبت محصولات و خدمات کسب و کار ابتدا باید این بخش را تکمیل نمایید.")
                .setPromptBackground(new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal())
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    @Override
                    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                        // Only these two library state codes start the next prompt; any other
                        // state change leaves the chain where it is.
                        if (state == 3 || state == 5) {
                            // move on to the next prompt
                            new MaterialTapTargetPrompt.Builder(AdminActivity.this)
                                    .setTarget(R.id.admin_manageproduct)
                                    .setCaptureTouchEventOutsidePrompt(true)
                                    .setPrimaryText("محصولات و خدمات کسب و کار")
                                    .setSecondaryText("از این بخش می توانید برای درج و یا به روزرسانی محصول / خدمت جدید استفاده نمایید.  ")
                                    .setPromptBackground(new RectanglePromptBackground())
                                    .setPromptFocal(new RectanglePromptFocal())
                                    .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                        @Override
                                        public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                            if (state == 3 || state == 5) {
                                                // move on to the next prompt
                                                showHelpPrompt2(display);
                                            }
                                        }
                                    })
                                    .show();

                        }
                    }
                })
                .show();
    }

    /**
     * Continues the chain only in app_builder mode, with prompts on the build tile, the view tile
     * and then the spinner; in any other mode the chain ends after the product prompt.
     */
    public void showHelpPrompt2(boolean display) {
        if (getString(R.string.app_type_2).equalsIgnoreCase("app_builder")) {
            new MaterialTapTargetPrompt.Builder(AdminActivity.this)
                    .setTarget(R.id.admin_buildapk)
                    .setCaptureTouchEventOutsidePrompt(true)
                    .setPrimaryText("ساخت اپلیکیشن موبایل")
                    .setSecondaryText("از این قسمت می توانید یک اپلیکیشن موبایل برای کسب و کار خود بسازید.دقت نمایید برای ساخت اپلیکیشن ابتدا باید مشخصات کسب و کار و لیست محصولات و خدمات خود را وارد کرده باشید.")
                    .setPromptBackground(new RectanglePromptBackground())
                    .setPromptFocal(new RectanglePromptFocal())
                    .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                        @Override
                        public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                            if (state == 3 || state == 5) {
                                // move on to the next prompt
                                new MaterialTapTargetPrompt.Builder(AdminActivity.this)
                                        .setTarget(R.id.admin_view)
                                        .setCaptureTouchEventOutsidePrompt(true)
                                        .setPrimaryText("مشاهده کسب و کار")
                                        .setSecondaryText("با کلیک بر رویه این دکمه می توانید مشخصات ثبت شده کسب و کار خود را مشاهده نمایید. ")
                                        .setPromptBackground(new RectanglePromptBackground())
                                        .setPromptFocal(new RectanglePromptFocal())
                                        .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                            @Override
                                            public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                                if (state == 3 || state == 5) {
                                                    // move on to the next prompt
                                                    new MaterialTapTargetPrompt.Builder(AdminActivity.this)
                                                            .setTarget(R.id.spinner)
                                                            .setPrimaryText("ثبت کسب و کار جدید")
                                                            .setCaptureTouchEventOutsidePrompt(true)
                                                            .setSecondaryText("این بخش می توانید لیست کسب و کار های ثبت شده توسط شما رو مشاهده و یا کسب و کار جدید ثبت نمایید. ")
                                                            .setPromptBackground(new RectanglePromptBackground())
                                                            .setPromptFocal(new RectanglePromptFocal())
                                                            .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                                                // The spinner prompt is the last in the chain, so
                                                                // its listener does nothing.
                                                                @Override
                                                                public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                                                }
                                                            })
                                                            .show();
                                                }
                                            }
                                        })
                                        .show();
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * Appends menu entries to myList itself, so callers see the larger list afterwards. The "",
     * "-1" and "exit" entries are added, and only in app_builder mode. They all carry id -1, and the
     * listener tells them apart by token alone.
     */
    final void FillSpinner(List<AccountList> myList) {
        if (getString(R.string.app_type_2).equalsIgnoreCase("app_builder")) {
            AccountList accountList = new AccountList();
            accountList.setTitle("ثبت کسب و کار جدید");
            accountList.setToken("");
            accountList.setId(-1);

            AccountList accountList2 = new AccountList();
            accountList2.setTitle("به روزرسانی");
            accountList2.setToken("-1");
            accountList2.setId(-1);

            AccountList accountList3 = new AccountList();
            accountList3.setTitle("خروج از اپلیکیشن");
            accountList3.setToken("exit");
            accountList3.setId(-1);

            myList.add(accountList);
            myList.add(accountList2);
            myList.add(accountList3);
        }

        // The adapter wraps myList directly, so the menu entries appear after the accounts, e.g.
        // two accounts give five rows with the refresh entry at position 3.
        adapter = new ArrayAdapter<AccountList>(AdminActivity.this, android.R.layout.simple_spinner_item, myList);
        spinner.setAdapter(adapter);
        spinner.setVisibility(View.VISIBLE);
        // A spinner reports its initial selection to this listener as well, so setting the adapter
        // can already select position 0 without a user touch.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                AccountList accountList = (AccountList) adapterView.getItemAtPosition(i);
                String selectedtoken = accountList.getToken();
                // Menu entries are told apart by token alone because all three share id -1; a real
                // account's token must therefore never be "", "-1" or "exit".
                if (selectedtoken.equals("")) {
                    Intent activity = new Intent(context, AdminCompanyActivity.class);
                    activity.putExtra("action", "new");
                    startActivity(activity);

                } else if (selectedtoken.equals("-1")) {
                    // Forces a server fetch whatever refreshAccount holds.
                    getCompanyToken(LoginToken, context, true);

                } else if (selectedtoken.equals("exit")) {
                    // Clearing "LoginToken" logs out: the login checks read it.
                    SharedPreferences sp = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor peditor = sp.edit();
                    // Only the token is cleared; this activity is not finished and the stored
                    // "Account" stays in place.
                    peditor.putString("LoginToken", "");
                    peditor.apply();
                    Intent login = new Intent(context, LoginActivity.class);
                    startActivity(login);
                } else {
                    // A real account becomes currentAccount and is saved as JSON under "Account",
                    // the key the cached path of getCompanyToken reads back.
                    currentAccount = (AccountList) adapterView.getItemAtPosition(i);
                    final Gson gson = new Gson();
                    final String json = gson.toJson(currentAccount);
                    final SharedPreferences.Editor editor = shared.edit();
                    editor.putString("Account", json);
                    editor.apply();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * With reload false it rebuilds the spinner from cached data with no network call; with reload
     * true it shows the progress dialog and fetches the list asynchronously, so the spinner is
     * filled later, in onResponse.
     */
    public void getCompanyToken(String token, final Context context, final boolean reload) {
        if (!reload) {
            // Cached path: display_mttp runs before FillSpinner here, so its size check sees the
            // list as returned by Novin.getDataFromSharedPreferences.
            list = Novin.getDataFromSharedPreferences(context);
            display_mttp();
            String acc = shared.getString("Account", "");
            // With no stored "Account", this path returns without filling the spinner or showing
            // the view tile and label.
            if (!acc.equals("")) {
                Gson gson = new Gson();
                currentAccount = gson.fromJson(acc, AccountList.class);
                // A stored JSON that parses to null falls back to the first cached entry.
                if (currentAccount == null)
                    currentAccount = list.get(0);
                // The view tile and its label are shown here because an earlier empty server
                // response may have set them to GONE.
                admin_view.setVisibility(View.VISIBLE);
                labelView.setVisibility(View.VISIBLE);

                FillSpinner(list);
                // Finds the row whose token matches the stored account and selects it; tokens are
                // compared, not ids. If no row matches, the spinner keeps the position it reports
                // by default.
                for (int i = 0; i < list.size(); i++)
                    if (((AccountList) spinner.getItemAtPosition(i)).getToken().equals(currentAccount.getToken())) {
                        spinner.setSelection(i);
                        return;
                    }

                return;
            }
            return;
        }

        showDialog();
        Call<ArrayList<AccountList>> call;
        APIService service = ServiceGenerator.createService(APIService.class);
        String app_type = getString(R.string.app_type_2);
        // In app_builder mode the request carries only the login token; otherwise it also sends
        // companyID from resources, which Integer.parseInt turns into a NumberFormatException if
        // that string is not numeric.
        if (app_type.equalsIgnoreCase("app_builder"))
            call = service.GetCompanyToken(token);
        else
            call = service.GetCompanyToken(token, Integer.parseInt(getString(R.string.companyID)));

        call.enqueue(new Callback<ArrayList<AccountList>>() {
            /**
             * Invoked for a received HTTP response.
             * <p>
             * <p>Note: An HTTP response may still indicate an application-level failure such as a 404 or 500.
             * Call {@link Response#isSuccessful()} to determine if the response indicates success.
             *
             * @param call
             * @param response
             */
            @Override
            public void onResponse(Call<ArrayList<AccountList>> call, Response<ArrayList<AccountList>> response) {
                // Both callbacks dismiss the progress dialog first, so it closes on every outcome.
                cancelDialog();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        list = response.body();
                        display_mttp();
                        // Cleared for any successful non-null body, empty or not, so later
                        // onResume calls in this instance read the cache instead of the server.
                        refreshAccount = false;
                        if (list.size() > 0) {
                            // The stored "RefreshAccount" flag is written false only for a forced
                            // reload that returned at least one account; an empty result leaves it
                            // as it was, so a later launch fetches again.
                            if (reload) {
                                final SharedPreferences.Editor editor = shared.edit();
                                editor.putBoolean("RefreshAccount", false);
                                editor.apply();
                            }
                            adapter = new ArrayAdapter<AccountList>(AdminActivity.this, android.R.layout.simple_spinner_item, list);
                            spinner.setAdapter(adapter);
                            // The list is handed to Novin.setDataFromSharedPreferences before
                            // FillSpinner appends the menu entries to this same list object.
                            Novin.setDataFromSharedPreferences(context, list);
                            // FillSpinner builds a new adapter over the same list, replacing the
                            // one set just above.
                            FillSpinner(list);
                            // Position 0 is the first server account here, because the list was
                            // non-empty before FillSpinner appended its entries; the listener then
                            // makes it currentAccount and saves it.
                            spinner.setSelection(0);
                        } else {
                            // With no accounts the whole spinner is hidden, menu entries included,
                            // along with the view tile and its label.
                            spinner.setVisibility(View.GONE);
                            Novin.setDataFromSharedPreferences(context, list);
                            admin_view.setVisibility(View.GONE);
                            labelView.setVisibility(View.GONE);
                        }
                    } else {
                        // A successful status with an empty body gets a message that includes the
                        // HTTP code.
                        Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error3) + "\nکد خطا :" + response.code(), true);
                    }
                } else {
                    // Any non-2xx status gets the generic error message without the code.
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2), true);
                }
            }

            /**
             * Invoked when a network exception occurred talking to the server or when an unexpected
             * exception occurred creating the request or processing the response.
             *
             * @param call
             * @param t
             */
            @Override
            public void onFailure(Call<ArrayList<AccountList>> call, Throwable t) {
                cancelDialog();
                // IOException stands for a network failure and gets the retry dialog; any other
                // throwable is shown with its message text.
                if (t instanceof IOException) {
                    NoConnectionAlertDialog();
                } else {
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n خطا :" + t.getMessage(), true);
                }
            }
        });
    }


    /**
     * Uses two preference flags. On the first call it sets "adminActivity1_mttp" and starts the
     * prompt chain, also setting "adminActivity2_mttp" when accounts exist. On later calls it only
     * sets "adminActivity2_mttp" once the list is non-empty and shows nothing. Example: first call
     * with zero accounts sets flag 1 and shows prompts; a later call with two accounts sets flag 2
     * only.
     */
    final void display_mttp() {
        boolean target1_mttp = shared.getBoolean("adminActivity1_mttp", false);
        final SharedPreferences.Editor editor = shared.edit();
        if (!target1_mttp) {
            editor.putBoolean("adminActivity1_mttp", true);

            if (list.size() > 0) {
                showHelpPrompt(true);
                editor.putBoolean("adminActivity2_mttp", true);
            } else {
                showHelpPrompt(false);
            }
            // apply() is called only inside the branch that changed a flag, so a call with both
            // flags already set writes nothing.
            editor.apply();
        } else {
            boolean target2_mttp = shared.getBoolean("adminActivity2_mttp", false);
            if (!target2_mttp && list.size() > 0) {
                editor.putBoolean("adminActivity2_mttp", true);
                editor.apply();
            }
        }
    }

    /**
     * Not cancelable, so the user must choose: the positive button retries with a forced reload,
     * and the negative one closes this activity.
     */
    public void NoConnectionAlertDialog() {
        if (!AdminActivity.this.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AdminActivity.this);
            builder.setTitle(R.string.title);
            builder.setMessage(R.string.message);
            builder.setIcon(R.mipmap.applogo);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // Passing true bypasses the cache, so the retry always goes to the server.
                    getCompanyToken(LoginToken, AdminActivity.this, true);
                }
            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    finish();
                }
            });
            builder.show();
        }
    }
}
