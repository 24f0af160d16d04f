/*
 * A lazily created process singleton that logs connection and telephony state under one tag.
 * Callers invoke one entry point per event. onNetworkStateChanged picks a branch by the intent's
 * action and reads the new state from the intent's extras, or from ConnectivityManager for
 * connectivity changes. release drops the instance, so the next getInstance builds a fresh one on
 * that call's application context.
 */
package com.veltatro.appmonitor;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import unnamed.LogUtils;

/**
 * Logs the connection and call changes that AppMonitorService is told of, with the new state.
 */
public class ConnectionMonitor {
    private static final String LOG_TAG = "ConnectionMonitor";
    private static ConnectionMonitor instance;

    private final Context context;

    private ConnectionMonitor(Context context) {
        // Keeping the application context means the singleton never holds on to an activity or
        // service that passed itself in.
        this.context = context.getApplicationContext();
    }

    public static synchronized ConnectionMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new ConnectionMonitor(context);
        }
        return instance;
    }

    public static synchronized void release() {
        instance = null;
    }

    public void onNetworkStateChanged(Intent intent) {
        String action = intent.getAction();
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            // When the extra is missing, this logs WIFI_STATE_UNKNOWN.
            LogUtils.i(LOG_TAG, "wifi state " + intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                    WifiManager.WIFI_STATE_UNKNOWN));
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // When the extra is missing, this logs BluetoothAdapter.ERROR.
            LogUtils.i(LOG_TAG, "bluetooth state " + intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                    BluetoothAdapter.ERROR));
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active, and that logs
            // "connected false".
            NetworkInfo info = manager.getActiveNetworkInfo();
            LogUtils.i(LOG_TAG, "connected " + (info != null && info.isConnected()));
        }
    }

    public void onIncomingCall() {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The logged value is one of TelephonyManager's CALL_STATE constants for idle, ringing or
        // off-hook.
        LogUtils.i(LOG_TAG, "call state " + manager.getCallState());
    }

    public void onMobileDataChanged() {
        // The same setting that AppMonitorService observes.
        boolean on = Settings.Secure.getInt(context.getContentResolver(), "mobile_data", 0) != 0;
        // An absent setting reads as 0, so it is logged as off.
        LogUtils.i(LOG_TAG, "mobile data " + (on ? "on" : "off"));
    }
}
