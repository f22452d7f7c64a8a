/*
 * Thin wrappers that name the server path and the form fields of each account, version and pay
 * request and pass them to HttpUtils.post, or to HttpUtils.download for files. They keep no state.
 * On success the callback gets the raw reply, and on failure the code and message.
 */
package com.melretec.gamecenter.network;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The account, version and pay requests. Each answer reaches its callback on the main thread.
 */
public class UserApi {
    private static final UserApi instance = new UserApi();

    public static UserApi getInstance() {
        return instance;
    }

    /**
     * Arguments alternate key and value: params("mobile", m, "type", t) gives {mobile=m, type=t}.
     * An odd count throws ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
     */
    private static Map<String, String> params(String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /**
     * Sends the app's version; data.updatetips comes back when the server has an update.
     */
    public void init(String version, ResponseCallback callback) {
        HttpUtils.getInstance().post("version", params("version", version), callback);
    }

    public void login(String mobile, String password, ResponseCallback callback) {
        HttpUtils.getInstance().post("login", params("mobile", mobile, "password", password), callback);
    }

    /**
     * type "1" register, "2" login, "3" reset password; data.serial names the code sent.
     */
    public void sendSmsCode(String mobile, String type, ResponseCallback callback) {
        HttpUtils.getInstance().post("sms", params("mobile", mobile, "type", type), callback);
    }

    /**
     * serial is the value from the sendSmsCode reply, sent along with the code the user typed.
     */
    public void smsLogin(String mobile, String serial, String code, ResponseCallback callback) {
        HttpUtils.getInstance().post("smslogin", params("mobile", mobile, "serial", serial, "code", code), callback);
    }

    public void register(String mobile, String password, String serial, String code, ResponseCallback callback) {
        HttpUtils.getInstance().post("register",
                params("mobile", mobile, "password", password, "serial", serial, "code", code), callback);
    }

    /**
     * Same three fields as smsLogin, but the code comes before the serial in the arguments, as in
     * resetPassword.
     */
    public void verifySmsCode(String mobile, String code, String serial, ResponseCallback callback) {
        HttpUtils.getInstance().post("verify", params("mobile", mobile, "code", code, "serial", serial), callback);
    }

    public void resetPassword(String mobile, String password, String code, String serial, ResponseCallback callback) {
        HttpUtils.getInstance().post("resetpwd",
                params("mobile", mobile, "password", password, "code", code, "serial", serial), callback);
    }

    public void requestPayType(String gid, String amount, String discount, String userid, ResponseCallback callback) {
        HttpUtils.getInstance().post("paytype",
                params("gid", gid, "amount", amount, "discount", discount, "userid", userid), callback);
    }

    /**
     * Every entry of the page's pay params, with tpp_cid and tpp_id, goes to the server, which
     * answers with the order.
     */
    public void pay(Map<?, ?> payParams, ResponseCallback callback) {
        // Keys and values become strings through String.valueOf, so the number 6 is sent as "6"
        // and a null value as "null".
        Map<String, String> params = new HashMap<>();
        for (Map.Entry<?, ?> entry : payParams.entrySet()) {
            params.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
        }
        HttpUtils.getInstance().post("pay", params, callback);
    }

    public void downloadFile(String url, String dir, String fileName, ResponseCallback callback) {
        // The file is saved as dir/fileName; HttpUtils creates dir if it is missing.
        HttpUtils.getInstance().download(url, new File(dir, fileName), callback);
    }
}
