package com.melretec.gamecenter;

/**
 * The custom views' attribute arrays; each view reads its attributes by their index here.
 */
public final class StyleRes {
    public static final class RecyclerViewStyleable {
        public static final int[] GloriousRecyclerView = R.styleable.GloriousRecyclerView;
        public static final int[] PhoneEditText = R.styleable.PhoneEditText;
        public static final int[] pwdEditText = R.styleable.PwdEditText;
        public static final int[] SendCodeButton = R.styleable.SendAgainButton;
        public static final int[] CircleProgressbar = R.styleable.CircleProgressbar;
        public static final int[] circleProgressBar = R.styleable.FoyoCircleProgressBar;
        public static final int[] TasksCompletedView = R.styleable.CompletedView;
    }
}
