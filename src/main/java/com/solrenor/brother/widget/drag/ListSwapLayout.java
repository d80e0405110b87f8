/*
 * Lays out child views as a single column of fixed-height rows and lets the user drag one row to a
 * new position, sliding the rows in between to close the gap. startDrag removes the dragged view
 * and hands its bitmap to a DragFrameLayout, which then reports pointer movement through
 * onDragMove and release through onDragEnd. Each move picks a target row, and after a 150 ms
 * DelayTimer delay shiftViews animates the neighbouring rows one cell toward the empty slot, which
 * travels with them in startCell. On release the view is added back into the first row with no
 * child, and the SwapListener receives the starting cell and the last target cell. Row positions
 * are pixel offsets held in CellLayoutParams, which animateToCell interpolates and onLayout
 * applies.
 */
package com.solrenor.brother.widget.drag;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util.DensityUtil;

import java.util.HashMap;

/**
 * 还缺少拖拽开始和结束时的缩放动画
 */
public class ListSwapLayout extends ViewGroup implements DragCallback {

    // 尺寸
    int columnCount = 0;
    /**
     * Set through setCountY, which addCellView calls with the child count; it bounds the searches
     * in findInsertCell and onDragEnd and sets the measured height.
     */
    int rowCount = 0;

    /**
     * Cells fill the screen width minus 15dp, set in the constructor; with one column this is each
     * child's width.
     */
    int cellWidth = 0;
    int cellHeight = 0;
    int widthGap = 0;
    int heightGap = 0;

    // 拖拽源
    private DragFrameLayout dragSource;

    // 换位监听器
    private SwapListener swapListener;
    // 拖拽的起始坐标
    private int[] originCell;

    // 上次拖拽所在的最后位置
    private int[] lastPosition;


    // 换位延时计时器
    private final DelayTimer swapAnimator = new DelayTimer();

    // 记录当前Target的坐标，默认为0,0
    private int[] targetCell = new int[2];
    // 上一次移动View的target
    private int lastTargetX = -1;
    /**
     * Last target row accepted by onDragMove, paired with lastTargetX. It stops repeated moves
     * over the same row from rescheduling the shift, and notifySwap reports it as the end cell.
     */
    private int lastTargetY = -1;
    // 拖拽的起始坐标
    private int[] startCell = new int[2];

    /**
     * Holds one running animator per child's params, so a new animateToCell for a child that is
     * still moving cancels the old animator first.
     */
    private HashMap<CellLayoutParams, ValueAnimator> runningAnimators = new HashMap<CellLayoutParams, ValueAnimator>();

    BaseTitleActivity activity;
    int screenWidth;


    public ListSwapLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListSwapLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The context must be a BaseTitleActivity, because it is cast here to read the display
        // width; inflating with any other context throws a ClassCastException.
        activity = (BaseTitleActivity) context;
        screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        activity.getWindowManager().getDefaultDisplay().getHeight();

