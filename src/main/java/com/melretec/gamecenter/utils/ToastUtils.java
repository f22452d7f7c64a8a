/*
 * Builds a short, centered toast whose view is a custom layout showing the given text;
 * makeToastFromRes resolves a string resource first. The toast is returned unshown, so the caller
 * must call show().
 */
package com.melretec.gamecenter.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melretec.gamecenter.R;

public class ToastUtils {
    public static Toast makeToast(Context context, String text) {
        final Toast toast = new Toast(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View toastView = inflater.inflate(R.layout.fyos_view_toast, null);
        TextView textView = toastView.findViewById(R.id.tv_toast);
        textView.setText(text);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(toastView);
        toast.setDuration(Toast.LENGTH_SHORT);
        return toast;
    }

    public static Toast makeToastFromRes(Context context, int stringRes) {
        return makeToast(context, context.getString(stringRes));
    }
}
