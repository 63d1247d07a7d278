/*
 * Application subclass that runs before any activity starts. It keeps the application context in a
 * static field for Novin.GetDomain. It installs a process-wide uncaught-exception handler that
 * reports a crash and then passes it on to the previous handler. It also starts Firebase from
 * string resources when an application id is configured.
 */
package caldedex.ir.caldedex;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import ir.caldedex.appbuilder.R;

public class NovinApp extends Application {
     /**
      * Holds the handler that was the default before onCreate replaced it. It is saved first so
      * the crash handler can pass the exception on afterwards.
      */
     Thread.UncaughtExceptionHandler androidDefaultUEH;
     static Context context;

     @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, so static callers have a context as soon as onCreate starts.
        context = getApplicationContext();
        androidDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(handler);
        // Initialize Firebase only when an application id is configured
        if(!getString(R.string.fireabase_ApplicationId).isEmpty()) {
            FirebaseOptions.Builder builder =
                    new FirebaseOptions.Builder()
                            .setApplicationId(getString(R.string.fireabase_ApplicationId))
                            .setApiKey(getString(R.string.fireabase_ApiKey))
                            .setDatabaseUrl(getString(R.string.fireabase_DatabaseUrl))
                            .setStorageBucket(getString(R.string.fireabase_StorageBucket));
            FirebaseApp.initializeApp(getApplicationContext(), builder.build());
        }

    }
    public static Context getAppContext() {
        return context;
    }

    //***********************************global exception*****************************************
    private Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {

            try {
                StackTraceElement[] arr = ex.getStackTrace();
                // The report holds the exception and its stack frames, then a single level of
                // cause with that cause's frames; deeper causes are not walked.
                String report = ex.toString() + "\n\n";
                report += "--------- Stack trace ---------\n\n";
                for (int i = 0; i < arr.length; i++) {
                    report += "    " + arr[i].toString() + "\n";
                }
                report += "-------------------------------\n\n";

                // The underlying exception, if any, can be found with getCause
                report += "--------- Cause ---------\n\n";
                Throwable cause = ex.getCause();
                if (cause != null) {
                    report += cause.toString() + "\n\n";
                    arr = cause.getStackTrace();
                    for (int i = 0; i < arr.length; i++) {
                        report += "    " + arr[i].toString() + "\n";
                    }
                }
                report += "-------------------------------\n\n";

                final String error_messgae = report;
                // Reports the crash through the API and the log, then hands the exception to the
                // saved default handler so normal crash handling still follows.
                Novin.SendError(context, error_messgae);
                Log.d("dd", error_messgae);
                androidDefaultUEH.uncaughtException(thread, ex);

            } catch (Exception e) {

            }
        }
    };


}
