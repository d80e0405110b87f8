/*
 * Lays out children as a fixed grid of square cells with a gap between them. Each child's position
 * comes from its CellLayoutParams, computed once from column and row when the params are created.
 * cellSize and gap are static, so every instance shares them and each constructor recomputes them.
 * Params must therefore be created after a layout is constructed. The layout's own size comes from
 * the counts given to setCounts.
 */
package com.solrenor.brother.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;

import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.ui.BaseActivity;

public class SudokuImageLayout extends ViewGroup {
	
	/**
	 * A third of the screen width left after 90dp; e.g. 1080px width and 270px for 90dp give (1080
	 * - 270) / 3 = 270px.
	 */
	public static int cellSize;
	private static int gap;
	private int countX = 0;
	private int countY = 0;

	public static class CellLayoutParams extends ViewGroup.MarginLayoutParams {
		@ViewDebug.ExportedProperty
		int left;
		@ViewDebug.ExportedProperty
		int top;
		@ViewDebug.ExportedProperty
		public int column;
		@ViewDebug.ExportedProperty
		public int row;
		
		public CellLayoutParams(int column, int row) {
			super(FILL_PARENT, FILL_PARENT);
			this.column = column;
			this.row = row;
			// The FILL_PARENT passed to super is overwritten; every cell is cellSize square.
			width = height = cellSize;
			
			// E.g. cellSize 270 and gap 15 put column 2 at 2 × 270 + 2 × 15 = 570px.
			left = (width * column) + (column * gap);
            top = (height * row) + (row * gap);
		}
		
		@Override
		public String toString() {
			return "(" + column + ", " + row + ")";
		}
		
	}

	public SudokuImageLayout(Context context, AttributeSet attrs) {
	    this(context, attrs, 0);
	}

	public SudokuImageLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		
		// The context must be a BaseActivity for screenWidth; any other context makes this cast
		// throw.
		cellSize = (((BaseActivity)context).screenWidth-DensityUtil.dip2px(getContext(), 90))/3;
		gap = DensityUtil.dip2px(getContext(), 5);
	}
	
	private void measureCell(View v) {
        // Always we want the cell to be of size: cellSize x cellSize
        int widthSpec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
        v.measure(widthSpec, heightSpec);
    }
	
	/**
	 * The counts are read on the next measure pass; nothing here requests one.
	 */
	public void setCounts(int cx, int cy) {
		countX = cx;
		countY = cy;
	}
	
	@Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }
	
	public int getCountX() {
		return countX;
	}
	
	public int getCountY() {
		return countY;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            // GONE children are skipped, but their cells stay empty because positions are fixed by
            // column and row.
            if (child.getVisibility() != GONE) {
                final CellLayoutParams lp = (CellLayoutParams)child.getLayoutParams();

                int left = lp.left;
                int top = lp.top;

                int childLeft = left;
                int childTop = top;
                
                child.layout(childLeft, childTop, childLeft + lp.width, childTop + lp.height);
            }
        }
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // Measure the child.
            View child = getChildAt(i);
            measureCell(child);
        }
        // The parent's measure specs are ignored; e.g. 3 columns of 270px with a 15px gap measure
        // 3 × 270 + 2 × 15 = 840px wide.
        setMeasuredDimension(countX * cellSize + (countX - 1) * gap, countY * cellSize
                + (countY - 1) * gap);
	}
	
	
}
