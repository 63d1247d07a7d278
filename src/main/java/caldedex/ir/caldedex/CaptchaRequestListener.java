/*
 * Receives the result of the Glide captcha image load started by LoginActivity.DispalyCaptcha. On
 * success it builds a non-cancelable dialog around the bitmap and wires the submit button. It also
 * stores the layout, error label, captcha container and dialog on the activity, because the submit
 * and response handlers read them later. On failure it shows an error. Either way it closes the
 * activity's progress dialog.
 */
package caldedex.ir.caldedex;

import android.graphics.Bitmap;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import ir.caldedex.appbuilder.R;

class CaptchaRequestListener implements RequestListener<Bitmap> {
    final LoginActivity loginActivity;

    CaptchaRequestListener(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        Novin.DisplyMessage(loginActivity.context, "خطا", "خطایی در ارسال اطلاعات رخ داده است لطفا مجدد اقدام نمایید.", false);
        loginActivity.cancelDialog();
        // Returning false lets Glide go on notifying the target as usual.
        return false;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(loginActivity);
        LayoutInflater inflater = LayoutInflater.from(loginActivity);
        dialogBuilder.setCancelable(false);
        // The inflated view is kept on the activity because SendMobileCallback later writes to
        // errorMessage from it and dismisses alert.
        loginActivity.captchaLayout = inflater.inflate(R.layout.content_captcha, null);
        ImageView imgTrain = loginActivity.captchaLayout.findViewById(R.id.ImageCaptcha);
        imgTrain.setImageBitmap(resource);
        loginActivity.errorMessage = (TextView) loginActivity.captchaLayout.findViewById(R.id.errorMessage);
        loginActivity.llcaptcha = (LinearLayout) loginActivity.captchaLayout.findViewById(R.id.llcaptcha);
        Button submit = (Button) loginActivity.captchaLayout.findViewById(R.id.SendCaptcha);
        EditText CaptchaText = (EditText) loginActivity.captchaLayout.findViewById(R.id.CaptchaText);
        submit.setOnClickListener(new CaptchaSubmitClickListener(this, CaptchaText));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            loginActivity.captchaLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        dialogBuilder.setView(loginActivity.captchaLayout);
        dialogBuilder.setPositiveButton("بستن", new CaptchaDialogCloseListener(this));
        loginActivity.llcaptcha.setVisibility(View.VISIBLE);
        // The dialog is shown only while the activity is still alive; otherwise alert keeps its
        // previous value.
        if (!loginActivity.isFinishing()) {
            loginActivity.alert = dialogBuilder.show();
        }
        // The progress dialog opened by DispalyCaptcha is closed only after the captcha dialog is
        // up.
        loginActivity.cancelDialog();
        return false;
    }
}
