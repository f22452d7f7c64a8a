/*
 * Keeps two static callback slots that any class can read and write, with no locking. Each getter
 * returns null until its setter has run, and passing null empties the slot again.
 */
package com.melretec.gamecenter.manager;

import com.melretec.gamecenter.callback.DownloadStateListener;
import com.melretec.gamecenter.callback.ResultCallback;

/**
 * Process-wide slots: the page's DownloadStateListener, set by WebActivity, and the
 * ResultCallback that DownloadReceiver forwards its broadcasts to. Setting replaces the previous
 * one.
 */
public class CallbackHolder {
    private static DownloadStateListener callback;
    private static ResultCallback listener;

    public static DownloadStateListener getCallback() {
        return callback;
    }

    public static void setCallback(DownloadStateListener stateListener) {
        callback = stateListener;
    }

    public static ResultCallback getListener() {
        return listener;
    }

    public static void setListener(ResultCallback resultCallback) {
        listener = resultCallback;
    }
}
