/*
 * Wraps Android Log calls behind a static switch that starts off, so nothing is logged until
 * setEnabled(true) is called. Untagged calls use the tag FoyoGame; tagged calls append the given
 * tag after "FoyoGame-". debug, info and error map to the matching Log level.
 */
package com.melretec.gamecenter.utils;

import android.util.Log;

public class Logger {
    private static boolean enabled;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void debug(String log) {
        if (!enabled) {
            return;
        }
        Log.d("FoyoGame", log);
    }

    public static void info(String log) {
        if (!enabled) {
            return;
        }
        Log.i("FoyoGame", log);
    }

    public static void tagInfo(String tag, String log) {
        if (!enabled) {
            return;
        }
        Log.i("FoyoGame-" + tag, log);
    }

    public static void error(String log) {
        if (!enabled) {
            return;
        }
        Log.e("FoyoGame", log);
    }

    public static void tagDebug(String tag, String log) {
        if (!enabled) {
            return;
        }
        Log.d("FoyoGame-" + tag, log);
    }
}
