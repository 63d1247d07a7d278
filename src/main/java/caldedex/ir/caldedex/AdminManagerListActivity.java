/*
 * Shows the signed-in admin's managers in a grid, and lets them add, edit and delete managers
 * through a remote API. On create, the stored account and random number are read from the "Prefs"
 * preferences, and a missing value sends the user to the login screen. Loading goes through
 * GetManagerList. A delete runs in two steps: GetChallenge confirms with the user and fetches a
 * challenge, then DeleteManager sends a hash built from it. Adding and editing open
 * ManagerFormActivity with request code 1000, and onActivityResult replaces the shared list with
 * the list that activity returns. First-run help prompts are shown once each, tracked by flags in
 * the same preferences.
 */
package caldedex.ir.caldedex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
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

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import ir.caldedex.appbuilder.R;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives row actions from ManagerListAdapter through the ActionCallback onClick method, and
 * keeps the list, the adapter and the progress dialog as shared state for the network callbacks.
 */
public class AdminManagerListActivity extends AppCompatActivity implements ActionCallback {

    /**
     * Null means no progress dialog is open. showDialog only creates one while this is null, so
     * overlapping requests never stack dialogs.
     */
    ProgressDialog progressDialog = null;
    ManagerListAdapter managerListAdapter;
    /**
     * The same list object is handed to the adapter, put into the form intents, and changed in
     * place by the load, delete and result handlers.
     */
    ArrayList<ManagersList> list = new ArrayList<>();
    Context context;
    RecyclerView recyclerView;
    Button buttonNoContent,buttonAdd;
    /**
     * The secret appended to each server challenge before hashing. It is read from preferences in
     * onCreate, and an empty value forces a login.
     */
    String RandomNumber = "";
    AccountList account = null;
    CoordinatorLayout layout;
    /**
     * Holds the person id of the last delete request, so the no-connection retry can run
     * GetChallenge again for the same manager.
     */
    int managerID;
    GridLayoutManager linearLayoutManager;

    /**
     * For "delete" the id is treated as a person id and compared with getPersonID. For "edit" it
     * is used as a position in list. Any other type string is ignored.
     */
    @Override
    public void onClick(String type, int id) {
        if(type.equals("delete")){
            managerID = id;
            GetChallenge(account.getToken(), id);
        }else if(type.equals("edit")){
            Intent intent = new Intent(context,ManagerFormActivity.class);
            intent.putExtra("list",list);
            intent.putExtra("manager",list.get(id));
            startActivityForResult(intent,1000);
        }
    }

    /**
     * Points the first-run help at the add button. onCreate calls this only while the
     * "mananerListActivity_new_mttp" flag is unset.
     */
    public void showHelpPrompt() {
        MaterialTapTargetPrompt mFabPrompt = new MaterialTapTargetPrompt.Builder(this)
                .setTarget(R.id.AddButton)
                .setPrimaryText("افزودن مدیر جدید")
                .setSecondaryText("از این بخش می توانید یک مدیر جدید برای کسب و کار خود ثبت نمایید.")
                .setPromptBackground(new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal())
                .setCaptureTouchEventOutsidePrompt(true)
                .show();
    }

