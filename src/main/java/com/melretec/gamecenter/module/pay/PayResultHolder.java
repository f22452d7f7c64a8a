/*
 * Keeps one process-wide payment result callback in a static field; setCallback replaces any
 * earlier one, and getCallback returns null until one is set.
 */
package com.melretec.gamecenter.module.pay;

/**
 * 保存支付结果回调
 */
public class PayResultHolder {

    public interface PayResultCallback{
        void onPayResult(int resultCode);
    }

    private static PayResultCallback callback = null;

    public static void setCallback(PayResultCallback mCallback) {
        callback = mCallback;
    }

    public static PayResultCallback getCallback(){
        return callback;
    }
}
