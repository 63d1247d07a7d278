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

import ir.caldedex.appbuilder.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdminJobsTest extends ServerTestSupport {

    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Ticks one value in the attribute's choice dialog and confirms it. */
    private static void choose(EditText attribute, int value) {
        attribute.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.widget.ListView values = latestAlert().getListView();
        values.performItemClick(values.getAdapter().getView(value, null, values), value, value);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static JsonObject company(int id) throws Exception {
        return publicPage(id).getAsJsonObject("Company");
    }

    @Test
    public void companyFormNewAndEdit() throws Exception {
        loggedIn("09127777777");
        final AdminCompanyActivity form = Robolectric.buildActivity(AdminCompanyActivity.class,
                new Intent(app, AdminCompanyActivity.class).putExtra("action", "new")).setup().get();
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
        form.findViewById(R.id.company_form_btnMap).performClick();
        Intent mapRequest = nextStarted();
        MapsActivity map = Robolectric.buildActivity(MapsActivity.class, mapRequest).setup().get();
        map.findViewById(R.id.map_confirm).performClick();
        shadowOf(form).receiveResult(mapRequest, 1, shadowOf(map).getResultIntent());
        pickImage(form, R.id.company_form_btnUpload);
        waitUntil(() -> form.compressedImage != null);

        form.findViewById(R.id.companyfrom_submit).performClick();
        waitUntil(() -> latestDialogMessage().equals("کسب و کار شما با موفقیت ثبت شد"));
        AccountList account = GSON.fromJson(app.getSharedPreferences("Prefs", 0).getString("Account", ""), AccountList.class);
        JsonObject saved = company(account.getId());
        assertEquals("11", saved.get("CategoryID").getAsString());
        assertEquals("11", saved.get("CountyID").getAsString());
        assertEquals(app.getString(R.string.default_lat), saved.get("Latitude").getAsString());
        assertTrue(saved.get("ImageUrl").getAsString().endsWith(".jpg"));

        final AdminCompanyActivity edit = Robolectric.setupActivity(AdminCompanyActivity.class);
        waitUntil(() -> edit.companyName.getText().toString().equals("آرایشگاه مهر"));
        assertEquals("آموزش", ((TextView) edit.findViewById(R.id.spinnerCategory)).getText().toString());
        setText(edit, R.id.companyform_companyName, "آرایشگاه مهر نو");
        edit.findViewById(R.id.companyfrom_submit).performClick();
        waitUntil(() -> latestDialogMessage().equals(app.getString(R.string.updateMessage)));
        saved = company(account.getId());
        assertEquals("آرایشگاه مهر نو", saved.get("CompanyName").getAsString());
        assertEquals(app.getString(R.string.default_lat), saved.get("Latitude").getAsString());
        assertEquals("آرایشگاه مهر نو", Novin.getDataFromSharedPreferences(app).get(0).getTitle());
    }

    @Test
    public void productsWithAttributesAddedEditedDeleted() throws Exception {
        AccountList account = loggedInWithBusiness("09128888888", "ساندویچی");
        final AdminProductListActivity products = Robolectric.setupActivity(AdminProductListActivity.class);
        waitUntil(() -> products.findViewById(R.id.AddButton).isEnabled());
        products.findViewById(R.id.AddButton).performClick();
        Intent add = nextStarted();
        final ProductFormActivity form = Robolectric.buildActivity(ProductFormActivity.class, add).setup().get();
        final RtlMaterialSpinner category = form.findViewById(R.id.spinnerCategory);
        waitUntil(() -> category.getAdapter() != null);
        form.findViewById(R.id.product_from_submit).performClick();
        assertTrue(latestDialogMessage().equals("تمامی فیلد ها را با دقت وارد نمایید."));

        category.setSelection(1);
        final android.widget.LinearLayout attributes = form.findViewById(R.id.AttributeLayout);
        waitUntil(() -> attributes.getChildCount() == 2);
        EditText size = form.findViewById(1);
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
        assertEquals("اندازه : بزرگ_نوع نان : سفید", created.getAttribute());

        Intent edit = new Intent(app, ProductFormActivity.class).putExtra("list", form.list).putExtra("product", created);
        final ProductFormActivity editForm = Robolectric.buildActivity(ProductFormActivity.class, edit).setup().get();
        final android.widget.LinearLayout editAttributes = editForm.findViewById(R.id.AttributeLayout);
        waitUntil(() -> editAttributes.getChildCount() == 2);
        assertEquals("بزرگ", ((EditText) editForm.findViewById(1)).getText().toString());
        setText(editForm, R.id.productform_name, "همبرگر ویژه");
        editForm.findViewById(R.id.product_from_submit).performClick();
        waitUntil(() -> latestDialogMessage().equals(app.getString(R.string.updateMessage)));
        assertEquals("همبرگر ویژه", publicPage(account.getId()).getAsJsonArray("Products").get(0).getAsJsonObject().get("ProductName").getAsString());

        final AdminProductListActivity list = Robolectric.setupActivity(AdminProductListActivity.class);
        final RecyclerView rows = list.findViewById(R.id.productListRecycle);
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        row(rows, 0).findViewById(R.id.vh1DeleteButton).performClick();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> rows.getAdapter().getItemCount() == 0);
        assertEquals(0, publicPage(account.getId()).getAsJsonArray("Products").size());
    }
}