    /**
     * Chains two help prompts on the first row, first its edit button and then its delete button,
     * using the view holder of child 0.
     */
    public void showHelpPrompt2() {
        // Only the first child currently attached is used; if no row has been laid out yet, the
        // help is shown as a message in its place.
        View childView = recyclerView.getChildAt(0);
        if(childView != null) {
            final ManagerListAdapter.ViewHolder childViewHolder = (ManagerListAdapter.ViewHolder) recyclerView.getChildViewHolder(childView);
            MaterialTapTargetPrompt mFabPrompt = new MaterialTapTargetPrompt.Builder(this)
                    .setTarget(childViewHolder.editButton)
                    .setCaptureTouchEventOutsidePrompt(true)
                    .setPrimaryText("ویرایش اطلاعات مدیر")
                    .setSecondaryText("برای به روزرسانی و ویرایش اطلاعات مدیر به رویه این دکمه کلیک نمایید.")
                    .setPromptBackground(new RectanglePromptBackground())
                    .setPromptFocal(new RectanglePromptFocal())
                    .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                        @Override
                        public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                            // The delete-button prompt is built only when the listener reports
                            // state 3 or 5, so it follows the end of the edit-button prompt
                            // instead of overlapping it.
                            if (state == 3 || state == 5) {
                                MaterialTapTargetPrompt mFabPrompt = new MaterialTapTargetPrompt.Builder(AdminManagerListActivity.this)
                                        .setTarget(childViewHolder.deleteButton)
                                        .setPrimaryText("حذف مدیر")
                                        .setSecondaryText("برای حذف مدیر بر رویه این دکمه کلیک نمایید.")
                                        .setPromptBackground(new RectanglePromptBackground())
                                        .setPromptFocal(new RectanglePromptFocal())
                                        .setCaptureTouchEventOutsidePrompt(true)
                                        .show();
                            }
                        }
                    })
                    .show();
        }else {
            // Without a laid-out row there is nothing to point at, so only the edit help text is
            // shown, and the delete help is skipped.
            Novin.DisplyMessage(context,"ویرایش اطلاعات مدیر","برای به روزرسانی و ویرایش اطلاعات مدیر به رویه این دکمه کلیک نمایید.",false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_manager_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        context = AdminManagerListActivity.this;
        layout=(CoordinatorLayout)findViewById(R.id.manager_list_layout);

        SharedPreferences shared = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        Gson j = new Gson();

        // The account is stored as JSON under "Account". An empty string leaves account null,
        // which the next check treats as signed out.
        String jAccount = shared.getString("Account", "");
        if (!jAccount.equals("")) {
            account = j.fromJson(jAccount, AccountList.class);
        }
        buttonNoContent = (Button) findViewById(R.id.buttonNoContent);

        RandomNumber = shared.getString("RandomNumber","");
        // Both the account and the random number are needed later: the token for every call, the
        // number for the delete hash. Without either, the user is sent to LoginActivity.
        if(account == null || TextUtils.isEmpty(RandomNumber)){
            Intent intent = new Intent(this,LoginActivity.class);
            startActivity(intent);
            finish();
            // The return stops the rest of onCreate from dereferencing a null account after finish
            // has been requested.
            return;
        }

        // An account id of -1 is handled as having no business profile yet. No list is fetched,
        // and the no-content button opens AdminCompanyActivity instead.
        if(account.getId() != -1){
            GetManagerList(AdminManagerListActivity.this);
        }else {
            buttonNoContent.setVisibility(View.VISIBLE);
            buttonNoContent.setText("برای ثبت مدیر جدید ابتدا باید مشخصات کلی کسب و کار را ثبت نمایید." +
                    "برای ثبت مشخصات کلی  کسب و کار کلیک نمایید.");

            buttonNoContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AdminManagerListActivity.this,AdminCompanyActivity.class);
                    startActivity(intent);
                }
            });
        }

        buttonAdd = (Button)findViewById(R.id.AddButton);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same -1 check applies to the add button. With a profile, the form gets the
                // current list. Without one, a message is shown and AdminCompanyActivity is
                // opened.
                if(account.getId() != -1){
                    Intent intent = new Intent(AdminManagerListActivity.this,ManagerFormActivity.class);
                    intent.putExtra("list",list);
                    startActivityForResult(intent,1000);
                }else{
                    Novin.DisplyMessage(context,"ثبت مشخصات کسب و کار","برای ثبت مدیر جدید ابتدا باید مشخصات کسب و کار را ثبت نمایید." ,false);
                    Intent intent = new Intent(AdminManagerListActivity.this,AdminCompanyActivity.class);
                    startActivity(intent);
                }
            }
        });

        // A one-time flag: it is set before the prompt is shown, so the add-button help appears
        // only on the first visit.
        boolean bMTTP = shared.getBoolean("mananerListActivity_new_mttp", false);

        if(!bMTTP) {
            SharedPreferences.Editor editor = shared.edit();
            editor.putBoolean("mananerListActivity_new_mttp", true);
            editor.apply();
            showHelpPrompt();
        }
    }

    /**
     * Asks for confirmation, then fetches a delete challenge for the token. The isFinishing guard
     * avoids showing a dialog on an activity that is closing.
     */
    public void GetChallenge(final String token, final int id){
        if (!isFinishing()) {
            AlertDialog Dialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.delete)
                    .setMessage(R.string.deletemanagermessage)
                    .setIcon(R.drawable.ic_action_name)
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The progress dialog opened here stays up through DeleteManager. It
                            // is closed on every error branch of this call, or later by
                            // DeleteManager's own callback.
                            showDialog();
                            APIService managerList_Service = ServiceGenerator.createService(APIService.class);
                            Call<String> call = managerList_Service.Challenge(token);
                            call.enqueue(new Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {

                                    if (response.isSuccessful()) {
                                        if (response.body() != null) {
                                            // The proof sent with the delete is the MD5 of the
                                            // challenge body followed by RandomNumber. For
                                            // example, challenge "abc" and number "42" hash the
                                            // string "abc42".
                                            String myHash = Novin.MD5(response.body() + RandomNumber);
                                            DeleteManager(context, myHash,id);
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
                                        NoConnectionAlertDialog("delete");
                                    } else {
                                        Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n خطا :" + t.getMessage(), true);
                                    }
                                }
                            });

                            // The confirmation dialog is dismissed right after the call is queued.
                            // The result arrives later through the callback.
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .create();
            Dialog.show();
        }
    }

    /**
     * Sends the token, the challenge hash and the person id. The Integer reply decides the
     * outcome: 3 is handled as success, and any other value is turned into a message by
     * Novin.GetResponseMessage.
     */
    public void DeleteManager(final Context context, String Hashcode,final int personid){
        APIService managerList_Service = ServiceGenerator.createService(APIService.class);
        Call<Integer> call = managerList_Service.DeleteManager(account.getToken(),Hashcode,personid);
        call.enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                // The progress dialog left open by GetChallenge is closed first, whatever the
                // result.
                cancelDialog();
                if(response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body() == 3) {
                            // Rows are matched by parsing each getPersonID string as an int and
                            // comparing it with the requested id. A non-numeric id would throw
                            // NumberFormatException here.
                            for(int i=0;i<list.size();i++){
                                if(Integer.parseInt(list.get(i).getPersonID()) == personid){
                                    list.remove(i);
                                    managerListAdapter.notifyDataSetChanged();
                                }
                            }
                            Novin.DisplyMessage(context, "پیام سامانه", getResources().getString(R.string.deleteMessage), true);

                            SharedPreferences shared = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = shared.edit();
                            // Records in the shared "updated" preference that manager data changed
                            // on the server.
                            editor.putBoolean("updated", true);
                            editor.apply();
                        } else {
                            Novin.DisplyMessage(context, "خطا", Novin.GetResponseMessage(String.valueOf(response.body()), context), true);
                        }
                    } else {
                        Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error3) + "\nکد خطا :" + response.code(), true);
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

    /**
     * Loads the managers for the account token, then builds the adapter and a grid layout.
     * recyclerView and managerListAdapter are set only on a successful response, so the prompt and
     * result code that use them depend on this load.
     */
    public void GetManagerList(final Context context){
        showDialog();
        APIService getList = ServiceGenerator.createService(APIService.class);
        Call<ArrayList<ManagersList>> call = getList.GetManagers(account.getToken());
        call.enqueue(new Callback<ArrayList<ManagersList>>() {
            @Override
            public void onResponse(Call<ArrayList<ManagersList>> call, Response<ArrayList<ManagersList>> response) {
                cancelDialog();
                if(response.isSuccessful()){
                    // The response is appended, not swapped in. onActivityResult clears the list
                    // before calling this again.
                    list.addAll(response.body());
                    recyclerView = (RecyclerView) findViewById(R.id.managerListRecycle);
                    recyclerView.setHasFixedSize(true);
                    managerListAdapter = new ManagerListAdapter(AdminManagerListActivity.this,list,true,AdminManagerListActivity.this,"online");
                    recyclerView.setAdapter(managerListAdapter);

                    // set number of columns:
                    int spancount = 1;
                    final int screenSize = getResources().getConfiguration().screenLayout &
                            Configuration.SCREENLAYOUT_SIZE_MASK;
                    switch (screenSize) {
                        case Configuration.SCREENLAYOUT_SIZE_SMALL:
                            spancount = 2;
                            break;
                        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                            spancount = 2;
                            break;
                        case Configuration.SCREENLAYOUT_SIZE_LARGE:
                            spancount = 2;
                            break;
                        case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                            spancount = 3;
                            break;
                    }

                    linearLayoutManager = new GridLayoutManager(AdminManagerListActivity.this,spancount);
                    recyclerView.setLayoutManager(linearLayoutManager);
                    // An empty result shows a no-content button that opens the add form with the
                    // (empty) list, in place of the grid.
                    if (list.size() == 0) {
                        buttonNoContent.setVisibility(View.VISIBLE);
                        buttonNoContent.setText("هیچ مدیری ثبت نشده است. جهت ثبت مدیر جدید کلیک نمایید.");
                        buttonNoContent.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(AdminManagerListActivity.this,ManagerFormActivity.class);
                                intent.putExtra("list",list);
                                startActivityForResult(intent,1000);
                            }
                        });
                    }else {
                        // The list is reversed in place, after the adapter has been given the same
                        // list object.
                        Collections.reverse(list);
                        buttonNoContent.setVisibility(View.GONE);
                        // DisplayPrompt is called only when at least one row exists, since its
                        // help targets the first row.
                        DisplayPrompt();
                    }

                }else{
                    Novin.DisplyMessage(context,"خطا",getResources().getString(R.string.message_error2) + "\nکد خطا :" + response.code(),true);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<ManagersList>> call, Throwable t) {
                cancelDialog();
                if(t instanceof IOException) {
                    NoConnectionAlertDialog("list");
                }else
                {
                    Novin.DisplyMessage(context,"خطا",getResources().getString(R.string.message_error2) + "\n خطا :" + t.getMessage(),true);
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 1 from a request-1000 form with data is applied. A cancelled form
        // leaves the list unchanged.
        if(resultCode == 1 && requestCode == 1000 && data != null && list != null){
            list.clear();
            // The first load failed, so the rows aren't made yet: load the list again.
            if (managerListAdapter == null) {
                GetManagerList(context);
                return;
            }
            // The form's returned "list" extra becomes the new contents of the shared list, so the
            // adapter sees it after notifyDataSetChanged.
            list.addAll(data.<ManagersList>getParcelableArrayListExtra("list"));
            if(list.size() >0){
                DisplayPrompt();
            }
            managerListAdapter.notifyDataSetChanged();
            buttonNoContent.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the row help once, guarded by "mananerListActivity_mttp". It runs through
     * recyclerView.post so that showHelpPrompt2 runs after the rows have been laid out and child 0
     * can exist.
     */
    final void DisplayPrompt(){
        SharedPreferences shared = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        boolean b = shared.getBoolean("mananerListActivity_mttp", false);

        if(!b) {
            SharedPreferences.Editor editor = shared.edit();
            editor.putBoolean("mananerListActivity_mttp", true);
            editor.apply();
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    showHelpPrompt2();
                }
            });
        }
    }

    /**
     * Opens a non-cancelable loading dialog unless one is already tracked or the activity is
     * finishing.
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
     * The reference is cleared only after a successful dismiss, so showDialog can create the next
     * dialog.
     */
    final void cancelDialog (){
        if(progressDialog != null &&  progressDialog.isShowing() && !isFinishing()){
                progressDialog.dismiss();
                progressDialog = null;
        }
    }

    /**
     * Offers a retry after an IOException. The action string picks the retry: "list" reloads the
     * managers, and "delete" restarts the challenge for managerID. Any other value only closes the
     * dialog.
     */
    public void NoConnectionAlertDialog(final String action) {

        if (!isFinishing()) {
            android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(context);
            dialog.setTitle(R.string.title);
            dialog.setMessage(R.string.message);
            dialog.setIcon(R.mipmap.applogo);
            // Not cancelable, so the user has to choose between retrying and leaving.
            dialog.setCancelable(false);

            dialog.setPositiveButton(R.string.yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog, int which) {
                            dialog.cancel();
                            if(action.equals("list")){
                                GetManagerList(context);
                            }else if(action.equals("delete")){
                                // The retry reuses managerID, stored by onClick, because the
                                // failed callback has no access to the original id.
                                GetChallenge(account.getToken(), managerID);
                            }
                        }
                    });
            dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                   // Declining a retry closes the whole screen, not just the dialog.
                   finish();
                }
            });
            dialog.show();
        }
    }

}
