package com.melretec.gamecenter.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.wxsdk.open.base.api.WxApi;
import com.wxsdk.open.base.api.WxApiEventHandler;
import com.wxsdk.open.base.api.WxApiFactory;
import com.wxsdk.open.base.model.WxRequest;
import com.wxsdk.open.base.model.WxResponse;
import com.melretec.gamecenter.R;
import com.melretec.gamecenter.utils.GsonHolder;
import com.melretec.gamecenter.module.pay.PayResultHolder;

/**
 * Receives responses from the WX SDK and passes payment results to the callback in
 * PayResultHolder.
 */
public class WXPayEntryActivity extends Activity implements WxApiEventHandler {
    public WxApi wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpay_entry);
        wxApi = WxApiFactory.createWxApi(this, "YOUR_WX_APP_ID", false);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(WxRequest baseReq) {

    }


    @Override
    public void onResp(WxResponse baseResp) {
        Log.i(">>>>>", "baseResp = " + GsonHolder.getGson().toJson(baseResp));
        Log.i(">>>>>", "baseResp.getType() = " + baseResp.getType());
        // Only responses of type 5 reach the pay callback and close this activity; other types
        // leave it open.
        if (baseResp.getType() == 5) {
            PayResultHolder.getCallback().onPayResult(baseResp.resultCode);
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused activity gets its new intent here, so it is stored and handled just as in
        // onCreate.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }
}
