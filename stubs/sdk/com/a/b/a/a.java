/*
 * Stand-in for the WeChat pay helper library (not served by any registry): a() gives the request,
 * a(String) hears why it could not be sent.
 */
package com.a.b.a;

public interface a {
    c a();

    void a(String message);
}
