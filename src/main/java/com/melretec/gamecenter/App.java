/*
 * Sets up process-wide state when the process starts: the static contexts, the update APK folder
 * under the app's private files, the crash handler, the stored logins and the FileDownloader
 * library. Other classes read these statics, so they hold values only after onCreate has run.
 */
package com.melretec.gamecenter;

import android.app.Application;
import android.content.Context;

import com.liulishuo.filedownloader.FileDownloader;
import com.melretec.gamecenter.utils.CrashHandler;
import com.melretec.gamecenter.utils.LoginRecords;

import java.io.File;

public class App extends Application {
    public static Context context;
    public static Context appContext;
    /**
     * Where the app's own update APK is saved (the FileProvider's "apk" path).
     */
    public static File apkDir;
    public static String DIR_APK;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        appContext = getApplicationContext();
        apkDir = new File(getFilesDir(), "apk");
        DIR_APK = apkDir.getAbsolutePath();
        // init runs before uploadLogs so the handler is set up by the time stored logs are sent.
        CrashHandler.getInstance().init(this);
        CrashHandler.getInstance().uploadLogs();
        LoginRecords.init(this);
        FileDownloader.setup(this);
    }
}
