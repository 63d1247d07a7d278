/*
 * Click handler for the captcha dialog's close button. It takes no action itself, and the dialog's
 * own dismissal on a button press closes it.
 */
package caldedex.ir.caldedex;

import android.content.DialogInterface;

class CaptchaDialogCloseListener implements DialogInterface.OnClickListener {
    private final CaptchaRequestListener captchaRequestListener;

    CaptchaDialogCloseListener(CaptchaRequestListener captchaRequestListener) {
        this.captchaRequestListener = captchaRequestListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {//DO NOTHING
    }
}
