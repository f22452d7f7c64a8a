/*
 * Shows an update prompt that can turn into a download progress view. Builder collects title,
 * description, version text, type and listener; show() creates and displays the dialog, and
 * build() then applies the stored values, which needs the views that exist only once the dialog
 * has been shown. Type 0 shows cancel and update buttons, type 1 a single forced-update button,
 * and either update button calls the listener and switches to a progress bar that setProgress
 * fills. Touches outside do not cancel it.
 */
package com.melretec.gamecenter.module.update;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melretec.gamecenter.R;
import com.melretec.gamecenter.utils.AppUtils;
import com.melretec.gamecenter.util.DeviceUtils;

/**
 * Description：UpdateDialog
 */
public class UpdateDialog extends Dialog {
    /**
     * Inflated in initWindow; findViews does nothing while it is null, so every view reference
     * below stays null until onCreate has run.
     */
    private View contentView;

    private TextView descText;
    private TextView explainText;
    private Button cancelButton;
    private Button updateButton;
    private UpdateListener listener;

    // 强制升级按钮
    private Button forceButton;

    private ProgressBar progressBar;
    private FrameLayout progressFrame;
    private RelativeLayout buttonLayout;
    private TextView downloadProgressText;

    /**
     * Kept so a type set before the views exist is applied again at the end of onCreate.
     */
    private int type = 0;

    public UpdateDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The type is stored before show(), so onCreate can apply it once the views have been found.
     */
    public static UpdateDialog create(Context context, int type) {

        UpdateDialog dialog = new UpdateDialog(context);
        dialog.setType(type);

        return dialog;
    }

    public UpdateDialog(Context context) {
        this(context, 0);
    }

    /**
     * Tablets get a 267 by 250 dp window, other devices 320 by 274 dp, centred on screen with the
     * update background drawable.
     */
    private void initWindow() {
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.foyo_dialog_update, null);
        setContentView(contentView);

        Window window = getWindow();
        // 获取和mContext关联的窗口管理器
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // 设置dialog宽度
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        WindowManager.LayoutParams attributes = window.getAttributes();
        if (DeviceUtils.isTablet(getContext())) {
            attributes.width = AppUtils.dpToPx(getContext(), 267);
            attributes.height = AppUtils.dpToPx(getContext(), 250);
        } else {
            attributes.width = AppUtils.dpToPx(getContext(), 320);
            attributes.height = AppUtils.dpToPx(getContext(), 274);
        }

        window.setGravity(Gravity.CENTER);
        // 设置窗口背景，否则宽度填充不满屏幕
        window.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.foyo_update_bg));
        window.setAttributes(attributes);
    }

    /**
     * explainText exists only after onCreate, so this must follow show(); Builder.build keeps that
     * order, as it does for setDesc.
     */
    public void setExplain(String content) {
        explainText.setText(content);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉dialog的标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initWindow();
        findViews();
        bindListeners();

        // Reapplies the stored type now that buttonLayout and forceButton exist.
        setType(type);
    }

    private void findViews() {
        if (contentView == null) {
            return;
        }
        buttonLayout = contentView.findViewById(R.id.rela_button);
        forceButton = contentView.findViewById(R.id.btn_force);
        progressFrame = contentView.findViewById(R.id.frame_progress);

        descText = contentView.findViewById(R.id.tv_update_desc);
        cancelButton = contentView.findViewById(R.id.btn_cancel);
        updateButton = contentView.findViewById(R.id.btn_update);
        progressBar = contentView.findViewById(R.id.progress_download);
        explainText = contentView.findViewById(R.id.tv_update_explain);
        downloadProgressText = contentView.findViewById(R.id.tv_downloading_progress);
    }

    public void setDesc(String content) {
        descText.setText(content);
    }

    /**
     * Before onCreate the views are null and only the value is stored; any type other than 0 or 1
     * leaves button visibility as the layout defines it.
     */
    public void setType(int type) {
        this.type = type;
        setCanceledOnTouchOutside(false);

        if (buttonLayout == null) {
            return;

        } else if (this.type == 0) {
            buttonLayout.setVisibility(View.VISIBLE);
            forceButton.setVisibility(View.GONE);
        } else if (this.type == 1) {
            buttonLayout.setVisibility(View.GONE);
            forceButton.setVisibility(View.VISIBLE);
        }
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(this::onCancelClick);
        updateButton.setOnClickListener(this::onUpdateClick);
        forceButton.setOnClickListener(this::onForceClick);
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    // 普通升级
    private void onUpdateClick(View v) {
        // Both update buttons start the download through the listener and then switch to the
        // progress view; without a listener only the view changes.
        if (listener != null) {
            listener.update();
        }
        showProgress();
    }

    // 强制升级
    private void onForceClick(View v) {
        if (listener != null) {
            listener.update();
        }
        showProgress();
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Hides both button groups so the update cannot be requested again from this dialog, and
     * resets the bar to 0 before the first progress report.
     */
    private void showProgress() {
        forceButton.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.GONE);

        progressFrame.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
    }

    /**
     * Reports before onCreate are ignored by the null checks; the text is the downloading string
     * resource followed by the number, so 45 appends 45.
     */
    public void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
        if (downloadProgressText != null) {
            downloadProgressText.setText(getContext().getResources().getString(R.string.foyo_downloading) + "" + progress + "");
        }
    }

    // 当点击返回键时的操作
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling the Dialog base handler, so the base class's
        // back-key handling is not run from here.
        return false;
    }

    public interface UpdateListener {
        void update();
    }

    public static class Builder {

        private final Context context;
        private String title;
        private String desc;
        private UpdateListener listener;
        private UpdateDialog dialog;
        private String explain;
        private int type;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder show() {
            dialog = UpdateDialog.create(context, type);
            dialog.show();
            return this;
        }

        /**
         * Requires show() first, because dialog is created there; called earlier it fails on a
         * null dialog.
         */
        public Builder build() {
            dialog.setType(type);
            dialog.setTitle(title);
            dialog.setExplain(explain);
            dialog.setDesc(desc);
            dialog.setListener(listener);
            return this;
        }

        public Builder setExplain(String content) {
            explain = content;
            return this;
        }

        public Builder setDesc(String content) {
            this.desc = content;
            return this;
        }

        /**
         * Ignored until show() has created the dialog.
         */
        public Builder setProgress(int progress) {
            if (dialog != null) {
                dialog.setProgress(progress);
            }
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        /**
         * Does nothing before show() or once the dialog is no longer showing.
         */
        public void dismiss() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setListener(UpdateListener listener) {
            this.listener = listener;
            return this;
        }
    }
}
