package com.melretec.gamecenter.utils;

public class GsonHolder {
    private static com.b.a.e gson = null;

    /**
     * Created on first call and the same instance returned afterwards.
     */
    public static com.b.a.e getGson() {
        if (gson == null) {
            gson = new com.b.a.e();
        }

        return gson;
    }
}
