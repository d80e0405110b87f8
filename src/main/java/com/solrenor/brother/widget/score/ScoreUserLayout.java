/*
 * Lays out child views on a grid of cells, placing each child from a precomputed pixel offset in
 * its UserLayoutParams. It draws light gray horizontal lines over the children, and one vertical
 * line at markerX when showEndLine is set. onMeasure sums the widths of the first countX children
 * and derives the height from countY, so setCounts must come before measuring. gapSize and
 * cellSize are static and are reset by each constructor.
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

public class ScoreUserLayout extends ViewGroup {
    /**
     * Static, so every constructor run overwrites it for all instances, and params built
     * afterwards read it at construction.
     */
    private static int gapSize;
    public static int cellSize;
    private int countX = 0;
    private int countY = 0;
    Paint paint = null;
    int strokeWidth = 1;

    /**
     * Defaults to 56dp converted to pixels; setMarker replaces it. dispatchDraw reads only
     * markerX.
     */
    public int markerX;
    public int markerY;

    /**
     * A plain field that dispatchDraw reads; setting it does not trigger a redraw.
     */
    public boolean showEndLine = false;

    public void setMarker(int markerX, int markerY) {
        this.markerX = markerX;
        this.markerY = markerY;
    }

    /**
     * Holds a child's cell and its pixel position. left and top are fixed in the constructor from
     * the width, height and gapSize of that moment.
     */
    public static class UserLayoutParams extends MarginLayoutParams {

        public int column;
        public int row;
        int left;
        int top;

        public UserLayoutParams(int column, int row, int width, int height) {
            super(FILL_PARENT, FILL_PARENT);
            this.column = column;
            this.row = row;
            this.width = width;
            this.height = height;
            // Example: column 1, width 68, gap 1 gives 68 + 1 = 69.
            this.left = column * width + column * gapSize;
            // Row 0 starts one gap down, leaving room for the top line: height 68 and gap 1 put
            // row 1 at 68 + 2 = 70.
            this.top = row * this.height + (row + 1) * gapSize;
        }

        @Override
        public String toString() {
            return "(" + column + ", " + row + ")";
        }

        /**
         * Changes only the size; left is not recomputed, so the child keeps its start and gets a
         * new extent and measured width.
         */
        public void setWidth(int width){
            this.width = width;
        }
    }

    public ScoreUserLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScoreUserLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        markerX = DensityUtil.dip2px(context, 56.0F);
        markerY = DensityUtil.dip2px(context, 56.0F);
        cellSize = DensityUtil.dip2px(getContext(), 68.0F);
        gapSize = DensityUtil.dip2px(getContext(), 1.0F);
        strokeWidth = DensityUtil.dip2px(getContext(), 1.0F);
        paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.parseColor("#cccccc"));
    }

    /**
     * Returns the first child in child order at that cell, or null. Every child must carry
     * UserLayoutParams or the cast throws.
     */
    public View findViewAt(int column, int row) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            UserLayoutParams lp = (UserLayoutParams) child.getLayoutParams();
            if (lp.column == column
                    && lp.row == row) {
                return child;
            }
        }
        return null;
    }

    /**
     * Measures the child at exactly its params width and height and returns the width.
     */
    public int measureChild(View child) {
        MarginLayoutParams lp = (UserLayoutParams) child.getLayoutParams();
        child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
        return lp.width;
    }

    public void setCounts(int countX, int countY) {
        this.countX = countX;
        this.countY = countY;
    }

    /**
     * Places the line half a stroke above the top of row i, inside the gap. When no child is at
     * (0, i), as for i == countY, it falls back to the bottom edge less half a stroke. Example:
     * top 70, stroke 1 gives 69.5.
     */
    private float calculateLineY(int i) {
        View view = findViewAt(0, i);
        float y;
        if (view != null) {
            UserLayoutParams params = (UserLayoutParams) view.getLayoutParams();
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
        // 从上到下，绘横线
        for (int i = 0; i < countY + 1; i++) {
            float y = calculateLineY(i);
            canvas.drawLine(0, y, getMeasuredWidth(), y, paint);
        }

        if (showEndLine) {
            // 右边竖线
            float x = markerX - strokeWidth;
            canvas.drawLine(x, 0, x, getMeasuredHeight(), paint);
        }
    }

    public int getCountX() {
        return countX;
    }

    public int getCountY() {
        return countY;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // GONE children take no position; INVISIBLE ones are still laid out.
            if (child.getVisibility() == GONE) {
                continue;
            }
            UserLayoutParams lp = (UserLayoutParams) child.getLayoutParams();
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
            // Only the first countX children count toward the width, and only inner columns add a
            // gap. Example: countX 3, widths 68, gap 1 gives 205.
            if (i <= countX - 1) {
                measuredWidth += width + ((i > 0 && i < countX - 1) ? gapSize : 0);
            }
        }
        // Height uses the static cellSize, not the child heights: countY 2, cellSize 68, gap 1
        // gives 139.
        int measuredHeight = countY * cellSize + (countY + 1) * gapSize;
        setMeasuredDimension(measuredWidth, measuredHeight);

    }
}
