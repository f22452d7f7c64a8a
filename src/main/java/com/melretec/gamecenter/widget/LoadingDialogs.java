/*
 * Builds a loading dialog in code from a spinner and grey message text on a white row. Its show
 * and dismiss helpers act only when the dialog's state needs to change, so calling either one
 * twice does no harm.
 */
package com.melretec.gamecenter.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melretec.gamecenter.R;
import com.melretec.gamecenter.utils.AppUtils;

/**
 * The spinner with a message that the screens show while a request runs.
 */
public class LoadingDialogs {

    public static Dialog createLoadingDialog(Context context, String msg) {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // 16 dp converted to pixels, used for the outer padding and for the gap before the text.
        int padding = AppUtils.dpToPx(context, 16);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(msg);
        text.setTextColor(Color.parseColor("#4f4f4f"));
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);
        Dialog dialog = new Dialog(context, R.style.DialogStyle);
        // Neither the back key nor a touch outside closes it, so the screen has to call
        // dismissDialog.
        dialog.setCancelable(false);
        dialog.setContentView(layout);
        return dialog;
    }

    public static void showDialog(Dialog dialog) {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void dismissDialog(Dialog dialog) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
