/*
 * Stand-in for the WeChat pay helper library (not served by any registry). a() takes the request
 * from the listener and hands it to the WeChat SDK stand-in, whose answer comes back through the
 * app's WXPayEntryActivity; b() lets the listener go.
 */
package com.a.b.a;

import android.app.Activity;

import com.wxsdk.open.base.api.WxApi;
import com.wxsdk.open.base.api.WxApiFactory;
import com.wxsdk.open.base.model.WxRequest;

public class b {
    private final String appId;
    private final WxApi api;
    private a listener;

    public b(Activity activity, String appId) {
        this.appId = appId;
        this.api = WxApiFactory.createWxApi(activity, appId, false);
    }

    public void a(a listener) {
        this.listener = listener;
    }

    public void a() {
        if (listener == null) {
            return;
        }
        c payRequest = listener.a();
        WxRequest request = new WxRequest();
        request.appId = appId;
        request.partnerId = payRequest.partnerid;
        request.prepayId = payRequest.prepayid;
        request.nonceStr = payRequest.noncestr;
        request.timeStamp = payRequest.timestamp;
        request.sign = payRequest.sign;
        if (!api.sendReq(request)) {
            listener.a("微信支付请求无效");
        }
    }

    public void b() {
        listener = null;
    }
}
