package com.melretec.gamecenter.utils;

import android.util.Base64;

/**
 * Turns bytes into text that a preference can hold, and back.
 */
public class ByteCodec {
    public static byte[] encode(byte[] bytes) {
        return Base64.encode(bytes, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
