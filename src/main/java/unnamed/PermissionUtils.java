/*
 * Checks the usage-stats app op for this process's uid and package.
 */
package unnamed;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

public class PermissionUtils {
    /**
     * Whether the user granted this app usage access, which the foreground-app poll needs.
     */
    public static boolean hasUsageAccess(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns a mode instead of throwing. Only MODE_ALLOWED gives true;
        // MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all give false.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }
}
