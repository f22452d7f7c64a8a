/*
 * Parses the SMS code reply, whose data carries a serial that defaults to empty; getData creates
 * an empty SerialInfo when the reply had none, so callers can read serial directly.
 */
package com.melretec.gamecenter.module.register;

import com.melretec.gamecenter.network.Result;

import java.io.Serializable;

public class RegisterResponse extends Result implements Serializable {
    public SerialInfo data;

    public SerialInfo getData() {
        if (data == null) {
            data = new SerialInfo();
        }
        return data;
    }

    public static class SerialInfo implements Serializable {
        public String serial = "";
    }
}
