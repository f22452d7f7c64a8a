/*
 * Groups static helpers: dp-to-pixel conversion, installing and launching APKs, checking installed
 * packages, and formatting download speed, remaining time and file size as text. Both install
 * helpers resolve an APK name against a directory and share one intent-building path. getDeviceId
 * works out a device id once, keeps it in a static field and stores it in private preferences, so
 * later calls and later runs return the same value.
 */
package com.melretec.gamecenter.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;

import com.melretec.gamecenter.App;
import com.melretec.gamecenter.config.GameConfig;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;
import java.util.UUID;

public class AppUtils {
    protected static UUID deviceUuid;

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values: 3dp at
        // density 1.5 gives 4.5 + 0.5 = 5px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void installApkFromStorage(Context context, String apkName) {
        File apkFile = new File(GameConfig.cacheDir, apkName);
        installApk(context, apkFile);
    }

    public static void installApkFromAppDir(Context context, String apkName) {
        File apkFile = new File(App.apkDir, apkName);
        installApk(context, apkFile);
    }

    private static void installApk(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets this start from a non-Activity context such as the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(apkFile);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "com.melretec.gamecenter.fileprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static boolean isPackageInstalled(Context context, String pkgName) {
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                if (pkgName.equals(packages.get(i).packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void launchPackage(Context context, String packageName) {

        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // setFlags replaces any flags the launch intent already carries with NEW_TASK alone.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    public static String formatSpeed(int speed) {
        String str = speed + "kb/s";
        // Above 1000 the value is divided by 1024 and shown with two decimals: 1500 gives 1.4648
        // and then "1.46M/s"; 1000 itself stays "1000kb/s".
        if (speed > 1000) {
            float f = (float) speed / 1024;
            DecimalFormat format = new DecimalFormat("#0.00");
            String temp = format.format(f);
            str = temp + "M/s";
        }
        return str;
    }

    public static String formatRemainingTime(float cur, float total, int speed) {
        StringBuilder builder = new StringBuilder();
        if (speed == 0) {
            builder.append("剩余时间：正在计算中...");
            return builder.toString();
        }
        // speed is scaled by 1000, so with cur and total in bytes and speed in kb/s, left is in
        // seconds; second gets left / 60 and ms the remainder, e.g. 150000 bytes left at speed 1
        // gives 150, then 2 and 30.
        float left = (total - cur) / (speed * 1000);
        int second = (int) (left / 60);
        int ms = (int) (left % 60);
        builder.append("剩余时间：");
        // The first part is left out when it is zero, so 45 seconds left prints only the second
        // part.
        if (second > 0) {
            builder.append(second + "分");
        }
        builder.append(ms + "秒");
        return builder.toString();
    }

    public static String formatFileSize(float length) {
        double f = length;
        // Each step divides by 1024, truncates to two decimals with ROUND_DOWN and moves up a unit
        // while the result is still at least 1024: 1536 gives "1.5KB", 2097152 gives 2048.0 and
        // then "2.0M"; values under 1024 print as a double, such as "512.0B".
        if (f < 1024) {
            return String.valueOf(f) + "B";
        } else {
            double s = new BigDecimal(f / 1024).setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
            if (s < 1024) {
                return String.valueOf(s) + "KB";
            } else {
                s = new BigDecimal(s / 1024).setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
                if (s < 1024) {
                    return String.valueOf(s) + "M";
                } else {
                    s = new BigDecimal(s / 1024).setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
                    return String.valueOf(s) + "G";
                }
            }
        }
    }

    public static String getDeviceId(Context context) {
        // Double-checked locking: the outer test skips the lock once the id is cached, and the
        // inner test stops a second thread that also passed it from computing the id again.
        if (deviceUuid == null) {
            synchronized (AppUtils.class) {
                if (deviceUuid == null) {
                    final SharedPreferences prefs = context.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE);
                    final String id = prefs.getString("device_id", null);
                    if (id != null) {
                        try {
                            deviceUuid = UUID.fromString(id);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                            // this fixed ANDROID_ID value falls back to the telephony device id
                            if ("9774d56d682e549c".equals(androidId)) {
                                final String did = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                                deviceUuid = did != null ? UUID.nameUUIDFromBytes(did.getBytes("utf8")) : UUID.randomUUID();
                            } else {
                                // nameUUIDFromBytes builds a name-based (MD5, version 3) UUID, so
                                // the same ANDROID_ID always maps to the same UUID.
                                deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                            }
                        } catch (UnsupportedEncodingException e) {
                            throw new RuntimeException(e);
                        }
                        // commit writes synchronously, so the id is stored before the lock is
                        // released.
                        prefs.edit().putString("device_id", deviceUuid.toString()).commit();
                    }
                }
            }
        }
        return deviceUuid.toString();
    }
}
