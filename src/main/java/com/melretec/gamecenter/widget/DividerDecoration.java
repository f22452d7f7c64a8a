/*
 * Draws a solid bar under each visible row except the last, and reserves the same gap below every
 * row so the bar never overlaps the next row. The bar height is read once from a dimension
 * resource at construction. getItemOffsets creates the gap and onDraw paints into it.
 */
package com.melretec.gamecenter.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melretec.gamecenter.R;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    private int dividerHeight;

    private Paint dividerPaint = new Paint();

    public DividerDecoration(Context context, int dividerColor) {
        dividerPaint.setColor(dividerColor);

        // getDimensionPixelSize rounds to whole pixels, so the reserved gap and the drawn bar
        // always share one integer height.
        dividerHeight = context.getResources().getDimensionPixelSize(R.dimen.divider_height);
    }

    //在每个item下方（最后一个除外）绘制分隔线
    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        // The loop stops at childCount - 1, so the last attached child keeps its gap but gets no
        // bar; with zero or one child nothing is drawn.
        for (int i = 0; i < childCount - 1; i++) {
            View view = parent.getChildAt(i);
            canvas.drawRect(left,view.getBottom(),right,view.getBottom()+dividerHeight,dividerPaint);

        }

    }

    /**
     * 由RecyclerView来设置Item之间间隔
     *
     * @param outRect 边界
     * @param view    item view
     * @param parent  RecyclerView
     * @param state   RecyclerView 的状态
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = dividerHeight;
    }
}
