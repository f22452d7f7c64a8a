/*
 * Stand-in for the WeChat open SDK (not served by any registry): a pay request as the pay helper
 * hands it to WxApi.sendReq.
 */
package com.wxsdk.open.base.model;

public class WxRequest {
    public static final int TYPE_PAY = 5;

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String sign;

    public int getType() {
        return TYPE_PAY;
    }
}
