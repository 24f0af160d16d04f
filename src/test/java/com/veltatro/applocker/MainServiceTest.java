/*
 * Drives MainService under Robolectric, with its bind to AppMonitorService answered by a
 * main-looper Messenger that records every Message it receives. Tests talk to MainService in two
 * directions. Callbacks posted to AppLockCallBackManager groups 10000 or 40000 become messages to
 * the lock service. Messages sent to the replyTo on those messages are handled by MainService as
 * if they came from the lock service. Every step idles the main looper, since the handlers and
 * binder delivery all run there.
 */
package com.veltatro.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.veltatro.TestSupport;
import com.veltatro.appmonitor.AppMonitorService;
import com.veltatro.appmonitor.MonitorConstants.IntentActions;
import com.veltatro.disguiser.NewBadEggActivity;
import com.veltatro.global.AppLockCallBackManager;
import com.veltatro.setting.data.LockSettingPreferences;
import com.veltatro.setting.data.LockSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * MainService as the app runs it, bound to a lock service that keeps what it is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    /**
     * 3,600,000 ms is one hour.
     */
    private static final long HOUR_MS = 3600000;

    private Application app;
    private ServiceController<MainService> main;
    /**
     * Copies of every message MainService sent to the lock service, in arrival order.
     */
    private final List<Message> toLockService = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Clearing the singletons first makes them bind to this test's application instead of a
        // previous test's.
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        Messenger lockService = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles msg after this returns.
                toLockService.add(Message.obtain(msg));
            }
        });
        // From now on, any bindService to AppMonitorService connects to the recording Messenger's
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AppMonitorService.class), lockService.getBinder());
        // Runs create and then a first start command with startId 1; later start commands in the
        // tests use 2 and 3.
        main = Robolectric.buildService(MainService.class).create().startCommand(0, 1);
        // Idling delivers the bind connection and any messages MainService queued before it was
        // connected.
        shadowMainLooper().idle();
    }

    private List<Integer> sentToLockService() {
        List<Integer> whats = new ArrayList<>();
        for (Message msg : toLockService) {
            whats.add(msg.what);
        }
        return whats;
    }

    private SharedPreferences lockPrefs() {
        return app.getSharedPreferences("lock_settings", Context.MODE_PRIVATE);
    }

    /** The way back from the lock service: the replyTo of a message MainService sent it. */
    private Messenger toMainService() {
        // Callback 10023 makes MainService send 15022 to the lock service, and that message's
        // replyTo is MainService's own receiving Messenger.
        AppLockCallBackManager.getInstance().sendCallback(10000, 10023);
        shadowMainLooper().idle();
        return toLockService.get(toLockService.size() - 1).replyTo;
    }

    private void send(Messenger to, int what, int arg1, Bundle bundle) throws Exception {
        Message msg = Message.obtain(null, what);
        msg.arg1 = arg1;
        msg.obj = bundle;
        // The message is queued on the main looper, so the idle below runs MainService's handler
        // before the test checks results.
        to.send(msg);
        shadowMainLooper().idle();
    }

    private Bundle bundle(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    @Test
    public void adControlRequestsOnlyWhenLastRequestIsOlderThanTheHours() {
        Intent alarm = new Intent(app, MainService.class).setAction(AdControlScheduler.ACTION_AD_CONTROL);
        long now = System.currentTimeMillis();
        // Seven hours ago is older than the default 6 ad-control hours, so this run makes a
        // request.
        lockPrefs().edit().putLong("last_ad_request_time", now - 7 * HOUR_MS).commit();
        main.withIntent(alarm).startCommand(0, 2);
        // One AdRequester log line stands for one request.
        assertEquals(1, TestSupport.logs("AdRequester").size());
        // The next alarm counts the 6 hours from this run.
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The last scheduled alarm is the one this run set.
        ShadowAlarmManager.ScheduledAlarm next = alarms.getScheduledAlarms().get(alarms.getScheduledAlarms().size() - 1);
        assertEquals(AdControlScheduler.ACTION_AD_CONTROL, shadowOf(next.operation).getSavedIntent().getAction());
        // The expected trigger time is now plus 6 hours, allowing up to one minute for the test's
        // own run time.
        assertTrue(Math.abs(next.triggerAtTime - now - 6 * HOUR_MS) < 60000);

        // One hour ago falls within the 6 hours, so no request is made and the log count stays at
        // 1.
        lockPrefs().edit().putLong("last_ad_request_time", now - HOUR_MS).commit();
        main.withIntent(alarm).startCommand(0, 3);
        assertEquals(1, TestSupport.logs("AdRequester").size());
    }

    @Test
    public void lockSuccessOpensDisguiseOnlyForThisAppWithDisguiseOn() throws Exception {
        Messenger toMain = toMainService();
        List<Integer> callbacks = TestSupport.collectCallbacks(10000);
        // With the disguise off, code 15006 for another package and for this app both announce
        // 10022 and start no activity.
        send(toMain, 15006, 0, bundle("lock_success_pkg", "com.example.other"));
        send(toMain, 15006, 0, bundle("lock_success_pkg", app.getPackageName()));
        assertEquals(Arrays.asList(10022, 10022), callbacks);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Turning the disguise on makes a lock success for this app's own package open
        // NewBadEggActivity.
        app.getSharedPreferences("disguise", Context.MODE_PRIVATE).edit().putBoolean("enabled", true).commit();
        send(toMain, 15006, 0, bundle("lock_success_pkg", app.getPackageName()));
        assertEquals(NewBadEggActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // After opening the disguise screen, MainService also sends 25034 to the lock service
        // last.
        assertEquals(Integer.valueOf(25034), sentToLockService().get(toLockService.size() - 1));
    }

    @Test
    public void passcodeGoesToTheStoreThatArg1Picks() throws Exception {
        Messenger toMain = toMainService();
        // arg1 0 stores under "passcode" and arg1 1 under "pattern_passcode". arg1 2 changes
        // neither key, which the unchanged values below show.
        send(toMain, 25006, 0, bundle("passcode", "1234"));
        send(toMain, 25006, 1, bundle("passcode", "0258"));
        send(toMain, 25006, 2, bundle("passcode", "9999"));
        assertEquals("1234", lockPrefs().getString("passcode", null));
        assertEquals("0258", lockPrefs().getString("pattern_passcode", null));
    }

    @Test
    public void lockSettingsAreStoredAndAnnounced() throws Exception {
        Messenger toMain = toMainService();
        List<Integer> callbacks = TestSupport.collectCallbacks(10000);
        Bundle bundle = new Bundle();
        // The settings travel as a Parcelable in the Bundle in msg.obj, under the key
        // "lock_settings".
        bundle.putParcelable("lock_settings", new LockSettingPreferences(Arrays.asList("com.a", "com.b")));
        send(toMain, 25025, 0, bundle);
        assertEquals(Arrays.asList("com.a", "com.b"), LockSettings.getInstance(app).getLockSettings().getLockedPackages());
        // Storing the settings announces 10020 on group 10000.
        assertEquals(Arrays.asList(10020), callbacks);
    }

    @Test
    public void callbacksReachTheLockServiceUntilDestroy() {
        // The settings are stored first because the message for callback 10008 carries the stored
        // settings.
        LockSettings.getInstance(app).setLockSettings(new LockSettingPreferences(Arrays.asList("com.a")));
        AppLockCallBackManager callbacks = AppLockCallBackManager.getInstance();
        callbacks.sendCallback(10000, 10008);
        callbacks.sendCallback(10000, 10021);
        callbacks.sendCallback(10000, 10023);
        callbacks.sendCallback(40000, 40002);
        shadowMainLooper().idle();
        // In posting order, 10008 becomes 25017, 10021 becomes 15021, 10023 becomes 15022 and
        // group 40000's 40002 becomes 45002.
        assertEquals(Arrays.asList(25017, 15021, 15022, 45002), sentToLockService());
        // The Bundle in the 25017 message carries the stored LockSettingPreferences.
        LockSettingPreferences sent = ((Bundle) toLockService.get(0).obj).getParcelable("lock_settings");
        assertEquals(Arrays.asList("com.a"), sent.getLockedPackages());

        // After destroy, MainService forwards no more callbacks and has unbound its single
        // connection.
        main.destroy();
        callbacks.sendCallback(10000, 10023);
        shadowMainLooper().idle();
        assertEquals(4, toLockService.size());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void appCreateAndUpgradeStartTheLockService() {
        // Clearing makes the next started service the one the callback triggers, not MainService's
        // own start.
        shadowOf(app).clearStartedServices();
        AppLockCallBackManager.getInstance().sendCallback(10000, 10024);
        shadowMainLooper().idle();
        // Callback 10024 starts AppMonitorService with the start action, and afterwards the
        // "ad_control_hours" default is stored.
        assertEquals(IntentActions.ACTION_START_LOCK_SERVICE, shadowOf(app).getNextStartedService().getAction());
        assertTrue(lockPrefs().contains("ad_control_hours"));

        AppLockCallBackManager.getInstance().sendCallback(10000, 10025);
        shadowMainLooper().idle();
        Intent restart = shadowOf(app).getNextStartedService();
        // Callback 10025 sends the restart action with the force-restart extra set to true.
        assertEquals(IntentActions.ACTION_RESTART_LOCK_SERVICE, restart.getAction());
        assertTrue(restart.getBooleanExtra(IntentActions.EXTRA_FORCE_RESTART, false));
    }
}
