/*
 * End-to-end launch check under Robolectric. Building AppLockMainActivity must start MainService.
 * The lock service is then created and its onBind binder registered, so MainService's bind reaches
 * it. After the main looper idles, the test checks for one bound connection, a foreground
 * notification using notification_view and a scheduled ad-control alarm, printing each step. A
 * second test checks that WXEntryActivity finishes during create.
 */
package com.veltatro.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;

import com.dorratia.cleanmaster.wxapi.WXEntryActivity;
import com.gmiles.cleaner.R;
import com.veltatro.TestSupport;
import com.veltatro.appmonitor.AppMonitorService;
import com.veltatro.appmonitor.MonitorConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Date;

/**
 * The start: the launcher screen as Android opens it, then the services it starts and binds.
 * Run alone with `mvn -B test -Dtest=StartTest`; it prints what runs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsMainServiceWhichBindsLockServiceAndSetsAdAlarm() throws Exception {
        TestSupport.resetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric only records the service start; MainService does not run until it is built
        // below.
        Robolectric.buildActivity(AppLockMainActivity.class).setup();
        Intent mainIntent = shadowOf(app).getNextStartedService();
        assertEquals(MainService.class.getName(), mainIntent.getComponent().getClassName());
        System.out.println("START: AppLockMainActivity launched " + mainIntent.getComponent().getShortClassName());

        // Android creates the lock service for MainService's bind and hands MainService its binder.
        ServiceController<AppMonitorService> lock = Robolectric.buildService(AppMonitorService.class).create();
        // Registered before MainService is created, so its bind connects to this lock service's
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AppMonitorService.class), lock.get().onBind(null));
        // MainService is built from the recorded intent, so it sees the same component and extras
        // the activity sent.
        Robolectric.buildService(MainService.class, mainIntent).create().startCommand(0, 1);
        shadowMainLooper().idle();

        // Exactly one connection is expected: MainService's binding to the lock service.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        System.out.println("START: MainService bound " + AppMonitorService.class.getName());
        Notification notification = shadowOf(lock.get()).getLastForegroundNotification();
        // The foreground notification must use the custom notification_view layout.
        assertEquals(R.layout.notification_view, notification.contentView.getLayoutId());
        assertFalse(shadowOf(lock.get()).isForegroundStopped());
        System.out.println("START: AppMonitorService in the foreground, notification id "
                + shadowOf(lock.get()).getLastForegroundNotificationId() + ", polling "
                + TestSupport.threadRunning("PollThread"));
        // peekNextScheduledAlarm returns the earliest pending alarm, which is expected to be the
        // ad-control one.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class))
                .peekNextScheduledAlarm();
        assertEquals(AdControlScheduler.ACTION_AD_CONTROL, shadowOf(alarm.operation).getSavedIntent().getAction());
        System.out.println("START: ad-control alarm at " + new Date(alarm.triggerAtTime));

        // The test ends by sending the stop action straight to the lock service's onStartCommand
        // with startId 2.
        lock.get().onStartCommand(new Intent(MonitorConstants.IntentActions.ACTION_STOP_LOCK_SERVICE), 0, 2);
    }

    @Test
    public void weChatCallbackScreenFinishesAtOnce() {
        // WXEntryActivity must already be finishing by the time create returns.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).create().get().isFinishing());
    }
}
