/*
 * Walks the screens reachable without signing in, each built from the intent a previous screen
 * started or from data the server serves: the disabled screen, web pages, company profile,
 * products and their details, gallery and photo, managers, the contact form with captcha, the
 * search filter with its pickers, ad details and notifications. Shared text is read back out of
 * chooser intents, and lists from the public page are decoded with Gson into the parcelable types
 * the screens expect.
 */
package caldedex.ir.caldedex;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import ir.caldedex.appbuilder.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PublicScreensTest extends ServerTestSupport {

    /**
     * The element type is erased at runtime, so the ArrayList type is built with
     * TypeToken.getParameterized for Gson to decode each entry into T.
     */
    private static <T> ArrayList<T> listOf(JsonObject page, String key, Class<T> type) {
        return GSON.fromJson(page.get(key), TypeToken.getParameterized(ArrayList.class, type).getType());
    }

    private static String sharedText(Intent chooser) {
        // A share click starts a chooser, and the original send intent carrying the text is
        // wrapped in its EXTRA_INTENT.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void disabledScreenOpensAboutTheApp() {
        DisableActivity disabled = Robolectric.setupActivity(DisableActivity.class);
        // The contact button leads to the aboutapp web page, not to a form.
        disabled.findViewById(R.id.contact).performClick();
        Intent next = nextStarted();
        assertEquals("aboutapp", next.getStringExtra("pageName"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        // This page is loaded straight by URL, built from the domain string and id 5.
        assertEquals(app.getString(R.string.domain) + "/aboutapp.html?id=5", shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void aboutUsFromTheBusinessAndTermsPage() throws Exception {
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("pageName", "aboutus");
        final WebView web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get().webView;
        // The aboutus page is filled asynchronously with loadDataWithBaseURL, so the test waits
        // for that call before reading its data.
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("توضیح کافه نمونه"));

        intent = new Intent(app, WebViewActivity.class).putExtra("pageName", "appterms");
        WebViewActivity terms = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // Unlike aboutus, the terms page loads a fixed URL at once, with no wait.
        assertEquals(app.getString(R.string.domain) + "/appterms.html?id=5", shadowOf(terms.webView).getLastLoadedUrl());
    }

    @Test
    public void companyProfileAndShareText() throws Exception {
        // Business 1's company record is taken from the public page and passed to the profile as a
        // parcelable extra.
        CompanyDetails company = GSON.fromJson(publicPage(1).get("Company"), CompanyDetails.class);
        CompanyActivity profile = Robolectric.buildActivity(CompanyActivity.class,
                new Intent(app, CompanyActivity.class).putExtra("contact", company)).setup().get();
        assertEquals("کافه نمونه", ((TextView) profile.findViewById(R.id.ProductDetails_mainTitle)).getText().toString());
        assertEquals("توضیح کافه نمونه", ((TextView) profile.findViewById(R.id.ProductDetails_tv_desc)).getText().toString());
        profile.findViewById(R.id.product_details_share_button).performClick();
        // The shared text is the name, the second line, a blank line, then the share link followed
        // by the company's random number and 1.html.
        assertEquals("کافه نمونه\nبهترین ها\n\n" + app.getString(R.string.shareLink) + company.getRandomNumber() + "1.html",
                sharedText(nextStarted()));
    }

    @Test
    public void productsGridToDetailsOrderImageAndShare() throws Exception {
        ArrayList<ProductsList> products = listOf(publicPage(1), "Products", ProductsList.class);
        ProductsActivity grid = Robolectric.buildActivity(ProductsActivity.class,
                new Intent(app, ProductsActivity.class).putParcelableArrayListExtra("productlist", products)).setup().get();
        RecyclerView list = grid.findViewById(R.id.productListRecycle);
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, 0).performClick();
        Intent next = nextStarted();
        // A row click passes the product id to the details screen.
        assertEquals(products.get(0).getProductID(), next.getStringExtra("id"));

        ProductDetailsActivity details = Robolectric.buildActivity(ProductDetailsActivity.class, next).setup().get();
        assertEquals("ساندویچ", ((TextView) details.findViewById(R.id.ProductDetails_mainTitle)).getText().toString());
        // The secondary title contains the price 50000 among other text.
        assertTrue(((TextView) details.findViewById(R.id.ProductDetails_secondaryTitle)).getText().toString().contains("50000"));

        details.findViewById(R.id.order_submit).performClick();
        Intent order = nextStarted();
        assertEquals(ContactFormActivity.class.getName(), order.getComponent().getClassName());
        // Ordering reuses the contact form, with the product name as its title.
        assertEquals("ساندویچ", order.getStringExtra("title"));

        details.findViewById(R.id.company_image).performClick();
        // The image URL is the image_path string plus the stored file name.
        assertEquals(app.getString(R.string.image_path) + "p.jpg", nextStarted().getStringExtra("ImageUrl"));

        details.findViewById(R.id.product_details_share_button).performClick();
        assertTrue(sharedText(nextStarted()).startsWith("ساندویچ\n\n" + app.getString(R.string.shareLinkProduct)));
    }

    @Test
    public void galleryOpensPhoto() throws Exception {
        ArrayList<GalleryItem> images = listOf(publicPage(1), "Images", GalleryItem.class);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, new Intent(app, GalleryActivity.class)
                .putParcelableArrayListExtra("imagelist", images).putExtra("galleryID", "2")).setup().get();
        RecyclerView list = gallery.findViewById(R.id.rv_gallery);
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, 0).performClick();
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, nextStarted()).setup().get();
        // The photo screen's action bar title is the caption of the image clicked in the gallery.
        assertEquals("سالن", photo.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void managersAreListed() throws Exception {
        ArrayList<ManagersList> managers = listOf(publicPage(1), "Managers", ManagersList.class);
        ManagersActivity screen = Robolectric.buildActivity(ManagersActivity.class,
                new Intent(app, ManagersActivity.class).putParcelableArrayListExtra("managerlist", managers)).setup().get();
        View row = row((RecyclerView) screen.findViewById(R.id.managerListRecycle), 0);
        assertEquals("علی رضایی", ((TextView) row.findViewById(R.id.vh1_title)).getText().toString());
        // The subtitle joins the director label and the manager's role with " : ".
        assertEquals(app.getString(R.string.director) + " : مدیر عامل", ((TextView) row.findViewById(R.id.vh1_subtitle)).getText().toString());
    }

    @Test
    public void contactFormSendsWithCaptchaAndRefusesEmptyFields() throws Exception {
        ContactFormActivity form = Robolectric.setupActivity(ContactFormActivity.class);
        // Submitting with empty fields sets an error on the name field and shows no dialog, so
        // nothing is sent.
        form.findViewById(R.id.cfrom_submit).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.contactform_Name)).getError());
        assertNull(ShadowDialog.getLatestDialog());

        ((EditText) form.findViewById(R.id.contactform_Name)).setText("مریم");
        ((EditText) form.findViewById(R.id.contactform_subject)).setText("سفارش");
        ((EditText) form.findViewById(R.id.contactform_mobile)).setText("09121111111");
        ((EditText) form.findViewById(R.id.contactform_email)).setText("m@example.com");
        ((EditText) form.findViewById(R.id.contactform_description)).setText("ده عدد");
        form.findViewById(R.id.cfrom_submit).performClick();
        // The captcha dialog appears asynchronously, so the test waits for form.alert to be
        // showing before typing into it.
        waitUntil(() -> form.alert != null && form.alert.isShowing());
        ((EditText) form.alert.findViewById(R.id.CaptchaText)).setText(server.captcha("nouser"));
        // Sending uses the captcha the server issued for nouser, typed in just above.
        form.alert.findViewById(R.id.SendCaptcha).performClick();
        waitUntil(() -> latestDialogMessage().equals("پیام شما با موفقیت ارسال شد."));
        // The last recorded message is the one just sent, so its fields must match the form.
        JsonObject sent = server.contactMessages().get(server.contactMessages().size() - 1);
        assertEquals("سفارش", sent.get("subject").getAsString());
        assertEquals("m@example.com", sent.get("email").getAsString());
        assertEquals("09121111111", sent.get("mobile").getAsString());
    }

    @Test
    public void searchFormWithCategoryAndLocationPickers() {
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class,
                new Intent(app, FilterActivity.class).putExtra("target", "product")).setup().get();
        // The category pick resolves to main 2, category 20 and subcategory 200, and the position
        // pick resolves to province 1 and city 11 while industry stays -1, as the result below
        // asserts.
        pick(filter, R.id.spinnerCategory, "لبنیات", 0);
        pick(filter, R.id.spinnerPosition, null, 1, 1, 0);
        ((EditText) filter.findViewById(R.id.searchEditText)).setText("شیر");
        filter.findViewById(R.id.FilterForm_submit).performClick();
        // Submit finishes with result code 1 and puts every filter field in a string extra,
        // including the target the screen was opened with.
        Intent result = shadowOf(filter).getResultIntent();
        assertEquals(1, shadowOf(filter).getResultCode());
        assertEquals("2", result.getStringExtra("maincategory"));
        assertEquals("20", result.getStringExtra("category"));
        assertEquals("200", result.getStringExtra("subcategory"));
        assertEquals("1", result.getStringExtra("provinceID"));
        assertEquals("11", result.getStringExtra("cityID"));
        assertEquals("-1", result.getStringExtra("industryID"));
        assertEquals("product", result.getStringExtra("target"));
        assertEquals("شیر", result.getStringExtra("searchText"));

        // A search after a first-level pick finds an item under another first-level category.
        filter.findViewById(R.id.spinnerCategory).performClick();
        CategoryListActivity picker = Robolectric.buildActivity(CategoryListActivity.class, nextStarted()).setup().get();
        RecyclerView rows = picker.findViewById(R.id.list);
        // Row 1 is picked first; the search that follows still returns the matching item, and its
        // level1 is main category 2.
        row(rows, 1).performClick();
        setText(picker, R.id.search_edittext, "لبنیات");
        row(rows, 0).performClick();
        assertEquals("2", ((CategoryList) shadowOf(picker).getResultIntent().getParcelableExtra("level1")).getID());
    }

    @Test
    public void adDetailsWithShareText() throws Exception {
        String adId = null;
        // The ad id is fetched straight through the API with every filter at -1; Gson decodes
        // untyped body elements as maps, so AdID is read by key and the last match wins, and adId
        // stays null if nothing matches.
        for (Object found : ServiceGenerator.createService(APIService.class).SearchAd(-1, -1, -1, -1, -1, -1, 1, "کافه نمونه").execute().body()) {
            adId = String.valueOf(((java.util.Map<?, ?>) found).get("AdID"));
        }
        AdDetailsActivity details = Robolectric.buildActivity(AdDetailsActivity.class,
                new Intent(app, AdDetailsActivity.class).putExtra("id", adId).putExtra("rn", "0")).setup().get();
        final TextView title = details.findViewById(R.id.ProductDetails_mainTitle);
        // The ad is loaded after the screen opens, so the test waits for a non-empty title.
        waitUntil(() -> title.getText().length() > 0);
        assertEquals("فروش ویژه کافه نمونه", title.getText().toString());
        details.findViewById(R.id.product_details_share_button).performClick();
        assertTrue(sharedText(nextStarted()).startsWith("فروش ویژه کافه نمونه\n\n" + app.getString(R.string.share_add_link)));
    }

    @Test
    public void notificationScreenShowsItsContent() {
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class,
                new Intent(app, NotificationActivity.class).putExtra("notifyContent", "<p>تخفیف امروز</p>")).setup().get();
        // The WebView is reached as the first child of RelativeLayout1.
        WebView web = (WebView) ((android.view.ViewGroup) screen.findViewById(R.id.RelativeLayout1)).getChildAt(0);
        // The notifyContent HTML is loaded as data, unchanged.
        assertEquals("<p>تخفیف امروز</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
    }
}
