/*
 * Asks the system for the permissions passed to startActivityForResult and reports one code back
 * to the caller through setResult, then finishes. PERMISSIONS_GRANTED means every entry in
 * grantResults was granted; any other entry gives PERMISSIONS_DENIED. A missing extra becomes an
 * empty request.
 */
package caldedex.ir.caldedex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

/**
 * Asks for the given permissions and finishes with PERMISSIONS_GRANTED or PERMISSIONS_DENIED.
 */
public class PermissionsActivity extends AppCompatActivity {
    public static final int PERMISSIONS_GRANTED = 0;
    public static final int PERMISSIONS_DENIED = 1;
    private static final String EXTRA_PERMISSIONS = "permissions";

    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        // The request code 0 is never checked in onRequestPermissionsResult, because this activity
        // makes only this one request.
        ActivityCompat.requestPermissions(this, permissions == null ? new String[0] : permissions, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Starts as granted and only a refusal lowers it, so an empty grantResults array (nothing
        // asked, or the request interrupted) reports PERMISSIONS_GRANTED.
        int result = PERMISSIONS_GRANTED;
        for (int grant : grantResults) {
            if (grant != PackageManager.PERMISSION_GRANTED) {
                result = PERMISSIONS_DENIED;
            }
        }
        setResult(result);
        finish();
    }
}
