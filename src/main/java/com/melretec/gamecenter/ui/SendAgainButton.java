/*
 * Button for a resend action with a per-second countdown. A click asks the listener through
 * canStartCountDown; if allowed, the button switches to the counting background and posts message
 * 1 to the handler. Message 1 lowers secondsLeft once a second and shows baseText with the seconds
 * and unit. At the finish branch it restores the normal background and calls onCountDownFinished.
 * Message 2 resets quietly to initialText. counting keeps repeated clicks from starting a second
 * chain of messages, and secondsLeft goes back to 60 whenever a run ends.
 */
package com.melretec.gamecenter.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.View;

import com.melretec.gamecenter.R;

public class SendAgainButton extends AppCompatButton {

    private String initialText = "";
    private String unitText = "s";
    private String baseText = "";
    private boolean counting = false;
    /**
     * Seconds shown next to baseText; 60 at rest and again after every run or reset.
     */
    private int secondsLeft = 60;
    private CountDownListener countDownListener;

    private int normalBackgroundRes;
    private int countingBackgroundRes;

    private Drawable normalBackground;
    private Drawable countingBackground;

    public SendAgainButton(Context context) {
        this(context, null);
    }

    public SendAgainButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SendAgainButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SendAgainButton);

        initialText = typedArray.getString(R.styleable.SendAgainButton_initialText);
        unitText = typedArray.getString(R.styleable.SendAgainButton_unitText);
        baseText = typedArray.getString(R.styleable.SendAgainButton_againText);
        normalBackgroundRes = typedArray.getResourceId(R.styleable.SendAgainButton_normalBackground, 0);
        countingBackgroundRes = typedArray.getResourceId(R.styleable.SendAgainButton_countingBackground, 0);
        typedArray.recycle();

        // A missing background attribute (id 0, which getDrawable can't load) keeps the button's
        // own.
        normalBackground = normalBackgroundRes != 0
                ? getResources().getDrawable(normalBackgroundRes) : getBackground();
        countingBackground = countingBackgroundRes != 0
                ? getResources().getDrawable(countingBackgroundRes) : getBackground();

        initText();
    }

    private void initText() {
        setText(initialText);
        // This listener drives the countdown; a later call to setOnClickListener replaces it,
        // since a view holds only one click listener.
        setOnClickListener(this::onButtonClick);
    }

    private void onButtonClick(View view) {
        // Without a listener, every click takes the blocked branch.
        if (countDownListener != null && countDownListener.canStartCountDown()) {
            setBackground(countingBackground);
            // The text shows the full 60 only until the immediate message 1 lowers it to 59.
            setText(baseText + "(" + secondsLeft + " " + unitText + ")");
            // A click during a run only refreshes the text and background; the running message
            // chain continues untouched.
            if (!counting) {
                counting = true;
                if (countDownListener != null) {
                    countDownListener.onCountDownStarted();
                }
                handler.sendEmptyMessage(1);
            }
        } else {
            setBackground(normalBackground);
            if (countDownListener != null) {
                countDownListener.onCountDownBlocked();
            }
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
    }

    /**
     * Sets secondsLeft to 0 and posts message 1 at once, so the handler takes its finish branch.
     * The text becomes baseText, the normal background returns, secondsLeft is reset to 60 and
     * onCountDownFinished is called. removeMessages first drops any pending tick so the old chain
     * stops.
     */
    public void startCountDown() {
        secondsLeft = 0;
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
    }

    /**
     * Cancels any pending tick first so the chain cannot resume after the reset.
     */
    public void resetCountDown() {
        secondsLeft = 0;
        handler.removeMessages(1);
        // Message 2 ends the countdown and restores initialText and the normal background without
        // notifying the listener.
        handler.sendEmptyMessage(2);
    }

    public void setCountDownListener(CountDownListener countDownListener) {
        this.countDownListener = countDownListener;
    }

    public interface CountDownListener {
        boolean canStartCountDown();
        void onCountDownFinished();
        void onCountDownStarted();
        void onCountDownBlocked();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    secondsLeft = 60;
                    counting = false;
                    setText(initialText);
                    setBackground(normalBackground);
                    break;
                case 1:
                    // Worked run from a click: 60 drops to 59 at once, then one step a second, so
                    // secondsLeft is 1 after 58 s and the message at 59 s finishes. Each tick
                    // schedules the next one, so removing message 1 is enough to stop the chain.
                    if (secondsLeft > 1) {
                        secondsLeft--;
                        setText(baseText + "(" + secondsLeft + " " + unitText + ")");
                        handler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        setText(baseText);
                        setBackground(normalBackground);
                        secondsLeft = 60;
                        counting = false;
                        if (countDownListener != null) {
                            countDownListener.onCountDownFinished();
                        }
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well after this
            // callback.
            return false;
        }
    });

}
