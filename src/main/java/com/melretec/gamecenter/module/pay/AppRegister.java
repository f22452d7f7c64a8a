/*
 * A broadcast receiver that, for any intent it receives, creates a WeChat SDK API object for the
 * context and registers the app ID with it. The intent's contents are ignored.
 */
package com.melretec.gamecenter.module.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, null, false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }
}
