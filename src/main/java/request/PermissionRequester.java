package request;

import android.app.Activity;

/**
 * Asks the system for runtime permissions.
 */
public final class PermissionRequester {
    private PermissionRequester() {
    }

    /** The answer comes to the activity's onRequestPermissionsResult with the same request code. */
    public static void requestPermissions(int requestCode, Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, requestCode);
    }
}
