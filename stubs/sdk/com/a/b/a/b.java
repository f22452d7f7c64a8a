/*
 * Stand-in for the WeChat pay helper library (not served by any registry). a() takes the request
 * from the listener and hands it to the WeChat open SDK as a PayReq; WeChat's answer comes back
 * through the app's WXPayEntryActivity. When the SDK can't send it (no WeChat on the device), the
 * listener hears why. b() lets the listener go.
 */
package com.a.b.a;

import android.app.Activity;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class b {
    private final String appId;
    private final IWXAPI api;
    private a listener;

    public b(Activity activity, String appId) {
        this.appId = appId;
        this.api = WXAPIFactory.createWXAPI(activity, appId, false);
    }

    public void a(a listener) {
        this.listener = listener;
    }

    public void a() {
        if (listener == null) {
            return;
        }
        c payRequest = listener.a();
        PayReq request = new PayReq();
        request.appId = appId;
        request.partnerId = payRequest.partnerid;
        request.prepayId = payRequest.prepayid;
        request.nonceStr = payRequest.noncestr;
        request.timeStamp = payRequest.timestamp;
        request.packageValue = "Sign=WXPay";
        request.sign = payRequest.sign;
        if (!api.sendReq(request)) {
            listener.a("微信支付请求无效");
        }
    }

    public void b() {
        listener = null;
    }
}
