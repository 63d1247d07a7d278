/*
 * Routes WebView navigation and page events back to the owning WebViewActivity. Each link the page
 * tries to follow is passed to handleUri, and because that always returns true the WebView never
 * navigates by itself. Finishing a page closes the activity's loading dialog. The error and
 * resource callbacks do nothing, and the newer error callback is funnelled into the older one.
 */
package caldedex.ir.caldedex;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class ActivityWebViewClient extends WebViewClient {

    final WebViewActivity activity;

    ActivityWebViewClient(final WebViewActivity activity) {
        this.activity = activity;
    }

    /**
     * Older string overload, used on platforms before API 24; both overloads share handleUri so
     * behaviour is the same everywhere.
     */
    public boolean shouldOverrideUrlLoading(final WebView view, final String uri) {
        return this.activity.handleUri(uri);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
        return this.activity.handleUri(request.getUrl().toString());
    }

    /**
     * Fires both for loaded URLs and for the about-us HTML string, closing the dialog in either
     * case.
     */
    public void onPageFinished(final WebView view, final String url) {
        this.activity.cancelDialog();
    }

    public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onReceivedHttpError(final WebView view, final WebResourceRequest request, final WebResourceResponse errorResponse) {
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
        // Unpacks the request-based error into the legacy argument form so both API levels reach
        // one handler.
        this.onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
    }

    @Override
    public void onLoadResource(final WebView view, final String url) {
    }
}
