/*
 * Test plumbing around the app's process-wide state. Each test first clears the singletons, then
 * observes the app through callbacks recorded on the main looper, Robolectric's captured logs and
 * the set of live threads. Where work happens off the main thread, it polls with a timeout.
 * Singletons without a release method are cleared by reflection on their private static "instance"
 * field, so renaming that field breaks the reset.
 */
package com.veltatro;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.veltatro.applocker.AdControlScheduler;
import com.veltatro.appmonitor.ConnectionMonitor;
import com.veltatro.appmonitor.LockedAppChecker;
import com.veltatro.disguiser.controller.DisguiseController;
import com.veltatro.global.AppLockCallBackManager;
import com.veltatro.setting.data.LockSettings;

import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plumbing shared by the tests.
 */
public final class TestSupport {

    /**
     * The app's singletons outlive a test's application, so each test starts without them.
     */
    public static void resetSingletons() throws Exception {
        AdControlScheduler.release();
        LockedAppChecker.release();
        ConnectionMonitor.release();
        for (Class<?> singleton : new Class<?>[] {LockSettings.class, DisguiseController.class,
                AppLockCallBackManager.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            // With a null target, Field.set writes the static field.
            instance.set(null, null);
        }
    }

    /**
     * The callbacks of a group, as the main looper delivers them.
     */
    public static List<Integer> collectCallbacks(int group) {
        final List<Integer> whats = new ArrayList<>();
        // The list fills only when the main looper runs, so callers idle it before reading. The
        // handler stays registered until the next reset drops the manager.
        AppLockCallBackManager.getInstance().registerHandler(group, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                whats.add(msg.what);
            }
        });
        return whats;
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 5000 ms after the call, checked every 20 ms. A condition that already
        // holds returns without sleeping.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 5 s");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Whether a thread of AppMonitorService's inner class (PollThread, UsageThread) is alive.
     */
    public static boolean threadRunning(String innerClass) {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Threads are matched by class-name suffix, such as "$PollThread", so a same-named
            // inner class of any outer class also counts.
            if (thread.isAlive() && thread.getClass().getName().endsWith("$" + innerClass)) {
                return true;
            }
        }
        return false;
    }

    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Only the message text is kept, in logged order.
            messages.add(item.msg);
        }
        return messages;
    }
}
