/*
 * Base callback with empty defaults, so a request's caller overrides only the outcomes it handles
 * and the others are dropped.
 */
package com.melretec.gamecenter.network;

import java.io.File;

/**
 * Answers of UserApi and HttpUtils, always on the main thread. Callers override what they need.
 */
public abstract class ResponseCallback {

    /**
     * The whole reply text, whose code was 0.
     */
    public void onSuccess(String response) {
    }

    /**
     * The server's code and message, or ErrorMessages.NETWORK_ERROR / DATA_ERROR.
     */
    public void onFailure(int errorCode, String errorMsg) {
    }

    /**
     * progress is the part received, from 0 to 1, of total bytes.
     */
    public void onProgress(float progress, long total, int errorCode) {
    }

    /**
     * Comes after every progress call of a successful download, once the file is fully written.
     */
    public void onFileSuccess(File file) {
    }
}
