/*
 * Text field with an optional fixed left icon and a right clear icon that appears only while the
 * field holds text. The constructor reads both icon ids from attributes, and the text watcher
 * calls updateIcons on every change. onTouchEvent clears the text when a tap lifts over the right
 * icon. That clear fires the watcher with empty text, which removes the clear icon again.
 */
package com.melretec.gamecenter.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.melretec.gamecenter.R;

public class PhoneEditText extends AppCompatEditText {
    final int stateZero = 0;
    final int stateOne = 1;
    final int stateTwo = 2;
    final int stateThree = 3;

    private int rightIconRes;
    private int leftIconRes;

    private boolean pending = false;

    public PhoneEditText(Context context) {
        this(context, null);
    }

    public PhoneEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhoneEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray attArray = context.obtainStyledAttributes(attrs, R.styleable.PhoneEditText);

        // A value of 0 means the attribute is not set.
        rightIconRes = attArray.getResourceId(R.styleable.PhoneEditText_clearIcon, 0);
        leftIconRes = attArray.getResourceId(R.styleable.PhoneEditText_phoneLeftIcon, 0);
        attArray.recycle();

        updateIcons(false);

        // Registered after the super constructor has run, so from here on every edit shows or
        // hides the clear icon.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() > 0) {
                    updateIcons(true);
                } else {
                    updateIcons(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Index 2 of getCompoundDrawables is the right drawable, which is set only while text
            // is present and clearIcon was given.
            Drawable drawable = getCompoundDrawables()[2];
            if (drawable != null) {
                // The hit area is the icon width measured in from the right padding. With width
                // 600, right padding 20 and a 40 px icon, any lift at x 540 or more clears the
                // field.
                if (event.getX() >= (getWidth() - getPaddingRight() - drawable.getIntrinsicWidth())) {
                    // 清空 text
                    setText("");
                    setFocusableInTouchMode(true);
                    setFocusable(true);
                } else {
                    setFocusableInTouchMode(true);
                    setFocusable(true);
                }
            } else {
                setFocusableInTouchMode(true);
                setFocusable(true);
            }
        }
        // The event still goes to the base class, so cursor placement and keyboard handling also
        // run after a clear.
        return super.onTouchEvent(event);
    }

    /**
     * The left icon is kept in every state; the right one is added only when hasText is true and
     * clearIcon is set. Bounds are set by hand from each drawable's minimum size, because
     * setCompoundDrawables draws with the bounds each drawable already has.
     */
    private void updateIcons(boolean hasText) {
        Drawable leftDrawable = null;
        if (leftIconRes != 0) {
            leftDrawable = getResources().getDrawable(leftIconRes);
            leftDrawable.setBounds(0, 0,
                    leftDrawable.getMinimumWidth(),
                    leftDrawable.getMinimumHeight());
        }

        if (rightIconRes != 0 && hasText) {
            Drawable rightDrawable = getResources().getDrawable(rightIconRes);
            rightDrawable.setBounds(0, 0,
                    rightDrawable.getMinimumWidth(),
                    rightDrawable.getMinimumHeight());

            setCompoundDrawables(leftDrawable, null, rightDrawable, null);
        } else {
            setCompoundDrawables(leftDrawable, null, null, null);
        }
    }

}
