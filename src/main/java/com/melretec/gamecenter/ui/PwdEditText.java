/*
 * Password field with an optional left icon and a right icon that toggles the text between masked
 * and readable. The constructor reads three icon ids and draws the masked-state icon. When a tap
 * lifts over the right icon, onTouchEvent flips passwordVisible, switches the input type to match
 * and has updateIcons draw the icon for the new state.
 */
package com.melretec.gamecenter.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.melretec.gamecenter.R;

public class PwdEditText extends AppCompatEditText {

    final int stateZero = 0;
    final int stateOne = 1;
    final int stateTwo = 2;
    final int stateThree = 3;

    private int leftIconRes;
    private int visibleIconRes;
    private int hiddenIconRes;

    /**
     * Starts false to match the hidden icon drawn by the constructor; until the first toggle, the
     * field's input type is whatever its layout gave it.
     */
    private boolean passwordVisible = false;


    public PwdEditText(Context context) {
        this(context, null);
    }

    public PwdEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PwdEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray attArray = context.obtainStyledAttributes(attrs, R.styleable.PwdEditText);

        // A value of 0 means unset.
        hiddenIconRes = attArray.getResourceId(R.styleable.PwdEditText_pwdHiddenIcon, 0);
        visibleIconRes = attArray.getResourceId(R.styleable.PwdEditText_pwdVisibleIcon, 0);
        leftIconRes = attArray.getResourceId(R.styleable.PwdEditText_pwdLeftIcon, 0);
        attArray.recycle();
        updateIcons(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The right drawable; it exists only when both the visible and the hidden icon were
            // supplied.
            Drawable drawable = getCompoundDrawables()[2];
            if (drawable != null) {
                // Uses the same right-edge hit test as a clear button. With width 600, right
                // padding 20 and a 40 px icon, lifts at x 540 or more toggle the state.
                if (event.getX() >= (getWidth() - getPaddingRight() - drawable.getIntrinsicWidth())) {
                    if (passwordVisible) {
                        passwordVisible = false;
                        // Masked password input; the icon switches back to hiddenIconRes.
                        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        updateIcons(false);
                    } else {
                        passwordVisible = true;
                        // Readable password variation; the icon switches to visibleIconRes.
                        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        updateIcons(true);
                    }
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
        // Passes the event on so the normal focus and cursor handling still run.
        return super.onTouchEvent(event);
    }

    /**
     * The right icon needs both the visible and the hidden id. With either one missing, only the
     * left icon is set, and with no icons at all the compound drawables are left as they were.
     * Bounds come from each drawable's minimum size, since setCompoundDrawables uses the bounds as
     * given.
     */
    private void updateIcons(boolean isVisible) {
        Drawable leftDrawable = null;
        if (leftIconRes != 0) {
            leftDrawable = getResources().getDrawable(leftIconRes);
            leftDrawable.setBounds(0, 0,
                    leftDrawable.getMinimumWidth(),
                    leftDrawable.getMinimumHeight());
        }

        if (visibleIconRes != 0 && hiddenIconRes != 0) {
            Drawable rightDrawable = getResources().getDrawable(isVisible ? visibleIconRes : hiddenIconRes);
            rightDrawable.setBounds(0, 0,
                    rightDrawable.getMinimumWidth(),
                    rightDrawable.getMinimumHeight());
            setCompoundDrawables(leftDrawable, null, rightDrawable, null);
        } else if (leftDrawable != null) {
            setCompoundDrawables(leftDrawable, null, null, null);
        }
    }

}
