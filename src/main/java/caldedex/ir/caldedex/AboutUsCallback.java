/*
 * Handles the asynchronous reply to the about-us request that WebViewActivity.getHtmlContent
 * enqueues. On a successful reply with a body, it wraps the returned about-us fragment in a
 * right-to-left HTML page and loads it into the activity's WebView. An HTTP error status or an
 * empty body closes the loading dialog and shows an error message with the status code. A
 * transport failure closes the dialog too, then shows either the retry/close dialog for an
 * IOException or a message for any other failure.
 */
package caldedex.ir.caldedex;

import android.content.Context;

import java.io.IOException;

import ir.caldedex.appbuilder.R;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class AboutUsCallback implements Callback<WebsiteDetail> {

    final WebViewActivity activity;
    final Context context;

    AboutUsCallback(final WebViewActivity activity, final Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onResponse(final Call<WebsiteDetail> call, final Response<WebsiteDetail> response) {

        // On success the page's onPageFinished closes the loading dialog; the error branches close
        // it themselves.
        if (response.isSuccessful()) {
            if (response.body() != null) {
                // Page shell: right-to-left Persian document, viewport pinned to device width with
                // zoom disabled, and justified body text in medium font.
                String about = "<html dir=\"rtl\" lang=\"fa\"><head>"
                        + "<meta charset=\"UTF-8\" /><meta name=\"viewport\" "
                        + "content=\"width=device-width, initial-scale=1, maximum-scale=1, user-scalable=no\" />"
                        + "<style type=\"text/css\">\n"
                        + "body {\n    font-size: medium;\n    text-align: justify;\n}\n"
                        + "</style></head>"
                        + "<body>";

                // The fragment is inserted unescaped, so its markup renders as HTML.
                about += response.body().getAboutUs() + "</body></html>";
                // Empty base and history URLs; links inside the fragment still reach
                // ActivityWebViewClient and so handleUri.
                activity.webView.loadDataWithBaseURL("", about, "text/html", "UTF-8", "");

            } else {
                activity.cancelDialog();
                // Reached on a 2xx status whose body could not be produced, so the code shown is a
                // success code, e.g. 204.
                Novin.DisplyMessage(context, "خطا", activity.getResources().getString(R.string.message_error3) + "\nکد خطا :" + response.code(), true);
            }
        } else {
            activity.cancelDialog();
            Novin.DisplyMessage(context, "خطا", activity.getResources().getString(R.string.message_error2) + "\nکد خطا :" + response.code(), true);
        }
    }

    @Override
    public void onFailure(Call<WebsiteDetail> call, Throwable t) {
        activity.cancelDialog();
        // Retrofit reports network-level failures as IOException, so those get the retry/close
        // dialog while other failures show their message.
        if (t instanceof IOException)
            activity.NoConnectionAlertDialog();
        else
            Novin.DisplyMessage(context, "خطا", activity.getResources().getString(R.string.message_error2) + "\n خطا :" + t.getMessage(), true);
    }
}
