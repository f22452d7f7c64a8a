/*
 * Plain public fields that stay 0 and null until filled.
 */
package com.melretec.gamecenter.network;

/**
 * The server's reply envelope: code 0 is success, any other code comes with msg. The replies'
 * own data classes extend it.
 */
public class Result {
    public int code;
    public String msg;
}
