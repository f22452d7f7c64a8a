/*
 * The public nested fields mirror the reply's JSON nesting, so a level is null whenever the reply
 * lacks it. Read data, then orderInfo, then params, checking each in turn.
 */
package com.melretec.gamecenter.module.pay;

import com.melretec.gamecenter.network.Result;

import java.io.Serializable;

/**
 * The server's Alipay order: data.orderInfo.params are the fields of the order string.
 */
public class PayOrderResponse extends Result implements Serializable {
    /**
     * Null when the reply has no data, so check it before reaching orderInfo.
     */
    public PayOrderData data;

    public static class PayOrderData {
        public PayOrderInfo orderInfo;

        public static class PayOrderInfo {
            public PayParams params;

            public static class PayParams {
                public String appId;
                public String timestamp;
                public String bizContent;
                public String charset;
                public String method;
                public String signType;
                public String version;
                public String notifyUrl;
                public String sign;
            }
        }
    }
}
