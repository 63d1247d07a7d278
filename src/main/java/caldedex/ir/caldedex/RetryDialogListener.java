/*
 * Retry button of the no-connection dialog. It closes the dialog and repeats the failed request:
 * login for action "login", and otherwise SendMobileNumber with the last saved captchaText.
 */
package caldedex.ir.caldedex;

import android.content.DialogInterface;

class RetryDialogListener implements DialogInterface.OnClickListener {
    private final LoginActivity loginActivity;
    private final String action;
    RetryDialogListener(LoginActivity loginActivity,String action) {
        this.loginActivity = loginActivity;
        this.action=action;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        if(this.action.equals("login")) {
            loginActivity.login(loginActivity.context);
        }
        else{
            // SendMobileCallback passes "random", which lands in this branch.
            loginActivity.SendMobileNumber(loginActivity.context,loginActivity.captchaText);
        }
    }
}
