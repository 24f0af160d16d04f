/*
 * For every broadcast it receives, logs the action and data string and then posts callback 10021
 * to group 10000 through AppLockCallBackManager.
 */
package com.veltatro.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.LogUtils;

/**
 * An app was installed or removed: the list of apps to lock has changed.
 */
public class AppInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // For an intent without data, getDataString returns null and the log shows "null".
        LogUtils.i("AppInstallReceiver", intent.getAction() + " " + intent.getDataString());
        // MainService forwards 10021 to the lock service as 15021.
        AppLockCallBackManager.getInstance().sendCallback(10000, 10021);
    }
}
