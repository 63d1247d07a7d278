/*
 * Shows the HTML passed in the "notifyContent" intent extra inside a WebView built in code and
 * added to the layout's RelativeLayout1 container. If the extra is missing, no WebView is added
 * and only the bare layout appears.
 */
package caldedex.ir.caldedex;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import ir.caldedex.appbuilder.R;

public class NotificationActivity extends Activity {
    private RelativeLayout mContainerView;
    private WebView webView;
    boolean connectInternet=false;
    private String domain = "";
    boolean display_webView=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);


        domain = Novin.GetDomain();
        ShowWebView();
    }

    public void ShowWebView() {
        webView = new WebView(this);

        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mContainerView = (RelativeLayout) findViewById(R.id.RelativeLayout1);

        // JavaScript is enabled for the loaded HTML, and caching is turned off and the cache
        // cleared, so nothing shown comes from an earlier page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(false);
        webView.clearCache(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(final WebView view, String u) {
                super.onPageFinished(view, u);

            }
        });

        if (getIntent().hasExtra("notifyContent")) {
            String content = getIntent().getStringExtra("notifyContent");

            // With an empty base URL, relative links in the HTML have no origin to resolve
            // against, so only absolute URLs in the content load.
            webView.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");

            mContainerView.addView(webView, params);
        }


    }
}
