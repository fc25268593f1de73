package content;

import android.content.Context;
import android.os.Process;

/**
 * Grant state of one permission for this app.
 */
public final class PermissionChecks {
    private PermissionChecks() {
    }

    /** Returns 0 when the permission is granted and -1 when it is denied. */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
