/*
 * Two static entry points that hand lock-service startup to AppMonitorService: a plain start when
 * the app is created and a forced restart when it is upgraded.
 */
package unnamed;

import android.content.Context;

import com.veltatro.appmonitor.AppMonitorService;

/**
 * Tasks MainService runs when the app is created (callback 10024) or upgraded (callback 10025).
 */
public class AppLaunchTasks {
    public static void onAppCreate(Context context) {
        AppMonitorService.startLockService(context);
    }

    public static void onAppUpgrade(Context context) {
        // The upgraded code only runs once the lock service restarts.
        AppMonitorService.forceRestartLockService(context);
    }
}
