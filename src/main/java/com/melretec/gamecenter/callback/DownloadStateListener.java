package com.melretec.gamecenter.callback;

// 下载各种状态监听
public interface DownloadStateListener {
    void onWarn(String gameId);

    /**
     * Also called when a download fails, because errors reach JS as pauses.
     */
    void onPause(String gameId);

    void onError(String gameId);

    void onComplete(String gameId);

    void onProgress(String gameId);

    void onClose();

    void onStart(String gameId);

    void onGameStart(String gameId);
}
