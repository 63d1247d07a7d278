/*
 * Negative button of the no-connection dialog: dismisses the dialog and finishes WebViewActivity,
 * returning to the previous screen.
 */
package caldedex.ir.caldedex;

import android.content.DialogInterface;

class CloseClickListener implements DialogInterface.OnClickListener {

    final WebViewActivity activity;

    CloseClickListener(final WebViewActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        activity.finish();
    }
}
