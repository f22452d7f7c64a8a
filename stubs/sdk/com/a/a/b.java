/*
 * Stand-in for the Alipay SDK (not served by any registry): a() gives the order string,
 * a(Map) hears the result (resultStatus "9000" is paid).
 */
package com.a.a;

import java.util.Map;

public interface b {
    void a(Map<String, String> result);

    String a();
}
