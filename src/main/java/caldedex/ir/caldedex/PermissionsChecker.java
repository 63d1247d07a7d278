package caldedex.ir.caldedex;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Thin wrapper over ContextCompat.checkSelfPermission for checking several permissions at once.
 */
public class PermissionsChecker {
    private final Context context;

    public PermissionsChecker(Context context) {
        this.context = context;
    }

    /**
     * Checks if the app missing any permission
     * @param permissions list of required permissions
     * @return true if any permission is missing, false if all are granted.
     */
    public boolean lacksPermissions(String... permissions) {
        // Stops at the first denied permission; an empty argument list returns false.
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if the app missing the permission
     * @param permission required permission
     * @return true if the permission is denied, false if not.
     */
    private boolean lacksPermission(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_DENIED;
    }
}
