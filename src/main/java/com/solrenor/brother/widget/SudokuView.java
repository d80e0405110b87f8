/*
 * Arranges child views on a fixed grid of countX by countY cells, separated by gapSize pixels, and
 * can draw divider lines in those gaps after the children are drawn. Each child carries its
 * column, row and exact size in a CellLayoutParams. onMeasure forces every child to that size and
 * sums the grid. onLayout and dispatchDraw take a child's gap offset from its index, so children
 * must be added row by row and setCount must give a nonzero countX before layout or drawing.
 */
package com.solrenor.brother.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import com.solrenor.brother.util.DensityUtil;

public class SudokuView extends ViewGroup{
	/**
	 * baseX and baseY are computed once in the constructor, so changing cellX or width later does
	 * not move them; cellX 2 with width 40 gives baseX 80.
	 */
	public static class CellLayoutParams extends MarginLayoutParams {
		@ViewDebug.ExportedProperty
		public int cellX;
		
		@ViewDebug.ExportedProperty
		public int cellY;
		@ViewDebug.ExportedProperty
        int baseX;
		@ViewDebug.ExportedProperty
        int baseY;
		
        public CellLayoutParams(int cellX,int cellY,int width,int height) {
        	// The MATCH_PARENT values only satisfy the super constructor; the next lines replace
        	// them with the real cell size.
        	super(MATCH_PARENT, MATCH_PARENT);
        	this.cellX = cellX;
        	this.cellY = cellY;
        	this.width = width;
        	this.height = height;
        	baseX = cellX*width;
        	baseY = cellY*height;
        }
        
        @Override
        public String toString() {
        	return "("+cellX+", "+cellY+")";
        }
	}
	
	
	private int countX = 0;
	private int countY = 0;
	
	public SudokuView(Context context) {
		this(context,null);
	}
	
	
	public void measureCell(View v) {
		CellLayoutParams clp = (CellLayoutParams) v.getLayoutParams();
		// EXACTLY specs force each child to its cell size, whatever size the child would ask for.
		v.measure(MeasureSpec.makeMeasureSpec(clp.width, MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(clp.height, MeasureSpec.EXACTLY));
	}
	
	
	/**
	 * Does not request a new layout; the caller must trigger one after changing the counts.
	 */
	public void setCount(int countX,int countY) {
		this.countX = countX;
		this.countY = countY;
	}
	
	Paint linePaint = null;
	int lineWidth = 1;
	/**
	 * 1 draws lines after every column but the last and under every row; 2 adds a top border and
	 * skips the line under the last row; any other value draws no lines.
	 */
	private int drawLineType = 0;
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		
		if(1 == drawLineType) {
			for(int i=0;i<getChildCount();i++){
				View v = getChildAt(i);
				CellLayoutParams clp = (CellLayoutParams) v.getLayoutParams();
				//画垂直线
				if(clp.cellX < countX-1) {
					// The line is centred in the gap after this column. With width 40, lineWidth 2
					// and i 1, x is 80 + 2 + 1 = 83, the middle of the gap at 82 to 84. It lands
					// in the gap only while lineWidth equals gapSize.
					float x = (clp.cellX+1)*clp.width+i%countX*lineWidth+lineWidth/2;
					float y = clp.cellY*clp.height;
					float endX = x;
					float endY = (clp.cellY+1)*clp.height;
					canvas.drawLine(x, y, endX, endY, linePaint);		
				}
				//画水平线
				if(clp.cellY <= countY-1) {
					float x = clp.cellX*clp.width;
					float y = (clp.cellY+1)*clp.height+i/countX*lineWidth+lineWidth/2;
					float endX = (clp.cellX+1)*clp.width;
					float endY = y;
					canvas.drawLine(x, y, endX, endY, linePaint);
				}
			}
		}else if(2 == drawLineType) {
			//画上边线											
			canvas.drawLine(0f, (lineWidth/2), getWidth(), (lineWidth/2), linePaint);
			
			for(int i=0;i<getChildCount();i++){
				View v = getChildAt(i);
				CellLayoutParams clp = (CellLayoutParams) v.getLayoutParams();
				//画垂直线
				if(clp.cellX < countX-1) {
					float x = (clp.cellX+1)*clp.width+i%countX*lineWidth+lineWidth/2;
					float y = clp.cellY*clp.height;
					float endX = x;
					float endY = (clp.cellY+1)*clp.height;
					canvas.drawLine(x, y, endX, endY, linePaint);		
				}
				//画水平线
				if(clp.cellY <countY-1) {
					float x = clp.cellX*clp.width;
					float y = (clp.cellY+1)*clp.height+i/countX*lineWidth+lineWidth/2;
					float endX = (clp.cellX+1)*clp.width;
					float endY = y;
					canvas.drawLine(x, y, endX, endY, linePaint);
				}
				
			}
		}
	}
	
	public int getCountX(){
		return countX;
	}
	
	public int getCountY() {
		return countY;
	}
	
	public int getGapSize() {
		return gapSize;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	       final int count = getChildCount();
	        for (int i = 0; i < count; i++) {
	            View child = getChildAt(i);
	            // GONE children still count toward the index, so hiding one does not shift the
	            // others.
	            if (child.getVisibility() != GONE) {
	                final CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
	                // Adds one gap for each column before this one. With countX 3, child 4 is in
	                // column 1, row 1 and gets one gapSize in each direction.
	                int childLeft = lp.baseX + (i%countX*gapSize);
	                int childTop = lp.baseY + (i/countX*gapSize);
	                final int childWidth = lp.width;
	                final int childHeight = lp.height;
	                child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
	            }
	        }
	}
	
	private int gapSize = 0;
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		int specWidth=0,specHeight=0;
		int count = getChildCount();
		for(int i=0;i<count;i++){
			measureCell(getChildAt(i));
			CellLayoutParams clp = (CellLayoutParams) getChildAt(i).getLayoutParams();
			// Width counts the first countX children with gaps only between them. Height counts
			// the first countY children, each with a trailing gap. The parent's specs are ignored.
			if(i <=countX-1){
				specWidth += (clp.width + ((i < countX-1)?gapSize:0));
			}
			if(i <= countY-1)
				specHeight += (clp.height + gapSize);
		}
		// Uses child 0's size times the counts as a lower bound, for when there are fewer children
		// than a full row or column.
		if(count>0){
			CellLayoutParams clp = (CellLayoutParams) getChildAt(0).getLayoutParams();
			int w = clp.width * countX + gapSize * (countX - 1);
			int h = clp.height * countY + gapSize * countY;
			if(specWidth<w){
				specWidth = w;
			}
			if(specHeight<h){
				specHeight = h;
			}
		}
		
		setMeasuredDimension(specWidth, specHeight);
	}
	public void setDrawLineType(int t) {
		drawLineType = t;
	}
	public void setGapSize(int gapSize) {
		this.gapSize = gapSize;
	}
	public SudokuView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public SudokuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Both values are 1dp in pixels, so each line exactly fills its gap.
		lineWidth = gapSize = DensityUtil.dip2px(getContext(), 1.0F);
		linePaint = new Paint();
		linePaint.setStrokeWidth(lineWidth);
		linePaint.setColor(Color.parseColor("#ebebeb"));
	}
	
}
