/*
 * Runs a sticky foreground service that watches which app is in front and hands each change to
 * LockedAppChecker. A PollThread samples the foreground package every 400 ms, using usage stats on
 * Lollipop and later and running tasks before that. Each sample also goes to HomeAdManager and to
 * a float-ball broadcast. ScreenReceiver stops polling when the screen goes off and restarts it
 * when the screen comes on, while connectivity, call-state and mobile-data changes go to
 * ConnectionMonitor. Start-command actions handle shutdown, restart, a usage-access watcher and
 * one-time lock exemptions. onDestroy restarts the service unless shutdown set stopRequested.
 */
package com.veltatro.appmonitor;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.veltatro.applocker.AppLockMainActivity;
import com.veltatro.global.AppInstallReceiver;
import com.veltatro.homead.HomeAdManager;
import com.veltatro.ipc.IpcBinder;
import com.veltatro.ipc.MessageHandler;
import com.gmiles.cleaner.R;
import com.gmiles.cleaner.notification.XMNotificationManager;
import com.gmiles.cleaner.utils.NotificationUtils;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import unnamed.DeviceConfig;
import unnamed.LogUtils;
import unnamed.PermissionUtils;

import static com.veltatro.appmonitor.MonitorConstants.IntentActions.ACTION_PKG_NOT_LOCK;
import static com.veltatro.appmonitor.MonitorConstants.IntentActions.ACTION_RESTART_LOCK_SERVICE;
import static com.veltatro.appmonitor.MonitorConstants.IntentActions.ACTION_START_LOCK_SERVICE;
import static com.veltatro.appmonitor.MonitorConstants.IntentActions.ACTION_START_USAGE_LISTEN;
import static com.veltatro.appmonitor.MonitorConstants.IntentActions.ACTION_STOP_LOCK_SERVICE;
import static com.veltatro.appmonitor.MonitorConstants.IntentActions.ACTION_STOP_USAGE_LISTEN;
import static com.veltatro.appmonitor.MonitorConstants.IntentActions.EXTRA_FORCE_RESTART;
import static com.veltatro.appmonitor.MonitorConstants.IntentActions.EXTRA_PKG_NOT_LOCK;
import static com.veltatro.appmonitor.MonitorConstants.NOTIFICATION_ID;

public class AppMonitorService extends Service implements MessageHandler {

    private static final String LOG_TAG = "AppMonitorService";

