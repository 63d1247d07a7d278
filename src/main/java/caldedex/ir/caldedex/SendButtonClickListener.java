/*
 * Send button handler for stage one: it applies the same login_mobile check as
 * LoginActivity.SendMobileNumber and then calls DispalyCaptcha to load a captcha for the number.
 */
package caldedex.ir.caldedex;

import android.view.View;

import ir.caldedex.appbuilder.R;

class SendButtonClickListener implements View.OnClickListener {
    private final LoginActivity loginActivity;

    SendButtonClickListener(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onClick(View v) {
        Boolean isValid=true;
        String mobileNumber= loginActivity._mobileNumberText.getText().toString();
        // The check applies only when app_type_2 is not app_builder; a rejected number shows an
        // error and no captcha is requested.
        if(!loginActivity.getString(R.string.app_type_2).equalsIgnoreCase("app_builder")){
            String login_mobile= loginActivity.getString(R.string.login_mobile);
            if(!mobileNumber.equalsIgnoreCase(login_mobile)&&!mobileNumber.equalsIgnoreCase("0"+login_mobile)&&!("0"+mobileNumber).equalsIgnoreCase(login_mobile)) {
                Novin.DisplyMessage(loginActivity.context,"خطا","شماره موبایل وارد شده صحیح نمی باشد.",true);
                isValid=false;
            }
        }
        if (isValid)
            loginActivity.DispalyCaptcha();
    }
}
