/*
 * Shows and manages the images of one gallery for a logged-in business account. It loads the
 * gallery's items from the API into a grid, lets the user add or edit an item in
 * GalleryFormActivity, and deletes one after a challenge-response step. onCreate reads the gallery
 * id from the intent and the account and random number from the "Prefs" shared preferences, then
 * calls GetImageList. GetChallenge and DeleteImage run as two chained async calls that share one
 * progress dialog. Results from the form come back through onActivityResult with request code 1000
 * and refill the list in place, and one-time help prompts are gated by boolean flags in the same
 * preferences.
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
 * Implements ActionCallback, whose onClick receives an action string and an int; this activity is
 * also passed to ImageGalleryAdapter when the grid is built.
 */
public class AdminImageListActivity extends AppCompatActivity implements ActionCallback {
    CoordinatorLayout layout;
    RecyclerView recyclerView;
    Context context;
    GridLayoutManager linearLayoutManager;
    /**
     * Replaced in onCreate by the "galleryID" intent extra; it is sent with every image request
     * and handed to the form as a string.
     */
    int GalleryID = -1;
    /**
     * A single shared progress dialog, where null means none is open; showDialog relies on this so
     * the challenge and delete calls reuse one dialog.
     */
    ProgressDialog progressDialog = null;
    ImageGalleryAdapter imageGalleryAdapter;
    /**
     * Kept as one instance that is cleared and refilled in place rather than replaced; the same
     * reference is given to the adapter and to the form as an extra.
     */
    ArrayList<GalleryItem> list = new ArrayList<>();
    /**
     * Read from preferences in onCreate and appended to the server challenge before hashing in
     * GetChallenge.
     */
    String RandomNumber = "";
    /**
     * Stays null when no "Account" JSON is stored, in which case onCreate finishes early; later
     * methods assume it is set.
     */
    AccountList account = null;
    Button buttonAdd;
    Button buttonNoContent;
    /**
     * The last value passed to delete, kept so the no-connection dialog can retry GetChallenge
     * with it.
     */
    int imageID;

    @Override
    public void onClick(String str, int pos) {
        // The "delete" action treats pos as an image id, which DeleteImage matches against
        // getImageID, while "edit" uses it as an index into list. Any other action string is
        // ignored.
        if (str.equals("delete")) {
            imageID = pos;
            GetChallenge(account.getToken(), pos);
        } else if (str.equals("edit")) {
            Intent i = new Intent(context, GalleryFormActivity.class);
            // The whole list and the chosen item go to the form as extras; request code 1000 is
            // what onActivityResult checks for.
            i.putExtra("list", list);
            i.putExtra("galleryID", String.valueOf(GalleryID));
            i.putExtra("image", list.get(pos));
            startActivityForResult(i, 1000);
        }
    }

    /**
     * A prompt pointing at the add button, shown from onCreate only on the first visit.
     */
    public void showHelpPrompt() {
        MaterialTapTargetPrompt.Builder mttp = new MaterialTapTargetPrompt.Builder(this)
                .setTarget(R.id.AddButton)
                .setPrimaryText("افزودن تصویر جدید")
                .setSecondaryText("از این بخش می توانید یک تصویر جدید برای کسب و کار خود ثبت نمایید.")
                .setPromptBackground(new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal());
        mttp.setCaptureTouchEventOutsidePrompt(true);
        mttp.show();
    }

