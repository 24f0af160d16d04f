/*
 * Launcher activity whose only work on creation is to hand itself to MainService.launch as the
 * context.
 */
package com.veltatro.applocker;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher screen. Opening it starts MainService, which binds the lock service.
 */
public class AppLockMainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs on every onCreate, including when the activity is re-created.
        MainService.launch(this);
    }
}
