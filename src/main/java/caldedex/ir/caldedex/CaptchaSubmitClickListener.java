/*
 * Handles the captcha dialog's submit button. An empty entry shows an inline error inside the
 * dialog. Otherwise the text is saved on the activity as captchaText and sent with the mobile
 * number through SendMobileNumber.
 */
package caldedex.ir.caldedex;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

class CaptchaSubmitClickListener implements View.OnClickListener {
    private final CaptchaRequestListener captchaRequestListener;
    private final EditText captchaInput;

    CaptchaSubmitClickListener(CaptchaRequestListener captchaRequestListener, EditText CaptchaText) {
        this.captchaRequestListener = captchaRequestListener;
        captchaInput = CaptchaText;
    }

    @Override
    public void onClick(View v) {
        if (TextUtils.isEmpty(captchaInput.getText().toString())) {
            captchaRequestListener.loginActivity.errorMessage.setText("لطفا عدد تصادفی نمایش داده شده را وارد نمایید.");
        } else {
            // Saved so that a retry from the no-connection dialog can resend the same captcha.
            captchaRequestListener.loginActivity.captchaText = captchaInput.getText().toString();
            captchaRequestListener.loginActivity.SendMobileNumber(captchaRequestListener.loginActivity, captchaRequestListener.loginActivity.captchaText);
        }
    }
}