        columnCount = 1;
        rowCount = 1;
        cellWidth = screenWidth - DensityUtil.dip2px(activity, 15f);
        cellHeight = DensityUtil.dip2px(activity, 80f);
        widthGap = 0;
        heightGap = 0;
    }

    public interface SwapListener {

        void onSwap(int[] startCoordinate, int[] endCoordinate);

    }


    /**
     * Chooses the row whose middle third contains a point half a cell below the drag Y, skipping
     * rows that have no child, and writes it into cellXY. If no row matches, cellXY keeps its
     * previous contents, so the target stays put between rows. Example: with 240 px rows and no
     * gap, row 2 spans 480 to 720 and its window is 560 to 640, so a drag Y from 440 to 520
     * selects it.
     */
    private int[] findInsertCell(int mDragX, int mDragY, int[] cellXY) {
        for (int i = 0; i < rowCount; i++) {
            if (getChildAtCell(columnCount - 1, i) != null) {
                int startY = i * cellHeight + heightGap / 2;
                int y = mDragY + cellHeight / 2;
                if (y < startY + cellHeight / 3 || y > startY + cellHeight / 3 * 2) {
                } else {
                    cellXY[0] = columnCount - 1;
                    cellXY[1] = i;
                    return cellXY;
                }
            }
        }
        return cellXY;
    }

    /**
     * Walks up the parent chain to the nearest ScrollView ancestor. Returns null when the chain
     * ends or reaches a parent that is not a ViewGroup.
     */
    private ScrollView findScrollParent(View view) {
        if (view.getParent() != null && view.getParent() instanceof ScrollView) {
            return (ScrollView) view.getParent();
        } else if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
            return findScrollParent((ViewGroup) view.getParent());
        } else {
            return null;
        }
    }

    /**
     * 移动start到target之间的View
     */
    private void shiftViews(int[] startCell, int[] targetCell) {

        // startCell here is the field holding the empty slot, updated in place after each
        // successful move, so the slot ends at the target and the next timer firing continues from
        // there. Each child starts after the sum of the earlier steps, and each step shrinks by 10
        // percent: delays run 0, 30, 57, 81 ms, because the int delay truncates each sum.
        float duration = 30;
        // 下降
        if (isDraggingDown(startCell, targetCell)) {
            // Moving down, the rows below the slot up to the target each shift up by one. Example:
            // slot at row 1, target row 3: row 2 moves to row 1 and the slot becomes row 2, then
            // row 3 moves to row 2 and the slot ends at row 3.
            int start = startCell[0] >= 0 ? startCell[1] + 1 : startCell[1];
            int end = targetCell[1];
            int delay = 0;
            for (int i = start; i <= end; i++) {
                View child = getChildAtCell(0, i);
                // If the child is missing or animateToCell rejects the move, the slot stays where
                // it is.
                if (animateToCell(child, startCell[0], startCell[1], 230, delay)) {
                    startCell[0] = 0;
                    startCell[1] = i;
                    delay += duration;
                    duration *= 0.9;
                }
            }
        } else {
            // Moving up, the rows from just above the slot down to the target each shift down by
            // one. When the target and the slot are the same row the range is empty, because
            // isDraggingDown is false for equal rows.
            int start = startCell[0] == 0 ? startCell[1] - 1 : startCell[1];
            int end = targetCell[1];
            int delay = 0;

            for (int i = start; i >= end; i--) {
                View child = getChildAtCell(0, i);
                if (animateToCell(child, startCell[0], startCell[1], 230, delay)) {
                    startCell[0] = 0;
                    startCell[1] = i;
                    delay += duration;
                    duration *= 0.9;
                }
            }

        }

    }

    @Override
    public void onDragMove(int mDragX, int mDragY) {
        // 移动到有空位的地方
        int[] endCoordinate = targetCell;

        // findInsertCell writes into the targetCell array itself, so targetCell changes even when
        // a return below is taken. The shift timer reads whatever value it holds when it fires.
        endCoordinate = findInsertCell(mDragX, mDragY, endCoordinate);

        targetCell = endCoordinate;
        View child = getChildAtCell(endCoordinate[0], endCoordinate[1]);

        // Only an occupied, visible row can become a target; the empty slot has no child, so
        // hovering over it changes nothing.
        if (child == null || child.getVisibility() != View.VISIBLE) {
            return;
        }

        // Staying over the row already targeted leaves the pending timer alone instead of
        // restarting it.
        if (lastTargetX == endCoordinate[0] && lastTargetY == endCoordinate[1]) {
            return;
        }

        TimerListener mHandler = new SwapEndListener();

        swapAnimator.setListener(mHandler);
        swapAnimator.postAfter(150);

        // Recorded when the shift is scheduled, so notifySwap reports this row as the end cell.
        lastTargetX = endCoordinate[0];
        lastTargetY = endCoordinate[1];
    }

    /**
     * Waits the same 150 ms as the swap delay, then puts the dragged view into the first row
     * without a child and reports the swap.
     */
    @Override
    public void onDragEnd(final View v) {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                for (int i = 0; i < rowCount; i++) {
                    View view = getChildAtCell(columnCount - 1, i);
                    if (view == null) {
                        // Index -1 appends the view, and the row index i becomes its id.
                        addCellView(v, -1, i, new CellLayoutParams(columnCount - 1, i, 1, 1));
                        break;
                    }
                }
                notifySwap();
            }


        }, 150);

    }

    /**
     * index 插入的View序号
     */
    public boolean addCellView(View child, int index, int dragId, CellLayoutParams params) {

        // The row count is set to one more than the current number of children before the bounds
        // check, so with n children placed, row n is accepted. A cell outside the grid returns
        // false without adding the view; a negative span is widened to the full column or row
        // count.
        setCountY(getChildCount() + 1);

        if (params.cellX < 0 || params.cellX > columnCount - 1 || params.cellY < 0
                || params.cellY > rowCount - 1) {
            return false;
        }

        if (params.spanX < 0) {
            params.spanX = columnCount;
        }
        if (params.spanY < 0) {
            params.spanY = rowCount;
        }

        child.setId(dragId);
        addView(child, index, params);
        return true;
    }


    public int getCellHeight() {
        return cellHeight;
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public int getHeightGap() {
        return heightGap;
    }

    public int getWidthGap() {
        return widthGap;
    }

    /**
     * 动画移动
     */
    public boolean animateToCell(final View view, final int toCellX, final int toCellY, final int duration, int delay) {

        // 位置没有超过界限
        if (columnCount * toCellY + toCellX > getChildCount()) {
            return false;
        }

        if (view == null) {
            return false;
        }

        // Moves a child to another cell by changing cellX and cellY and animating its pixel
        // offsets. Returns false when the target index is past the child count or when the view is
        // null or not a child of this layout.
        final int index = indexOfChild(view);
        if (index == -1) {
            return false;
        }
        final CellLayoutParams params = (CellLayoutParams) view.getLayoutParams();

        // Cancelling fires the old animator's end callback, which leaves layoutEnabled false. The
        // new animation then starts from the child's current interpolated position, so the motion
        // continues without a jump.
        if (runningAnimators.containsKey(params)) {
            runningAnimators.get(params).cancel();
            runningAnimators.remove(params);
        }
        final int oldPixelX = params.pixelX;
        final int oldPixelY = params.pixelY;

        // computeLayout runs with layout enabled only to obtain the new pixel position. Layout is
        // then disabled and the old position restored, so measure passes during the animation
        // leave pixelX and pixelY to the animator.
        params.layoutEnabled = true;

        params.cellX = toCellX;
        params.cellY = toCellY;

        params.computeLayout(cellWidth, cellHeight, widthGap, heightGap);
        params.layoutEnabled = false;
        final int newPixelX = params.pixelX;
        final int newPixelY = params.pixelY;

        params.pixelX = oldPixelX;
        params.pixelY = oldPixelY;

        // When no movement is needed, layout is re-enabled and the move counts as done.
        if (oldPixelX == newPixelX && oldPixelY == newPixelY) {
            params.layoutEnabled = true;
            return true;
        }

        ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
        a.setDuration(duration);

        runningAnimators.put(params, a);

        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float r = (Float) valueAnimator.getAnimatedValue();
                // Linear blend between the old and new offsets; at r = 0.5, a child moving from
                // 240 to 480 px sits at 360.
                params.pixelX = (int) ((1 - r) * oldPixelX + r * newPixelX);
                params.pixelY = (int) ((1 - r) * oldPixelY + r * newPixelY);

                // onLayout reads pixelX and pixelY, so each frame needs a new layout pass.
                view.requestLayout();
            }
        });
        a.addListener(new AnimatorListenerAdapter() {
            boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only a completed animation hands positioning back to computeLayout; after a
                // cancel, the animator that replaced this one does that.
                if (!cancelled) {
                    params.layoutEnabled = true;
                    view.requestLayout();
                }
                if (runningAnimators.containsKey(params)) {
                    runningAnimators.remove(params);
                }
            }
        });
        a.setStartDelay(delay);
        a.start();

        return true;

    }


    /**
     * Returns the view at the specified position
     *
     */
    public View getChildAtCell(int cellX, int cellY) {
        // Linear scan that matches a child by its stored cell; negative coordinates always return
        // null. The dragged view is removed during a drag, so its old cell reads as empty.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
            if (cellX >= 0 && cellY >= 0 && cellX == lp.cellX && cellY == lp.cellY) {
                return child;
            }
        }
        return null;
    }


    /**
     * Measure a child.
     */
    public void measureChild(View child) {
        // Each child is measured at exactly the size of its cell span, whatever size it asks for.
        final int cellWidth = this.cellWidth;
        final int cellHeight = this.cellHeight;

        CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
        lp.computeLayout(cellWidth, cellHeight, widthGap, heightGap);
        child.measure(View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY));
    }


    /**
     * Grid position and pixel offset of one child. cellX and cellY are the logical cell; pixelX
     * and pixelY are what onLayout uses, and computeLayout keeps them in step unless layoutEnabled
     * is false.
     */
    public static class CellLayoutParams extends ViewGroup.MarginLayoutParams {
        /**
         * Is this item currently being dragged
         */
        public boolean dragging;

        /**
         * computeLayout uses this cell instead of cellX and cellY while dragging is true.
         */
        public int dragX;
        public int dragY;
        /**
         * False while animateToCell drives the pixel offsets, so computeLayout leaves size and
         * position untouched.
         */
        public boolean layoutEnabled = true;
        /**
         * The X location of the cell that this item is currently in.
         */
        @ViewDebug.ExportedProperty
        public int cellX;
        /**
         * The Y location of the cell that this item is currently in.
         */
        @ViewDebug.ExportedProperty
        public int cellY;
        /**
         * The number of cells that this item spans horizontally.
         */
        @ViewDebug.ExportedProperty
        public int spanX;
        /**
         * The number of cells that this item spans vertically.
         */
        @ViewDebug.ExportedProperty
        public int spanY;
        /**
         * The x pixel position of the view.
         */
        @ViewDebug.ExportedProperty
        int pixelX;
        /**
         * The y pixel position of the view.
         */
        @ViewDebug.ExportedProperty
        int pixelY;

        public CellLayoutParams(int cellX, int cellY, int spanX, int spanY) {
            // computeLayout replaces the MATCH_PARENT sizes on the first measure.
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.spanX = spanX;
            this.spanY = spanY;
        }

        public void computeLayout(int cellWidth, int cellHeight, int mWidthGap, int mHeightGap) {
            if (layoutEnabled) {
                int cellXTmp = this.cellX;
                int cellYTmp = this.cellY;
                int spanX = this.spanX;
                int spanY = this.spanY;

                if (dragging) {
                    cellXTmp = dragX;
                    cellYTmp = dragY;
                }

                // Example: span 1, 240 px cells, no gap and no margins give a height of 240; cellY
                // 2 then gives pixelY 480.
                width = spanX * cellWidth + ((spanX - 1) * mWidthGap) - leftMargin - rightMargin;
                height = spanY * cellHeight + ((spanY - 1) * mHeightGap) - topMargin - bottomMargin;
                pixelX = leftMargin + cellXTmp * (cellWidth + mWidthGap);
                pixelY = topMargin + cellYTmp * (cellHeight + mHeightGap);

            }
        }

        @Override
        public String toString() {
            return "(" + this.cellX + ", " + this.cellY + ")";
        }
    }

    /**
     * Compares rows only; equal rows count as not moving down.
     */
    boolean isDraggingDown(int[] startCell, int[] targetCell) {
        return targetCell[1] > startCell[1];
    }

    /**
     * Places each non-GONE child at its stored pixel offset, using the size from computeLayout;
     * padding is not added here.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
                int childLeft = lp.pixelX;
                int childTop = lp.pixelY;

                child.layout(childLeft, childTop, childLeft + lp.width, childTop + lp.height);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // 测量所有子View
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            measureChild(child);

        }

        // The size comes from the grid alone, not from the parent's constraints. Example: 4 rows
        // of 240 px with no gap give a height of 960 plus vertical padding.
        int newWidth = getPaddingLeft() + getPaddingRight() + (columnCount * cellWidth)
                + (columnCount - 1) * widthGap;
        int newHeight = getPaddingTop() + getPaddingBottom() + (rowCount * cellHeight)
                + (rowCount - 1) * heightGap;

        setMeasuredDimension(newWidth, newHeight);

    }

    /**
     * Hides the drag image and passes the listener the cell where the drag began and the last
     * target row. The two are the same cell when the drag never reached another row.
     */
    public void notifySwap() {
        if (dragSource != null) {
            dragSource.hideDragImage();
        }
        if (swapListener != null) {
            lastPosition = new int[]{lastTargetX, lastTargetY};
            swapListener.onSwap(originCell, lastPosition);
        }
    }

    public void setSwapListener(SwapListener l) {
        swapListener = l;
    }


    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ Start of Drag ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

    /**
     * 从布局中移除View并开始拖拽
     */
    public void startDrag(DragFrameLayout dragSource, View v) {

        // Removing the view first empties its cell, so startCell names the slot that shiftViews
        // moves rows into and that onDragEnd refills.
        removeView(v);

        CellLayoutParams lp = (CellLayoutParams) v.getLayoutParams();
        int cellX = lp.cellX;
        int cellY = lp.cellY;
        startCell = new int[]{cellX, cellY};
        // originCell keeps the starting cell for notifySwap, because shiftViews moves startCell
        // along.
        originCell = startCell.clone();
        // A new drag starts with its own, now empty, cell as target, so a release before another
        // row is reached reports no move.
        targetCell = startCell.clone();
        lastTargetX = cellX;
        lastTargetY = cellY;

        this.dragSource = dragSource;
        // When the view has no drawing cache, it is drawn into a new ARGB_8888 bitmap of its own
        // size.
        Bitmap bmpTmp = v.getDrawingCache();
        if (bmpTmp == null) {
            bmpTmp = Bitmap.createBitmap((int) (v.getWidth() * 1.0f), (int) (v.getHeight() * 1.0f),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmpTmp);
            canvas.scale(1.0f, 1.0f);
            v.draw(canvas);
        }

        // The drag image is placed using this layout's offsets within its parent and the nearest
        // ScrollView ancestor.
        dragSource.showDragImage(v, this, getLeft(), getTop(), findScrollParent
                (this), bmpTmp);

    }


    public void setCellHeight(int mCellHeight) {
        cellHeight = mCellHeight;
    }


    /**
     * requestLayout lets onMeasure recompute the height for the new row count.
     */
    public void setCountY(int i) {
        rowCount = i;
        requestLayout();
    }

    /**
     * Fires when the swap delay runs out and shifts the rows between the current empty slot and
     * the current target.
     */
    class SwapEndListener implements TimerListener {

        public SwapEndListener() {
        }

        @Override
        public void onTimerFired(DelayTimer delayTimer) {
            shiftViews(startCell, targetCell);
        }
    }

}
