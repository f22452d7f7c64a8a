/*
 * Callback that reports an integer status code and a text message separately.
 */
package com.melretec.gamecenter.callback;

public interface ResultCallback {
    void onStatusCode(int statusCode);

    void onMessage(String msg);
}
