/*
 * Draws a square progress ring: a plain ring in firstColor, then a clockwise arc from the top
 * whose length follows progress, stroked with a diagonal gradient, plus an optional bitmap in the
 * middle. Sizes and colours come from XML attributes and from setters that invalidate the view.
 * The ring width, colours and gradient are applied to the one shared ring paint during each draw.
 * setMiddleIcon decodes the bitmap and chooses whether it is exactly centred or shifted right.
 */
package com.melretec.gamecenter.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.melretec.gamecenter.R;

public class FoyoCircleProgressBar extends View {
    private int middleIconId;
    private Bitmap middleBitmap;

    private int maxProgress = 100;
    private int progress = 0;
    private int circleWidth;
    private boolean iconCentered = true;

    private int firstColor;
    private int secondColor;
    private int[] gradientColors;

    private Paint ringPaint;
    private Paint iconPaint;

    private float sweepAngle;

    public FoyoCircleProgressBar(Context context) {
        this(context, null);
    }

    public FoyoCircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FoyoCircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Gradient used for the progress arc until setColorArray replaces it.
        gradientColors = new int[]{Color.parseColor("#ffa23d"), Color.parseColor("#fe9a4d")};

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FoyoCircleProgressBar, defStyleAttr, 0);
        int n = a.getIndexCount();
        // Only attributes actually set are visited, so an unset one leaves its field at 0 rather
        // than the fallback passed to its getter.
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                case R.styleable.FoyoCircleProgressBar_firstColor:
                    firstColor = a.getColor(attr, Color.LTGRAY);
                    break;
                case R.styleable.FoyoCircleProgressBar_secondColor:
                    secondColor = a.getColor(attr, -29130);
                    break;
                case R.styleable.FoyoCircleProgressBar_circleWidth:
                    // Dimension attributes arrive in pixels; the fallback is 3 dp converted to
                    // pixels.
                    circleWidth = a.getDimensionPixelSize(attr, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
                    break;

            }
        }
        a.recycle();

        //圆环画笔
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);//消除锯齿
        ringPaint.setDither(true);//防抖动
        ringPaint.setStrokeWidth(circleWidth);//设置画笔笔刷宽度

        //ImageView icon画笔
        iconPaint = new Paint();
        iconPaint.setAntiAlias(true);//消除锯齿
        iconPaint.setDither(true);//防抖动
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Uses only the sizes of the specs, not their modes, and takes the smaller, so the view is
        // always square.
        int size = Math.min(widthSize, heightSize);

        setMeasuredDimension(size, size); //设置正方形
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int center = getWidth() / 2;
        int centerY = getHeight() / 2;
        // Pulling the radius in by half the stroke width keeps the whole ring inside the view.
        int radius = center - circleWidth / 2;

        //画圆环与进度
        drawRing(canvas, center, radius);

        //画中间图标
        drawIcon(canvas, center, centerY);
    }

    //绘制空心圆环
    private void drawRing(Canvas canvas, int center, int radius) {
        // The gradient shader is cleared so the base ring is drawn in plain firstColor; it is set
        // again just below for the arc.
        ringPaint.setShader(null);
        ringPaint.setColor(firstColor); // 设置空心的颜色
        ringPaint.setStyle(Paint.Style.STROKE); //设置为空心
        canvas.drawCircle(center, center, radius, ringPaint); //画最外面的圆

        //画对应进度的圆
        RectF ovalRect = new RectF(center - radius, center - radius, center + radius, center + radius); //圆环宽度由circleWidth换算而来

        // Gradient runs diagonally from the top-left to the bottom-right, each inset by
        // circleWidth, and mirrors beyond those ends.
        LinearGradient gradient = new LinearGradient(circleWidth,circleWidth,getMeasuredWidth() - circleWidth,
                getMeasuredHeight() - circleWidth,gradientColors,null, Shader.TileMode.MIRROR);
        ringPaint.setShader(gradient);
        ringPaint.setShadowLayer(10,10,10,Color.RED);
        ringPaint.setColor(secondColor);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);// 定义画笔的线帽属性
        // Sweep in degrees from the top, clockwise: progress 75 of 100 gives 270.
        sweepAngle = (float) progress * 360 / maxProgress;
        canvas.drawArc(ovalRect, -90, sweepAngle, false, ringPaint);
    }

    //绘制icon
    private void drawIcon(Canvas canvas, int xCenter, int yCenter) {
        if (middleBitmap == null) return;

        // When not centred, the icon's left edge is a third of its width left of centre, so it
        // sits width / 6 to the right of the centred spot.
        int offsetX = iconCentered ? xCenter - middleBitmap.getWidth() / 2 : xCenter - middleBitmap.getWidth() / 3;
        int offsetY = yCenter - middleBitmap.getHeight() / 2;
        canvas.drawBitmap(middleBitmap, offsetX, offsetY, iconPaint);
    }

    public void setMiddleIcon(int drawableId) {
        middleIconId = drawableId;

        // Only the pause icon is drawn exactly centred; every other resource uses the shifted
        // placement.
        if (middleIconId == R.mipmap.foyogame_download_pause) {
            iconCentered = true;
        } else {
            iconCentered = false;
        }

        // Decodes synchronously on the calling thread each time, even for the same id.
        this.middleBitmap = BitmapFactory.decodeResource(getContext().getResources(), drawableId);
        invalidate(); // 因为每次要重新绘制,所以设置完资源后通知UI重绘
    }

    public int getMiddleDrawableId() {
        return middleIconId;
    }


    public void setCircleWidth(int circleWidth){
        // Takes dp and stores pixels, unlike the attribute, which is already in pixels.
        this.circleWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, circleWidth, getResources().getDisplayMetrics());
        ringPaint.setStrokeWidth(this.circleWidth); //设置画笔笔刷宽度
        invalidate(); // 通知UI重绘
    }

    public void setFirstColor(int firstColor){
        this.firstColor = firstColor;
        ringPaint.setColor(this.firstColor); //设置画笔的颜色
        invalidate();
    }

    public void setSecondColor(int secondColor){
        this.secondColor = secondColor;
        ringPaint.setColor(this.secondColor);
        invalidate();
    }

    public void setColorArray(int[] gradientColors){
        this.gradientColors = gradientColors;
        // Takes effect when drawRing builds its next gradient.
        invalidate();
    }

    /**
     * 设置绘制进度
     * @param progress
     */
    public void setProgress(int progress) {
        // With maxProgress 100 this leaves the value as it is; the result is then bounded to
        // 0..100, so -5 becomes 0 and 120 becomes 100.
        progress = progress * maxProgress / 100;
        if(progress < 0) {
            progress = 0;
        }
        this.progress = progress > 100 ? 100 : progress;
        invalidate();
    }
}
