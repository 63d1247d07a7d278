/*
 * Shows an admin's products or services in a grid loaded from a web API with Retrofit, and lets
 * the user add, edit or delete them. onCreate reads the saved account and RandomNumber from the
 * "Prefs" preferences and sends the user to LoginActivity if either is missing. Otherwise it loads
 * the list through GetProductList, but only when the account id is not -1. Add and edit open
 * ProductFormActivity with request code 1000, and onActivityResult puts the returned list into the
 * shared list. A delete runs as a chain: confirmation dialog, then a challenge request, then an
 * MD5 answer, then the delete call, with showDialog and cancelDialog around the network work and
 * NoConnectionAlertDialog retrying by action name.
 */
package caldedex.ir.caldedex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
 * Implements ActionCallback, so edit and delete taps reported through onClick(action, position)
 * are handled here.
 */
public class AdminProductListActivity extends AppCompatActivity implements ActionCallback
{

    Context context;
    public ProductsListAdapter productsListAdapter;
    /**
     * Backing list for the grid. It is changed in place (addAll, clear, remove, reverse) and never
     * reassigned, and each change is followed by notifyDataSetChanged where the adapter already
     * exists.
     */
    ArrayList<ProductsList> list = new ArrayList<ProductsList>();
    Button buttonNoContent;
    CoordinatorLayout layout;

    Button buttonAdd;
    RecyclerView recyclerView;

    /**
     * Null whenever no loading dialog is held. showDialog only builds one when this is null, so
     * repeated calls don't stack dialogs.
     */
    ProgressDialog progressDialog = null;
    AccountList account = null;
    /**
     * Read from preferences in onCreate, where an empty value sends the user to login.
     * GetChallenge appends it to the server challenge before hashing.
     */
    String RandomNumber = "";
    /**
     * Holds the value last passed for deletion in onClick, so NoConnectionAlertDialog can retry
     * that delete. It stays -1 until a delete is requested.
     */
    int productID = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_product_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        context = AdminProductListActivity.this;
        layout = (CoordinatorLayout) findViewById(R.id.product_list_layout);

        // Mode 0 is Context.MODE_PRIVATE. The same "Prefs" file is reused for the tutorial flags
        // and the "updated" flag.
        SharedPreferences prefs = context.getSharedPreferences("Prefs", 0);
        Gson gson = new Gson();
        String json = prefs.getString("Account", "");

        // An empty stored string means no account was saved, so account stays null and the login
        // check below fires.
        if (!json.equals(""))
            account = gson.fromJson(json, AccountList.class);

        RandomNumber = prefs.getString("RandomNumber", "");
        buttonNoContent = (Button) findViewById(R.id.buttonNoContent);

