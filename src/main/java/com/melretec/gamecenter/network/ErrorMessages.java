/*
 * Maps a reply code and message to the text shown to the user.
 */
package com.melretec.gamecenter.network;

import android.text.TextUtils;

public class ErrorMessages {
    public static final int NETWORK_ERROR = -1;
    public static final int DATA_ERROR = -2;

    /**
     * The app's own codes get their text here; a server code keeps the server's message.
     */
    public static String getErrorMessage(int code, String msg) {
        if (code == NETWORK_ERROR) {
            return "网络连接失败，请检查网络";
        }
        // An empty server message also falls back to the generic text with the code appended, e.g.
        // code 5 with msg "" gives text ending in "(5)".
        if (code == DATA_ERROR || TextUtils.isEmpty(msg)) {
            return "服务器数据异常(" + code + ")";
        }
        return msg;
    }
}
