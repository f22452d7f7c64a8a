/*
 * Draws a text view as a round badge: an inner fill whose colour follows the view's drawable
 * state, an outline ring, the text centred, and a progress arc on top. A Runnable posted to the
 * view's own queue moves progress by one per tick, up or down by progressType. It passes each
 * in-range value to the listener with the stored progressId and reposts itself every timeMillis /
 * 100 ms until progress leaves 0..100. start() removes any pending tick before posting, so ticks
 * never double up; restart() first resets progress to the type's starting value.
 */
package com.melretec.gamecenter.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.melretec.gamecenter.R;

/**
 * 可设置属性的类似Button的自定义View
 * </p>
 * 可以设置内部颜色(随状态变化)与外轮廓颜色
 * 以及layout_width与layout_height相等时可实现圆形
 * 支持progress与时间ms的设置
 */
public class CircleProgressbar extends AppCompatTextView{


    public enum ProgressType {
        COUNT,//从0->100
        COUNT_BACK//从100->0
    }

    private int outLineColor = Color.BLACK;
    private int outLineWidth = 2;
    private ColorStateList inCircleColor = ColorStateList.valueOf(Color.TRANSPARENT);
    private int progressColor = Color.BLUE;
    private int progressLineWidth = 8;
    private Paint paint = new Paint();
    private RectF arcRect = new RectF();
    private int progress = 100;//进度:默认来说是从100到0的进度（也可以设置成从0到100）
    private ProgressType progressType = ProgressType.COUNT_BACK;  //数字是否从0递增(默认从100到0)
    /**
     * Last resolved inner fill colour, kept so refreshInCircleColor can skip a redraw when a state
     * change leaves the colour the same.
     */
    private int resolvedColor; //Resolved color

    private long timeMillis = 3000;//时间总毫秒数
    final Rect drawingRect = new Rect();

    private int progressId = 0;//某一次的progress的指代
    private ProgressListener progressListener;

    public interface ProgressListener {

        /**
         * only onProgress
         *
         * @param progress percent
         */
        void onProgress(int progressId, int progress);
    }

    public CircleProgressbar(Context context) {
        this(context, null);
    }

    public CircleProgressbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        paint.setAntiAlias(true);

        // When the inner fill colour list is absent, a list of colour 0 is used instead.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressbar);
        if (a.hasValue(0)) {
            inCircleColor = a.getColorStateList(R.styleable.CircleProgressbar_inCircleColor);
        } else {
            inCircleColor = ColorStateList.valueOf(0);
        }
        // Resolving now gives refreshInCircleColor a baseline to compare against on the first
        // state change.
        resolvedColor = inCircleColor.getColorForState(getDrawableState(), 0);

