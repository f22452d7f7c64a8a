/*
 * Builds a fixed-size confirmation dialog that warns about the current network before an action
 * runs. The message depends on networkType. The caller's DoneCallback runs only when the right
 * button is pressed, and the left button, the back key or a touch outside just close the dialog.
 * The dialog is returned unshown.
 */
package com.melretec.gamecenter.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melretec.gamecenter.R;
import com.melretec.gamecenter.callback.DoneCallback;

public class NetworkTipDialog {
    public static Dialog createNetworkTipDialog(final Context context, String networkType , final DoneCallback callback)  {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_network_tip, null);
        Button btnLeft = view.findViewById(R.id.btn_left);
        Button btnRight = view.findViewById(R.id.btn_right);
        TextView tv = view.findViewById(R.id.tv_network_tip);
        // "0" selects the plain reminder; any other value is inserted into the mobile reminder
        // text and highlighted.
        if(networkType.equalsIgnoreCase("0")){
            tv.setText(context.getResources().getString(R.string.foyogame_not_wifi_network_reminder));
        }else {
            // The highlight runs from the fixed offset 20 for networkType.length() chars, e.g.
            // "4G" colors 20 to 22, so it covers the inserted value only when the placeholder sits
            // at offset 20 of the formatted text.
            int index = 20 +  networkType.length();
            String text = String.format(context.getResources().getString(R.string.foyogame_mobile_network_reminder), networkType);
            SpannableString spannable = new SpannableString(text);
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#ff8e36")), 20, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(spannable);
        }
        final Dialog dialog = new Dialog(context, R.style.DialogStyle);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view, new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        Window window  = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // 300 by 180 dp, converted to pixels for the current screen density.
        attributes.width = AppUtils.dpToPx(context, 300);
        attributes.height =  AppUtils.dpToPx(context, 180);
        window.setGravity(Gravity.CENTER_HORIZONTAL);
        window.setAttributes(attributes);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before the dialog is dismissed.
                callback.onDone();
                dialog.dismiss();
            }
        });
        return dialog;
    }
}
