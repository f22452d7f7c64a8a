/*
 * Callback with one no-argument method that reports something has finished.
 */
package com.melretec.gamecenter.callback;

public interface FinishCallback {
    void onFinish();
}
