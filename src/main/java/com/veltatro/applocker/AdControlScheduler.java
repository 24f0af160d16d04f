/*
 * Keeps a repeating alarm that wakes MainService with ACTION_AD_CONTROL about once per ad-control
 * period taken from LockSettings. The singleton sets its first alarm when it is built. Each
 * runTask call asks AdRequester for ad control only when the last ad request is older than the
 * period. It then records its own run time in the task_handler preferences and sets the next alarm
 * relative to that time. MainService creates the instance, forwards the alarm intent to runTask
 * and calls release when it is destroyed.
 */
package com.veltatro.applocker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.veltatro.global.AdRequester;
import com.veltatro.setting.data.LockSettings;

import unnamed.LogUtils;

public class AdControlScheduler {
    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public static final String ACTION_AD_CONTROL = "com.dorratia.cleanmaster.action.ad_controll";
    private static final String PREFS_NAME = "task_handler";
    private static final String KEY_LAST_RUN = "ad_controll_task";
    private static final long HOUR_MS = 3600000;
    private static AdControlScheduler instance;

    /**
     * Holds the application context so the singleton keeps no shorter-lived context. Calling
     * scheduleNext here sets the alarm as soon as getInstance first builds the object.
     */
    private AdControlScheduler(Context appContext) {
        this.context = appContext.getApplicationContext();
        prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = prefs.edit();

        scheduleNext();
    }

    /**
     * Clears the singleton so the next getInstance builds a new one and schedules again.
     */
    public static void release() {
        if (instance != null) {
            instance.cleanup();
            instance = null;
        }
    }

    /**
     * Only the first caller's context is used; later calls return the existing instance whatever
     * context they pass.
     */
    public static AdControlScheduler getInstance(Context context) {
        if (instance == null) {
            synchronized (AdControlScheduler.class) {
                if (instance == null) {
                    instance = new AdControlScheduler(context);
                }
            }
        }
        return instance;
    }

    /**
     * FLAG_CANCEL_CURRENT with request code 0 and an equal intent cancels any earlier pending
     * intent, so only the newest ad-control alarm can fire.
     */
    private PendingIntent createPendingIntent() {
        Intent intent = new Intent(context, MainService.class);
        intent.setAction(ACTION_AD_CONTROL);
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private void scheduleNext() {
        // With a 6-hour period and a last run 2 hours ago, interval is 21600000 - 7200000 =
        // 14400000 ms, so the alarm fires in 4 hours. A missing key (read as 0) or an overdue run
        // gives a negative interval, which is clamped to 0 so the alarm fires at once.
        long lastTime = prefs.getLong(KEY_LAST_RUN, 0);
        long spanTime = System.currentTimeMillis() - lastTime;
        long interval = LockSettings.getInstance(context).getAdControlHours() * HOUR_MS - spanTime;
        if (interval < 0) {
            interval = 0;
        }
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, createPendingIntent());
    }

    public void runTask() {
        // Compares against the last ad request time kept in LockSettings, not KEY_LAST_RUN, so a
        // request recorded there within the period skips this one.
        long lastTime = LockSettings.getInstance(context).getLastAdRequestTime();
        int adControlTimer = LockSettings.getInstance(context).getAdControlHours();
        LogUtils.d("jdoe","receiveAdControlTask hour:" + adControlTimer);
        long spanTime = System.currentTimeMillis() - lastTime;
        // HOUR_MS is a long, so the product is computed in long arithmetic and a large hour count
        // does not overflow int.
        if (spanTime > adControlTimer * HOUR_MS) {
            new AdRequester().requestAdControl();
        }
        // Recording the run before scheduleNext puts the next alarm a full period from now,
        // whether or not a request was sent.
        editor.putLong(KEY_LAST_RUN, System.currentTimeMillis()).apply();
        scheduleNext();
    }

    private void cleanup() {
    }
}
