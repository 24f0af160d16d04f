package com.veltatro.disguiser;

import android.app.Activity;

/**
 * The disguise screen, opened when this app itself is unlocked while the disguise is on.
 */
public class NewBadEggActivity extends Activity {
}
