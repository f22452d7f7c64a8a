/*
 * Stand-in for the WeChat open SDK and the WeChat app behind it (billing: not served by any
 * registry, and no payment is made). sendReq plays the app's part: it answers a pay request by
 * opening the caller's <package>.wxapi.WXPayEntryActivity with the response, which handleIntent
 * then reads. The answer is unpaid (ERR_USER_CANCEL) unless a test's own call to
 * setPayResultForTest says otherwise.
 */
package com.wxsdk.open.base.api;

import android.content.Context;
import android.content.Intent;

import com.wxsdk.open.base.model.WxRequest;
import com.wxsdk.open.base.model.WxResponse;

import java.util.HashSet;
import java.util.Set;

public class WxApi {
    private static final String EXTRA_TYPE = "_wxapi_command_type";
    private static final String EXTRA_RESULT = "_wxapi_baseresp_errcode";
    private static final Set<String> registeredAppIds = new HashSet<>();
    private static int payResult = WxResponse.ERR_USER_CANCEL;

    private final Context context;
    private final String appId;

    WxApi(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public boolean registerApp(String appId) {
        registeredAppIds.add(appId);
        return true;
    }

    public static boolean isRegistered(String appId) {
        return registeredAppIds.contains(appId);
    }

    public static void setPayResultForTest(int resultCode) {
        payResult = resultCode;
    }

    public boolean sendReq(WxRequest request) {
        if (request.prepayId == null || request.prepayId.isEmpty()) {
            return false;
        }
        String packageName = context.getPackageName();
        Intent intent = new Intent();
        intent.setClassName(packageName, packageName + ".wxapi.WXPayEntryActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_TYPE, request.getType());
        intent.putExtra(EXTRA_RESULT, payResult);
        context.startActivity(intent);
        return true;
    }

    /**
     * Hands a response carried by the intent to the handler; false when the intent carries none.
     */
    public boolean handleIntent(Intent intent, WxApiEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
            return false;
        }
        handler.onResp(new WxResponse(intent.getIntExtra(EXTRA_TYPE, 0),
                intent.getIntExtra(EXTRA_RESULT, WxResponse.ERR_USER_CANCEL)));
        return true;
    }
}