        a.recycle();
    }

    public void setOutLineColor(int mOutlineColor) {
        this.outLineColor = mOutlineColor;
        invalidate();
    }

    public void setOutLineWidth(int mOutlineWidth) {
        this.outLineWidth = mOutlineWidth;
        invalidate();
    }

    /**
     * inside circle color
     */
    public void setInCircleColor(int color) {
        // A single-colour list resolves to the same colour in every state, so pressed or focused
        // states stop changing the fill after this call.
        this.inCircleColor = ColorStateList.valueOf(color);
        invalidate();
    }

    /**
     * Called from drawableStateChanged; it invalidates only when the colour for the new state
     * differs from the stored one.
     */
    private void refreshInCircleColor() {
        int color = inCircleColor.getColorForState(getDrawableState(), 0);
        if (resolvedColor != color) {
            resolvedColor = color;
            invalidate();
        }
    }

    /**
     * progress arc color
     */
    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    public void setProgressLineWidth(int progressLineWidth) {
        this.progressLineWidth = progressLineWidth;
        invalidate();
    }

    /**!!!!不建议这样设置,没有动画/数字变化效果,在调用之前最好使用 stop()
     * 用于某些时刻自己设置progress(没有动画)
     * */
    public void setProgress(int progress) {
        this.progress = clampProgress(progress);
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * 设置整个进度的时间
     * */
    public void setTimeMillis(long timeMillis){
        // Only ticks posted after this use the new value, since each tick reads timeMillis when it
        // reposts; the per-step delay is timeMillis / 100, so anything under 100 gives a 0 ms
        // delay.
        this.timeMillis = timeMillis;
        invalidate();
    }
    public long getTimeMillis(){
        return timeMillis;
    }

    /**
     * @param progressType count (0  to 100)
     *                     back  (100 to 0)
     */
    public void setProgressType(ProgressType progressType) {
        this.progressType = progressType;
        // Switching direction also moves progress to that direction's start, 0 for COUNT and 100
        // for COUNT_BACK, so the arc jumps at once.
        resetProgress();
        invalidate();
    }

    private void resetProgress(){
        switch (progressType) {
            case COUNT:
                progress = 0;
                break;
            case COUNT_BACK:
                progress = 100;
                break;
        }
    }

    public ProgressType getProgressType() {
        return progressType;
    }

    /**
     * @param progressId       some Signs
     * @param progressListener 进度回调
     *                         </p>
     *                         将会回调，进度值的监听器，注意，返回的结果是一系列从0到100/100到0形式的progress
     */
    public void setProgressListener(int progressId, ProgressListener progressListener) {
        this.progressId = progressId;
        this.progressListener = progressListener;
    }

    /**
     * 开始执行progressTicker
     * </p>
     * Removes any pending progressTicker and posts it again.
     */
    public void start() {
        // Removing first means repeated start() calls never leave two ticker chains running side
        // by side.
        stop();
        post(progressTicker);
    }

    public void restart() {
        // start() alone carries on from the current progress; resetting here makes the run begin
        // from the full or empty end.
        resetProgress();
        start();
    }

    public void stop(){
        removeCallbacks(progressTicker);
    }


    private Runnable progressTicker = new Runnable() {

        @Override
        public void run() {
            // Drops any other pending copy of this ticker before stepping, so each run leaves at
            // most one follow-up scheduled.
            removeCallbacks(this);
            switch (progressType) {
                case COUNT:
                    progress++;
                    break;
                case COUNT_BACK:
                    progress--;
                    break;
            }

            // This is the stop condition: a step past either end is clamped back and not reposted,
            // so the listener gets 100 (or 0) once. A ticker started already at an end stops with
            // no callback.
            if ((progress < 0 || progress > 100)) {
                progress = clampProgress(progress);
            } else {
                if(progressListener!=null) {
                    progressListener.onProgress(progressId, progress);
                }
                invalidate();
                // With the default 3000 ms each step waits 30 ms, so the 100 steps take about 3 s
                // plus drawing time.
                postDelayed(progressTicker, timeMillis / 100);
            }
        }
    };

    /**
     * to draw with shaderMode
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        getDrawingRect(drawingRect);
        int width = drawingRect.width();
        int height = drawingRect.height();
        // Integer division happens before the float conversion, so a 101 px square gives radius
        // 50, not 50.5.
        float radius = (height > width ? width : height) / 2; //eq: width/2,height/2
        int resolvedColor = inCircleColor.getColorForState(getDrawableState(), 0);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(resolvedColor);
        // The fill is shrunk by the full outline width so the outline drawn next covers its rim.
        canvas.drawCircle(drawingRect.centerX(), drawingRect.centerY(), radius - outLineWidth, paint);
        paint.setStyle(Paint.Style.STROKE);

        //外轮廓
        paint.setStrokeWidth(outLineWidth);
        paint.setColor(outLineColor);

        // A stroke is centred on its path, so a radius reduced by half the width puts the
        // outline's outer edge on the view's edge.
        canvas.drawCircle(drawingRect.centerX(), drawingRect.centerY(), radius - (outLineWidth / 2), paint);

        //centerText
        Paint paint = getPaint();
        // getPaint() returns the text view's own paint, which this local shadows the field with;
        // the progress code below reaches the field through this.paint.
        int color = getCurrentTextColor();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER); // 水平居中
        float baseline = drawingRect.centerY()
                - (paint.descent() + paint.ascent()) / 2; //计算垂直居中
        canvas.drawText(getText().toString(), drawingRect.centerX(), baseline, paint);//绘制文字

        //进度
        this.paint.setColor(progressColor);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(progressLineWidth);
        this.paint.setStrokeCap(Paint.Cap.ROUND);

        // Inset by half the combined widths: with the defaults 8 and 2 the arc rectangle sits 5 px
        // inside each side.
        int singleWidth = (int) (progressLineWidth + outLineWidth);
        arcRect.set(drawingRect.left + singleWidth / 2, drawingRect.top + singleWidth / 2, drawingRect.right - singleWidth / 2, drawingRect.bottom - singleWidth / 2);
        // Integer maths, so progress 50 gives 180 degrees; the arc starts at 0 degrees, the
        // right-hand side, and sweeps clockwise.
        int currentProgress = progress * 360 / 100;
        canvas.drawArc(arcRect, 0, currentProgress, false, this.paint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //设置为正方形 (a circle)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Squares the view on its larger side and adds four times the combined stroke widths, so
        // with defaults (8+2)*4 = 40 a 100x60 text measure becomes 140x140.
        int addedWidth = (progressLineWidth + outLineWidth) * 4;
        int measuredWidth = this.getMeasuredWidth();
        int measuredHeight = this.getMeasuredHeight();
        int maxSize = measuredWidth > measuredHeight ? measuredWidth : measuredHeight;
        this.setMeasuredDimension(maxSize + addedWidth, maxSize + addedWidth);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Keeps the inner fill in step with pressed, focused and similar states.
        refreshInCircleColor();
    }

    /**
     * Bounds a value to 0..100, e.g. 130 becomes 100 and -4 becomes 0.
     */
    private int clampProgress(int proto) {
        if (proto > 100) {
            proto = 100;
        } else if(proto < 0){
            proto = 0;
        }
        return proto;
    }
}
