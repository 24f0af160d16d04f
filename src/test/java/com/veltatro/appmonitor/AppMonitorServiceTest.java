/*
 * Drives AppMonitorService through a Robolectric ServiceController, with one package marked as
 * locked and the service created in setUp. Foreground apps are faked by adding usage stats, and
 * the real background threads are followed through their names and through the log lines that
 * HomeAdManager and ConnectionMonitor write, read back with TestSupport.logs. Those threads run
 * outside the main looper, so the tests poll with await instead of only idling it. After each test
 * both stop commands are sent and the run waits until neither PollThread nor UsageThread is left,
 * so the next test starts without stray threads.
 */
package com.veltatro.appmonitor;

import static com.veltatro.TestSupport.await;
import static com.veltatro.TestSupport.threadRunning;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.veltatro.TestSupport;
import com.veltatro.applocker.AppLockMainActivity;
import com.veltatro.appmonitor.MonitorConstants.IntentActions;
import com.veltatro.setting.data.LockSettingPreferences;
import com.veltatro.setting.data.LockSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * AppMonitorService as the app starts it, with the foreground app and usage access set through
 * Robolectric's shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppMonitorServiceTest {
    /**
     * The only package put into the lock list in setUp; any other package counts as free.
     */
    private static final String LOCKED = "com.example.locked";

    private Application app;
    private ServiceController<AppMonitorService> monitor;
    /**
     * Starts a minute in the past and is pre-incremented for each new entry, so every added usage
     * stat has a larger last-used time than all earlier ones, even when two calls land in the same
     * millisecond.
     */
    private long lastUsed = System.currentTimeMillis() - 60000;

    @Before
    public void setUp() throws Exception {
        // Singletons are cleared before LockSettings.getInstance runs, so the lock list set here
        // is not mixed with state from an earlier test.
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        LockSettings.getInstance(app).setLockSettings(new LockSettingPreferences(Arrays.asList(LOCKED)));
        // create() runs only onCreate; the tests deliver start commands themselves through
        // onStartCommand.
        monitor = Robolectric.buildService(AppMonitorService.class).create();
    }

    @After
    public void stopThreads() throws Exception {
        // Both stops are sent because a test may leave either thread running, and the wait keeps a
        // thread of this test from logging into the next one.
        command(IntentActions.ACTION_STOP_USAGE_LISTEN);
        command(IntentActions.ACTION_STOP_LOCK_SERVICE);
        await(() -> !threadRunning("PollThread") && !threadRunning("UsageThread"));
    }

    private void command(String action) {
        // Calls onStartCommand directly with a bare action intent, flags 0 and start id 2, instead
        // of going through a real service start.
        monitor.get().onStartCommand(new Intent(action), 0, 2);
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Idling the main looper delivers the broadcast to the receivers the service registered
        // before this returns, so the caller can assert right after.
        shadowMainLooper().idle();
    }

    /** Makes pkg the most recently used app and waits until the poll has checked it. */
    private void bringToFront(String pkg) throws Exception {
        long now = System.currentTimeMillis();
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                UsageStatsBuilder.newBuilder().setPackageName(pkg).setFirstTimeStamp(now - 1000)
                        .setLastTimeStamp(now).setLastTimeUsed(++lastUsed).build());
        // Earlier calls may have logged the same package, so the wait counts from what is already
        // there: with 3 earlier lines it waits for 5.
        int seen = Collections.frequency(TestSupport.logs("HomeAdManager"), "foreground " + pkg);
        // The pass after the first one that saw pkg has finished checking it.
        await(() -> Collections.frequency(TestSupport.logs("HomeAdManager"), "foreground " + pkg) >= seen + 2);
    }

    private Intent nextActivity() throws Exception {
        // The activity is started from the poll thread, so the test waits for it; peek leaves it
        // queued for the get that follows.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void startLocksOnlyALockedForegroundAppOnce() throws Exception {
        // create() alone already asked to start InnerService and left PollThread running.
        assertEquals(AppMonitorService.InnerService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(threadRunning("PollThread"));

        bringToFront(LOCKED);
        // The first check of the locked app opens the lock screen, and getNextStartedActivity
        // takes it off the queue.
        assertEquals(AppLockMainActivity.class.getName(), nextActivity().getComponent().getClassName());
        bringToFront("com.example.free");
        bringToFront(app.getPackageName());
        // The not-locked intent for LOCKED comes after the user has left it, so the final visit
        // must start nothing.
        monitor.get().onStartCommand(AppMonitorService.createNotLockedIntent(app, LOCKED), 0, 2);
        bringToFront(LOCKED);
        // Null here means no activity was started after the lock screen taken above.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void stopEndsThePollAndRestartBringsItBack() throws Exception {
        // Not explicitly started and not forced: the restart only stops.
        Field explicitlyStarted = AppMonitorService.class.getDeclaredField("explicitlyStarted");
        // The field is private, so reflection is the only way to clear it from the test.
        explicitlyStarted.setAccessible(true);
        explicitlyStarted.set(monitor.get(), false);
        command(IntentActions.ACTION_RESTART_LOCK_SERVICE);
        // isStoppedBySelf is true once the service has called stopSelf.
        assertTrue(shadowOf(monitor.get()).isStoppedBySelf());
        await(() -> !threadRunning("PollThread"));

        // Forced: the service stops, and its onDestroy starts the service again.
        monitor = Robolectric.buildService(AppMonitorService.class).create();
        monitor.get().onStartCommand(new Intent(IntentActions.ACTION_RESTART_LOCK_SERVICE)
                .putExtra(IntentActions.EXTRA_FORCE_RESTART, true), 0, 3);
        assertTrue(shadowOf(monitor.get()).isStoppedBySelf());
        // destroy() runs onDestroy, which after a forced restart must ask for a new start.
        monitor.destroy();
        assertTrue(startedAgain());
        await(() -> !threadRunning("PollThread"));

        // Stop: the poll ends and onDestroy leaves the service stopped.
        monitor = Robolectric.buildService(AppMonitorService.class).create();
        command(IntentActions.ACTION_STOP_LOCK_SERVICE);
        monitor.destroy();
        assertFalse(startedAgain());
        await(() -> !threadRunning("PollThread"));
    }

    /** Whether the service has asked to start AppMonitorService since the last call. */
    private boolean startedAgain() {
        boolean started = false;
        // Each getNextStartedService removes an intent, so the loop drains the queue and a later
        // call only sees starts made after this one; the |= keeps a match once found.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started |= IntentActions.ACTION_START_LOCK_SERVICE.equals(i.getAction())
                    && AppMonitorService.class.getName().equals(i.getComponent().getClassName());
        }
        return started;
    }

    @Test
    public void usageListenOpensMainScreenOnceAccessIsGranted() throws Exception {
        ShadowAppOpsManager appOps = shadowOf(app.getSystemService(AppOpsManager.class));
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_IGNORED);
        command(IntentActions.ACTION_START_USAGE_LISTEN);
        // Gives the usage thread time to check while access is still denied; no screen may open in
        // that time.
        Thread.sleep(700);
        assertNull(shadowOf(app).peekNextStartedActivity());

        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        Intent opened = nextActivity();
        assertEquals(AppLockMainActivity.class.getName(), opened.getComponent().getClassName());
        // The opened screen carries do_not_show_lock as true.
        assertTrue(opened.getBooleanExtra("do_not_show_lock", false));
        // Once access is granted the thread ends by itself, with no stop command.
        await(() -> !threadRunning("UsageThread"));

        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_IGNORED);
        command(IntentActions.ACTION_START_USAGE_LISTEN);
        // A start command with access denied again brings UsageThread up before onStartCommand
        // returns.
        assertTrue(threadRunning("UsageThread"));
        command(IntentActions.ACTION_STOP_USAGE_LISTEN);
        await(() -> !threadRunning("UsageThread"));
    }

    @Test
    public void screenStartsAndStopsThePollAndConnectionEventsReachTheMonitor() throws Exception {
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Screen off ends the poll; screen on must start it again while the broadcast is handled.
        await(() -> !threadRunning("PollThread"));
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(threadRunning("PollThread"));

        broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(app.getSystemService(TelephonyManager.class))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        Settings.Secure.putInt(app.getContentResolver(), "mobile_data", 1);
        // The mobile data setting change reaches its observer through the main looper, so it is
        // idled before reading the logs.
        shadowMainLooper().idle();
        // One log line per event, in the order sent: 3 is WIFI_STATE_ENABLED, 12 is STATE_ON and 1
        // is CALL_STATE_RINGING.
        assertEquals(Arrays.asList("wifi state 3", "bluetooth state 12", "connected true", "call state 1",
                "mobile data on"), TestSupport.logs("ConnectionMonitor"));
    }

    @Test
    public void installedAppAnnouncesLockAppListChangeUntilDestroy() {
        List<Integer> callbacks = TestSupport.collectCallbacks(10000);
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.new")));
        // Adding one package announces exactly one callback.
        assertEquals(Arrays.asList(10021), callbacks);
        monitor.destroy();
        // After destroy the receiver is gone, so the removal adds nothing to the list.
        broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.new")));
        assertEquals(Arrays.asList(10021), callbacks);
    }

    @Test
    public void staysAliveAfterTaskRemovalAndDestroy() throws Exception {
        // Task removal with a null intent schedules an alarm that starts the service again.
        monitor.get().onTaskRemoved(null);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class))
                .getNextScheduledAlarm();
        // ELAPSED_REALTIME does not wake the device, and the alarm's intent targets
        // AppMonitorService.
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.type);
        assertEquals(AppMonitorService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Destroyed without shutdown(): the poll of this instance ends, and the service starts again.
        startedAgain();
        // The call above drained older starts, so startedAgain now only sees the one made by
        // onDestroy.
        monitor.destroy();
        assertTrue(startedAgain());
        await(() -> !threadRunning("PollThread"));

        // isServiceRunning follows ActivityManager's list of running services, which stays empty
        // until the shadow is given one for AppMonitorService.
        assertFalse(AppMonitorService.isServiceRunning(app));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, AppMonitorService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Arrays.asList(running));
        assertTrue(AppMonitorService.isServiceRunning(app));
    }
}