        // Every request needs the account's token, and the delete answer needs RandomNumber.
        // Without either, the activity hands off to login and returns before any view is wired, so
        // later code may assume account is non-null.
        if (account == null || TextUtils.isEmpty(RandomNumber))
        {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        buttonAdd = (Button) findViewById(R.id.AddButton);
        // Disabled until GetProductList gets a response. onResponse enables it whether or not that
        // response succeeded, but onFailure does not, so after a failed request it stays disabled.
        buttonAdd.setEnabled(false);
        buttonAdd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // An account id of -1 marks an account with no business details saved. The form
                // opens only for another id; otherwise a message asks for those details first.
                if (account.getId() != -1)
                {
                    Intent intent = new Intent(AdminProductListActivity.this, ProductFormActivity.class);
                    intent.putExtra("list", list);
                    // Request code 1000 is what onActivityResult checks, and the current list
                    // travels to the form as the "list" extra.
                    startActivityForResult(intent, 1000);
                }
                else
                {
                    Novin.DisplyMessage(context, "ثبت مشخصات کسب و کار", "برای ثبت محصول جدید ابتدا باید مشخصات کسب و کار را ثبت نمایید.", false);
                }
            }
        });

        // With no business details registered, the list is never fetched. The no-content button
        // links to AdminCompanyActivity instead, and recyclerView and productsListAdapter stay
        // null.
        if (account.getId() != -1)
        {
            GetProductList(this);
        }
        else
        {
            buttonNoContent.setVisibility(View.VISIBLE);
            buttonNoContent.setText("برای ثبت محصول و یا خدمت جدید ابتدا باید مشخصات کلی کسب و کار را ثبت نمایید." +
                    "برای ثبت مشخصات کلی کسب و کار کلیک نمایید.");
            buttonNoContent.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(AdminProductListActivity.this, AdminCompanyActivity.class);
                    startActivity(intent);
                }
            });
        }

        // The add-button prompt appears only once. The flag is written before the prompt is shown,
        // so it won't come back even if the prompt is dismissed at once.
        boolean mttp = prefs.getBoolean("productListActivity_new_mttp", false);
        if (!mttp)
        {
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("productListActivity_new_mttp", true);
            editor.apply();
            showHelpPrompt();
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 for request 1000, with an intent attached, is handled. A cancelled
        // form or any other result leaves the list as it is.
        if (resultCode == 1 && requestCode == 1000 && data != null && list != null)
        {
            list.clear();
            // The first load failed, so the rows aren't made yet: load the list again.
            if (productsListAdapter == null)
            {
                GetProductList(context);
                return;
            }
            // The old contents were cleared above, so the "list" extra from the form replaces them
            // entirely rather than being merged with them.
            list.addAll(data.<ProductsList>getParcelableArrayListExtra("list"));
            // The edit/delete help is tried only once the list has at least one row.
            if (list.size() > 0)
                displayPrompt();
            productsListAdapter.notifyDataSetChanged();
            buttonNoContent.setVisibility(View.GONE);
        }
    }


    /**
     * Shows the edit and delete tutorial at most once, with its own flag separate from the
     * add-button prompt. Callers reach it only after GetProductList has assigned recyclerView.
     * Posting the runnable defers showHelpPrompt2 until after the current message, giving the
     * RecyclerView a chance to lay out its rows first.
     */
    final void displayPrompt()
    {
        final SharedPreferences prefs = context.getSharedPreferences("Prefs", 0);
        boolean mttp = prefs.getBoolean("productListActivity_mttp", false);
        if (!mttp)
        {
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("productListActivity_mttp", true);
            editor.apply();

            Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    showHelpPrompt2();
                }
            };
            recyclerView.post(runnable);
        }
    }


    public void showHelpPrompt2()
    {
        // Targets the first attached child. If no row is laid out yet, nothing is shown, and since
        // the flag is already set the tutorial is not tried again.
        View view = recyclerView.getChildAt(0);
        if (view != null)
        {
            final ProductsListAdapter.ViewHolder holder = (ProductsListAdapter.ViewHolder) recyclerView.getChildViewHolder(view);

            new MaterialTapTargetPrompt.Builder(this)
                    .setTarget(holder.editButton)
                    .setCaptureTouchEventOutsidePrompt(true)
                    .setPrimaryText("ویرایش محصول / خدمت")
                    .setSecondaryText("برای به روزرسانی و ویرایش اطلاعات محصول / خدمت به رویه این دکمه کلیک نمایید.")
                    .setPromptBackground(new RectanglePromptBackground())
                    .setPromptFocal(new RectanglePromptFocal())
                    .setPromptStateChangeListener(
                            new MaterialTapTargetPrompt.PromptStateChangeListener()
                            {
                                @Override
                                public void onPromptStateChanged(@NonNull MaterialTapTargetPrompt prompt, int state)
                                {
                                    // When the edit-button prompt reports state 3 or 5, a second
                                    // prompt is shown on the same row's delete button, chaining
                                    // the two hints.
                                    if (state == 3 || state == 5)
                                    {
                                        new MaterialTapTargetPrompt.Builder(AdminProductListActivity.this)
                                                .setTarget(holder.deleteButton)
                                                .setPrimaryText("حذف محصول / خدمت")
                                                .setSecondaryText("برای حذف محصول / خدمت بر رویه این دکمه کلیک نمایید.")
                                                .setPromptBackground(new RectanglePromptBackground())
                                                .setPromptFocal(new RectanglePromptFocal())
                                                .setCaptureTouchEventOutsidePrompt(true)
                                                .show();
                                    }
                                }
                            }).show();
        }
    }


    /**
     * Targets the add button by view id, so it can run from onCreate before any list data exists.
     */
    public void showHelpPrompt()
    {
        new MaterialTapTargetPrompt.Builder(this)
                .setTarget(R.id.AddButton)
                .setPrimaryText("افزودن محصول / خدمت جدید")
                .setSecondaryText("از این بخش می توانید یک محصول و یا خدمت جدید برای کسب و کار خود ثبت نمایید.")
                .setPromptBackground(new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal())
                .setCaptureTouchEventOutsidePrompt(true)
                .show();
    }


    /**
     * The dialog is not cancelable, so it stays up until cancelDialog runs. When the activity is
     * finishing, nothing is created and progressDialog stays null.
     */
    final void showDialog()
    {
        if (progressDialog == null)
        {
            if (!isFinishing())
            {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getResources().getString(R.string.loading));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
    }


    final void cancelDialog()
    {
        // Each network outcome calls this, so the spinner goes away on success, on an error
        // response and on failure. The field is cleared only when a dismiss actually happens.
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing())
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    /**
     * Fetches the products for the account's token. On success it appends them to list and builds
     * the RecyclerView, adapter and grid inside the callback. Because of that, recyclerView and
     * productsListAdapter stay null until the first successful response, which onActivityResult
     * uses to decide whether to reload.
     */
    public void GetProductList(final Context context)
    {
        showDialog();
        APIService service = ServiceGenerator.createService(APIService.class);
        Call<ArrayList<ProductsList>> call = service.GetProducts(account.getToken());

        call.enqueue(new Callback<ArrayList<ProductsList>>()
        {
            @Override
            public void onResponse(Call<ArrayList<ProductsList>> call, Response<ArrayList<ProductsList>> response)
            {
                cancelDialog();
                buttonAdd.setEnabled(true);

                if (response.isSuccessful())
                {
                    // Appends rather than replaces. Every path that calls this starts with an
                    // empty list: the first load in onCreate, the cleared list in
                    // onActivityResult, or a retry after a failed load.
                    list.addAll(response.body());

                    recyclerView = (RecyclerView) findViewById(R.id.productListRecycle);
                    recyclerView.setHasFixedSize(true);

                    // A new adapter is built on each successful load, always over this same list
                    // instance.
                    productsListAdapter = new ProductsListAdapter(AdminProductListActivity.this, list, true, AdminProductListActivity.this, 0, "online");
                    recyclerView.setAdapter(productsListAdapter);

                    int spanCount = 1;
                    // Masking screenLayout keeps only the size class. Small, normal and large
                    // screens get 2 columns, xlarge gets 3, and an undefined size keeps the
                    // default of 1. For example, SCREENLAYOUT_SIZE_XLARGE gives a 3-column grid.
                    switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                    {
                        case Configuration.SCREENLAYOUT_SIZE_SMALL:
                            spanCount = 2;
                            break;
                        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                            spanCount = 2;
                            break;
                        case Configuration.SCREENLAYOUT_SIZE_LARGE:
                            spanCount = 2;
                            break;
                        case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                            spanCount = 3;
                            break;
                    }
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(AdminProductListActivity.this, spanCount);
                    recyclerView.setLayoutManager(gridLayoutManager);

                    // An empty result turns the no-content button into a shortcut to the form,
                    // like the add button. It skips the account id check, which already passed
                    // before this request was made.
                    if (list.size() == 0)
                    {
                        buttonNoContent.setVisibility(View.VISIBLE);
                        buttonNoContent.setText("هیچ محصول و یا خدمتی ثبت نشده است. جهت ثبت محصول / خدمت جدید کلیک نمایید.");
                        buttonNoContent.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                Intent intent = new Intent(AdminProductListActivity.this, ProductFormActivity.class);
                                intent.putExtra("list", list);
                                startActivityForResult(intent, 1000);
                            }
                        });
                    }
                    else
                    {
                        // displayPrompt only posts its work. The list is then reversed in place
                        // after being handed to the adapter, so rows appear in the opposite order
                        // to the server's response.
                        displayPrompt();
                        Collections.reverse(list);
                        buttonNoContent.setVisibility(View.GONE);
                    }
                }
                else
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\nکد خطا :" + response.code(), true);
            }

            @Override
            public void onFailure(Call<ArrayList<ProductsList>> call, Throwable t)
            {
                cancelDialog();
                // Retrofit reports network-level failures as IOException, and these get the retry
                // dialog. Any other throwable is shown as an error message with its text.
                if (t instanceof IOException)
                    NoConnectionAlertDialog("list");
                else
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n خطا :" + t.getMessage(), true);
            }
        });
    }


    @Override
    public boolean onSupportNavigateUp()
    {
        // The toolbar's up arrow acts exactly like back, closing this activity.
        onBackPressed();
        return true;
    }


    /**
     * After the user confirms, asks the server for a challenge string, then answers it through
     * DeleteProduct. The id goes through to DeleteProduct unchanged, and nothing happens if the
     * activity is finishing.
     */
    public void GetChallenge(String token, final int id)
    {
        // Copied into a final local so the anonymous click listener can capture it.
        final String tokenFinal = token;

        if (!isFinishing())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.delete).setMessage(R.string.deleteProductMessage).setIcon(R.drawable.ic_action_name).setPositiveButton(
                    R.string.delete, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The loading dialog opened here stays up across both the challenge
                            // and the delete request. The error branches below close it, and on
                            // success DeleteProduct closes it.
                            showDialog();
                            APIService service = ServiceGenerator.createService(APIService.class);
                            Call<String> call = service.Challenge(tokenFinal);

                            call.enqueue(new Callback<String>()
                            {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response)
                                {

                                    if (response.isSuccessful())
                                    {
                                        if (response.body() != null)
                                        {
                                            // The answer is the MD5 of the challenge text followed
                                            // by RandomNumber. For a challenge "abc" and
                                            // RandomNumber "123", the hashed input is "abc123".
                                            String sample = response.body() + RandomNumber;
                                            String res = Novin.MD5(sample);
                                            DeleteProduct(context, res, id);
                                        }
                                        else
                                        {
                                            cancelDialog();
                                            Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error3) + "\nکد خطا :" + response.code(), true);
                                        }
                                    }
                                    else
                                    {
                                        cancelDialog();
                                        Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\nکد خطا :" + response.code(), true);
                                    }
                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable t)
                                {
                                    cancelDialog();
                                    if (t instanceof IOException)
                                        NoConnectionAlertDialog("delete");
                                    else
                                        Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n خطا :" + t.getMessage(), true);
                                }
                            });
                            // The confirmation dialog closes right away, while the request carries
                            // on in the background under the progress dialog.
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            }).create().show();
        }


    }


    /**
     * Sends the delete with the account token, the hashed challenge answer and the id. On success
     * it removes the matching rows locally, so no reload is needed.
     */
    public void DeleteProduct(final Context context, final String res, final int productId)
    {
        APIService service = ServiceGenerator.createService(APIService.class);
        Call<Integer> call = service.DeleteProduct(account.getToken(), res, productId);

        call.enqueue(new Callback<Integer>()
        {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response)
            {
                cancelDialog();

                if (response.isSuccessful())
                {
                    if (response.body() != null)
                    {
                        if (response.body() == 3)//OK Delete
                        {
                            // Parses each entry's product id as an integer and removes every entry
                            // equal to productId, refreshing the adapter after each removal.
                            for (int i = 0; i < list.size(); i++)
                            {
                                if (Integer.parseInt(list.get(i).getProductID()) == productId)
                                {
                                    list.remove(i);
                                    productsListAdapter.notifyDataSetChanged();
                                }
                            }
                            Novin.DisplyMessage(context, "پیام سامانه", getResources().getString(R.string.deleteMessage), true);

                            // Marks "updated" in preferences after a successful delete. This
                            // activity itself never reads the flag.
                            SharedPreferences prefs = context.getSharedPreferences("Prefs", 0);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("updated", true);
                            editor.apply();
                        }
                        else
                        {
                            // Any body value other than 3 is turned into text by
                            // Novin.GetResponseMessage and shown to the user.
                            String msg = Novin.GetResponseMessage(String.valueOf(response.body()), context);
                            Novin.DisplyMessage(context, "پیام سامانه", msg, true);
                        }
                    }
                    else
                        Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error3) + "\nکد خطا :" + response.code(), true);
                }
                else
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\nکد خطا :" + response.code(), true);
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t)
            {
                cancelDialog();
                if (t instanceof IOException)
                    NoConnectionAlertDialog("delete");
                else
                    Novin.DisplyMessage(context, "خطا", getResources().getString(R.string.message_error2) + "\n خطا :" + t.getMessage(), true);
            }
        });
    }


    /**
     * The action name chooses the retry: "list" reloads through GetProductList, and "delete"
     * restarts from the confirmation dialog with the stored productID. The dialog can't be
     * cancelled by tapping outside, and choosing no closes the whole activity.
     */
    public void NoConnectionAlertDialog(final String action)
    {
        if (!isFinishing())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.title).setMessage(R.string.message).setIcon(R.mipmap.applogo).setCancelable(false).setPositiveButton(
                    R.string.yes, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();

                            if (action.equals("list"))
                                GetProductList(context);
                            else if (action.equals("delete"))
                                GetChallenge(account.getToken(), productID);
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                    finish();
                }
            });
            builder.show();
        }
    }


    /**
     * Handles taps reported by the adapter. For "delete", the value is kept in productID for a
     * possible connection retry before the confirmation starts. For "edit", the form gets the
     * whole list plus the item at position, and its result comes back through onActivityResult
     * under code 1000. Other action names are ignored.
     */
    @Override
    public void onClick(String action, int position)
    {
        if (action.equals("delete"))
        {
            productID = position;
            GetChallenge(account.getToken(), position);
        }

        else if (action.equals("edit"))
        {
            Intent intent = new Intent(context, ProductFormActivity.class);
            intent.putExtra("list", list);
            intent.putExtra("product", list.get(position));
            startActivityForResult(intent, 1000);
        }
    }

}
