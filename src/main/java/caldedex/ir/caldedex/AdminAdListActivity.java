/*
 * Shows the ads tied to the stored login token in a grid, and lets the user add, edit or delete
 * them. On create it reads the token and random number from the "Prefs" preferences, shows a
 * blocking progress dialog and fetches the list; the first successful reply builds the adapter and
 * the grid. Deleting asks for confirmation, fetches a server challenge, hashes it with the random
 * number and then sends the delete. Adding and editing open the form activity with request code
 * 1000 and take back its returned list. The shared list, the single progress dialog and AdID tie
 * these asynchronous callbacks together, and one-time help prompts are gated by preference flags.
 */
package caldedex.ir.caldedex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;

import ir.caldedex.appbuilder.R;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdminAdListActivity extends AppCompatActivity implements ActionCallback {

    /**
     * Holds the ads the adapter shows; it is filled by the server reply or by the form's returned
     * list, and is passed whole to the form activity as the "list" extra.
     */
    ArrayList<AdDetails> list = new ArrayList<>();
    RecyclerView recyclerView;
    /**
     * Only one progress dialog exists at a time: showDialog creates it only when this is null, and
     * cancelDialog sets it back to null after dismissing it.
     */
    ProgressDialog progressDialog;
    View addButton;
    /**
     * Screen size bucket taken from the configuration's screenLayout, used to choose one or two
     * grid columns.
     */
    int screenSize = 0;
    AdsListAdapter adsListAdapter;
    /**
     * Both are read from preferences in onCreate; Token is sent with every request and
     * RandomNumber is appended to the delete challenge before hashing.
     */
    String Token = "", RandomNumber = "";
    Button buttonNoContent;
    Context context = null;
    /**
     * Remembers the ad id of the last delete request so the no-connection retry can ask again
     * about the same ad.
     */
    int AdID = -1;
    CoordinatorLayout layout;


    /**
     * Callback from the adapter's row buttons. For "delete" the id is handled as the ad's server
     * id; for "edit" it is used as a position in list to pick the ad sent to the form. Any other
     * action string is ignored.
     */
    @Override
    public void onClick(String str, int id) {

        if (str.equals("delete")) {
            AdID = id;
            GetChallenge(Token, id);
        } else if (str.equals("edit")) {
            // Request code 1000 is the one onActivityResult checks before taking the returned
            // list.
            Intent intent = new Intent(context, AdminAdsFormActivity.class);
            intent.putExtra("ad", list.get(id));
            intent.putExtra("list", list);
            startActivityForResult(intent, 1000);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_ad_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        SharedPreferences sharedPreferences = getSharedPreferences("Prefs", MODE_PRIVATE);
        buttonNoContent = findViewById(R.id.buttonNoContent);
        layout=findViewById(R.id.ad_list_container);

        // Empty strings are the defaults, so a missing key is treated the same as an empty value
        // in the check below.
        Token = sharedPreferences.getString("LoginToken", "");
        RandomNumber = sharedPreferences.getString("RandomNumber", "");
        // Nobody is logged in: back to the login screen.
        if (TextUtils.isEmpty(Token) || TextUtils.isEmpty(RandomNumber)) {
            startActivity(new Intent(AdminAdListActivity.this, LoginActivity.class));
            finish();
            return;
        }

        // Set only after the login check passes; the callbacks and dialogs below use this field as
        // their context.
        context = this;

        // Forces a right-to-left layout on API 17 and up, where setLayoutDirection exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        Configuration configuration = getResources().getConfiguration();
        // Masking keeps only the size bits, e.g. SCREENLAYOUT_SIZE_LARGE, which GetAdsList_async
        // maps to two columns.
        screenSize = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        // The dialog cannot be cancelled by the user and stays until the list reply or failure
        // calls cancelDialog.
        showDialog();

        addButton = (Button) findViewById(R.id.AddButton);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AdminAdListActivity.this, AdminAdsFormActivity.class);
                intent.putExtra("list", list);
                startActivityForResult(intent, 1000);
            }
        });

        // Runs asynchronously; the adapter and the grid are not set up until its reply arrives.
        GetAdsList_async(AdminAdListActivity.this);


        // The flag is written before the prompt is shown, so the add-button prompt appears at most
        // once while this preference is kept.
        boolean isFirstTime = sharedPreferences.getBoolean("adsListActivity_new_mttp", false);

        if (!isFirstTime) {

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("adsListActivity_new_mttp", true);
            editor.apply();

            showHelpPrompt();
        }

    }


    /**
     * Treats the toolbar's up arrow the same as the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Shows the delete confirmation, and only its positive button starts the network work. The
     * listeners capture id, while the AdID field keeps it for retries from
     * NoConnectionAlertDialog. Nothing is shown if the activity is finishing, since a dialog needs
     * a live window.
     */
    public void GetChallenge(final String Token, final int id) {
        if (!isFinishing()) {
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.delete)
                    .setMessage(R.string.deleteadMessage)
                    .setIcon(R.drawable.ic_action_name)
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // The progress dialog opened here stays open across both requests;
                            // only the error paths here or DeleteAd's callbacks close it.
                            showDialog();
                            APIService service = ServiceGenerator.createService(APIService.class);
                            Call<String> callChallenge = service.Challenge(Token);
                            callChallenge.enqueue(new Callback<String>() {

                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    if (response.isSuccessful()) {
                                        if (response.body() != null) {
                                            // the server's challenge is hashed together with the stored random number
                                            String challenge = response.body();
                                            // Example: a challenge "abc" with random number "42"
                                            // becomes "abc42", and the MD5 digest of that string
                                            // is what DeleteAd sends along with the ad id.
                                            challenge += RandomNumber;
                                            String encryptedChallenge = Novin.MD5(challenge);
                                            DeleteAd(context,encryptedChallenge, id);

                                        } else {
                                            // A successful reply with no body shows message_error3
                                            // together with the HTTP code.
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
                                    // Network-level failures offer a retry of the delete through
                                    // the no-connection dialog; other errors show their message.
                                    if (t instanceof IOException) {
                                        NoConnectionAlertDialog("delete");
                                    } else {
                                        Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n خطا :" + t.getMessage(), true);
                                    }
                                }
                            });
                            // The confirmation closes right after the request is queued, without
                            // waiting for the reply.
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .create();

            alertDialog.show();
        }
    }

    /**
     * Does nothing if a dialog already exists, so repeated calls before a cancel don't stack
     * dialogs.
     */
    final void showDialog() {
        if (progressDialog == null && !isFinishing()) {
            progressDialog = new ProgressDialog(AdminAdListActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Leaves the field set when the dialog is not showing or the activity is finishing, so
     * showDialog will not create a new dialog in that case.
     */
    final void cancelDialog() {

        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {

            progressDialog.dismiss();
            progressDialog = null;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 1 from the form for request 1000 is applied; any other result leaves
        // the list unchanged.
        if (resultCode == 1 && requestCode == 1000) {
            if (data != null && list != null) {
                // The returned list replaces the current contents rather than being merged into
                // them.
                list.clear();
                // The first load failed, so the rows aren't made yet: load the list again.
                if (adsListAdapter == null) {
                    showDialog();
                    GetAdsList_async(context);
                    return;
                }
                // Takes the form's "list" extra as the complete new set of ads.
                list.addAll(data.<AdDetails>getParcelableArrayListExtra("list"));

                // A non-empty list may start the first-run row prompts through DisplayPrompt.
                if(list.size()>0) {
                    DisplayPrompt();
                }

                adsListAdapter.notifyDataSetChanged();
                // The no-content button is hidden whenever a returned list is applied, including
                // an empty one.
                buttonNoContent.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Sends the delete with the token, the hashed challenge and the ad id. Each callback path
     * closes the progress dialog before showing its result.
     */
    public void DeleteAd(final Context context, String challenge, final int ID) {

        APIService service = ServiceGenerator.createService(APIService.class);
        Call<Integer> DeleteCall = service.DeleteAd(Token, challenge, ID);
        DeleteCall.enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {

                cancelDialog();

                if (response.isSuccessful() && response.body() != null) {

                    // A body of 3 is handled as success; any other value is turned into a message
                    // by Novin.GetResponseMessage.
                    if(response.body()==3) {
                        for (int i = 0; i < list.size(); i++) {
                            // Ad ids are held as strings, so each one is parsed before it is
                            // compared with the integer ID; a non-numeric id would throw
                            // NumberFormatException here.
                            if (Integer.parseInt(list.get(i).getAdID()) == ID) {
                                list.remove(i);
                                adsListAdapter.notifyDataSetChanged();
                            }
                        }
                        Novin.DisplyMessage(context, "پیام سامانه", getResources().getString(R.string.deleteMessage), true);
                    }else {
                        Novin.DisplyMessage(context, "پیام سامانه", Novin.GetResponseMessage(String.valueOf(response.body()), context), true);
                    }
                } else {
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\nکد خطا :" + response.code(), true);
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {

                cancelDialog();
                if (t instanceof IOException) {
                    NoConnectionAlertDialog("delete");
                } else {

                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n خطا :" + t.getMessage(), true);
                }

            }
        });
    }

    public void GetAdsList_async(final Context context) {

        APIService service = ServiceGenerator.createService(APIService.class);
        Call<ArrayList<AdDetails>> AdsListCall = service.GetAds(Token);
        AdsListCall.enqueue(new Callback<ArrayList<AdDetails>>() {
            @Override
            public void onResponse(Call<ArrayList<AdDetails>> call, Response<ArrayList<AdDetails>> response) {

                cancelDialog();
                if (response.isSuccessful()) {
                    // Appends to list without clearing it; the reload path in onActivityResult
                    // clears the list before calling this method.
                    list.addAll(response.body());
                    // The RecyclerView and adapter are only created on the first successful list
                    // response; until then recyclerView and adsListAdapter are null, and
                    // onActivityResult loads the list again instead of using them.
                    recyclerView = findViewById(R.id.adsListRecycle);
                    recyclerView.setHasFixedSize(true);
                    // The adapter is built around this same list object and uses this activity as
                    // its action callback.
                    adsListAdapter = new AdsListAdapter(context, list, true, AdminAdListActivity.this);
                    recyclerView.setAdapter(adsListAdapter);

                    // Small and normal screens get one column, large and extra-large get two; an
                    // undefined size keeps the default of one.
                    int columnCount = 1;
                    switch (screenSize) {
                        case Configuration.SCREENLAYOUT_SIZE_SMALL:
                            columnCount = 1;
                            break;
                        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                            columnCount = 1;
                            break;
                        case Configuration.SCREENLAYOUT_SIZE_LARGE:
                            columnCount = 2;
                            break;
                        case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                            columnCount = 2;
                            break;
                    }
                    GridLayoutManager layoutManager = new GridLayoutManager(context, columnCount);
                    recyclerView.setLayoutManager(layoutManager);

                    // An empty reply shows a tappable message that opens the add form, the same as
                    // the add button does.
                    if (list.size() == 0) {
                        buttonNoContent.setVisibility(View.VISIBLE);
                        buttonNoContent.setText("هیچ آگهی برای شما ثبت نشده است. جهت ثبت آگهی جدید کلیک نمایید.");
                        buttonNoContent.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent(AdminAdListActivity.this, AdminAdsFormActivity.class);
                                intent.putExtra("list", list);
                                startActivityForResult(intent, 1000);
                            }
                        });
                    }else {
                        // The server's order is reversed before the prompt is shown; e.g. ads
                        // received as A, B, C are listed C, B, A.
                        Collections.reverse(list);
                        DisplayPrompt();
                    }
                } else {
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\nکد خطا :" + response.code(), true);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<AdDetails>> call, Throwable t) {

                cancelDialog();
                // SocketTimeoutException is a subclass of IOException, so timeouts also get the
                // retry dialog with "list"; any other throwable shows its message.
                if (t instanceof IOException) {
                    NoConnectionAlertDialog("list");
                } else if (t instanceof SocketTimeoutException) {
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n خطا :" + t.getMessage(), true);
                } else {
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n خطا :" + t.getMessage(), true);
                }

            }
        });
    }


    /**
     * The function string picks what a retry repeats: "list" reloads the ads and "delete" reopens
     * the confirmation for AdID; any other value just closes the dialog. Declining closes the
     * activity.
     */
    public void NoConnectionAlertDialog(final String function) {

        if (!isFinishing()) {
            // Create Alert Builder
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AdminAdListActivity.this);

            // Set Alert Title
            alertDialogBuilder.setTitle(R.string.title);

            // Set Alert Message
            alertDialogBuilder.setMessage(R.string.message);

            // Set Alert Icon
            alertDialogBuilder.setIcon(R.mipmap.applogo);

            // Set Cancelable
            alertDialogBuilder.setCancelable(false);

            alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.cancel();
                    if (function.equals("list")) {
                        // Retrying the list does not reopen the progress dialog.
                        GetAdsList_async(context);
                    } else if (function.equals("delete")) {
                        GetChallenge(Token, AdID);
                    }
                }
            });

            // Set Negative Button
            alertDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.cancel();
                    finish();
                }
            });

            // Create Alert Dialog
            AlertDialog alertDialog = alertDialogBuilder.create();


            alertDialog.show();
        }
    }

    /**
     * Walks the user through the edit, delete and score buttons of the first visible row. If the
     * grid has no child yet, nothing happens and the layout stays enabled.
     */
    public void showHelpPrompt2() {

        // Requires recyclerView to be set, which only happens once a list reply has built the
        // grid; DisplayPrompt runs only after such a reply or after a returned list.
        View child = recyclerView.getChildAt(0);

        if (child != null) {
            // The whole container is disabled while the three chained prompts run, and only the
            // last prompt's state listener turns it back on.
            Novin.enableDisableView(layout,false);

            final AdsListAdapter.ViewHolder holder = (AdsListAdapter.ViewHolder) recyclerView.getChildViewHolder(child);

            // edit prompt, then delete prompt, then score prompt; the layout is re-enabled after the last one
            new MaterialTapTargetPrompt.Builder(this)
                    .setTarget(holder.editButton)
                    .setPrimaryText("ویرایش  و حذف آگهی")
                    .setSecondaryText("برای به روزرسانی و ویرایش آگهی به رویه این دکمه کلیک نمایید.")
                    .setPromptBackground(new RectanglePromptBackground())
                    .setPromptFocal(new RectanglePromptFocal())
                    .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                        @Override
                        public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                            // Only states 3 and 5 of a prompt move on to the next one; other state
                            // changes are ignored.
                            if (state == 3 || state == 5) {


                                new MaterialTapTargetPrompt.Builder(AdminAdListActivity.this)
                                        .setTarget(holder.deleteButton)
                                        .setPrimaryText("حذف آگهی")
                                        .setSecondaryText("برای حذف آگهی بر رویه این دکمه کلیک نمایید.")
                                        .setPromptBackground(new RectanglePromptBackground())
                                        .setPromptFocal(new RectanglePromptFocal())
                                        .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                            @Override
                                            public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                                if (state == 3 || state == 5) {

                                                    new MaterialTapTargetPrompt.Builder(AdminAdListActivity.this)
                                                            .setTarget(holder.scoreButton)
                                                            .setPrimaryText("افزایش امتیاز آگهی")
                                                            .setSecondaryText("با افزایش امتیاز , آگهی شما نسبت به سایر آگهی ها در مکان بالاتری قرار خواهد گرفت.")
                                                            .setPromptBackground(new RectanglePromptBackground())
                                                            .setPromptFocal(new RectanglePromptFocal())
                                                            .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                                                @Override
                                                                public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                                                    if (state == 3 || state == 5) {
                                                                        // This is the only place that turns the container
                                                                        // back on.
                                                                        Novin.enableDisableView(layout,true);
                                                                    }
                                                                }
                                                            }).show();
                                                }
                                            }
                                        }).show();
                            }

                        }
                    }).show();
        }
    }

    /**
     * Highlights the add button; while the prompt shows, it captures touches made outside it.
     */
    public void showHelpPrompt() {
        new MaterialTapTargetPrompt.Builder(AdminAdListActivity.this)
                .setTarget(R.id.AddButton)
                .setCaptureTouchEventOutsidePrompt(true)
                .setPrimaryText("افزودن آگهی جدید")
                .setSecondaryText("از این بخش می توانید یک آگهی جدید ثبت نمایید.")
                .setPromptBackground(new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal())
                .show();
    }


    /**
     * Shows the row prompts once: the "adsListActivity_mttp" flag is saved before they run, so
     * later calls skip them even if no row was on screen. Posting to the RecyclerView queues
     * showHelpPrompt2 behind the current UI-thread work, giving the grid a chance to lay out its
     * first row.
     */
    final void DisplayPrompt(){

        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "Prefs", Context.MODE_PRIVATE);

        boolean isFirstTime = sharedPreferences.getBoolean("adsListActivity_mttp", false);

        if (!isFirstTime) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("adsListActivity_mttp", true);
            editor.apply();

            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    showHelpPrompt2();
                }
            });
        }

    }

}
