/*
 * Handles the server reply after the mobile number and captcha are sent. A body of "0" closes the
 * captcha dialog and switches the form from the number input to the code input. Any other body
 * keeps the dialog open and shows an error under the captcha. Null bodies, HTTP errors and
 * failures show messages, and a network IOException offers a retry with action "random".
 */
package caldedex.ir.caldedex;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ir.caldedex.appbuilder.R;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class SendMobileCallback implements Callback<String> {
    private final LoginActivity loginActivity;
    private final Context context;

    SendMobileCallback(LoginActivity loginActivity, Context context) {
        this.loginActivity = loginActivity;
        this.context = context;
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        loginActivity.cancelDialog();
        if (response.isSuccessful()) {
            if (response.body() != null) {
                // The comparison is exact, so "0" with surrounding spaces or a newline counts as a
                // wrong captcha.
                if (response.body().equals("0")) {
                    if (loginActivity.alert != null && loginActivity.alert.isShowing())
                        loginActivity.alert.dismiss();
                    // The number field and send button are hidden and the code field and login
                    // button are shown, so the next press goes through LoginButtonClickListener.
                    loginActivity.mobileLayout.setVisibility(View.GONE);
                    loginActivity._sendButton.setVisibility(View.GONE);
                    loginActivity._randomNumberText.requestFocus();
                    loginActivity._loginButton.setVisibility(View.VISIBLE);
                    loginActivity.randomLayout.setVisibility(View.VISIBLE);
                    TextView tv = (TextView) loginActivity.findViewById(R.id.login_description);
                    tv.setText("عدد 4 رقمی پیامک شده به شماره " + loginActivity._mobileNumberText.getText() + " را وارد نمایید.");
                } else {
                    // errorMessage belongs to the captcha layout inflated by
                    // CaptchaRequestListener, so the message appears inside the still-open dialog.
                    loginActivity.errorMessage.setVisibility(View.VISIBLE);
                    loginActivity.errorMessage.setText("عدد تصادفی نمایش داده شده را به صورت صحیح وارد نمایید.");
                }
            } else {
                Novin.DisplyMessage(context, "خطا", loginActivity.getResources().getString(R.string.message_error3) + "\nکد خطا :" + response.code(), true);
            }
        } else {
            Novin.DisplyMessage(context, "خطا", loginActivity.getResources().getString(R.string.message_error2) + "\nکد خطا :" + response.code(), true);
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        loginActivity.cancelDialog();
        // Any value other than "login" makes RetryDialogListener resend the number with the saved
        // captcha.
        if (t instanceof IOException) {
            loginActivity.NoConnectionAlertDialog("random");
        } else {
            Novin.DisplyMessage(context, "خطا", loginActivity.getResources().getString(R.string.message_error2) + "\n خطا :" + t.getMessage(), true);
        }
    }
}
