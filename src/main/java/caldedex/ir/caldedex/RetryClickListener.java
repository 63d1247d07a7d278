/*
 * Positive button of the no-connection dialog: dismisses it and reissues the about-us request,
 * which may show this dialog again.
 */
package caldedex.ir.caldedex;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {

    final WebViewActivity activity;

    RetryClickListener(final WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        activity.getHtmlContent(activity);
    }
}
