/*
 * Shows a looping loading animation of two coloured dots that slide past each other across a strip
 * three dot-units wide and two high. Every frame's positions and radii come from time elapsed
 * since init, not from a counter. Each onDraw schedules the next redraw 50 ms later, so the
 * animation keeps running while the view is drawn.
 */
package com.melretec.gamecenter.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class FoyoGameProgress extends View {
    private Paint paint;
    private int unitWidth, unitHeight; //宽和高以每个点占的空间为单位

    private float density;

    private long startTime;
    private int period = 800; //一个动画周期的时长(ms)
    private int dotX;

    public FoyoGameProgress(Context context) {
        super(context);
        init();
    }

    public FoyoGameProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        density = this.getResources().getDisplayMetrics().density;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        unitWidth = (int) (8 * density);
        unitHeight = (int) (8 * density);

        startTime = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Size ignores the parent's specs: three units wide and two high, so with 8 dp units it is
        // 24 x 16 dp.
        setMeasuredDimension(unitWidth * 3, unitHeight * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.translate(unitWidth / 2, 0); //向右移半个unitWidth是为了让出左右两边的空间

        // Half a unit is left free at each end, so the track is 2 units long and the dot centres
        // stay inside the view.
        int width = getWidth() - unitWidth;
        int height = getHeight();
        long current = SystemClock.elapsedRealtime();
        long elapse = current - startTime;

        // Position within the 800 ms cycle, from 0 to 799.
        int elapseInCircle = (int) (elapse % period); //本次周期内已逝去的时间

        // Swings between a quarter and three quarters of unitHeight: with unitHeight 16, 200 ms
        // into the cycle gives 4 + 8 = 12 and 600 ms gives 4. The other radius is then 4 or 12.
        int rightR = (int) (unitHeight * (Math.sin(elapseInCircle * 2 * Math.PI / period))/4) + unitHeight / 2; //一个圆的半径
        int leftR = unitHeight - rightR; //另一个圆的半径，两者之和为unitHeight

        //前半周期点的坐标由小变大
        int period2 = period / 2;
        // Moves across the track in 400 ms: 200 ms in gives width / 2, and 600 ms in gives 200 %
        // 400 = 200, also width / 2, before the mirror step below.
        dotX = elapseInCircle % period2 * width / period2; //点1的坐标

        //超过半个周期时，dotX由大变小
        if (elapseInCircle > period2) {
            dotX = width - dotX;
        }
        // The dots move in opposite directions, and the larger one is drawn last so it overlaps
        // the smaller where they cross.
        if (rightR > leftR) { //半径较大的圆后画，盖在另一个圆上面
            paint.setColor(0xFFFC9500);
            canvas.drawCircle(width - dotX, height / 2, leftR, paint);
            paint.setColor(0xFF0094EB);
            canvas.drawCircle(dotX, height / 2, rightR, paint);

        } else {
            paint.setColor(0xFF0094EB);
            canvas.drawCircle(dotX, height / 2, rightR, paint);
            paint.setColor(0xFFFC9500);
            canvas.drawCircle(width - dotX, height / 2, leftR, paint);
        }

        // Asks for the next frame about 50 ms later, around 20 frames per second.
        postInvalidateDelayed(50);
    }
}
