package notification;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Whether this app holds a permission.
 */
public final class PermissionChecker {
    private PermissionChecker() {
    }

    /** PackageManager.PERMISSION_GRANTED or PackageManager.PERMISSION_DENIED. */
    public static int check(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
