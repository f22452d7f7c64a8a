/*
 * Sets an activity's status bar color and system UI flags, using only what each Android version
 * supports.
 */
package com.melretec.gamecenter.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {
    public static int defaultStatusBarColor = Color.parseColor("#33000000");

    /**
     * Despite the names, both arguments are used directly as color values. This runs on Lollipop
     * and later only: from M, or when the second argument is -2, the first color is used; below M,
     * -1 selects defaultStatusBarColor and any other value is used as the color.
     */
    public static void setStatusBarColor(Activity activity, int statusBarColorResId, int transparentColorResId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || transparentColorResId == -2) {
                window.setStatusBarColor(statusBarColorResId);
            } else if (transparentColorResId == -1) {
                window.setStatusBarColor(defaultStatusBarColor);
            } else {
                window.setStatusBarColor(transparentColorResId);
            }
        }
    }

    public static void setSystemBarsStyle(Activity activity, boolean visible, boolean isDark) {
        // Flags are built from zero and set as a whole, so any earlier system UI flags are
        // cleared.
        int uiOption = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && visible) {
            uiOption |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isDark) {
            uiOption |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(uiOption);

        // On KitKat only, the translucent status bar flag is toggled instead, and the first child
        // of the content view stops fitting system windows while the bar is visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (visible) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            ViewGroup contentView = activity.getWindow().findViewById(android.R.id.content);
            contentView.getChildAt(0).setFitsSystemWindows(!visible);
        }
    }
}