    /**
     * Sleep between foreground samples, which bounds how long a newly opened app is in front
     * before the checker sees it.
     */
    private static final int POLL_INTERVAL_MS = 400;
    /**
     * Pause between usage-access checks; combined with the 4 * 60 limit in UsageThread, this gives
     * about 120 seconds.
     */
    private static final int USAGE_INTERVAL_MS = 500;
    static{
        // Loading the library is optional: both failure types are swallowed, so the class still
        // loads without it.
        try {
            System.loadLibrary("testNDK");
        }catch(UnsatisfiedLinkError link){}
        catch(Exception e){}
    }
    /**
     * Set once init has run; a later null or start intent then skips a second init, and a plain
     * restart request is honoured.
     */
    private boolean explicitlyStarted;
    /**
     * Loop flag read by PollThread; volatile so the main thread's write in stopPolling is seen by
     * the poll thread.
     */
    private volatile boolean pollRunning;
    /**
     * startPolling creates a thread only while this is null, and stopPolling clears it.
     */
    private Thread pollThread;
    /**
     * Package seen on the previous poll. PollThread writes it, and ScreenReceiver resets it to ""
     * so that after screen-on the current app counts as a change.
     */
    private volatile String lastPackage;
    /**
     * One-shot exemption: the next switch to this package skips the lock check and then clears the
     * value. Written on the main thread and read by PollThread, hence volatile.
     */
    private volatile String notLockedPkg;
    /**
     * Read by onDestroy to choose between staying stopped, restarting on request, or restarting
     * because the stop was not asked for. onDestroy resets both flags.
     */
    private boolean stopRequested;
    private boolean restartRequested;
    private Context appContext;
    private PhoneStateWatcher phoneStateWatcher;
    private AppInstallReceiver installReceiver;
    private LockedAppChecker lockedAppChecker;
    private UsageThread usageThread;
    private ContentObserver mobileDataObserver;
    /**
     * Built with this service as its MessageHandler; onBind hands out its binder.
     */
    private IpcBinder binder = new IpcBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        return binder.getBinder();
    }

    /**
     * Only the ringing state is forwarded to ConnectionMonitor; every state still reaches the
     * superclass.
     */
    private class PhoneStateWatcher extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String number) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    ConnectionMonitor.getInstance(
                            getApplicationContext()).onIncomingCall();
                    break;
            }
            super.onCallStateChanged(state, number);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // appContext is the service itself and is used by PollThread and UsageThread.
        appContext = this;
        lockedAppChecker = LockedAppChecker.getInstance(appContext);
        LogUtils.i(LOG_TAG, "onCreate Monitor");

        // onCreate runs init directly, so the start-command path runs init again only while
        // explicitlyStarted is false.
        init();
    }

    @Override
    public void handleMessage(Message msg) {
    }

    /**
     * Registers the receivers, listener and observer, goes foreground and then starts polling. It
     * returns true on every path shown, which onStartCommand treats as success.
     */
    private boolean init() {
        LogUtils.i(LOG_TAG, "init");
        screenReceiver = new ScreenReceiver();
        IntentFilter filters = new IntentFilter();
        filters.addAction(Intent.ACTION_SCREEN_ON);
        filters.addAction(Intent.ACTION_SCREEN_OFF);
        filters.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filters.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filters.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // Screen and connectivity actions share one receiver, and ScreenReceiver tells them apart
        // by action.
        registerReceiver(screenReceiver, filters);
        registerPhoneListener();
        registerMobileDataObserver();

        IntentFilter appInstalledFilter = new IntentFilter();
        appInstalledFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        appInstalledFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so without this data scheme the filter would
        // match none of them.
        appInstalledFilter.addDataScheme("package");
        appInstalledFilter.setPriority(1000);
        installReceiver = new AppInstallReceiver();
        registerReceiver(installReceiver, appInstalledFilter);

        startForegroundNotification();
        startPolling(this);
        explicitlyStarted = true;

        onMonitorStart(appContext);
        return true;
    }

    private void registerMobileDataObserver() {
        // The observer is built once with a null handler, so onChange is delivered on a binder
        // thread rather than through a looper.
        if (mobileDataObserver == null) {
            mobileDataObserver = new ContentObserver(
                    null) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    super.onChange(selfChange, uri);
                    ConnectionMonitor.getInstance(getApplicationContext())
                            .onMobileDataChanged();
                }
            };
        }
        // With notifyForDescendants false, only changes to the mobile_data setting URI itself are
        // reported.
        getContentResolver().registerContentObserver(
                android.provider.Settings.Secure.getUriFor("mobile_data"),
                false, mobileDataObserver);
    }

    private void registerPhoneListener() {
        // The same listener is kept so unregisterPhoneListener can remove it with LISTEN_NONE.
        if (phoneStateWatcher == null) {
            phoneStateWatcher = new PhoneStateWatcher();
        }
        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Only call-state changes are delivered.
        telManager.listen(phoneStateWatcher, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void unregisterPhoneListener() {
        if (null != phoneStateWatcher) {
            TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            telManager.listen(phoneStateWatcher, PhoneStateListener.LISTEN_NONE);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A non-null intent whose action is not ACTION_START_LOCK_SERVICE is treated as a command,
        // and one with no action matches none of them and does nothing. A null intent (a sticky
        // restart) or an explicit start goes to the else branch, which makes sure init has run and
        // polling is on.
        if (intent != null
                && !ACTION_START_LOCK_SERVICE.equals(intent.getAction())) {
            if (ACTION_RESTART_LOCK_SERVICE.equals(intent.getAction())) {
                // A plain restart shuts the service down when it was never initialised. If
                // explicitlyStarted is true or the force extra is set, scheduleRestart lets
                // onDestroy start a fresh instance.
                if (!explicitlyStarted && !intent.getBooleanExtra(EXTRA_FORCE_RESTART, false)) {
                    shutdown();
                } else {
                    LogUtils.i(LOG_TAG, "ACTION_RESTART");
                    scheduleRestart();
                }
            } else if (ACTION_STOP_LOCK_SERVICE.equals(intent.getAction())) {
                LogUtils.i(LOG_TAG, "ACTION_STOP");
                shutdown();
            } else if (ACTION_START_USAGE_LISTEN.equals(intent.getAction())) {
                // Stops the previous watcher before starting a new one, which restarts the
                // 120-second window.
                if (usageThread != null) {
                    usageThread.interrupt();
                }
                usageThread = new UsageThread();
                usageThread.start();
            } else if (ACTION_STOP_USAGE_LISTEN.equals(intent.getAction())) {
                if (usageThread != null) {
                    usageThread.interrupt();
                    usageThread = null;
                }
            } else if (ACTION_PKG_NOT_LOCK.equals(intent.getAction())) {
                // Kept for the next foreground change; updateForegroundApp clears it when that
                // package comes up.
                notLockedPkg = intent.getStringExtra(EXTRA_PKG_NOT_LOCK);
            }
        } else {
            LogUtils.d(LOG_TAG, "onStartCommand");
            if (null == intent) {
                LogUtils.i(LOG_TAG, "onStartCommand intent==null");
            }
            if (!explicitlyStarted) {
                LogUtils.i(LOG_TAG, "explicitStarted = false");
                if (!init()) {
                    shutdown();
                    return START_STICKY;
                } else {
                    explicitlyStarted = true;
                }
            }
            // startPolling does nothing while a poll thread exists, so repeated starts add no
            // threads.
            startPolling(this);
        }
        // START_STICKY has the system recreate the service after it is killed, delivering a null
        // intent that takes the else branch.
        return START_STICKY;
    }

    private void updateForegroundApp() {

        // Ignores empty results, repeats of the last package and this app itself. lastPackage is
        // still updated on every poll: going a, then this app, then a again makes the final a
        // differ from lastPackage, so it is checked again.
        String foregroundApp = getForegroundPackage();
        if (!TextUtils.isEmpty(foregroundApp)
                && !foregroundApp.equals(lastPackage)
                && !foregroundApp.equals(getPackageName())) {
            LogUtils.i(LOG_TAG, "appchanged" + "  (" + lastPackage + ">"
                    + foregroundApp + ")" + verbose);
            // Skips the check once for the exempted package, and also whenever the previous
            // package was "android". Either way notLockedPkg is cleared.
            if (foregroundApp.equals(notLockedPkg)
                    || "android".equals(lastPackage)) {
                notLockedPkg = null;
            } else {
                lockedAppChecker.onForegroundAppChanged(foregroundApp);
            }
        }
        lastPackage = foregroundApp;
    }

    /**
     * Read only when the app-change log line is built.
     */
    private volatile boolean verbose = true;
    private ActivityManager activityManager;

    private String getForegroundPackage() {
        String topTask = null;
        // Lollipop and later read usage stats, which return data only with usage access; older
        // versions read the top running task.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            topTask = getUsageStatsPackage();
        } else {
            if (activityManager == null) {
                activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            }
            try {
                List<ActivityManager.RunningTaskInfo> taskInfoList = activityManager
                        .getRunningTasks(10);
                if (taskInfoList == null || taskInfoList.isEmpty()) {
                    return topTask;
                }
                topTask = taskInfoList.get(0).topActivity.getPackageName();
            } catch (SecurityException se) {
                return null;
            }
        }
        return topTask;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private String getUsageStatsPackage(){
        String topTask = null;
        UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        long ts = System.currentTimeMillis();
        // The window covers the last 1000 * 1000 = 1,000,000 ms, about 16.7 minutes.
        List<UsageStats> queryUsageStats = usageStatsManager.queryUsageStats(
                UsageStatsManager.INTERVAL_DAILY, ts - 1000 * 1000, ts);
        if (queryUsageStats == null || queryUsageStats.size() <= 0) {
            return topTask;
        }

        // Keyed by last-used time, so the TreeMap's last key is the most recently used package.
        // Entries with equal times overwrite each other, and the later one in the list wins.
        SortedMap<Long, UsageStats> map = new TreeMap<Long, UsageStats>();
        for (UsageStats usageStats : queryUsageStats) {
            map.put(usageStats.getLastTimeUsed(), usageStats);
        }
        if (!map.isEmpty()) {
            topTask = map.get(map.lastKey()).getPackageName();
        }
        return topTask;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The poll must not outlive this instance; a restarted service starts its own.
        stopPolling(this);
        // Releases the checker and connection singletons so a new instance builds fresh ones.
        LockedAppChecker.release();
        ConnectionMonitor.release();

        if (null != screenReceiver) {
            unregisterReceiver(screenReceiver);
        }
        if (null != installReceiver) {
            unregisterReceiver(installReceiver);
        }

        if (null != getContentResolver()) {
            getContentResolver().unregisterContentObserver(mobileDataObserver);
        }
        unregisterPhoneListener();

        stopForeground(true);

        onMonitorStop(appContext);


        // restartRequested comes from scheduleRestart and always restarts. Otherwise the service
        // restarts unless shutdown set stopRequested, so any other destroy brings it back.
        if (restartRequested) {
            restartSelf(this);
            restartRequested = false;
        } else {
            LogUtils.d(LOG_TAG, "onDestroy (allowed=" + stopRequested + ")");
            if (!stopRequested) {
                LogUtils.i(LOG_TAG, "Destroy not allowed, restarting service");
                restartSelf(this);
            }
            stopRequested = false;
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Schedules a one-time start of this service one second after the app's task is removed,
        // on the elapsed-time clock without waking the device. If the service is gone by then, the
        // start runs onCreate and init. The intent has no action, so onStartCommand does nothing
        // more with it.
        Intent intent = new Intent(getApplicationContext(), getClass());

        intent.setPackage(getPackageName());

        PendingIntent restartServicePI = PendingIntent.getService(getApplicationContext(), 1, intent, PendingIntent.FLAG_ONE_SHOT);

        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePI);

        super.onTaskRemoved(rootIntent);

    }

    /**
     * stopRequested must be set before stopSelf so that onDestroy does not restart the service.
     */
    private void shutdown() {
        stopPolling(this);
        stopRequested = true;
        stopForeground(true);
        stopSelf();
    }

    /**
     * onDestroy sees restartRequested and starts a new instance.
     */
    private void scheduleRestart() {
        restartRequested = true;
        stopSelf();
    }

    /**
     * Used only by startForegroundNotification when hiding is on; it shares NOTIFICATION_ID with
     * this service.
     */
    public static class InnerService extends Service {

        @Override
        public void onCreate() {
            super.onCreate();
            startForeground(NOTIFICATION_ID, buildNotification(this));
            stopSelf();
        }

        @Override
        public void onDestroy() {
            stopForeground(true);
            super.onDestroy();
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    private void startForegroundNotification() {
        if (DeviceConfig.hideForegroundNotification) {
            // InnerService takes the same notification id and stops right away,
            // which removes the visible notification.
            // This service stays in the foreground: stopping it here too would drop that state.
            startForeground(NOTIFICATION_ID,
                    buildNotification(this));

            Intent i = new Intent(this, InnerService.class);
            startService(i);
        } else {
            // Without hiding, the service goes foreground with an empty Notification.
            startForeground(NOTIFICATION_ID, new Notification());

        }

    }

    /**
     * Builds the notification from the notification_view layout with an empty title and empty
     * text.
     */
    private static Notification buildNotification(Context context) {

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_view);
        return NotificationUtils.createNotification(context, "", "", R.mipmap.ic_launcher, views, null);
    }

    private void restartSelf(Context context) {
        startLockService(context);
    }

    /**
     * Compares class names against every running service returned by the system and stops at the
     * first match.
     */
    public static boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (AppMonitorService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void startLockService(Context context) {
        try {
            // Any exception from startService is swallowed, and the call simply returns.
            context.startService(createLockIntent(context));
        } catch (Exception e) {
        }
    }

    private void startPolling(Context context) {
        // pollRunning is set before start so the new thread's loop does not exit at once.
        if (pollThread == null) {
            pollThread = new PollThread();
            pollRunning = true;
            pollThread.start();
        }
    }

    private static Intent createLockIntent(Context context) {
        Intent i = new Intent(context, AppMonitorService.class);
        // This action takes the init-and-poll branch of onStartCommand.
        i.setAction(ACTION_START_LOCK_SERVICE);
        return i;
    }

    /**
     * Starting the service with this intent exempts pkg from the lock check on its next switch to
     * the foreground.
     */
    public static Intent createNotLockedIntent(Context context, String pkg) {
        Intent i = new Intent(context, AppMonitorService.class);
        i.setAction(ACTION_PKG_NOT_LOCK);
        i.putExtra(EXTRA_PKG_NOT_LOCK, pkg);
        return i;
    }

    private void stopPolling(Context context) {
        if (pollThread != null) {
            // Clearing the flag and interrupting together end the loop in both cases: a thread
            // that is sleeping exits through InterruptedException, and one that is sampling stops
            // at the next loop check or at its next sleep.
            pollRunning = false;
            pollThread.interrupt();
            pollThread = null;
        }
    }

    /**
     * Stops the local thread first, then sends ACTION_STOP_LOCK_SERVICE so shutdown marks the stop
     * as allowed.
     */
    private void stopMonitoring(Context context) {
        stopPolling(context);
        Intent i = new Intent(context, AppMonitorService.class);
        i.setAction(ACTION_STOP_LOCK_SERVICE);
        context.startService(i);
    }

    public static void startUsageListen(Context context) {
        Intent i = new Intent(context, AppMonitorService.class);
        i.setAction(ACTION_START_USAGE_LISTEN);
        context.startService(i);
    }

    public static void stopUsageListen(Context context) {
        Intent i = new Intent(context, AppMonitorService.class);
        i.setAction(ACTION_STOP_USAGE_LISTEN);
        context.startService(i);
    }

    /**
     * Without the force extra, the restart happens only if the service had been initialised.
     */
    public static void restartLockService(Context context) {
        Intent i = new Intent(context, AppMonitorService.class);
        i.setAction(ACTION_RESTART_LOCK_SERVICE);
        context.startService(i);
    }

    public static void forceRestartLockService(Context context) {
        Intent i = new Intent(context, AppMonitorService.class);
        i.setAction(ACTION_RESTART_LOCK_SERVICE);
        i.putExtra(EXTRA_FORCE_RESTART, true);
        context.startService(i);
    }

    private final class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                LogUtils.d(LOG_TAG, "Screen ON");
                // Resetting lastPackage makes the app in front after screen-on count as a change,
                // so it is checked again.
                lastPackage = "";
                startPolling(AppMonitorService.this);

            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                // Screen turned off: stop polling the foreground app.
                LogUtils.d(LOG_TAG, "Screen OFF");
                stopPolling(AppMonitorService.this);
            } else if (intent.getAction().equals(
                    WifiManager.WIFI_STATE_CHANGED_ACTION)
                    || intent.getAction().equals(
                    BluetoothAdapter.ACTION_STATE_CHANGED)
                    || intent.getAction().equals(
                    ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectionMonitor.getInstance(getApplicationContext())
                        .onNetworkStateChanged(intent);
            }
        }
    }

    private ScreenReceiver screenReceiver;

    private class PollThread extends Thread {

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // Each pass reads the foreground package once for ads and the float-ball broadcast,
            // and updateForegroundApp reads it again, so the two readings can differ.
            while (pollRunning) {
                String topTask = getForegroundPackage();
                HomeAdManager.handleForegroundApp(appContext, topTask);

                Intent intent = new Intent(appContext, XMNotificationManager.NotificationReceiver.class);
                intent.putExtra("action", "action_float_ball");
                intent.putExtra("packageName", topTask);
                appContext.sendBroadcast(intent);
                updateForegroundApp();
                try {
                    Thread.sleep(POLL_INTERVAL_MS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt ends the loop even while pollRunning is still true.
                    break;
                }
            }
        }
    }

    private class UsageThread extends Thread {
        private boolean running = true;
        private int count;

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // Checks usage access up to 240 times, 500 ms apart (about 120 s), and opens
            // AppLockMainActivity once access is granted. The post-increment counts the current
            // pass.
            while (running && count++ < 4 * 60) {
                if (PermissionUtils.hasUsageAccess(appContext)) {
                    Intent i = new Intent(appContext,
                            AppLockMainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // check this intent to prevent click time out
                    i.putExtra("do_not_show_lock", true);
                    appContext.startActivity(i);
                    running = false;
                }
                try {
                    sleep(USAGE_INTERVAL_MS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void interrupt() {
            running = false;
            super.interrupt();
        }

        @Override
        public synchronized void start() {
            // Resetting count in start makes the 240-check limit apply to each start.
            count = 0;
            super.start();
        }
    }

    private void onMonitorStart(Context appContext) {
    }

    private void onMonitorStop(Context appContext) {
    }
}
