/*
 * Base class for Robolectric tests that run the app's screens against BackendServer, which listens
 * on the host and port of the app's R.string.domain. Before each test it starts the server or
 * reuses the running one, and seeds one business once per JVM. The server's state therefore
 * carries over from test to test. The helpers pump the main looper until a condition holds, read
 * the latest dialog or started intent, and seed businesses and their items. They also log in
 * through the same captcha, SMS and RSA steps the app uses, storing LoginToken, RandomNumber and
 * Account in the "Prefs" preferences. The picker helpers replay the activity result into the
 * calling screen.
 */
package caldedex.ir.caldedex;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import ir.caldedex.appbuilder.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's screens against the in-process stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestSupport {
    /**
     * Static because BackendServer.start hands back the same running instance on every call, so
     * every test shares one server and all the data earlier tests added.
     */
    protected static BackendServer server;
    /** The business of R.string.companyID (1), the first one the server holds. */
    protected static String[] home;
    protected static final Gson GSON = new Gson();
    /**
     * Robolectric's application for the current test. Its "Prefs" preferences are where the login
     * helpers put what the app reads.
     */
    protected final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // Only the first call in the JVM opens the socket. Later calls return the existing server
        // untouched.
        server = BackendServer.start(app.getString(R.string.domain));
        // Seeded once, because the server's data outlives each test. Ids count up from 1 on a
        // fresh server, so the first company made gets CompanyID 1.
        if (home == null) {
            home = seedBusiness("09120000000", "کافه نمونه");
        }
    }

    /** Lets the main looper run until the condition holds (Retrofit and Glide call back there). */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of idling the looper and sleeping 10 ms, about ten seconds in all. The
        // sleep gives the server's and the HTTP client's background threads time to post their
        // callbacks.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle runs callbacks posted after the condition first held. The assert then
        // fails the test if the loop ran out of rounds.
        shadowOf(getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    protected static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives "" when there is no dialog or no message view, so callers can compare with equals
        // without a null check.
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    protected Intent nextStarted() {
        // Pops the intent, so each call consumes one started activity. Gives null once none are
        // left.
        return shadowOf(app).getNextStartedActivity();
    }

    protected static Map<String, String> fields(String... pairs) {
        Map<String, String> map = new HashMap<>();
        // Reads key/value pairs; an odd count throws ArrayIndexOutOfBoundsException on the last
        // key. For a repeated key, the later value wins.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** A business with a product, a gallery image, a portfolio image, a manager and an ad. */
    protected String[] seedBusiness(String mobile, String name) {
        // addCompany answers "id|token"; the split is on a literal bar, hence the escaped regex.
        // [0] is the CompanyID and [1] is the business token that every item below is attached by.
        String[] idToken = server.addCompany(mobile, fields("CompanyName", name, "Title", "بهترین ها",
                "Description", "توضیح " + name, "MainCategoryID", "1", "CategoryID", "10",
                "StateID", "1", "CountyID", "11", "IndustryID", "-1")).split("\\|");
        server.addItem("Products", idToken[1], fields("ProductName", "ساندویچ", "Price", "50000",
                "SubCategoryID", "100", "Description", "تازه", "ProudctImageUrl", "p.jpg"));
        // A non-numeric price: the server's saveItem keeps it as PriceText and stores Price as
        // "0". The product above keeps Price "50000".
        server.addItem("Products", idToken[1], fields("ProductName", "پیتزا", "Price", "تماس بگیرید", "SubCategoryID", "100"));
        // The three images carry three different GalleryIDs, so the server's Image listing, which
        // filters by gallery, finds exactly one in each.
        server.addItem("Image", idToken[1], fields("ImageName", "سالن", "GalleryID", "2", "ImageUrl", "g.jpg"));
        server.addItem("Image", idToken[1], fields("ImageName", "پروژه", "GalleryID", "3", "ImageUrl", "r.jpg"));
        server.addItem("Image", idToken[1], fields("ImageName", "اسلاید", "GalleryID", "1", "ImageUrl", "s.jpg"));
        server.addItem("Manager", idToken[1], fields("PersonName", "علی رضایی", "TypeOfPerson", "مدیر عامل"));
        // Uses lower-case "description" and "StatesID" as the ad fields. The server's search falls
        // back to StatesID when StateID is empty, and it matches text in both description keys.
        server.addItem("Ads", idToken[1], fields("Title", "فروش ویژه " + name, "description", "تخفیف",
                "MainCategoryID", "1", "CategoryID", "10", "SubCategoryID", "100", "StatesID", "1", "CountyID", "11", "IndustryID", "-1"));
        return idToken;
    }

    /** Logs the mobile number in through the server's login steps and stores the session as the app does. */
    protected String loggedIn(String mobile) throws Exception {
        String domain = app.getString(R.string.domain);
        // Fetching the image makes the server draw fresh digits for this mobile number. The image
        // bytes themselves are thrown away.
        new java.net.URL(domain + "/api/fa/user/captcha/" + mobile).openStream().close();
        APIService service = ServiceGenerator.createService(APIService.class);
        Map<String, okhttp3.RequestBody> parts = new HashMap<>();
        parts.put("mobile", okhttp3.RequestBody.create(okhttp3.MultipartBody.FORM, mobile));
        // The digits are read straight from the server in-process, since the image is never read.
        parts.put("captcha", okhttp3.RequestBody.create(okhttp3.MultipartBody.FORM, server.captcha(mobile)));
        service.SendMobileNumber_captcha(parts).execute();
        String key = service.GetPublicKey().execute().body();
        // Pulls the Base64 modulus out of the RSAKeyValue XML. The sign argument 1 reads the bytes
        // as positive, matching the server, which strips a leading zero byte before encoding.
        java.math.BigInteger modulus = new java.math.BigInteger(1, android.util.Base64.decode(
                key.replaceAll(".*<Modulus>(.*)</Modulus>.*", "$1"), 0));
        java.math.BigInteger exponent = new java.math.BigInteger(1, android.util.Base64.decode(
                key.replaceAll(".*<Exponent>(.*)</Exponent>.*", "$1"), 0));
        // Ten characters. The server keeps the decrypted value as the user's randomNumber and
        // accepts a write only when its Challenge header is MD5(challenge + that value), so the
        // same value must go into the preferences.
        String random = Novin.CreateRandom(10);
        parts.put("rn", okhttp3.RequestBody.create(okhttp3.MultipartBody.FORM, server.smsCode(mobile)));
        parts.put("value", okhttp3.RequestBody.create(okhttp3.MultipartBody.FORM, RSACipher.encriptData(random, modulus, exponent)));
        String token = service.Login(parts, 1).execute().body();
        // commit writes synchronously, so an activity built right after this sees the token and
        // the random number.
        app.getSharedPreferences("Prefs", 0).edit().putString("LoginToken", token).putString("RandomNumber", random).commit();
        return token;
    }

    /** Logs in and makes a new business of the user the current account, as AdminActivity does. */
    protected AccountList loggedInWithBusiness(String mobile, String name) throws Exception {
        loggedIn(mobile);
        // Added directly on the server rather than through the signed company form, and with only
        // the name and two category fields.
        String[] idToken = server.addCompany(mobile, fields("CompanyName", name, "MainCategoryID", "1", "CategoryID", "10")).split("\\|");
        AccountList account = new AccountList();
        account.setId(Integer.parseInt(idToken[0]));
        account.setToken(idToken[1]);
        account.setTitle(name);
        // The app's current account is this JSON under "Account". Id and Token come from the
        // server's "id|token" answer.
        app.getSharedPreferences("Prefs", 0).edit().putString("Account", GSON.toJson(account)).commit();
        return account;
    }

    /** The list's row at the position, after laying the list out. */
    protected static android.view.View row(android.support.v7.widget.RecyclerView list, int position) {
        // Without a measure and layout pass, the RecyclerView binds no holders and the lookup
        // below returns null. Positions outside the 1000×2000 area still have none.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs the picker that the view opens, searching (unless null) and tapping rows, and hands its result back. */
    protected void pick(android.app.Activity caller, int viewId, String search, int... rows) {
        // The click must start an activity, or nextStarted gives null and the picker can't be
        // built from the request.
        caller.findViewById(viewId).performClick();
        Intent request = nextStarted();
        CategoryListActivity picker = Robolectric.buildActivity(CategoryListActivity.class, request).setup().get();
        if (search != null) {
            setText(picker, R.id.search_edittext, search);
        }
        android.support.v7.widget.RecyclerView list = picker.findViewById(R.id.list);
        for (int position : rows) {
            row(list, position).performClick();
        }
        // Delivers the picker's result code and data to the caller as its onActivityResult for the
        // same request intent.
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Answers the image chooser that the view opens with a PNG file, as ImagePicker receives it. */
    protected void pickImage(android.app.Activity caller, int viewId) throws Exception {
        caller.findViewById(viewId).performClick();
        Intent chooser = nextStarted();
        java.io.File png = new java.io.File(app.getCacheDir(), "picked.png");
        // Borrows a captcha image as a real PNG file. This also stores captcha digits on the
        // server under the key "picker".
        try (java.io.InputStream in = new java.net.URL(app.getString(R.string.domain) + "/api/fa/user/captcha/picker").openStream()) {
            java.nio.file.Files.copy(in, png.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        // Returns the file's Uri as the chooser's data with RESULT_OK, overwriting any earlier
        // picked.png.
        shadowOf(caller).receiveResult(chooser, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(png)));
    }

    protected static android.support.v7.app.AlertDialog latestAlert() {
        // Throws ClassCastException if the latest dialog is not a support AlertDialog; null passes
        // through as null.
        return (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void setText(android.app.Activity activity, int id, String text) {
        ((android.widget.EditText) activity.findViewById(id)).setText(text);
    }

    /** The business's public page as the server sends it. */
    protected static JsonObject publicPage(int id) throws Exception {
        // The server builds the page object, then sends its text as a JSON string, so the body
        // arrives as text and is parsed a second time. The page holds Company, Products, Images
        // and Managers.
        String body = ServiceGenerator.createService(APIService.class).GetCompanyDetails(null, id, 0).execute().body();
        return new JsonParser().parse(body).getAsJsonObject();
    }
}
