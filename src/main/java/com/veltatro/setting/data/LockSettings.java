/*
 * A process singleton over the private "lock_settings" SharedPreferences. It has typed getters and
 * setters per key, keeps the locked packages as one comma-joined string, and uses initOnCreate to
 * seed defaults. Writes use apply, so they reach the in-memory map at once and the disk later.
 * Readers in the same process therefore see new values immediately.
 */
package com.veltatro.setting.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app lock's stored settings, in one SharedPreferences file.
 */
public class LockSettings {
    private static final String PREFS_NAME = "lock_settings";
    private static final String KEY_AD_CONTROL_HOURS = "ad_control_hours";
    private static final String KEY_LAST_AD_REQUEST_TIME = "last_ad_request_time";
    private static final String KEY_PASSCODE = "passcode";
    private static final String KEY_PATTERN_PASSCODE = "pattern_passcode";
    private static final String KEY_LOCKED_PACKAGES = "locked_packages";
    /**
     * This value is both the getter's default and what initOnCreate writes, so the two always
     * agree.
     */
    private static final int DEFAULT_AD_CONTROL_HOURS = 6;
    private static LockSettings instance;

    private final SharedPreferences prefs;

    private LockSettings(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized LockSettings getInstance(Context context) {
        if (instance == null) {
            instance = new LockSettings(context);
        }
        return instance;
    }

    public int getAdControlHours() {
        return prefs.getInt(KEY_AD_CONTROL_HOURS, DEFAULT_AD_CONTROL_HOURS);
    }

    public long getLastAdRequestTime() {
        // Returns 0 when no request time has been stored.
        return prefs.getLong(KEY_LAST_AD_REQUEST_TIME, 0);
    }

    public void setPasscode(String passcode) {
        // The passcode is stored as given; a null passcode removes the key.
        prefs.edit().putString(KEY_PASSCODE, passcode).apply();
    }

    public void setPatternPasscode(String passcode) {
        prefs.edit().putString(KEY_PATTERN_PASSCODE, passcode).apply();
    }

    public void setLockSettings(LockSettingPreferences settings) {
        // Package names hold no comma, so a comma-joined string keeps the list and its order;
        // null removes the stored list.
        prefs.edit().putString(KEY_LOCKED_PACKAGES,
                settings == null ? null : TextUtils.join(",", settings.getLockedPackages())).apply();
    }

    public LockSettingPreferences getLockSettings() {
        // Example: "com.a,com.b" splits into [com.a, com.b]. An empty or absent value gives an
        // empty list, because splitting "" would give one empty name.
        String packages = prefs.getString(KEY_LOCKED_PACKAGES, "");
        // The constructor copies the fixed-size list from Arrays.asList, so the returned list is
        // growable.
        return new LockSettingPreferences(TextUtils.isEmpty(packages)
                ? new ArrayList<String>() : Arrays.asList(packages.split(",")));
    }

    public void initOnCreate() {
        SharedPreferences.Editor editor = prefs.edit();
        // Only keys that are absent get written, so stored values survive repeated calls.
        if (!prefs.contains(KEY_AD_CONTROL_HOURS)) {
            editor.putInt(KEY_AD_CONTROL_HOURS, DEFAULT_AD_CONTROL_HOURS);
        }
        if (!prefs.contains(KEY_LOCKED_PACKAGES)) {
            editor.putString(KEY_LOCKED_PACKAGES, "");
        }
        // A single apply writes both defaults together.
        editor.apply();
    }
}
