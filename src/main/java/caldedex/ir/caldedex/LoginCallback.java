/*
 * Handles the server reply to the login request. A successful body longer than one character is
 * taken as the login token. The token is saved with the random value from LoginActivity.login, the
 * account entries are reset, and AdminActivity replaces the login screen. A "0" reply, other short
 * replies, HTTP errors and failures each show their own message, and a network IOException offers
 * a retry instead.
 */
package caldedex.ir.caldedex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import ir.caldedex.appbuilder.R;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class LoginCallback implements Callback<String> {
    private final LoginActivity loginActivity;
    private final Context context;
    private final String randomNumber;
    LoginCallback(LoginActivity loginActivity, Context context, String randomValue) {
        this.loginActivity = loginActivity;
        this.context = context;
        this.randomNumber=randomValue;
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        loginActivity.cancelDialog();
        if (response.isSuccessful()) {
            String responseServer = response.body();
            // Length decides the case. For example, "0" (length 1) goes to the wrong-code branch,
            // "" goes to the generic error, and any reply of two or more characters counts as a
            // token.
            if (responseServer.length() > 1) {
                SharedPreferences settings = context.getSharedPreferences("Prefs", 0);
                SharedPreferences.Editor editor = settings.edit();
                // These keys are the ones onCreate checks to skip the login screen next time.
                editor.putString("LoginToken", responseServer);
                editor.putString("RandomNumber", randomNumber);
                // Any previous account values are emptied and RefreshAccount is set to true.
                editor.putString("AccountList", "");
                editor.putString("Account", "");
                editor.putBoolean("RefreshAccount",true);
                editor.apply();
                Intent intent = new Intent(loginActivity, AdminActivity.class);
                loginActivity.startActivity(intent);
                // Finishing removes the login screen, so Back from AdminActivity does not return
                // to it.
                loginActivity.finish();
            } else if (responseServer.equals("0")) {
                Novin.DisplyMessage(context, "خطا", "عدد چهار رقمی ارسال شده به موبایل شما اشتباه وارد شده است.", true);
            } else {
                Novin.DisplyMessage(context, "خطا", "خطایی رخ داده است لطفا مجددا اقدام نمایید.", true);
            }
        } else {
            Novin.DisplyMessage(context, "خطا", loginActivity.getResources().getString(R.string.message_error2) + "\nکد خطا :" + response.code(), true);
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        loginActivity.cancelDialog();
        // An IOException marks a network failure and offers a retry with action "login"; other
        // errors only show a message.
        if (t instanceof IOException) {
            loginActivity.NoConnectionAlertDialog("login");
        } else {
            Novin.DisplyMessage(context, "خطا", loginActivity.getResources().getString(R.string.message_error2) + "\n خطا :" + t.getMessage(), true);
        }
    }
}
