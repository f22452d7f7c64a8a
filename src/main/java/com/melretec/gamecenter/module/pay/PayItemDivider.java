/*
 * A vertical LinearLayout that inflates the view_line_divider layout once, at construction, and
 * adds it as its only child at full width.
 */
package com.melretec.gamecenter.module.pay;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.melretec.gamecenter.R;

public class PayItemDivider extends LinearLayout {
    public PayItemDivider(Context context) {
        this(context, null);
    }

    public PayItemDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with a null root drops the root's own layout params, so width and height are
        // set explicitly; addView turns these ConstraintLayout params into LinearLayout params,
        // keeping MATCH_PARENT width and WRAP_CONTENT height.
        View openView = inflater.inflate(R.layout.view_line_divider, null);
        openView.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT));
        this.addView(openView);
    }
}
