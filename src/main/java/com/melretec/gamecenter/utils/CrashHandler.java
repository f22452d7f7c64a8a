/*
 * Records uncaught exceptions to timestamped files in an external cache log folder and later sends
 * those files through HttpUtils. init must run first: it sets the log folder, saves the previous
 * default handler and installs this single instance in its place. On a crash, uncaughtException
 * writes a file with the time, app and device details and the stack trace, then passes the crash
 * to the saved handler or ends the process. uploadLogs reads each file in that folder back as text
 * and uploads the non-empty ones.
 */
package com.melretec.gamecenter.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.melretec.gamecenter.network.HttpUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Created eagerly when the class loads; getInstance always returns this same object.
     */
    private static CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context appContext;
    private String logDir;
    private final String filePrefix = "crash";
    private final String fileSuffix = ".trace";

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        logDir = context.getExternalCacheDir() + "/foyogame/log/";
        // The previous handler is saved before it is replaced, so crashes still reach it
        // afterwards.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        appContext = context.getApplicationContext();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            // The dump runs before delegating, because the default handler on Android ends the
            // process.
            dumpCrash(ex);
        } catch (IOException e) {
            e.printStackTrace();
        }
        ex.printStackTrace();
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // With no previous handler, the process is ended here instead.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private void dumpCrash(Throwable ex) throws IOException {
        // Without mounted external storage nothing is written, and the crash is only printed by
        // the caller.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Logger.debug("sdcard unmounted,skip dump exception");
            return;
        }
        File dir = new File(logDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        long current = System.currentTimeMillis();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        String time = formatter.format(new Date(current));
        // Names are crash + a 14-digit timestamp + .trace; two crashes in the same second share a
        // name, and FileWriter overwrites the earlier file.
        File file = new File(logDir + filePrefix + time + fileSuffix);
        try {
            PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
            pw.println(time);
            writeDeviceInfo(pw);
            pw.println();
            ex.printStackTrace(pw);
            pw.close();
        } catch (Exception e) {
            Log.e("FoyoGame-CrashHandler", "dump crash info failed");
        }
    }

    private void writeDeviceInfo(PrintWriter writer) throws PackageManager.NameNotFoundException {
        PackageInfo pi = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), PackageManager.GET_ACTIVITIES);
        writer.print("App Version: ");
        writer.print(pi.versionName);
        writer.print("_");
        writer.println(pi.versionCode);

        writer.print("OS Version: ");
        writer.print(Build.VERSION.RELEASE);
        writer.print("_");
        writer.println(Build.VERSION.SDK_INT);

        writer.print("Vendor: ");
        writer.println(Build.MANUFACTURER);

        writer.print("Model: ");
        writer.println(Build.MODEL);

        writer.print("CPU ABI: ");
        // SUPPORTED_ABIS exists from Lollipop; older versions report the single CPU_ABI value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            writer.println(Arrays.toString(Build.SUPPORTED_ABIS));
        } else {
            writer.println(Build.CPU_ABI);
        }
    }

    private String readFile(File filePath) {
        String res = "";
        try {
            // Returns "" for a missing or empty file or on any read error; lines are joined with
            // no separator, so line breaks are lost.
            if (filePath.isFile() && filePath.length() != 0) {
                FileInputStream fin = new FileInputStream(filePath);
                InputStreamReader inputStreamReader = new InputStreamReader(fin);
                BufferedReader reader = new BufferedReader(inputStreamReader);
                StringBuilder sbr = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sbr.append(line);
                }
                reader.close();
                fin.close();
                res = sbr.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    public void uploadLogs() {
        File file = new File(logDir);

        // Each regular file in the folder is read back; logDir comes from init, so init must have
        // run first.
        if (file.isDirectory()) {
            final String[] fileNames = file.list();
            for (int i = 0; i < fileNames.length; i++) {
                final File f = new File(logDir + fileNames[i]);
                if (f.isFile()) {
                    String fileStr = readFile(f);
                    String postMsg = "{\"msgtype\":\"markdown\",\"markdown\":{\"title\":\"Crash\",\"text\":\"" + fileStr + "\"},\"at\":{\"atMobiles\":[\"\"],\"isAtAll\":false}}";
                    // Empty or unreadable files are skipped; the File is passed along with its
                    // text.
                    if (!fileStr.isEmpty()) {
                        HttpUtils.getInstance().uploadCrashLog(fileStr, f);
                    }
                }
            }
        }
    }
}
