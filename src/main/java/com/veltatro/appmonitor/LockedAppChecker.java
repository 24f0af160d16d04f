/*
 * A process singleton that checks each new foreground package against the locked list stored in
 * LockSettings. On a match it starts AppLockMainActivity from the application context. Matching is
 * by exact string, so a package that is not in the list, or a null package, does nothing.
 */
package com.veltatro.appmonitor;

import android.content.Context;
import android.content.Intent;

import com.veltatro.applocker.AppLockMainActivity;
import com.veltatro.setting.data.LockSettings;

import unnamed.LogUtils;

/**
 * Opens the lock screen when a locked app comes to the foreground.
 */
public class LockedAppChecker {
    private static final String LOG_TAG = "LockedAppChecker";
    private static LockedAppChecker instance;

    private final Context context;

    private LockedAppChecker(Context context) {
        // The application context keeps the singleton from holding a caller's activity or service.
        this.context = context.getApplicationContext();
    }

    public static synchronized LockedAppChecker getInstance(Context context) {
        if (instance == null) {
            instance = new LockedAppChecker(context);
        }
        return instance;
    }

    public static synchronized void release() {
        instance = null;
    }

    public void onForegroundAppChanged(String pkg) {
        // Read on every change, so settings stored by MainService count at once.
        if (LockSettings.getInstance(context).getLockSettings().getLockedPackages().contains(pkg)) {
            LogUtils.i(LOG_TAG, "lock " + pkg);
            Intent intent = new Intent(context, AppLockMainActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application
            // context, not from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
