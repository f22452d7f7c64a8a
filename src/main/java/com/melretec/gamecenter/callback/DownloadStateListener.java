/*
 * Listener for download, login, payment, game-start and close events, mostly keyed by game id.
 */
package com.melretec.gamecenter.callback;

// 下载各种状态监听
public interface DownloadStateListener {
    void onVersionInfo(String versionInfo);

    void onPause(String gameId);

    void onRemove(String gameId);

    void onComplete(String gameId);

    void onLoginSuccess(String loginJson);

    void onClose();

    void onPayResult(String payResult);

    void onGameStart(String gameId);
}
