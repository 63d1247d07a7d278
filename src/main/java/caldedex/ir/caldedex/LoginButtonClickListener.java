/*
 * Login button handler: it starts login by fetching the public key through GetRsa, whose callback
 * then sends the login request.
 */
package caldedex.ir.caldedex;

import android.view.View;

class LoginButtonClickListener implements View.OnClickListener {
    private final LoginActivity loginActivity;

    LoginButtonClickListener(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onClick(View v) {
        loginActivity.GetRsa(loginActivity);
    }
}
