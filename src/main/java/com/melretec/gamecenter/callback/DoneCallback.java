/*
 * Callback with one no-argument method that reports something is done.
 */
package com.melretec.gamecenter.callback;

public interface DoneCallback {
    void onDone();
}
