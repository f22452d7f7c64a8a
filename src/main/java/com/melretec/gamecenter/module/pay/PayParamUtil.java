/*
 * Builds the parameter map for a payment request and turns any string map into a URL query string.
 * buildPayParams puts the nine fields into a sorted map, and toQueryString walks that order,
 * URL-encoding each value with UTF-8 and joining the pairs with "&".
 */
package com.melretec.gamecenter.module.pay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PayParamUtil {
    /**
     * 构建支付请求参数
     */
    public static Map<String,String> buildPayParams(String appId,
                                                    String timestamp,
                                                    String bizContent,
                                                    String charset,
                                                    String method,
                                                    String signType,
                                                    String version,
                                                    String notifyUrl,
                                                    String sign){
        // TreeMap sorts keys, so the query comes out as app_id, biz_content, charset, method,
        // notify_url, sign, sign_type, timestamp, version, whatever the put order.
        Map<String, String> params = new TreeMap<>();
        params.put("app_id", appId);
        params.put("biz_content", bizContent);
        params.put("charset", charset);
        params.put("method", method);
        params.put("sign_type", signType);
        params.put("timestamp", timestamp);
        params.put("version", version);
        params.put("notify_url", notifyUrl);
        params.put("sign", sign);
        return params;
    }
    
    /**
     * 将参数转为url的查询字符串格式
     *
     * @param params 参数
     * @return 查询字符串
     */
    public static String toQueryString(Map<String, String> params) {
        // Keys follow the map's own iteration order; an empty map makes keys.get(-1) below throw
        // IndexOutOfBoundsException.
        List<String> keys = new ArrayList<>(params.keySet());

        StringBuilder sb = new StringBuilder();
        // The loop stops before the last key so that "&" goes only between pairs, e.g. {a=1, b=x
        // y} gives "a=1&b=x+y".
        for (int i = 0; i < keys.size() - 1; i++) {
            String key = keys.get(i);
            sb.append(formatParam(key, params.get(key), true)).append("&");
        }
        String lastKey = keys.get(keys.size() - 1);
        sb.append(formatParam(lastKey, params.get(lastKey), true));

        return sb.toString();
    }
    
    /**
     * Only the value is encoded; the key is written as given.
     */
    private static String formatParam(String key, String value, boolean encodeValue) {
        StringBuilder sb = new StringBuilder()
                .append(key)
                .append("=");
        if (encodeValue) {
            try {
                sb.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this raw-value fallback is not
                // expected to run.
                sb.append(value);
            }
        } else {
            sb.append(value);
        }
        return sb.toString();
    }
}
