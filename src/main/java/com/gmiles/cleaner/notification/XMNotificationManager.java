/*
 * Logs the foreground package when a broadcast's "action" extra is the float-ball action. The
 * outer class only holds the nested receiver, and any other action, or none, does nothing.
 */
package com.gmiles.cleaner.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.LogUtils;

public class XMNotificationManager {

    /**
     * Told of the foreground app on every pass of AppMonitorService's poll, for the float ball.
     */
    public static class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Calling equals on the literal means a missing "action" extra gives false instead of
            // a NullPointerException.
            if ("action_float_ball".equals(intent.getStringExtra("action"))) {
                LogUtils.d("XMNotificationManager", "float ball " + intent.getStringExtra("packageName"));
            }
        }
    }
}
