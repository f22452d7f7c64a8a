/*
 * Callback that returns a status code and message, or a JSON result, to JS.
 */
package com.melretec.gamecenter.callback;

import org.json.JSONObject;

// 回调js方法
public interface JsCallback {
    void sendStatus(int statusCode, String msg);

    void sendResult(JSONObject json);
}
