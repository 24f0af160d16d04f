/*
 * Runs a started, unbound service that keeps a binding to AppMonitorService through ServiceHelper
 * and relays messages between it and in-process listeners registered with AppLockCallBackManager.
 * Codes arriving from the monitor go to handleMessage, which updates LockSettings or opens the
 * disguise screen. Codes posted by local listeners go to callbackHandler, which forwards lock
 * settings or notifications to the monitor. onCreate must run before onStartCommand because it
 * builds serviceHelper, the handler and the ad scheduler. onStartCommand binds when needed and
 * routes ACTION_AD_CONTROL alarms to AdControlScheduler.
 */
package com.veltatro.applocker;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.annotation.Nullable;

import com.veltatro.appmonitor.AppMonitorService;
import com.veltatro.disguiser.NewBadEggActivity;
import com.veltatro.disguiser.controller.DisguiseController;
import com.veltatro.global.AppLockCallBackManager;
import com.veltatro.ipc.MessageHandler;
import com.veltatro.ipc.ServiceHelper;
import com.veltatro.setting.data.LockSettingPreferences;
import com.veltatro.setting.data.LockSettings;

import unnamed.AppLaunchTasks;
import unnamed.LogUtils;

/**
 * The main service
 *
 */
public class MainService extends Service implements MessageHandler {

    private Context appContext;
    private Handler callbackHandler;
    private ServiceHelper serviceHelper;
    private AdControlScheduler adScheduler;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        serviceHelper = new ServiceHelper(this, 1);
        initHandler();
        // Getting the instance here sets the first ad-control alarm when the singleton does not
        // exist yet.
        adScheduler = AdControlScheduler.getInstance(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Binds on each start command while not yet bound, with this service as the handler for
        // incoming messages.
        if (!serviceHelper.isBound()) {
            serviceHelper.bind(AppMonitorService.class, this);
        }
        // A null intent or one without an action is used only to bind; only intents with an action
        // reach the handlers.
        if (intent != null) {
            if (intent.getAction() != null) {
                LogUtils.i("jdoe","MainService Action: " + intent.getAction());
                handleIntent(intent);
                handleAdControl(intent);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void handleAdControl(Intent intent) {
        String action = intent.getAction();
        // action is non-null here because onStartCommand checks it before calling this method.
        if (action.equals(AdControlScheduler.ACTION_AD_CONTROL)) {
            adScheduler.runTask();
        }
    }

    private void handleIntent(Intent intent) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The two unregister calls mirror the 10000 and 40000 registrations made in initHandler.
        AdControlScheduler.release();
        AppLockCallBackManager.getInstance().unregisterHandler(10000, callbackHandler);
        AppLockCallBackManager.getInstance().unregisterHandler(40000, callbackHandler);
        serviceHelper.unbind();
    }

    /**
     * The intent has no action, so starting the service this way only creates it and binds it to
     * AppMonitorService.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, MainService.class);
        context.startService(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; callers reach this service through start intents and
        // AppLockCallBackManager.
        return null;
    }

    @Override
    public void handleMessage(Message msg) {
        // Handles messages coming from the lock service, AppMonitorService. Codes not listed here
        // are ignored.
        switch (msg.what) {
            // Code 10022 goes to the 10000 listeners first. Then, only when the bundle names this
            // app's own package and the disguise is enabled, NewBadEggActivity starts in a new
            // task (required when starting an activity from a service) and 25034 goes back to the
            // monitor.
            case 15006:
                AppLockCallBackManager.getInstance().sendCallback(10000, 10022);
                if (msg.obj instanceof Bundle) {
                    Bundle bundle = (Bundle) msg.obj;
                    String packageName = bundle.getString("lock_success_pkg");
                    if (getPackageName().equals(packageName)) {
                        if (DisguiseController.getInstance(
                                getApplicationContext()).isEnabled()) {
                            Intent intent = new Intent(this, NewBadEggActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            serviceHelper.send(Message.obtain(null, 25034));
                        }
                    }
                }
                break;
            case 25006: {
                if (msg.obj instanceof Bundle) {
                    Bundle bundleSetPasswd = (Bundle) msg.obj;
                    String passWord = bundleSetPasswd.getString("passcode");

                    // arg1 chooses the store: 0 calls setPasscode, 1 calls setPatternPasscode, and
                    // any other value saves nothing.
                    if (msg.arg1 == 0) {
                        LockSettings.getInstance(this).setPasscode(passWord);
                    } else if (msg.arg1 == 1) {
                        LockSettings.getInstance(this).setPatternPasscode(passWord);
                    }
                }
                break;
            }
            case 25025: {
                if (msg.obj instanceof Bundle) {
                    Bundle bundleLockSettings = (Bundle) msg.obj;
                    // The class loader must be set before getParcelable, or the bundle cannot find
                    // the LockSettingPreferences class when it unparcels.
                    bundleLockSettings.setClassLoader(appContext.getClassLoader());
                    LockSettingPreferences settings = bundleLockSettings.
                            getParcelable("lock_settings");
                    LockSettings.getInstance(appContext).setLockSettings(settings);
                    AppLockCallBackManager.getInstance().sendCallback(10000, 10020);
                }
                break;
            }
        }
    }

    /**
     * The no-argument Handler constructor binds to the creating thread's looper, which is the
     * service's main thread because onCreate calls this method.
     */
    private void initHandler() {
        callbackHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Replies with code 25017 and the current lock settings, stored under the same
                    // "lock_settings" key that case 25025 reads.
                    case 10008: {
                        Message message = Message.obtain(null,
                                25017);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("lock_settings", LockSettings
                                .getInstance(appContext).getLockSettings());
                        message.obj = bundle;
                        serviceHelper.send(message);
                        break;
                    }
                    case 10024: {
                        // Codes 10024 and 10025 run the app-creation or upgrade tasks locally and
                        // send nothing to the monitor.
                        AppLaunchTasks.onAppCreate(appContext);
                        LockSettings.getInstance(appContext).initOnCreate();
                        break;
                    }
                    case 10025: {
                        AppLaunchTasks.onAppUpgrade(appContext);
                        break;
                    }
                    // These cases map local codes one to one onto monitor codes: 10021 to 15021,
                    // 10023 to 15022 and 40002 to 45002.
                    case 10021:
                        Log.i("asmith", "Mainservice handle:NOTIFY_LOCK_APP_DB_CHANGE");
                        serviceHelper.send(Message.obtain(null, 15021));
                        break;
                    case 10023: {
                        serviceHelper.send(Message.obtain(null, 15022));
                        break;
                    }
                    case 40002:
                        serviceHelper.send(Message.obtain(null, 45002));
                        break;

                }
            }
        };

        // One handler serves both the 10000 and 40000 groups, and onDestroy must unregister the
        // same pairs.
        AppLockCallBackManager.getInstance().registerHandler(10000,
                callbackHandler);
        AppLockCallBackManager.getInstance().registerHandler(40000,
                callbackHandler);
    }
}
