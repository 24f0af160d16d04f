/*
 * Handles WeChat SDK callbacks solely through the inherited WXCallbackActivity behaviour.
 */
package com.dorratia.cleanmaster.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
