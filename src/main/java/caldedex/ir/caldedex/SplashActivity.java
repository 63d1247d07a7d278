/*
 * Splash screen that decides where the app starts. If it was opened with notification and content
 * extras, it opens the link or the notification screen and closes. Otherwise, in online mode
 * CheckApp2 asks the server for the app config: an approved, unexpired config goes to
 * launchHomeScreen, and anything else goes to DisableActivity. In offline mode a config is built
 * locally and waitCallback launches the home screen after a delay, which onDestroy cancels if the
 * activity is destroyed first.
 */
package caldedex.ir.caldedex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import java.io.IOException;
import java.util.Locale;

import ir.caldedex.appbuilder.R;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity   extends  AppCompatActivity {
    private final Handler waitHandler = new Handler();
    Context context;
    /**
     * Stays -1 until onCreate parses the companyID string resource; a non-numeric resource makes
     * parseInt throw NumberFormatException.
     */
    int companyid =-1;
    boolean start =false;
    boolean start2 =false;
    /**
     * Holds either the server's config or the one built offline, and it is what launchHomeScreen
     * forwards.
     */
    AppConfig _responce=null;
    String app_type;
    /**
     * Set from Novin.checkExpireDate; a negative value sends the user to DisableActivity instead
     * of the home screen.
     */
    Long day;


    /**
     * Posted only in the offline branch, so _responce is already filled with the locally built
     * config when it runs.
     */
    final private Runnable waitCallback = new Runnable() {
        public void run() {
            // Perform any required operation on timeout
            start2 = true;
            launchHomeScreen(_responce);
        }
    };

    /**
     * The request runs asynchronously, and on Android Retrofit delivers onResponse and onFailure
     * on the main thread, so they can start activities and show dialogs directly.
     */
    final void CheckApp2() {
        APIService service = ServiceGenerator.createService(APIService.class);
        Call<AppConfig> call = service.CheckApp2(String.valueOf(companyid),app_type);

        call.enqueue(new Callback<AppConfig>() {
            @Override
            public void onResponse(Call<AppConfig> call, Response<AppConfig> response) {
                // A successful response with a null body starts no activity, so the splash stays
                // on screen; a non-2xx status shows an error message with the HTTP code.
                if (response.isSuccessful()) {
                    _responce = response.body();

                    if (_responce !=null)
                    {
                        if ( _responce.getIsApproved().equalsIgnoreCase("true")) {
                            day = Novin.checkExpireDate(_responce.getExpireDate());
                            // Unlike the not-approved branch below, no app extra is attached to
                            // this intent.
                            if (day < 0) {
                                Intent intent =new Intent(SplashActivity.this,DisableActivity.class);
                                startActivity(intent);

                            } else {
                                launchHomeScreen(_responce);
                            }
                        }
                        else {
                            Intent intent =new Intent(SplashActivity.this,DisableActivity.class);
                            // AppConfig can go into an extra only because it is Serializable or
                            // Parcelable.
                            intent.putExtra("app",_responce);
                            startActivity(intent);
                        }

                    }
                } else {
                               Novin.DisplyMessage(context,getString(R.string.error),getString(R.string.error_message)+"\ncode :" + response.code(),true);
                }
            }
            @Override
            public void onFailure(Call<AppConfig> call, Throwable t) {
                // Retrofit reports connection problems and timeouts as IOException, so those get
                // the retry dialog; other failures, such as parse errors, show their message.
                if (t instanceof IOException) {
                    NoConnectionAlertDialog ();
                }
                else {
                    Novin.DisplyMessage(context,getString(R.string.error),getString(R.string.error_message)+"\n" +t.getMessage() ,true);
                }
                           }
        });
    }

    public void NoConnectionAlertDialog () {
        // A dialog cannot be attached to an activity that is already finishing, so it is skipped.
        if (isFinishing())
 return;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(R.string.title);

        alertDialog.setMessage(R.string.message);

        alertDialog.setIcon(R.mipmap.applogo);

        // Not cancelable, so the user has to pick retry or exit.
        alertDialog.setCancelable(false);

        alertDialog.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Retrying sends the same request again, and a further network failure
                        // shows this dialog again.
                        CheckApp2();
                    }
                });
        alertDialog.setNegativeButton(R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        finish();
                    }
                });

        alertDialog.show();
    }


    final void launchHomeScreen(AppConfig response) {
        // The destination depends only on the app_type_2 resource, not on the response; the config
        // is passed only to ListActivity.
        if (getString(R.string.app_type_2).equalsIgnoreCase("app_builder")) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            Intent intent = new Intent(this, ListActivity.class);
            intent.putExtra("app", response);
            startActivity(intent);
        }
        // Finishing means Back from the next screen does not return to the splash.
        finish();
    }



    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        app_type=getString(R.string.app_type);
        companyid=Integer.parseInt(getString(R.string.companyID));

        setContentView(R.layout.activity_splash);

        Intent intent =getIntent();
        // Both extras must be present; a notification launch skips the config check entirely.
        if ( intent.hasExtra("notification")  && intent.hasExtra("content"))
        {
            String notificationType =  intent.getExtras().getString("notification");
            String content = intent.getExtras().getString("content");
            Intent  intent2 ;
            // Lowercasing with Locale.ENGLISH keeps the comparison independent of the device
            // language, so "LINK" still becomes "link".
            if (notificationType.toLowerCase(Locale.ENGLISH).equals("link")) {
                intent2 = new Intent(Intent.ACTION_VIEW);
                intent2.setData(Uri.parse(content));
            }
            else {
                intent2 = new Intent(this, NotificationActivity.class);
                intent2.putExtra("notifyContent", content);
            }
            startActivity(intent2);
            finish();
        }
        else {
            if (app_type.equalsIgnoreCase("online")) {
                CheckApp2();
            }
            else {
                // Offline mode makes no server call; approval and enablement are fixed to "true",
                // and the expiry date comes from a resource without being checked here.
                _responce =new AppConfig();
                _responce.setExpireDate(getString(R.string.ExpireDate));
                _responce.setAppType("offline");
                _responce.setEnableApplication("true");
                _responce.setDownloadLink("http://www.appmaker.example");
                _responce.setIsApproved("true");
                _responce.setGenerationID(getString(R.string.companyID));
                _responce.setDescription("");
                _responce.setVersionCode("1");
                waitHandler.postDelayed(waitCallback, 2500);
            }
        }
    }

    @Override protected void onDestroy() {
        // Stop the handler callback to execute if activity destroyed
        waitHandler.removeCallbacks(waitCallback);
        super.onDestroy();
    }
}
