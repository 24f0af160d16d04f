/*
 * Reads one boolean, "enabled", from the private "disguise" SharedPreferences through a lazily
 * created singleton. Nothing here writes it, so it stays false until that key is set elsewhere.
 */
package com.veltatro.disguiser.controller;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the app hides behind its disguise screen when it is unlocked.
 */
public class DisguiseController {
    private static final String PREFS_NAME = "disguise";
    private static final String KEY_ENABLED = "enabled";
    private static DisguiseController instance;

    private final SharedPreferences prefs;

    private DisguiseController(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized DisguiseController getInstance(Context context) {
        if (instance == null) {
            instance = new DisguiseController(context);
        }
        return instance;
    }

    public boolean isEnabled() {
        // An absent key reads as false, so the disguise is off by default.
        return prefs.getBoolean(KEY_ENABLED, false);
    }
}
