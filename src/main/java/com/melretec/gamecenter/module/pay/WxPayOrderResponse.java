/*
 * Holds the Wx pay order reply: Result's code and msg, then data.orderInfo with the order, app,
 * partner, prepay and sign fields plus status and payUrl.
 */
package com.melretec.gamecenter.module.pay;

import com.melretec.gamecenter.network.Result;

import java.io.Serializable;

public class WxPayOrderResponse extends Result implements Serializable {
    /**
     * Unlike the other responses, there is no null-guarding getter, so check data and orderInfo before
     * use.
     */
    public PayOrderDetail data;

    public static class PayOrderDetail {
        public PayOrder orderInfo;

        public static class PayOrder {
            public String orderNo;
            public String appId;
            public String nonceStr;
            public String partnerId;
            /**
             * A long, unlike PayParams.timestamp, which is a string.
             */
            public long timestamp;
            public String sign;
            public String prepayId;
            public int status;
            public String payUrl;
        }
    }
}
