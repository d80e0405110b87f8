/*
 * Lays out child views on a grid of cells and draws light gray grid lines over them. Each child
 * carries a TotalLayoutParams holding its column, row and a pixel offset computed once when the
 * params are built. onLayout places children at those offsets, onMeasure sizes the group from the
 * child widths and countY, and dispatchDraw draws the lines after the children so they sit on top.
 * setCounts has to be called before measuring, because with countX at zero the width comes out as
 * zero and only one horizontal line is drawn.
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

public class ScoreTotalLayout extends ViewGroup {
    /**
     * Static, so each constructor run overwrites it for every instance, and params built
     * afterwards read whatever value it holds at that moment.
     */
    private static int gapSize;
    /**
     * Used only for the height in onMeasure; child sizes come from each child's own params.
     */
    public static int cellSize;
    private int countX = 0;
    private int countY = 0;
    Paint paint = null;
    int strokeWidth = 1;

    /**
     * Holds a child's cell and its pixel position; left and top are fixed in the constructor and
     * do not follow later changes to width, height or gapSize.
     */
    public static class TotalLayoutParams extends MarginLayoutParams {

        public int column;
        public int row;
        int left;
        int top;

        public TotalLayoutParams(int column, int row, int width, int height) {
            // The MATCH_PARENT sizes passed up are replaced by the explicit width and height just
            // below.
            super(FILL_PARENT, FILL_PARENT);
            this.column = column;
            this.row = row;
            this.width = width;
            this.height = height;
            // Example: column 2, width 68, gapSize 1 gives 2*68 + 2*1 = 138.
            this.left = column * width + column * gapSize;
            // Row 0 starts one gap down, leaving room for the top line: with height 68 and gap 1,
            // row 0 gets 1 and row 1 gets 68 + 2 = 70.
            this.top = row * this.height + (row + 1) * gapSize;
        }

        @Override
        public String toString() {
            return "(" + column + ", " + row + ")";
        }
    }

    public ScoreTotalLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScoreTotalLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        cellSize = DensityUtil.dip2px(getContext(), 68.0F);
        gapSize = DensityUtil.dip2px(getContext(), 1.0F);
        strokeWidth = DensityUtil.dip2px(getContext(), 1.0F);
        paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.parseColor("#cccccc"));
    }

    /**
     * Linear scan that returns the first child in child order with that cell, or null. Every child
     * must carry TotalLayoutParams or the cast throws.
     */
    public View findViewAt(int column, int row) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            TotalLayoutParams lp = (TotalLayoutParams) child.getLayoutParams();
            if (lp.column == column
                    && lp.row == row) {
                return child;
            }
        }
        return null;
    }

    /**
     * Forces the child to exactly its params size and returns that width for onMeasure to sum.
     */
    public int measureChild(View child) {
        MarginLayoutParams lp = (TotalLayoutParams) child.getLayoutParams();
        child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
        return lp.width;
    }

    public void setCounts(int countX, int countY) {
        this.countX = countX;
        this.countY = countY;
    }

    /**
     * A line for row i sits half a stroke above that row's top, in the gap above it. For i ==
     * countY there is no such row, so it falls back to half a stroke above the bottom edge.
     * Example: top 70, stroke 1 gives 69.5.
     */
    private float calculateLineY(int i) {
        View view = findViewAt(0, i);
        float y;
        if (view != null) {
            TotalLayoutParams params = (TotalLayoutParams) view.getLayoutParams();
            y = params.top - strokeWidth / 2.0F;
        } else {
            y = getMeasuredHeight() - strokeWidth / 2.0F;
        }
        return y;
    }

    /**
     * Needs a child at (i, 0) for every i below countX. Column 0 at left 0 with stroke 1 gives x =
     * 0.5.
     */
    private float calculateLineX(int i) {
        View child = findViewAt(i, 0);
        TotalLayoutParams p = (TotalLayoutParams) child.getLayoutParams();
        return p.left + strokeWidth / 2.0F;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // countY + 1 lines: one above each row, plus one at the bottom.
        for (int i = 0; i < countY + 1; i++) {
            float y = calculateLineY(i);
            canvas.drawLine(0, y, getMeasuredWidth(), y, paint);
        }
        for (int i = 0; i < countX; i++) {
            float x = calculateLineX(i);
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
            // Only GONE children are skipped; INVISIBLE ones still take their cell.
            if (child.getVisibility() != GONE) {
                TotalLayoutParams lp = (TotalLayoutParams) child.getLayoutParams();
                final int childLeft = lp.left;
                final int childTop = lp.top;
                child.layout(childLeft, childTop, childLeft + lp.width, childTop + lp.height);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int count = getChildCount();
        int measuredWidth = 0;

        // Width covers the first row only, with gaps between inner columns
        for (int i = 0; i < count; i++) {
            int width = measureChild(getChildAt(i));
            // Counts only the first countX children in child order, though every child is still
            // measured. Example: countX 3, widths 68, gap 1 gives 68 + 69 + 68 = 205.
            if (i <= countX - 1) {
                measuredWidth += width + ((i > 0 && i < countX - 1) ? gapSize : 0);
            }
        }
        // Example: countY 2, cellSize 68, gap 1 gives 136 + 3 = 139.
        int measuredHeight = countY * cellSize + (countY + 1) * gapSize;
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
