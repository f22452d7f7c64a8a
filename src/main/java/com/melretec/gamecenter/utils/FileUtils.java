/*
 * Two path helpers built on java.io.File and the external storage root.
 */
package com.melretec.gamecenter.utils;

import android.os.Environment;

import java.io.File;

public class FileUtils {
    /**
     * The shared external storage, where the game APKs are kept.
     */
    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static boolean delete(String path) {
        // Returns false rather than throwing when the file is missing or can't be removed; a
        // folder is removed only when it is empty.
        return new File(path).delete();
    }
}
