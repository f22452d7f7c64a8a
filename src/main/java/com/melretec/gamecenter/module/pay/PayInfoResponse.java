/*
 * Holds a payment-info reply whose data carries a title, subtitle, tip and a list of channels,
 * each with only a channel id; getData fills data lazily so callers never receive null.
 */
package com.melretec.gamecenter.module.pay;

import com.melretec.gamecenter.network.Result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PayInfoResponse extends Result implements Serializable {
    public PayInfo data;

    /**
     * On the first call with no data, an empty PayInfo is created and kept in the field, so later
     * calls return the same object.
     */
    public PayInfo getData() {
        if (data == null) {
            data = new PayInfo();
        }
        return data;
    }

    public static class PayInfo {
        public String title = "";
        public String subtitle = "";
        public String tip = "";
        public List<PayChannel> channels = new ArrayList<>();

        public List<PayChannel> getChannels() {
            return channels;
        }

        public static class PayChannel {
            public String channelId;
        }
    }
}
