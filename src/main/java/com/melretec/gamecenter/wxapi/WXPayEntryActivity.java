/*
 * An activity that receives payment results from the SDK. On creation and on every new intent it
 * passes the intent to IWXAPI.handleIntent, which calls back onReq or onResp on this activity. Pay
 * responses are logged, their error code is passed to the callback held by PayResultHolder, and
 * the activity then finishes.
 */
package com.melretec.gamecenter.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.melretec.gamecenter.R;
import com.melretec.gamecenter.utils.GsonHolder;
import com.melretec.gamecenter.module.pay.PayResultHolder;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    public IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpay_entry);
        // The API object is created only here and reused by onNewIntent, which relies on onCreate
        // having run first.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }


    @Override
    public void onResp(BaseResp baseResp) {
        Log.i(">>>>>", "baseResp = " + GsonHolder.getGson().toJson(baseResp));
        Log.i(">>>>>", "baseResp.getType() = " + baseResp.getType());
        // Only pay responses reach the pay callback and close this activity; other types leave it
        // open.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // errCode is passed on unchanged; the callback decides what each code means.
            PayResultHolder.getCallback().onPayResult(baseResp.errCode);
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent, which is then handled by
        // the same handler as in onCreate.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }
}
