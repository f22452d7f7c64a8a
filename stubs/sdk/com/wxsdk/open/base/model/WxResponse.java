/*
 * Stand-in for the WeChat open SDK (not served by any registry): the answer that WxApi.handleIntent
 * hands to WxApiEventHandler.onResp. resultCode 0 is paid, ERR_USER_CANCEL unpaid.
 */
package com.wxsdk.open.base.model;

public class WxResponse {
    public static final int ERR_OK = 0;
    public static final int ERR_USER_CANCEL = -2;

    private final int type;
    public int resultCode;

    public WxResponse(int type, int resultCode) {
        this.type = type;
        this.resultCode = resultCode;
    }

    public int getType() {
        return type;
    }
}
