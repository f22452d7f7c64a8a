/*
 * Title bar view that inflates layout_title_bar into itself and forwards taps on its back area and
 * right text to listeners set by the host. Titles and right-hand text can be given as strings or
 * as string resource ids. The id forms resolve through the context and then call the string forms.
 */
package com.melretec.gamecenter.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melretec.gamecenter.R;

public class TitleBar extends LinearLayout{
    RelativeLayout backButton;
    TextView  titleView;
    TextView rightView;

    private BackListener backListener;
    private TopRightListener topRightListener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflated without a parent, so the layout params are set by hand before addView; the
        // findViewById calls below then search the added child.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_title_bar, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        addView(view);

        backButton = findViewById(R.id.rl_back);
        titleView = findViewById(R.id.tv_title_name);
        rightView = findViewById(R.id.tv_top_right);

        backButton.setOnClickListener(this::onBackClick);
        rightView.setOnClickListener(this::onTopRightClick);

    }

    /**
     * With no listener set, a tap does nothing.
     */
    private void onBackClick(View view) {
        if (backListener != null) {
            backListener.onBack();
        }
    }

    private void onTopRightClick(View view) {
        if (topRightListener != null) {
            topRightListener.callback();
        }
    }

    public void setOnBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    public void setTitleName(String text) {
        // Skips the update when the id was not found in the inflated layout.
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    public void setOnTopRightListener(TopRightListener topRightListener) {
        this.topRightListener = topRightListener;
    }

    public interface BackListener {
        void onBack();
    }

    public interface TopRightListener {
        void callback();
    }

    public void setTitleName(int textRes) {
        setTitleName(getContext().getString(textRes));
    }

    public void setRightName(String text) {
        if (rightView != null) {
            rightView.setText(text);
        }
    }

    public void setRightName(int textRes) {
        setRightName(getContext().getString(textRes));
    }

}
