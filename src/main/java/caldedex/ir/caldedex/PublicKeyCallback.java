/*
 * Handles the public key response requested by LoginActivity.GetRsa. A successful non-null body is
 * stored and parsed as XML by ParsePublicKey, which fills the modulus and exponent. Login is then
 * called to send the actual login request, so a key is fetched before every login. HTTP errors and
 * failures show an error message.
 */
package caldedex.ir.caldedex;

import android.content.Context;

import ir.caldedex.appbuilder.R;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class PublicKeyCallback implements Callback<String> {
    private final LoginActivity loginActivity;
    private final Context context;

    PublicKeyCallback(LoginActivity loginActivity, Context context) {
        this.loginActivity = loginActivity;
        this.context = context;
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        loginActivity.cancelDialog();
        if (response.isSuccessful()) {
            // A success code with a null body does nothing further and leaves the user on the
            // form.
            if (response.body() != null) {
                loginActivity._publicKey = response.body();
                XmlPullParserFactory parserFactory;
                try {
                    parserFactory = XmlPullParserFactory.newInstance();
                    XmlPullParser parser = parserFactory.newPullParser();
                    // Namespaces are off, so tags are matched by their plain names, Modulus and
                    // Exponent.
                    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    parser.setInput(new StringReader(response.body()));
                    loginActivity.ParsePublicKey(parser);
                    // encyptText is set from a fixed string with the new key; login encrypts its
                    // own random value separately.
                    loginActivity.encyptText = RSACipher.encriptData("8uuuu ", loginActivity._modules, loginActivity._exponent);
                    loginActivity.login(context);
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Novin.DisplyMessage(context, "خطا", loginActivity.getResources().getString(R.string.message_error2) + "\nکد خطا :" + response.code(), true);
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        loginActivity.cancelDialog();
        Novin.DisplyMessage(context, "خطا", (loginActivity.getResources().getString(R.string.message_error) + "\n" + t.getMessage()), true);
    }

}
