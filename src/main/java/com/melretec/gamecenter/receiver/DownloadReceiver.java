/*
 * Forwards system broadcasts to app listeners. On a package install, it passes the package name to
 * the CallbackHolder listener and to the static packageListener. On a connectivity change, it
 * passes the current network type code to the CallbackHolder listener. Package removals are
 * matched but produce no action.
 */
package com.melretec.gamecenter.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.melretec.gamecenter.callback.ResultCallback;
import com.melretec.gamecenter.utils.Logger;
import com.melretec.gamecenter.manager.CallbackHolder;
import com.melretec.gamecenter.network.NetworkUtils;

public class DownloadReceiver extends BroadcastReceiver {

    /**
     * Re-read from CallbackHolder on every broadcast rather than kept between broadcasts.
     */
    private ResultCallback connectivityListener;
    /**
     * Static, so one listener set through setPackageListener serves every instance of this
     * receiver.
     */
    private static PackageNameListener packageListener;
    

    @Override
    public void onReceive(Context context, Intent intent) {

        connectivityListener = CallbackHolder.getListener();

        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            String packageName = extractPackageName(intent.getDataString());
            if (connectivityListener != null) {
                connectivityListener.onMessage(packageName);
            }
            if (packageListener != null) {
                packageListener.receivePackageName(packageName);
            }
        }
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {

        }
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            int status = NetworkUtils.getNetworkType(context);
            Logger.error("网络状态改变了，现在的网络状态为" + status);
            if (connectivityListener != null) {
                connectivityListener.onStatusCode(status);
            } else {
                Log.e("FoyoGame", "receiverListener is null");
            }

        }
    }


    /**
     * Returns the text after the first colon, so "package:com.example.app" gives
     * "com.example.app". With no colon, indexOf returns -1 and the whole string comes back.
     */
    private String extractPackageName(String packageStr) {
        return packageStr.substring(packageStr.indexOf(":") + 1, packageStr.length());
    }

    public static void setPackageListener(PackageNameListener listener) {
        packageListener = listener;
    }

    public interface PackageNameListener {
        void receivePackageName(String packageName);
    }

}
