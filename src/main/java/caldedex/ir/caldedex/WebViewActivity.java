/*
 * Shows one of three informational pages in a WebView, picked by the "pageName" intent extra.
 * "aboutus" fetches HTML through Retrofit with AboutUsCallback, while "appterms" and "aboutapp"
 * load pages under the domain string resource. A non-cancellable progress dialog is shown before
 * loading and is closed by whichever path ends first: onPageFinished in ActivityWebViewClient, or
 * an error branch in the callback. Link clicks are handed to handleUri. A network failure opens a
 * dialog whose buttons retry the fetch or finish the activity.
 */
package caldedex.ir.caldedex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import ir.caldedex.appbuilder.R;
import retrofit2.Call;

public class WebViewActivity extends AppCompatActivity {

    String pageName;
    /**
     * Null means no dialog is open; showDialog and cancelDialog use this as their only state.
     */
    ProgressDialog progressDialog = null;
    WebView webView;
    private String domain = "";
    private RelativeLayout mContainerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The extra must be present because equals is called on it directly; any value other than
        // the three below leaves the default title and loads nothing.
        pageName = getIntent().getStringExtra("pageName");

        if (pageName.equals("aboutus"))
            getSupportActionBar().setTitle(getResources().getString(R.string.website_aboutUs));
        else if (pageName.equals("appterms"))
            getSupportActionBar().setTitle("باید ها و نباید ها");
        else if (pageName.equals("aboutapp"))
            getSupportActionBar().setTitle("درباره اپلیکیشن");

        // Shown before any load starts, so the dialog already exists when onPageFinished or the
        // callback tries to close it.
        showDialog();

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Built in code rather than taken from the layout, and attached to the container only
        // after loading has been started.
        webView = new WebView(this);
        mContainerView = findViewById(R.id.RelativeLayout1);

        WebSettings webSetting = webView.getSettings();
        // Enabled so the remote pages' scripts run; the chrome client below handles their dialogs
        // and progress with default behaviour.
        webSetting.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new ActivityWebViewClient(this));

        if (pageName.equals("aboutus")) {
            getHtmlContent(this);
        } else if (pageName.equals("appterms")) {
            webView.loadUrl(getResources().getString(R.string.domain) + "/appterms.html?id=5");
        } else if (pageName.equals("aboutapp")) {
            webView.loadUrl(getResources().getString(R.string.domain) + "/aboutapp.html?id=5");
        }

        mContainerView.addView(webView, rlp);
    }

    /**
     * The null check keeps a second dialog from stacking; non-cancellable so the user cannot
     * dismiss it while loading.
     */
    private void showDialog() {
        if (progressDialog == null && !isFinishing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Resetting to null lets a later showDialog open a fresh dialog, and makes repeat calls, e.g.
     * the callback and onPageFinished both firing, do nothing.
     */
    final void cancelDialog() {
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The website id comes from the wid string resource and must parse as an int or parseInt
     * throws. Only the passed context is used for the callback's messages; the reply arrives on
     * the main thread.
     */
    final void getHtmlContent(Context context) {

        APIService apiService = ServiceGenerator.createService(APIService.class);
        Call<WebsiteDetail> websiteDetailCallback = apiService.AboutUs(Integer.parseInt(getResources().getString(R.string.wid)));
        websiteDetailCallback.enqueue(new AboutUsCallback(this, context));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    // Dialog for show error
    public void NoConnectionAlertDialog() {
        // Skipped once the activity is finishing, since a dialog cannot be shown on a closing
        // window; not cancellable, so the user must choose retry or close.
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.title);
            builder.setMessage(R.string.message);
            builder.setIcon(R.mipmap.applogo);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.yes, new RetryClickListener(this));
            builder.setNegativeButton(R.string.no, new CloseClickListener(this));
            builder.show();
        }
    }

    final boolean handleUri(final String uri) {
        if (uri.startsWith("http") || uri.startsWith("www")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } else if (uri.startsWith("tel:")) {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(uri)));
        } else if (uri.startsWith("mailto:")) {
            // A mailto link becomes a send intent carrying the parsed recipient and subject plus a
            // fixed prompt as body text.
            Intent mailIntent = new Intent(Intent.ACTION_SEND);
            MailTo mailTo = MailTo.parse(uri);
            mailIntent.setType("application/octet-stream");
            mailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
            mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mailTo.getSubject());
            mailIntent.putExtra(Intent.EXTRA_TEXT, "سوال یا پیشنهاد خود را در زیر وارد نمایید.:\n\n");
            startActivity(mailIntent);
        }
        return true;
    }
}
