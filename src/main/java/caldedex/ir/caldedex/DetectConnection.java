/*
 * Reports whether the device is online in two stages: the active network must be available and
 * connected, and then one ping to a public host must succeed.
 */
package caldedex.ir.caldedex;

import android.content.Context;
import android.net.ConnectivityManager;

public class DetectConnection {
    public static boolean checkInternetConnection(Context context) {

        ConnectivityManager con_manager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Without a connected active network the ping is never attempted and the result is false.
        if (con_manager.getActiveNetworkInfo() != null
                && con_manager.getActiveNetworkInfo().isAvailable()
                && con_manager.getActiveNetworkInfo().isConnected())
        {
            if (isOnline(context).booleanValue()) {
                return true;
            } else {
                return false;
            }
        } else {
return false;
        }
    }

    /**
     * Runs one external ping and waits for it, blocking the calling thread until it exits; any
     * exception yields false.
     */
    public static Boolean isOnline(Context context) {
        Runtime runtime = Runtime.getRuntime();
        try {

            Process ipProcess = runtime.exec("ping -c 1 www.google.com");
            int exitValue = ipProcess.waitFor();
            ipProcess.destroy();
            // Exit code 0 means the ping got a reply.
            return (exitValue == 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
