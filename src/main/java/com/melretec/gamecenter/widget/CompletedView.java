/*
 * Draws a fixed-size circular progress dial centred in the view: a filled disc of the configured
 * radius, a ring around it, and, when progress is above zero, an arc from the top plus a
 * percentage label. Attributes are read once into fields, then the four paints are built from
 * them, so colours and sizes stay fixed after construction. Only progress changes, through
 * setProgress, which schedules a redraw.
 */
package com.melretec.gamecenter.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melretec.gamecenter.R;

public class CompletedView extends View {

    private int centerX;
    private int centerY;

    private float radius;
    private float strokeWidth;

    private int bgColor;
    private int progressColor;
    private int ringColor;

    private Paint bgPaint;
    private Paint progressPaint;
    private Paint ringPaint;
    private Paint textPaint;

    private int progress;
    private int maxProgress = 100;

    private float arcRadius; //画圆弧半径
    private float textWidth;
    private float textHeight;

    public CompletedView(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);
        initPaints();
    }

    private void readAttributes(Context context, AttributeSet attrs) {

        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.CompletedView, 0, 0);

        // Radius defaults to 80 px and stroke width to 10 px.
        radius = a.getDimension(R.styleable.CompletedView_radius, 80);
        strokeWidth = a.getDimension(R.styleable.CompletedView_strokeWidth, 10);

        bgColor = a.getColor(R.styleable.CompletedView_circleColor, Color.WHITE);
        progressColor = a.getColor(R.styleable.CompletedView_progressColor, Color.WHITE);
        ringColor = a.getColor(R.styleable.CompletedView_ringColor, Color.WHITE);
        a.recycle();
        // A stroke is centred on its path, so this radius makes the ring start exactly at the disc
        // edge; with defaults 80 and 10 it is 85 and the ring spans 80 to 90.
        arcRadius = radius + strokeWidth / 2;

    }

    private void initPaints() {

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(bgColor);
        bgPaint.setStyle(Paint.Style.FILL);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(progressColor);
        textPaint.setTextSize(radius / 2);

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Full line height from the metrics of a text size of radius / 2, rounded up; it is used
        // only to place the label vertically.
        textHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Recomputed on each draw so the dial stays centred if the view is resized; the dial's
        // size does not follow the view.
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;

        canvas.drawCircle(centerX, centerY, radius, bgPaint);

        //先画bg圆环
        RectF bgRectF = new RectF();
        bgRectF.left = centerX - arcRadius;
        bgRectF.top = centerY - arcRadius;
        bgRectF.right = arcRadius * 2 + (centerX - arcRadius);
        bgRectF.bottom = arcRadius*2 + (centerY - arcRadius);

        canvas.drawArc(bgRectF, 0, 360, false, ringPaint);

        // At zero neither the progress arc nor the label is drawn, leaving only the disc and the
        // empty ring.
        if(progress > 0) {
            RectF oval = new RectF();
            oval.left = centerX - arcRadius;
            oval.top = centerY - arcRadius;
            oval.right = arcRadius * 2 + (centerX - arcRadius);
            oval.bottom = arcRadius * 2 + (centerY - arcRadius);

            // Starts at -90 degrees, the top, and sweeps clockwise by the share of maxProgress:
            // progress 25 gives 90 degrees.
            canvas.drawArc(oval, -90, ((float) progress / maxProgress) * 360, false, progressPaint);

            String progressStr = progress + "%";

            textWidth = textPaint.measureText(progressStr, 0, progressStr.length());
            // Centres the label horizontally by its measured width and drops the baseline a
            // quarter of the line height below centre.
            canvas.drawText(progressStr, centerX - textWidth / 2f, centerY + textHeight / 4, textPaint);
        }
    }

    public void setProgress(int progress){
        this.progress = progress;
        // postInvalidate lets this be called off the UI thread; the value is stored as given.
        postInvalidate();
    }
}
