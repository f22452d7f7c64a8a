package com.melretec.gamecenter.config;

import com.melretec.gamecenter.utils.FileUtils;

import java.io.File;

public class GameConfig {

    /**
     * APKs checked by js_getGameFileExists must sit directly in this folder.
     */
    public static final String cacheDir = FileUtils.getRootPath() + File.separator + "foyogame";

    public static boolean jsBackEnabled = false; // js 返回键拦截

    public static String apiVersion = "v1";

    /**
     * The game center's server; by default the one on this machine.
     */
    public static String serverUrl = "http://127.0.0.1:8808";
}
