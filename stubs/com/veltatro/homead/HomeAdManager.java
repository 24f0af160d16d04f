/*
 * Stand-in for the home-screen ad service, which is not rebuilt here: it only logs the foreground
 * app that AppMonitorService reports.
 */
package com.veltatro.homead;

import android.content.Context;

import unnamed.LogUtils;

public class HomeAdManager {
    public static void handleForegroundApp(Context context, String packageName) {
        LogUtils.d("HomeAdManager", "foreground " + packageName);
    }
}
