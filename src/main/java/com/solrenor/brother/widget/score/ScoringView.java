/*
 * Lays out child views on a grid whose column 0 is a wider label column of leftPadding pixels,
 * then draws light gray lines over them. Each child's ScoringLayoutParams fixes its pixel offset
 * once when built. onLayout places children there, and onMeasure sums the first countX child
 * widths and derives the height from countY. dispatchDraw draws a horizontal line above each row
 * and at the bottom, plus a vertical line after every column but the last. setCounts must precede
 * measuring and drawing.
 */
package com.solrenor.brother.widget.score;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.solrenor.brother.util.DensityUtil;

public class ScoringView extends ViewGroup {
    /**
     * Static and reset by each constructor. Params read it when built, so they should be created
     * after a view exists.
     */
    private static int gapSize;
    public static int cellSize;
    /**
     * Static width for column 0; the left formula assumes column 0's params width equals it.
     */
    public static int leftPadding;
    private int countX = 0;
    private int countY = 0;
    Paint paint = null;
    int strokeWidth = 1;

    /**
     * Records a child's cell and fixes its pixel position in the constructor; later size changes
     * do not move it.
     */
    public static class ScoringLayoutParams extends MarginLayoutParams {

        public int column;
        public int row;
        int left;
        int top;

        public ScoringLayoutParams(int column, int row, int width, int height) {
            super(FILL_PARENT, FILL_PARENT);
            this.column = column;
            this.row = row;
            this.width = width;
            this.height = height;
            // Column 0 spans leftPadding; later columns follow it
            this.left = ((column - 1) * width + leftPadding) + column * gapSize;
            // Row 0 starts one gap down: height 68 and gap 1 put row 1 at 70.
            this.top = row * this.height + (row + 1) * gapSize;
        }

        @Override
        public String toString() {
            return "(" + column + ", " + row + ")";
        }
    }

    public ScoringView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScoringView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        cellSize = DensityUtil.dip2px(getContext(), 68.0F);
        leftPadding = DensityUtil.dip2px(getContext(), 112.0F);
        gapSize = DensityUtil.dip2px(getContext(), 1.0F);
        strokeWidth = DensityUtil.dip2px(getContext(), 1.0F);
        paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.parseColor("#cccccc"));
    }

    /**
     * Returns the first child in child order at that cell, or null. A child without
     * ScoringLayoutParams makes the cast throw.
     */
    public View findViewAt(int column, int row) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            ScoringLayoutParams lp = (ScoringLayoutParams) child.getLayoutParams();
            if (lp.column == column
                    && lp.row == row) {
                return child;
            }
        }
        return null;
    }

    /**
     * Measures at exactly the params size and returns the width for onMeasure to add up.
     */
    public int measureChild(View child) {
        MarginLayoutParams lp = (ScoringLayoutParams) child.getLayoutParams();
        child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
        return lp.width;
    }

    public void setCounts(int countX, int countY) {
        this.countX = countX;
        this.countY = countY;
    }

    /**
     * Line i sits half a stroke above row i's top. When no child is at (0, i), as for the bottom
     * line, it falls back to the measured height less half a stroke.
     */
    private float calculateLineY(int i) {
        View view = findViewAt(0, i);
        float y;
        if (view != null) {
            ScoringLayoutParams params = (ScoringLayoutParams) view.getLayoutParams();
            y = params.top - strokeWidth / 2.0F;
        } else {
            y = getMeasuredHeight() - strokeWidth / 2.0F;
        }
        return y;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // 绘制横线
        for (int i = 0; i < countY + 1; i++) {
            float y = calculateLineY(i);
            canvas.drawLine(0, y, getMeasuredWidth(), y, paint);
        }

        // 绘制竖线
        for (int i = 0; i < countX - 1; i++) {
            View child = findViewAt(i, 0);
            if (child != null) {
                ScoringLayoutParams lp = (ScoringLayoutParams) child.getLayoutParams();
                // Lands in the gap after the column: column 0 at left 0, width 112, stroke 1 gives
                // 112.5, and column 1 at 113 + 68 gives 181.5.
                float x = lp.left + lp.width + strokeWidth / 2.0F;
                canvas.drawLine(x, 0, x, getMeasuredHeight(), paint);
            }
        }
    }

    public int getCountX() {
        return countX;
    }

    public int getCountY() {
        return countY;
    }

    /**
     * Returns the static value shared by all instances.
     */
    public int getGapSize() {
        return gapSize;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // GONE children are skipped; INVISIBLE ones keep their cell.
            if (child.getVisibility() == GONE) {
                continue;
            }
            ScoringLayoutParams lp = (ScoringLayoutParams) child.getLayoutParams();
            final int childLeft = lp.left;
            final int childTop = lp.top;
            child.layout(childLeft, childTop, childLeft + lp.width, childTop + lp.height);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        int measuredWidth = 0;
        // Width covers the first row only, with gaps between inner columns
        for (int i = 0; i < count; i++) {
            int width = measureChild(getChildAt(i));
            // Example: countX 3 with widths 112, 68, 68 and gap 1 adds 112 + 69 + 68 = 249; a gap
            // is added only for inner columns.
            if (i <= countX - 1) {
                measuredWidth += width + ((i > 0 && i < countX - 1) ? gapSize : 0);

            }
        }
        // Example: countY 2, cellSize 68, gap 1 gives 136 + 3 = 139.
        int measuredHeight = countY * cellSize + (countY + 1) * gapSize;
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
