/*
 * Stand-in for the WeChat open SDK (not served by any registry): the callbacks of
 * WxApi.handleIntent.
 */
package com.wxsdk.open.base.api;

import com.wxsdk.open.base.model.WxRequest;
import com.wxsdk.open.base.model.WxResponse;

public interface WxApiEventHandler {
    void onReq(WxRequest request);

    void onResp(WxResponse response);
}
