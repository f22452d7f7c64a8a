package com.melretec.gamecenter.module.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds no state. Each broadcast repeats the same two calls with a fixed app id.
 */
public class AppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        com.c.a.a.g.a wxApi = com.c.a.a.g.d.a(context, null);
        wxApi.a("YOUR_WECHAT_APP_ID");
    }
}
