/*
 * Stand-in for the Alipay SDK (billing: not served by any registry, and no payment is made).
 * a(b) takes the order string and answers on the main thread with resultStatus "6001" (the user
 * left the payment), unless a test's own call to setResultStatusForTest says otherwise.
 */
package com.a.a;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class a {
    private static String resultStatus = "6001";

    public a(Activity activity) {
    }

    public static void setResultStatusForTest(String status) {
        resultStatus = status;
    }

    public void a(final b callback) {
        final Map<String, String> result = new HashMap<>();
        String orderInfo = callback.a();
        result.put("resultStatus", orderInfo == null || orderInfo.isEmpty() ? "4000" : resultStatus);
        result.put("result", "");
        result.put("memo", "");
        new Handler(Looper.getMainLooper()).post(() -> callback.a(result));
    }
}
