/*
 * A selectable row for one payment type, inflated from view_pay_type_item inside a vertical
 * LinearLayout, showing an icon, a name and a checked or unchecked indicator. bind sets all three
 * and records the checked flag, while setPayStatus changes only the indicator. payType is an int
 * tag that callers set and read back.
 */
package com.melretec.gamecenter.module.pay;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melretec.gamecenter.R;

public class PayTypeItemView extends LinearLayout {
    /**
     * Only bind writes this flag; setPayStatus changes the indicator without updating it, so
     * getCheckStatus returns the last bound value.
     */
    private boolean checked = false;
    private int payType = 0;
    ImageView iconView;
    TextView nameView;
    ImageView checkStatusView;

    /**
     * The other two constructors delegate here, so initView runs once per instance.
     */
    public PayTypeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public PayTypeItemView(Context context) {
        this(context, null);
    }

    public PayTypeItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        View openView = inflater.inflate(R.layout.view_pay_type_item, null);
        openView.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT));
        this.addView(openView);
        // bind views
        iconView = findViewById(R.id.pay_type_icon);
        nameView = findViewById(R.id.pay_type_name);
        checkStatusView = findViewById(R.id.iv_check_status);
    }

    public void setStatus(int code){

    }

    public void setIsVisible(boolean visible){

    }

    public void setStripeInfoTv(String strip){

    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public int getPayType() {
        return payType;
    }

    /**
     * resId must be a drawable resource and payName a string resource id, since setText(int) reads
     * a string resource.
     */
    public void bind(int resId, int payName, boolean checked) {
        this.checked = checked;
        iconView.setImageDrawable(getResources().getDrawable(resId));
        nameView.setText(payName);
        setPayStatus(checked);
    }

    public boolean getCheckStatus() {
        return this.checked;
    }

    public void setPayStatus(boolean status) {
        // Changes the background of the indicator, not its image source.
        checkStatusView.setBackgroundResource(status ? R.drawable.ic_choosed : R.drawable.ic_normal);
    }
}