    public void showHelpPrompt2() {
        // The first attached row is the target, and it only exists after the RecyclerView has laid
        // out, which is why DisplayPrompt posts this call.
        View childView = recyclerView.getChildAt(0);
        if (childView != null) {
            final ImageGalleryAdapter.ViewHolder viewHolder = (ImageGalleryAdapter.ViewHolder) recyclerView.getChildViewHolder(childView);
            MaterialTapTargetPrompt.Builder mttp = new MaterialTapTargetPrompt.Builder(this)
                    .setTarget(viewHolder.editButton)
                    .setCaptureTouchEventOutsidePrompt(true)
                    .setPrimaryText("ویرایش اطلاعات تصویر")
                    .setSecondaryText("برای به روزرسانی و ویرایش اطلاعات تصویر به رویه این دکمه کلیک نمایید.")
                    .setPromptBackground(new RectanglePromptBackground())
                    .setPromptFocal(new RectanglePromptFocal());
            mttp.setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                @Override
                public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                    // When the edit prompt's listener reports state 3 or 5, a second prompt is
                    // chained onto the same row's delete button, so the two prompts show one after
                    // the other.
                    if (state == 3 || state == 5) {
                        MaterialTapTargetPrompt.Builder deletePrompt = new MaterialTapTargetPrompt.Builder(AdminImageListActivity.this)
                                .setTarget(viewHolder.deleteButton)
                                .setPrimaryText("حذف تصویر")
                                .setSecondaryText("برای حذف تصویر بر رویه این دکمه کلیک نمایید.")
                                .setPromptBackground(new RectanglePromptBackground())
                                .setPromptFocal(new RectanglePromptFocal());
                        deletePrompt.setCaptureTouchEventOutsidePrompt(true).show();
                    }
                }
            });
            mttp.show();
        } else {
            // No child is attached yet, so the help is shown as a message instead of a prompt.
            Novin.DisplyMessage(context, "ویرایش اطلاعات تصویر", "برای به روزرسانی و ویرایش اطلاعات تصویر به رویه این دکمه کلیک نمایید.", false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_image_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Set before any network call, since the callbacks and dialogs all use it.
        context = this;
        layout = (CoordinatorLayout) findViewById(R.id.manager_list_layout);
        SharedPreferences prefs = context.getSharedPreferences("Prefs", MODE_PRIVATE);
        // parseInt throws if the "galleryID" extra is missing or not numeric, so callers must pass
        // it as a numeric string.
        GalleryID = Integer.parseInt(getIntent().getStringExtra("galleryID"));
        Gson gson = new Gson();
        String json = prefs.getString("Account", "");
        if (!json.equals("")) {
            account = gson.fromJson(json, AccountList.class);
        }
        buttonNoContent = (Button) findViewById(R.id.buttonNoContent);
        RandomNumber = prefs.getString("RandomNumber", "");
        // A missing account or random number sends the user to LoginActivity. Only a missing
        // account also ends this activity, so with an account but no random number the screen
        // still loads.
        if (account == null || TextUtils.isEmpty(RandomNumber)) {
            startActivity(new Intent(AdminImageListActivity.this, LoginActivity.class));
            // Without a stored account nothing below can work
            if (account == null) {
                finish();
                return;
            }
        }
        // With account id -1 no images are fetched; instead, the no-content button links to
        // AdminCompanyActivity, as the add button does.
        if (account.getId() != -1) {
            GetImageList(AdminImageListActivity.this);
        } else {
            buttonNoContent.setVisibility(View.VISIBLE);
            buttonNoContent.setText("برای ثبت تصویر جدید ابتدا باید مشخصات کلی کسب و کار را ثبت نمایید.برای ثبت مشخصات کلی  کسب و کار کلیک نمایید.");
            buttonNoContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(AdminImageListActivity.this, AdminCompanyActivity.class);
                    startActivity(i);
                }
            });
        }
        buttonAdd = (Button) findViewById(R.id.AddButton);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same -1 check as in onCreate: the form opens only for an account with an id,
                // otherwise a message is shown and AdminCompanyActivity opens.
                if (account.getId() != -1) {
                    Intent i = new Intent(AdminImageListActivity.this, GalleryFormActivity.class);
                    i.putExtra("galleryID", String.valueOf(GalleryID));
                    i.putExtra("list", list);
                    startActivityForResult(i, 1000);
                } else {
                    Novin.DisplyMessage(context, "ثبت مشخصات کسب و کار", "برای ثبت تصویر جدید ابتدا باید مشخصات کسب و کار را ثبت نمایید.", false);
                    Intent i = new Intent(AdminImageListActivity.this, AdminCompanyActivity.class);
                    startActivity(i);
                }
            }
        });
        // The flag is written before the prompt shows, so the add-button help appears on the first
        // visit only.
        if (!prefs.getBoolean("imageListActivity_new_mttp", false)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("imageListActivity_new_mttp", true);
            editor.apply();
            showHelpPrompt();
        }
    }

    /**
     * First half of a delete. After the user confirms, it fetches a challenge string for the
     * token, appends RandomNumber, hashes the result with Novin.MD5 and passes it to DeleteImage.
     * It does nothing if the activity is finishing.
     */
    public void GetChallenge(final String token, final int pos) {
        if (!isFinishing()) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.delete)
                    .setMessage(R.string.deletemanagermessage)
                    .setIcon(R.drawable.ic_action_name)
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The progress dialog opened here stays up through DeleteImage, which
                            // dismisses it; only the error paths in this callback close it early.
                            showDialog();
                            APIService service = ServiceGenerator.createService(APIService.class);
                            Call<String> call = service.Challenge(token);
                            call.enqueue(new Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    if (response.isSuccessful()) {
                                        if (response.body() != null) {
                                            // For example, a body "abc" with RandomNumber "42" is
                                            // hashed as "abc42".
                                            String a = response.body() + RandomNumber;
                                            a = Novin.MD5(a);
                                            DeleteImage(context, a, pos);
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
                                    // An IOException is treated as a connectivity problem and
                                    // offers a retry of the delete flow; any other failure shows
                                    // its message.
                                    if (t instanceof IOException)
                                        NoConnectionAlertDialog("delete");
                                    else
                                        Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n خطا :" + t.getMessage(), true);
                                }
                            });
                            // The confirm dialog closes right after the call is queued, without
                            // waiting for the response.
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
        }
    }

    /**
     * Second half of a delete: it sends the token, the hashed challenge and the image id. The
     * progress dialog is dismissed first on every response and failure.
     */
    public void DeleteImage(final Context context, String rndnumber, final int pos) {
        APIService service = ServiceGenerator.createService(APIService.class);
        Call<Integer> call = service.DeleteImage(account.getToken(), rndnumber, pos);
        call.enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                cancelDialog();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // A body of 3 takes the removal branch; any other number is turned into an
                        // error text by Novin.GetResponseMessage.
                        if (response.body() != 3) {
                            Novin.DisplyMessage(context, "خطا", Novin.GetResponseMessage(String.valueOf(response.body()), context), true);
                        } else {
                            // Removes rows whose image id equals pos and refreshes the adapter
                            // after each removal.
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).getImageID() == pos) {
                                    list.remove(i);
                                    imageGalleryAdapter.notifyDataSetChanged();
                                }
                            }
                            Novin.DisplyMessage(context, "پیام سامانه", getResources().getString(R.string.deleteMessage), true);
                            SharedPreferences prefs = context.getSharedPreferences("Prefs", MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            // The "updated" flag is written only on the removal branch, never on
                            // an error response.
                            editor.putBoolean("updated", true);
                            editor.apply();
                        }
                    } else
                        Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error3) + "\nکد خطا :" + response.code(), true);
                } else
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\nکد خطا :" + response.code(), true);
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                cancelDialog();
                if (t instanceof IOException)
                    NoConnectionAlertDialog("delete");
                else
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n خطا :" + t.getMessage(), true);
            }
        });
    }

    /**
     * Loads the gallery's items and builds the grid. It is also the retry target for "list" in
     * NoConnectionAlertDialog and the fallback in onActivityResult when no adapter exists yet.
     */
    public void GetImageList(final Context context) {
        showDialog();
        APIService service = ServiceGenerator.createService(APIService.class);
        Call<ArrayList<GalleryItem>> call = service.GetImages(account.getToken(), GalleryID);
        call.enqueue(new Callback<ArrayList<GalleryItem>>() {
            @Override
            public void onResponse(Call<ArrayList<GalleryItem>> call, Response<ArrayList<GalleryItem>> response) {
                cancelDialog();
                if (response.isSuccessful()) {
                    // Items are appended, so callers clear list first when reloading, as
                    // onActivityResult does.
                    list.addAll(response.body());
                    recyclerView = (RecyclerView) findViewById(R.id.ImageListRecycle);
                    recyclerView.setHasFixedSize(true);
                    // The adapter and layout manager are created on each successful load, not in
                    // onCreate, so recyclerView and imageGalleryAdapter stay null until the first
                    // load succeeds.
                    imageGalleryAdapter = new ImageGalleryAdapter(AdminImageListActivity.this, list, true, AdminImageListActivity.this, "project", "online");
                    recyclerView.setAdapter(imageGalleryAdapter);
                    // Columns are chosen by screen size: small, normal and large get 2, xlarge
                    // gets 3, and any other size keeps 1.
                    int columnCount = 1;
                    switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
                        case Configuration.SCREENLAYOUT_SIZE_SMALL:
                            columnCount = 2;
                            break;
                        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                            columnCount = 2;
                            break;
                        case Configuration.SCREENLAYOUT_SIZE_LARGE:
                            columnCount = 2;
                            break;
                        case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                            columnCount = 3;
                            break;
                    }
                    linearLayoutManager = new GridLayoutManager(AdminImageListActivity.this, columnCount);
                    recyclerView.setLayoutManager(linearLayoutManager);
                    // An empty result turns the no-content button into a shortcut to the add form.
                    if (list.size() == 0) {
                        buttonNoContent.setVisibility(View.VISIBLE);
                        buttonNoContent.setText("هیچ تصویری ثبت نشده است. جهت ثبت تصویر جدید کلیک نمایید.");
                        buttonNoContent.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Like the add button, this opens GalleryFormActivity with request
                                // code 1000, so onActivityResult treats them alike.
                                Intent i = new Intent(AdminImageListActivity.this, GalleryFormActivity.class);
                                i.putExtra("list", list);
                                i.putExtra("galleryID", String.valueOf(GalleryID));
                                startActivityForResult(i, 1000);
                            }
                        });
                    } else {
                        // A non-empty list is reversed in place after the adapter is attached, and
                        // it may then trigger the one-time row help.
                        Collections.reverse(list);
                        buttonNoContent.setVisibility(View.GONE);
                        DisplayPrompt();
                    }
                } else
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\nکد خطا :" + response.code(), true);
            }

            @Override
            public void onFailure(Call<ArrayList<GalleryItem>> call, Throwable t) {
                cancelDialog();
                if (t instanceof IOException)
                    NoConnectionAlertDialog("list");
                else
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n خطا :" + t.getMessage(), true);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar up arrow behave like back.
        onBackPressed();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            if (requestCode == 1000 && data != null && list != null) {
                list.clear();
                // The first load failed, so the rows aren't made yet: load the list again.
                if (imageGalleryAdapter == null) {
                    GetImageList(context);
                    return;
                }
                list.addAll(data.<GalleryItem>getParcelableArrayListExtra("list"));
                // The row help is offered only once the list has items, matching GetImageList.
                if (list.size() > 0)
                    DisplayPrompt();
                imageGalleryAdapter.notifyDataSetChanged();
                buttonNoContent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the row help at most once, tracked by "imageListActivity_mttp". Posting to
     * recyclerView delays showHelpPrompt2 until already-queued work runs, so a first row can exist
     * by then.
     */
    final void DisplayPrompt() {
        SharedPreferences prefs = context.getSharedPreferences("Prefs", MODE_PRIVATE);
        if (!prefs.getBoolean("imageListActivity_mttp", false)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("imageListActivity_mttp", true);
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
     * Opens a non-cancelable progress dialog only if none is tracked, so nested calls don't stack
     * dialogs.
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
     * The field is cleared only after dismissing, which lets the next showDialog create a new
     * dialog.
     */
    final void cancelDialog() {
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * A non-cancelable retry dialog shown after a network IOException. "Yes" reruns the load for
     * "list", or the challenge for "delete" using imageID; "no" closes the activity.
     */
    public void NoConnectionAlertDialog(final String action) {
        if (!isFinishing()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setTitle(R.string.title);
            alertDialog.setMessage(R.string.message);
            alertDialog.setIcon(R.mipmap.applogo);
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    if (action.equals("list"))
                        GetImageList(context);
                    else if (action.equals("delete"))
                        GetChallenge(account.getToken(), imageID);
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
}
