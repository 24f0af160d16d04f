/*
 * Holds the constants shared by the monitor service: its foreground notification id, intent
 * actions and extras built on one package prefix, an interval and a set of error codes.
 */
package com.veltatro.appmonitor;

public interface MonitorConstants {

    /**
     * The id of AppMonitorService's foreground notification, which InnerService shares.
     */
    int NOTIFICATION_ID = 11259186;
    interface IntentActions {
        /**
         * Every action and extra below is this prefix plus a suffix, so changing it changes all of
         * them.
         */
        String PACKAGE_NAME = "com.dorratia.cleanmaster";
        String ACTION_STOP_LOCK_SERVICE = PACKAGE_NAME + ".intent.action.stop_lock_service";
        String ACTION_START_LOCK_SERVICE = PACKAGE_NAME + ".intent.action.start_lock_service";
        String ACTION_RESTART_LOCK_SERVICE = PACKAGE_NAME + ".intent.action.restart_lock_service";
        String EXTRA_FORCE_RESTART = PACKAGE_NAME + ".intent.extra.force_restart";
        String ACTION_START_USAGE_LISTEN = PACKAGE_NAME + ".intent.action.start_usage_listen";
        String ACTION_STOP_USAGE_LISTEN = PACKAGE_NAME + ".intent.action.stop_usage_listen";
        String ACTION_PKG_NOT_LOCK = PACKAGE_NAME + ".intent.action.pkg_not_lock";
        String EXTRA_PKG_NOT_LOCK = PACKAGE_NAME + ".extra_pkg_not_lock";
    }

    /**
     * 30 * 60 * 1000 ms is 30 minutes.
     */
    long INTERVAL_MS = 30 * 60 * 1000;

    interface ErrorCodes {
        int CODE_30000 = 30000;
        @Deprecated
        int CODE_30001 = 30001;
        int CODE_30002 = 30002;
    }


}
