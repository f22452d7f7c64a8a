/*
 * Stand-in for the WeChat open SDK (not served by any registry).
 */
package com.wxsdk.open.base.api;

import android.content.Context;

public class WxApiFactory {
    public static WxApi createWxApi(Context context, String appId, boolean checkSignature) {
        return new WxApi(context, appId);
    }
}
