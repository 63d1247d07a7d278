/*
 * End-to-end tests of the app's start, push notifications, crash reporting, login and admin hub,
 * run against the shared server. The start test relies on the server's licence check refusing,
 * then cuts the network to reach the retry dialog. The push test feeds pushes to the messaging
 * service as intents and replays the notification's tap through the splash screen. The login test
 * walks through an empty, a wrong and a right captcha, then the SMS code. The admin test drives
 * the account spinner through reloading, a new business and logging out.
 */
package caldedex.ir.caldedex;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import ir.caldedex.appbuilder.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartLoginAdminTest extends ServerTestSupport {

    @Test
    public void startEndsOnTheDisabledScreenOrOffersRetry() throws Exception {
        // The server's CheckApp2 answer always has IsApproved "false", so the splash screen ends
        // on DisableActivity with that config as the "app" extra.
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = nextStarted();
        assertEquals(DisableActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("false", ((AppConfig) next.getParcelableExtra("app")).getIsApproved());

        // Closes only the socket; the server's data stays. The finally reopens it so later tests
        // have a network again.
        server.setReachable(false);
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            waitUntil(() -> latestDialogMessage().equals(app.getString(R.string.message)));
        } finally {
            server.setReachable(true);
        }
    }

    @Test
    public void pushNotificationOpensTheLinkOrTheNotificationScreen() {
        // Per the messaging service, title and body form the notification part; "notification" and
        // "content" go into the data.
        Intent push = new Intent(app, MyFirebaseMessagingService.class).putExtra("from", "server")
                .putExtra("title", "تخفیف").putExtra("body", "امروز").putExtra("notification", "text").putExtra("content", "<p>سلام</p>");
        // A data-only push (no title or body) shows nothing.
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent(app, MyFirebaseMessagingService.class)
                .putExtra("from", "server").putExtra("notification", "text")).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The data-only push must have posted nothing before the full push is sent.
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("تخفیف", shadowOf(notification).getContentTitle().toString());
        // The tap leads back to SplashActivity, which routes on the push's data.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());

        // With notification type "text", the splash screen forwards the content to
        // NotificationActivity as "notifyContent".
        Robolectric.buildActivity(SplashActivity.class, tap).setup();
        Intent opened = nextStarted();
        assertEquals(NotificationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("<p>سلام</p>", opened.getStringExtra("notifyContent"));

        // With type "Link", the content is opened as a Uri instead.
        Robolectric.buildActivity(SplashActivity.class, new Intent(tap).putExtra("notification", "Link")
                .putExtra("content", "http://localhost/offer")).setup();
        assertEquals(Uri.parse("http://localhost/offer"), nextStarted().getData());
    }

    @Test
    public void crashReportReachesTheServer() throws Exception {
        // Calls the default handler directly, without killing the thread. The report reaches the
        // server's SaveError, which appends the request body to its error log.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash-report-test"));
        waitUntil(() -> {
            try {
                return server.errorLog().contains("crash-report-test");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void loginWithCaptchaSmsCodeAndRsa() throws Exception {
        final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login._mobileNumberText.setText("09124444444");
        login._sendButton.performClick();
        waitUntil(() -> login.alert != null && login.alert.isShowing());
        EditText captcha = login.alert.findViewById(R.id.CaptchaText);
        login.alert.findViewById(R.id.SendCaptcha).performClick();
        // Asserted without waiting: an empty captcha is refused on the device before any request
        // is made.
        assertTrue(login.errorMessage.isShown());
        assertEquals("لطفا عدد تصادفی نمایش داده شده را وارد نمایید.", login.errorMessage.getText().toString());

        // Six digits can never equal the five-digit captcha (10000 to 99999), so the server
        // answers "1". It keeps the captcha on a failed try, so the right digits still work below.
        captcha.setText(server.captcha("09124444444") + "0");
        login.alert.findViewById(R.id.SendCaptcha).performClick();
        waitUntil(() -> login.errorMessage.getText().toString().startsWith("عدد تصادفی"));
        assertEquals(android.view.View.GONE, login._loginButton.getVisibility());

        captcha.setText(server.captcha("09124444444"));
        login.alert.findViewById(R.id.SendCaptcha).performClick();
        waitUntil(() -> login._loginButton.getVisibility() == android.view.View.VISIBLE);

        // The server made this four-digit code when it accepted the captcha, and it is consumed by
        // the login.
        login._randomNumberText.setText(server.smsCode("09124444444"));
        login._loginButton.performClick();
        waitUntil(login::isFinishing);
        assertEquals(AdminActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(app.getSharedPreferences("Prefs", 0).getString("LoginToken", "").isEmpty());
        // The stored random number has the ten characters that loggedIn also uses.
        assertEquals(10, app.getSharedPreferences("Prefs", 0).getString("RandomNumber", "").length());
    }

    @Test
    public void adminHubAccountsRefreshNewBusinessAndLogOut() throws Exception {
        loggedIn("09125555555");
        server.addCompany("09125555555", fields("CompanyName", "گل فروشی"));
        final AdminActivity admin = Robolectric.setupActivity(AdminActivity.class);
        final Spinner spinner = admin.findViewById(R.id.spinner);
        // One business and three more entries make 4. Positions 0 and up are the accounts; the
        // last three are the other entries, so the first of them shifts down one with each
        // business.
        waitUntil(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 4);
        assertEquals("گل فروشی", spinner.getAdapter().getItem(0).toString());
        assertEquals("گل فروشی", admin.currentAccount.getTitle());
        android.view.ViewGroup decor = (android.view.ViewGroup) admin.getWindow().getDecorView();
        assertTrue(decor.getChildAt(decor.getChildCount() - 1).getClass().getName().endsWith("PromptView"));

        server.addCompany("09125555555", fields("CompanyName", "کتاب فروشی"));
        // With one business, position 2 is the second extra entry. Selecting it reloads the
        // accounts, which picks up the new business and brings the count to 5.
        spinner.setSelection(2);
        waitUntil(() -> spinner.getAdapter().getCount() == 5);
        ArrayList<AccountList> accounts = Novin.getDataFromSharedPreferences(app);
        assertEquals("کتاب فروشی", accounts.get(1).getTitle());

        // Now position 2 is the first extra entry, which opens the company form with action "new".
        // Starting it needs no network, so one idle is enough.
        spinner.setSelection(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent create = nextStarted();
        assertEquals(AdminCompanyActivity.class.getName(), create.getComponent().getClassName());
        assertEquals("new", create.getStringExtra("action"));

        // Position 4, the last entry, logs out. It clears LoginToken to "", which the default "x"
        // tells apart from a missing key.
        spinner.setSelection(4);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("", app.getSharedPreferences("Prefs", 0).getString("LoginToken", "x"));
        Robolectric.buildActivity(LoginActivity.class, login).setup();
        // Drains every intent the login screen started; with the token cleared, none may lead back
        // into AdminActivity.
        for (Intent started = nextStarted(); started != null; started = nextStarted()) {
            assertFalse(started.getComponent().getClassName().equals(AdminActivity.class.getName()));
        }
        // performClick is true only when the view has a click listener.
        assertTrue(admin.findViewById(R.id.admin_ads).performClick());
    }
}
