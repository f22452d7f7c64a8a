package com.melretec.gamecenter.module.pay;

import com.melretec.gamecenter.network.Result;

import java.io.Serializable;

public class PayOrderResponse2 extends Result implements Serializable {
    /**
     * Unlike the other responses, there is no null-guarding getter, so check data and order before
     * use.
     */
    public PayOrderDetail data;

    public static class PayOrderDetail {
        public PayOrder order;

        public static class PayOrder {
            public String orderNo;
            public String appId;
            public String sign;
            public String prepayId;
            public int status;
            public String payUrl;
        }
    }
}
