/*
 * Stand-in for the ad network's ad-control request, which is not rebuilt here: it only logs that
 * the request was made.
 */
package com.veltatro.global;

import unnamed.LogUtils;

public class AdRequester {
    public void requestAdControl() {
        LogUtils.i("AdRequester", "requestAdControl");
    }
}
