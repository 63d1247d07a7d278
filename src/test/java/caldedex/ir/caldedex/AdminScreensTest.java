/*
 * Drives the admin screens end to end under Robolectric against the test server from
 * ServerTestSupport. Each test logs in through a base-class helper, fills forms with clicks and
 * text, and hands started intents from one screen into the next with nextStarted and
 * receiveResult. Each test then waits with waitUntil for the asynchronous answers, shown as dialog
 * messages. Results are checked both on screen and on the server, through publicPage, the server's
 * request records and the "Prefs" shared preferences that hold the logged-in account.
 */
package caldedex.ir.caldedex;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import ir.caldedex.appbuilder.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdminScreensTest extends ServerTestSupport {

    /** Ticks one value in the attribute's choice dialog and confirms it. */
    private static void choose(EditText attribute, int value) {
        // The click opens the attribute's choice dialog. Idling the main looper lets the dialog
        // show before latestAlert reads it.
        attribute.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.widget.ListView values = latestAlert().getListView();
        // performItemClick needs the row's view, so the view is built from the adapter. The index
        // is used as both position and id.
        values.performItemClick(values.getAdapter().getView(value, null, values), value, value);
        // Confirming and idling again lets the chosen value reach the EditText before the caller
        // asserts on it.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static JsonObject company(int id) throws Exception {
        // Reads the "Company" object from the business's public page, so these checks see what the
        // server stored, not the form's own state.
        return publicPage(id).getAsJsonObject("Company");
    }

    @Test
    public void companyFormNewAndEdit() throws Exception {
        loggedIn("09127777777");
        final AdminCompanyActivity form = Robolectric.buildActivity(AdminCompanyActivity.class,
                new Intent(app, AdminCompanyActivity.class).putExtra("action", "new")).setup().get();
        // Submitting the empty form must stop at the field error on the name, before any request
        // is sent.
        form.findViewById(R.id.companyfrom_submit).performClick();
        assertNotNull(form.companyName.getError());

        setText(form, R.id.companyform_companyName, "آرایشگاه مهر");
        setText(form, R.id.companyform_abstract, "آرایش و پیرایش");
        ((RtlMaterialSpinner) form.findViewById(R.id.spinnerType)).setSelection(1);
        pick(form, R.id.spinnerCategory, null, 0, 1);
        pick(form, R.id.spinnerPosition, null, 0, 0, 0);
        setText(form, R.id.companyform_tel, "02122222222");
        setText(form, R.id.companyform_address, "تهران، خیابان آزادی");
        setText(form, R.id.companyform_description, "خدمات آرایشی");
        // The map screen is built from the exact intent the form started, confirmed, and its
        // result intent handed back with code 1. That round trip is how the form receives the
        // coordinates.
        form.findViewById(R.id.company_form_btnMap).performClick();
        Intent mapRequest = nextStarted();
        MapsActivity map = Robolectric.buildActivity(MapsActivity.class, mapRequest).setup().get();
        map.findViewById(R.id.map_confirm).performClick();
        shadowOf(form).receiveResult(mapRequest, 1, shadowOf(map).getResultIntent());
        pickImage(form, R.id.company_form_btnUpload);
        // Image compression runs asynchronously; submitting before compressedImage is set would
        // leave the image out.
        waitUntil(() -> form.compressedImage != null);

        form.findViewById(R.id.companyfrom_submit).performClick();
        waitUntil(() -> latestDialogMessage().equals("کسب و کار شما با موفقیت ثبت شد"));
        // The logged-in account is read back from the "Account" JSON in "Prefs" to learn the ID
        // the company is published under.
        AccountList account = GSON.fromJson(app.getSharedPreferences("Prefs", 0).getString("Account", ""), AccountList.class);
        JsonObject saved = company(account.getId());
        assertEquals("11", saved.get("CategoryID").getAsString());
        assertEquals("11", saved.get("CountyID").getAsString());
        // The map was confirmed without moving, and the stored latitude is expected to equal the
        // default_lat resource.
        assertEquals(app.getString(R.string.default_lat), saved.get("Latitude").getAsString());
        assertTrue(saved.get("ImageUrl").getAsString().endsWith(".jpg"));

        // Started without the "action" extra, the form loads the existing company. The test waits
        // for the name to arrive before editing.
        final AdminCompanyActivity edit = Robolectric.setupActivity(AdminCompanyActivity.class);
        waitUntil(() -> edit.companyName.getText().toString().equals("آرایشگاه مهر"));
        // The category spinner is read as a TextView showing the loaded category's name.
        assertEquals("آموزش", ((TextView) edit.findViewById(R.id.spinnerCategory)).getText().toString());
        setText(edit, R.id.companyform_companyName, "آرایشگاه مهر نو");
        edit.findViewById(R.id.companyfrom_submit).performClick();
        waitUntil(() -> latestDialogMessage().equals(app.getString(R.string.updateMessage)));
        saved = company(account.getId());
        assertEquals("آرایشگاه مهر نو", saved.get("CompanyName").getAsString());
        assertEquals(app.getString(R.string.default_lat), saved.get("Latitude").getAsString());
        // The local copy in shared preferences must carry the new name as well as the server.
        assertEquals("آرایشگاه مهر نو", Novin.getDataFromSharedPreferences(app).get(0).getTitle());
    }

    @Test
    public void productsWithAttributesAddedEditedDeleted() throws Exception {
        AccountList account = loggedInWithBusiness("09128888888", "ساندویچی");
        final AdminProductListActivity products = Robolectric.setupActivity(AdminProductListActivity.class);
        // The add button stays disabled until the list has loaded, so clicking earlier would start
        // nothing.
        waitUntil(() -> products.findViewById(R.id.AddButton).isEnabled());
        products.findViewById(R.id.AddButton).performClick();
        Intent add = nextStarted();
        final ProductFormActivity form = Robolectric.buildActivity(ProductFormActivity.class, add).setup().get();
        final RtlMaterialSpinner category = form.findViewById(R.id.spinnerCategory);
        waitUntil(() -> category.getAdapter() != null);
        form.findViewById(R.id.product_from_submit).performClick();
        // The product form reports an empty submit as a dialog message, not as a field error.
        assertTrue(latestDialogMessage().equals("تمامی فیلد ها را با دقت وارد نمایید."));

        // Raw position 1 is the first real category, since 0 is the hint row. Choosing it loads
        // that category's attribute fields, two here.
        category.setSelection(1);
        final android.widget.LinearLayout attributes = form.findViewById(R.id.AttributeLayout);
        waitUntil(() -> attributes.getChildCount() == 2);
        // The attribute fields are found by the ids 1 and 2, which the form gives them in order.
        EditText size = form.findViewById(1);
        setText(form, R.id.productform_name, "همبرگر");
        ((RtlMaterialSpinner) form.findViewById(R.id.spinnerPrice)).setSelection(1);
        setText(form, R.id.productform_price, "90000");
        form.findViewById(R.id.product_from_submit).performClick();
        // A submit with an attribute still empty puts the error on that attribute's field.
        assertNotNull(size.getError());
        choose(size, 2);
        assertEquals("بزرگ", size.getText().toString());
        choose((EditText) form.findViewById(2), 0);
        setText(form, R.id.productform_name, "همبرگر");
        ((RtlMaterialSpinner) form.findViewById(R.id.spinnerPrice)).setSelection(3);
        pickImage(form, R.id.product_form_btnUpload);
        waitUntil(() -> form.compressedImage != null);
        form.findViewById(R.id.product_from_submit).performClick();
        waitUntil(() -> latestDialogMessage().equals(app.getString(R.string.insertMessage)));
        ProductsList created = form.list.get(0);
        assertEquals("0", created.getPrice());
        assertEquals("تماس بگیرید", created.getPriceText());
        // Attributes are stored as "name : value" pairs joined by "_", here size first and bread
        // type second.
        assertEquals("اندازه : بزرگ_نوع نان : سفید", created.getAttribute());

        // The edit form is started by hand with the created product and the form's list, the same
        // extras the list screen would pass.
        Intent edit = new Intent(app, ProductFormActivity.class).putExtra("list", form.list).putExtra("product", created);
        final ProductFormActivity editForm = Robolectric.buildActivity(ProductFormActivity.class, edit).setup().get();
        final android.widget.LinearLayout editAttributes = editForm.findViewById(R.id.AttributeLayout);
        waitUntil(() -> editAttributes.getChildCount() == 2);
        // The attribute field is refilled with the stored value once the two attribute fields are
        // rebuilt.
        assertEquals("بزرگ", ((EditText) editForm.findViewById(1)).getText().toString());
        setText(editForm, R.id.productform_name, "همبرگر ویژه");
        editForm.findViewById(R.id.product_from_submit).performClick();
        waitUntil(() -> latestDialogMessage().equals(app.getString(R.string.updateMessage)));
        assertEquals("همبرگر ویژه", publicPage(account.getId()).getAsJsonArray("Products").get(0).getAsJsonObject().get("ProductName").getAsString());

        final AdminProductListActivity list = Robolectric.setupActivity(AdminProductListActivity.class);
        final RecyclerView rows = list.findViewById(R.id.productListRecycle);
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        // The delete button only acts after the confirmation alert's positive button. The row
        // count then drops to zero and the server page lists no products.
        row(rows, 0).findViewById(R.id.vh1DeleteButton).performClick();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> rows.getAdapter().getItemCount() == 0);
        assertEquals("با موفقیت حذف شد", latestDialogMessage());
        assertEquals(0, publicPage(account.getId()).getAsJsonArray("Products").size());
    }

    /** Opens the row's edit form from the list, as its edit button does. */
    private Intent editFrom(RecyclerView rows, int position) {
        // For these lists the edit button starts the form directly, so the started intent can be
        // built into the edit form.
        row(rows, position).findViewById(R.id.vh1EditButton).performClick();
        return nextStarted();
    }

    private static void confirmDelete(View deleteButton) {
        deleteButton.performClick();
        // Deleting takes the row's button plus the positive button of the confirmation alert.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void adsAddedEditedDeleted() throws Exception {
        loggedInWithBusiness("09121212121", "نمایشگاه خودرو");
        final AdminAdListActivity ads = Robolectric.setupActivity(AdminAdListActivity.class);
        final RecyclerView rows = ads.findViewById(R.id.adsListRecycle);
        waitUntil(() -> rows.getAdapter() != null);
        ads.findViewById(R.id.AddButton).performClick();
        Intent add = nextStarted();
        final AdminAdsFormActivity form = Robolectric.buildActivity(AdminAdsFormActivity.class, add).setup().get();
        // An empty ad submit must stop at the error on the title field.
        form.findViewById(R.id.adfrom_submit).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.adform_adTitle)).getError());

        setText(form, R.id.adform_adTitle, "فروش خودرو");
        ((RtlMaterialSpinner) form.findViewById(R.id.spinnerType)).setSelection(1);
        pick(form, R.id.spinnerCategory, null, 1, 0, 0);
        pick(form, R.id.spinnerPosition, null, 2, 1, 0);
        setText(form, R.id.adform_tel, "02133333333");
        setText(form, R.id.adform_address, "اصفهان");
        setText(form, R.id.adsform_description, "نو و کارکرده");
        form.findViewById(R.id.adfrom_submit).performClick();
        waitUntil(() -> latestDialogMessage().equals(app.getString(R.string.insertMessage)));
        AdDetails created = form.list.get(0);
        // The stored type, sub-category and county come from the spinner and the two pick calls
        // above.
        assertEquals("تولید و فروش", created.getType());
        assertEquals("200", created.getSubCategoryID());
        assertEquals("21", created.getCountyID());
        // Back on the list, the help tour that finds no row laid out yet leaves the screen usable.
        shadowOf(ads).receiveResult(add, 1, new Intent().putExtra("list", new java.util.ArrayList<>(form.list)));
        // Idling runs the list screen's work after receiving the result, and the recycler must
        // stay enabled afterwards.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(rows.isEnabled());

        // The same intent is reused below for the refused update, after the ad has been deleted.
        Intent edit = new Intent(app, AdminAdsFormActivity.class).putExtra("ad", created).putExtra("list", form.list);
        final AdminAdsFormActivity editForm = Robolectric.buildActivity(AdminAdsFormActivity.class, edit).setup().get();
        setText(editForm, R.id.adform_adTitle, "فروش فوری خودرو");
        editForm.findViewById(R.id.adfrom_submit).performClick();
        waitUntil(() -> latestDialogMessage().equals(app.getString(R.string.updateMessage)));

        final AdminAdListActivity list = Robolectric.setupActivity(AdminAdListActivity.class);
        final RecyclerView listRows = list.findViewById(R.id.adsListRecycle);
        waitUntil(() -> listRows.getAdapter() != null && listRows.getAdapter().getItemCount() == 1);
        // Ad rows reuse the companyList_name view for the title, and delete through
        // vh5DeleteButton.
        assertEquals("فروش فوری خودرو", ((TextView) row(listRows, 0).findViewById(R.id.companyList_name)).getText().toString());
        confirmDelete(row(listRows, 0).findViewById(R.id.vh5DeleteButton));
        waitUntil(() -> listRows.getAdapter().getItemCount() == 0);

        // An update that the server refuses (the ad is gone) keeps what was typed.
        final AdminAdsFormActivity refused = Robolectric.buildActivity(AdminAdsFormActivity.class, edit).setup().get();
        setText(refused, R.id.adform_adTitle, "فروش نقدی خودرو");
        refused.findViewById(R.id.adfrom_submit).performClick();
        // The server's 404 status ends the dialog message; the typed title must survive the
        // failure.
        waitUntil(() -> latestDialogMessage().endsWith("404"));
        assertEquals("فروش نقدی خودرو", ((EditText) refused.findViewById(R.id.adform_adTitle)).getText().toString());
    }

    @Test
    public void galleryImagesAddedEditedDeleted() throws Exception {
        AccountList account = loggedInWithBusiness("09121313131", "عکاسی نور");
        // The gallery id is passed as the string "1" and must come back as the int 1 on the
        // created item.
        final AdminImageListActivity images = Robolectric.buildActivity(AdminImageListActivity.class,
                new Intent(app, AdminImageListActivity.class).putExtra("galleryID", "1")).setup().get();
        final View empty = images.findViewById(R.id.buttonNoContent);
        // An empty gallery shows buttonNoContent, and clicking it starts the form with the same
        // galleryID.
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        empty.performClick();
        Intent add = nextStarted();
        assertEquals(GalleryFormActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("1", add.getStringExtra("galleryID"));

        final GalleryFormActivity form = Robolectric.buildActivity(GalleryFormActivity.class, add).setup().get();
        form.findViewById(R.id.from_submit).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.Galleryform_name)).getError());
        setText(form, R.id.Galleryform_name, "ویترین");
        pickImage(form, R.id.Galleryform_btnUpload);
        // The name is checked before the image, so the first submit fails on the name alone.
        waitUntil(() -> form.compressedImage != null);
        form.findViewById(R.id.from_submit).performClick();
        waitUntil(() -> latestDialogMessage().equals(app.getString(R.string.insertMessage)));
        GalleryItem created = form.list.get(0);
        assertEquals(1, created.getGalleryID());
        assertTrue(created.getUrl().endsWith(".jpg"));

        final AdminImageListActivity list = Robolectric.buildActivity(AdminImageListActivity.class,
                new Intent(app, AdminImageListActivity.class).putExtra("galleryID", "1")).setup().get();
        final RecyclerView rows = list.findViewById(R.id.ImageListRecycle);
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        final GalleryFormActivity editForm = Robolectric.buildActivity(GalleryFormActivity.class, editFrom(rows, 0)).setup().get();
        setText(editForm, R.id.Galleryform_name, "ویترین شب");
        editForm.findViewById(R.id.from_submit).performClick();
        waitUntil(() -> latestDialogMessage().equals(app.getString(R.string.updateMessage)));
        // The server's first image must carry the edited name, which proves the form updated
        // rather than inserted.
        assertEquals("ویترین شب", publicPage(account.getId()).getAsJsonArray("Images").get(0).getAsJsonObject().get("ImageName").getAsString());

        // Gallery rows delete through vh1DeleteButton, the same id as product rows.
        confirmDelete(row(rows, 0).findViewById(R.id.vh1DeleteButton));
        waitUntil(() -> rows.getAdapter().getItemCount() == 0);
        assertEquals(0, publicPage(account.getId()).getAsJsonArray("Images").size());
    }

    @Test
    public void managersAddedEditedDeleted() throws Exception {
        AccountList account = loggedInWithBusiness("09121414141", "شرکت ساختمانی");
        final AdminManagerListActivity managers = Robolectric.setupActivity(AdminManagerListActivity.class);
        final RecyclerView rows = managers.findViewById(R.id.managerListRecycle);
        waitUntil(() -> rows.getAdapter() != null);
        managers.findViewById(R.id.AddButton).performClick();
        final ManagerFormActivity form = Robolectric.buildActivity(ManagerFormActivity.class, nextStarted()).setup().get();
        setText(form, R.id.managerform_name, "رضا احمدی");
        // The name alone is not enough; the missing director field gets the error.
        form.findViewById(R.id.managerfrom_submit).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.managerform_director)).getError());
        setText(form, R.id.managerform_director, "مدیر فنی");
        setText(form, R.id.managerform_tel, "09121414142");
        form.findViewById(R.id.managerfrom_submit).performClick();
        waitUntil(() -> latestDialogMessage().equals(app.getString(R.string.insertMessage)));
        // The director text is stored as the manager's TypeOfPerson.
        assertEquals("مدیر فنی", form.list.get(0).getTypeOfPerson());

        final AdminManagerListActivity list = Robolectric.setupActivity(AdminManagerListActivity.class);
        final RecyclerView listRows = list.findViewById(R.id.managerListRecycle);
        waitUntil(() -> listRows.getAdapter() != null && listRows.getAdapter().getItemCount() == 1);
        final ManagerFormActivity editForm = Robolectric.buildActivity(ManagerFormActivity.class, editFrom(listRows, 0)).setup().get();
        setText(editForm, R.id.managerform_director, "مدیر عامل");
        editForm.findViewById(R.id.managerfrom_submit).performClick();
        waitUntil(() -> latestDialogMessage().equals(app.getString(R.string.updateMessage)));
        assertEquals("مدیر عامل", publicPage(account.getId()).getAsJsonArray("Managers").get(0).getAsJsonObject().get("TypeOfPerson").getAsString());

        confirmDelete(row(listRows, 0).findViewById(R.id.vh1DeleteButton));
        waitUntil(() -> listRows.getAdapter().getItemCount() == 0);
        assertEquals(0, publicPage(account.getId()).getAsJsonArray("Managers").size());
    }

    @Test
    public void appBuildRequestThenPayment() throws Exception {
        AccountList account = loggedInWithBusiness("09121515151", "قنادی شیرین");
        final BuildActivity build = Robolectric.buildActivity(BuildActivity.class,
                new Intent(app, BuildActivity.class).putExtra("account", account)).setup().get();
        build.findViewById(R.id.build_submit).performClick();
        assertNotNull(((EditText) build.findViewById(R.id.build_app_name)).getError());
        setText(build, R.id.build_app_name, "شیرینی آنلاین");
        pickImage(build, R.id.build_btnUpload);
        // The icon is set as soon as the image is picked, so no wait is needed here, unlike the
        // compressed images in the forms.
        assertNotNull(build.icon);
        build.findViewById(R.id.build_submit).performClick();
        // Submitting leads asynchronously to the payment screen, so the test waits until some
        // activity has been started.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(PaymentActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The newest build request recorded by the server is the one just sent.
        JsonObject request = server.buildRequests().get(server.buildRequests().size() - 1);
        assertEquals("شیرینی آنلاین", request.get("AppName").getAsString());
        assertEquals(String.valueOf(account.getId()), request.get("CompanyID").getAsString());
        // The request only flags that an icon was sent, as a boolean.
        assertTrue(request.get("Icon").getAsBoolean());
        assertTrue(((TextView) build.findViewById(R.id.message)).getText().toString().contains("شیرینی آنلاین"));
    }

    private static String page(Intent view) throws Exception {
        // The "\\A" delimiter makes the whole response one token, so next() returns the full page;
        // an empty response would make next() throw. The try block closes the stream.
        try (java.util.Scanner page = new java.util.Scanner(new java.net.URL(view.getData().toString()).openStream(), "UTF-8")) {
            return page.useDelimiter("\\A").next();
        }
    }

    /** Submits the payment form (the first tap shows the payment methods) and returns the bank page opened. */
    private Intent pay(PaymentActivity payment) throws Exception {
        payment.findViewById(R.id.payment_submit).performClick();
        // Two taps: the first shows the payment methods, the second submits.
        payment.findViewById(R.id.payment_submit).performClick();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return nextStarted();
    }

    /** Lets late price answers land: the app-type spinner can ask for a price more than once. */
    private static void settle() throws InterruptedException {
        // Fifty rounds of idling with 10 ms sleeps give about half a second for late price replies
        // to arrive before the next change.
        for (int i = 0; i < 50; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void paymentForTheAppAndForAnAdsScore() throws Exception {
        AccountList account = loggedInWithBusiness("09121616161", "کفش ملی");
        final PaymentActivity payment = Robolectric.setupActivity(PaymentActivity.class);
        final TextView price = payment.findViewById(R.id.payment_price);
        // 500000 is the starting price shown before any choice is made.
        waitUntil(() -> price.getText().toString().contains("500000"));
        settle();
        ((RtlMaterialSpinner) payment.findViewById(R.id.spinnerAppََ)).setSelection(2);
        // Raw position 2 chooses the second app type, whose price shows as 1200000.
        waitUntil(() -> price.getText().toString().contains("1200000"));
        settle();
        ((RtlMaterialSpinner) payment.findViewById(R.id.spinnercount)).setSelection(3);
        // The asserted total is three times the 1200000 shown before.
        waitUntil(() -> price.getText().toString().contains("3600000"));
        Intent bank = pay(payment);
        // The bank URL names the "online_app" type and the business's account ID.
        assertTrue(bank.getData().toString().startsWith(app.getString(R.string.domain) + "/appscore.aspx?type=online_app&id=" + account.getId()));
        JsonObject invoice = server.invoices().get(server.invoices().size() - 1);
        assertEquals(3600000, invoice.get("Amount").getAsLong());
        assertEquals(false, invoice.get("Paid").getAsBoolean());
        // The bank page is fetched again each time, so it changes from unpaid to paid once the
        // server marks the invoice.
        assertTrue(page(bank).contains("پرداخت نشده"));
        server.markPaid(invoice.get("InvoiceID").getAsInt());
        assertTrue(page(bank).contains("پرداخت شده"));

        // The ad is created directly on the server with the account's token, so no form is
        // involved.
        int adId = server.addItem("Ads", account.getToken(), fields("Title", "حراج کفش"));
        final PaymentActivity score = Robolectric.buildActivity(PaymentActivity.class, new Intent(app, PaymentActivity.class)
                .putExtra("type", "ad").putExtra("id", String.valueOf(adId))).setup().get();
        final TextView scorePrice = score.findViewById(R.id.payment_price);
        waitUntil(() -> scorePrice.getText().toString().contains("150000"));
        // The ad's score payment goes to the bank with type=ad and the ad's ID, and its invoice
        // targets that ID for 150000.
        assertTrue(pay(score).getData().toString().contains("type=ad&id=" + adId));
        invoice = server.invoices().get(server.invoices().size() - 1);
        assertEquals(adId, invoice.get("TargetID").getAsInt());
        assertEquals(150000, invoice.get("Amount").getAsLong());
    }

    @Test
    public void formsReturnToLoginWhenNobodyIsLoggedIn() {
        // With nobody logged in, each screen must finish at once and start LoginActivity.
        for (Class<? extends android.app.Activity> screen : java.util.Arrays.asList(
                ProductFormActivity.class, AdminAdListActivity.class, GalleryFormActivity.class, ManagerFormActivity.class)) {
            // The same intent carries galleryID for every screen in the loop.
            Intent intent = new Intent(app, screen).putExtra("galleryID", "2");
            assertTrue(Robolectric.buildActivity(screen, intent).setup().get().isFinishing());
            assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void listsLoadAgainWhenAFormReturnsAfterAFailedLoad() throws Exception {
        // An account with a token the server does not know, so every list load is answered with
        // 401.
        AccountList unknown = new AccountList();
        unknown.setId(99);
        unknown.setToken("unknown");
        app.getSharedPreferences("Prefs", 0).edit().putString("LoginToken", "unknown").putString("RandomNumber", "1")
                .putString("Account", GSON.toJson(unknown)).commit();
        for (Class<? extends android.app.Activity> screen : java.util.Arrays.asList(AdminAdListActivity.class,
                AdminProductListActivity.class, AdminImageListActivity.class, AdminManagerListActivity.class)) {
            android.app.Activity list = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("galleryID", "2")).setup().get();
            // Waits for the first 401 dialog and keeps it, so the next wait can demand a new one.
            waitUntil(() -> latestDialogMessage().endsWith("401"));
            final android.app.Dialog failed = ShadowDialog.getLatestDialog();
            list.findViewById(R.id.AddButton).performClick();
            // Returning from the form with an empty list must make the screen load again, shown by
            // a fresh 401 dialog.
            shadowOf(list).receiveResult(nextStarted(), 1, new Intent().putExtra("list", new java.util.ArrayList<android.os.Parcelable>()));
            waitUntil(() -> ShadowDialog.getLatestDialog() != failed && latestDialogMessage().endsWith("401"));
        }
    }
}
