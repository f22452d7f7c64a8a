/*
 * Hands out one Gson instance, created on the first call and reused by later calls.
 */
package com.melretec.gamecenter.utils;

public class GsonHolder {
    private static com.google.gson.Gson gson = null;

    public static com.google.gson.Gson getGson() {
        if (gson == null) {
            gson = new com.google.gson.Gson();
        }

        return gson;
    }
}
