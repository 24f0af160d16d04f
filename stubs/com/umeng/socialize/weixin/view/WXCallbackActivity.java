/*
 * Stand-in for the WeChat callback screen of a share and sign-in SDK that no registry here serves:
 * it finishes as soon as it is created.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
