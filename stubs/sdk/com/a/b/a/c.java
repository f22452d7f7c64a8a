/*
 * Stand-in for the WeChat pay helper library (not served by any registry): the pay request that
 * the app fills from the server's order.
 */
package com.a.b.a;

public class c {
    public String noncestr;
    public String partnerid;
    public String prepayid;
    public String sign;
    public String timestamp;
}
