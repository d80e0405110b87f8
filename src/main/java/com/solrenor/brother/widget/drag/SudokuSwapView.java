/*
 * Lays children out in a grid of countX columns by countY rows and lets one child be dragged to a
 * new cell. Each child's SwapLayoutParams holds its col and row and the pixel left/top that layout
 * applies. startDrag lifts a child out, leaving its cell empty, and hands a snapshot to a
 * DragFrameLayout. onDragMove maps the pointer to a target cell; after a 150 ms DelayTimer
 * debounce, shiftViews slides each child between the empty cell and the target one step, so the
 * empty cell travels to the target. onDragEnd puts the dragged view into the first empty cell.
 */
package com.solrenor.brother.widget.drag;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.solrenor.brother.util.DensityUtil;

import java.util.HashMap;

public class SudokuSwapView extends ViewGroup implements DragCallback {

    private int countX = 0;
    private int countY = 0;
    private int gapX = 0;   //列 - 左右间距
    private int gapY = 0;   //行 - 上下间距
    Paint linePaint = null;
    int lineWidth = 1;
    private boolean drawLine = false; //是否画线

    /**
     * Shared by drags and removeAt; re-arming it before it fires postpones the single pending
     * shift.
     */
    private final DelayTimer timer = new DelayTimer();
    /**
     * Keyed by each moving child's params, so a new move can cancel that child's previous
     * animation.
     */
    private HashMap<SwapLayoutParams, ValueAnimator> runningAnimators;
    /**
     * Cell the empty cell should move to; read when the timer fires, not when it is armed.
     */
    private int[] targetPos = new int[2];
    /**
     * Last cell a shift was scheduled for; -1 after startDrag so the first hovered cell always
     * schedules one.
     */
    private int lastX = -1;
    private int lastY = -1;

    /**
     * Cell that is currently empty; shiftViews advances it in place as children move into it.
     */
    private int[] startPos = new int[2];
    private DragFrameLayout dragLayer;
    public SudokuSwapView(Context context) {
        this(context, null);
    }

    public SudokuSwapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SudokuSwapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        runningAnimators = new HashMap<SwapLayoutParams, ValueAnimator>();
        gapX = gapY = DensityUtil.dip2px(getContext(), 1.0F);

        // 画线
        lineWidth = DensityUtil.dip2px(getContext(), 1.0F);
        linePaint = new Paint();
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setColor(Color.parseColor("#ebebeb"));
    }


    //格子是否有子控件正在通过动画移入
    boolean[][] occupied = null;

    /**
     * Writes the target cell into cellXY and returns it, or returns it unchanged when no rule
     * matches. Cells are tested in row-major order, so where the 2 dp tolerance bands of
     * neighbouring cells overlap, the earlier cell wins.
     */
    private int[] findCellAt(int pixelX, int pixelY, int[] cellXY) {
        for (int x = 0; x < countY; x++) {
            for (int y = 0; y < countX; y++) {
                // While any cell is receiving an animated child, the target stays as it was, so
                // hit tests do not use mid-animation bounds.
                if (occupied[y][x]) {
                    // 有格子正在动画中，不更新目标位置
                    return cellXY;
                } else {
                    View child = findViewAt(y, x);
                    if (child != null) {
                        // 获取偏移位
                        int padding = DensityUtil.dip2px(getContext(), 2.0F);
                        SwapLayoutParams lp = ((SwapLayoutParams) child.getLayoutParams());
                        if (pixelY >= lp.top - padding && pixelY <= (lp.top + lp.height + padding)) { //上下高度容差
                            if (pixelX >= lp.left - padding && pixelX <= (lp.left + lp.width + padding)) { //左右宽度容差
                                cellXY[0] = y;
                                cellXY[1] = x;
                                return cellXY;
                            }
                        }
                    }
                }
            }
        }
        // 未命中任何子控件时，判断是否落在空位处
        int padding = DensityUtil.dip2px(getContext(), 2.0F);
        // Fallback when no child was hit: the target becomes emptyPos if that cell has no child,
        // or if the pointer lies right of and below its child's top-left corner plus 2 dp.
        View child = findViewAt(emptyPos[0], emptyPos[1]);
        if (child == null) {
            cellXY[0] = emptyPos[0];
            cellXY[1] = emptyPos[1];
            return cellXY;
        } else {
            SwapLayoutParams lp = ((SwapLayoutParams) child.getLayoutParams());
            if (pixelX > lp.left + padding && pixelY > lp.top + padding) {
                cellXY[0] = emptyPos[0];
                cellXY[1] = emptyPos[1];
            }
        }
        return cellXY;
    }


    int[] emptyPos = new int[2];

    /**
     * 按布局参数计算位置并精确测量子控件
     *
     * @param child 子控件
     */
    public void measureChild(View child) {
        SwapLayoutParams lp = (SwapLayoutParams) child.getLayoutParams();
        // computeBounds leaves left/top alone while a child is animating, so re-measuring during
        // the animation keeps the interpolated position.
        lp.computeBounds(gapX, gapY);
        child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
    }

    // 测量
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Ignores the incoming specs. Width sums the first countX children and height the first
        // countY, by child index, so it assumes equal cell sizes; e.g. 3 columns of 100 px with 3
        // px gaps give 100 + 103 + 103 = 306.
        int childCount = getChildCount();
        int w = 0;
        int h = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            measureChild(child);

            SwapLayoutParams lp = ((SwapLayoutParams) getChildAt(i).getLayoutParams());

            if (i <= countX - 1) {
                w += (lp.width + (i > 0 ? gapX : 0));
            }
            if (i <= countY - 1) {
                h += (lp.height + (i > 0 ? gapY : 0));
            }
        }
        setMeasuredDimension(w, h);
    }

    // 布局
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                SwapLayoutParams lp = ((SwapLayoutParams) child.getLayoutParams());
                int childLeft = lp.left;
                int childTop = lp.top;
                int childRight = childLeft + lp.width;
                int childBottom = childTop + lp.height;
                child.layout(childLeft, childTop, childRight, childBottom);
            }
        }
    }

    public void setGap(int horizontalGap, int verticalGap) {
        gapX = horizontalGap;
        gapY = verticalGap;
    }

    public int getCountX() {
        return countX;
    }

    public int getCountY() {
        return countY;
    }

    public int[] getGapSize() {
        int[] gapSize = new int[2];
        gapSize[0] = gapX;
        gapSize[1] = gapY;
        return gapSize;
    }

    public void setGridSize(int cols, int rows) {
        countX = cols;
        countY = rows;
        // occupied is indexed [col][row]; this must run before any drag or animation, since
        // findCellAt and animateViewTo read it.
        occupied = new boolean[cols][rows];
    }

    /**
     * @param isDraw true:画线 false:不加线
     */
    public void setIsDrawLine(boolean isDraw) {
        drawLine = isDraw;
    }

    public void setEmptyPos(int x, int y) {
        emptyPos[0] = x;
        emptyPos[1] = y;
    }

    /**
     * 开启拖拽
     *
     * @param dragFrameLayout 绘图层，类似于拖图片一样
     * @param dragbaleView    被拖拽的child
     */
    public void startDrag(DragFrameLayout dragFrameLayout, View dragbaleView) {
        // Start and target both begin at the dragged cell, which removeView then leaves empty for
        // shiftViews to move.
        SwapLayoutParams lp = (SwapLayoutParams) dragbaleView.getLayoutParams();
        targetPos = new int[]{lp.col, lp.row};
        startPos = new int[]{lp.col, lp.row};
        lastX = -1;
        lastY = -1;
        dragLayer = dragFrameLayout;
        removeView(dragbaleView);
        // createBitmap throws on a zero width or height, so the view must already be laid out.
        Bitmap bmp = Bitmap.createBitmap((int) (dragbaleView.getWidth() * 1.0f), (int) ((dragbaleView.getHeight()) * 1.0f), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.scale(1.0f, 1.0f); //放大几倍
        dragbaleView.draw(canvas);
        int[] offPos = new int[2];
        offPos[0] = dragbaleView.getLeft() + getLeft();
        offPos[1] = dragbaleView.getTop() + getTop() + getScrollOffset(this);
        // The grid's own left/top are the offsets, so the layer places the image relative to this
        // grid and converts moves back to grid coordinates; no ScrollView is passed, so no scroll
        // is applied.
        dragFrameLayout.showDragImage(dragbaleView, this, getLeft(), getTop(), null, bmp);
    }

    public void removeDragImage() {
        if (dragLayer != null) {
            dragLayer.hideDragImage();
        }
    }

    /**
     * 获取父Parent的滚动高度
     *
     * @param v 当前view
     * @return 滚动高度
     */
    private int getScrollOffset(View v) {
        // Walks up the parents and returns the scrollY of the first view whose direct parent is a
        // ScrollView, or 0 if there is none.
        if (v.getParent() != null && v.getParent() instanceof ScrollView) {
            return v.getScrollY();
        } else if (v.getParent() != null && v.getParent() instanceof ViewGroup) {
            return getScrollOffset((ViewGroup) v.getParent());
        }
        return 0;
    }

    public void onDragMove(int pixelX, int pixelY) {
        // findCellAt writes into targetPos, which the pending SwapStepListener reads when the
        // timer fires.
        findCellAt(pixelX, pixelY, targetPos);
        View view = findViewAt(targetPos[0], targetPos[1]);
        if (view != null && view.getVisibility() == VISIBLE) {//可操作的row，col
            // Only a change of cell re-arms the timer; since re-arming postpones the fire,
            // hovering over several cells within 150 ms yields one shift toward the latest.
            if (lastX != targetPos[0] || lastY != targetPos[1]) {
                SwapStepListener swapStepListener = new SwapStepListener();
                timer.setListener(swapStepListener);
                timer.postAfter(150);
                lastX = targetPos[0];
                lastY = targetPos[1];
            }
        }
    }

    public void onDragEnd(final View pView) {
        // After 150 ms, scans cells in row-major order for the first one with no child and adds
        // pView there with its own size; if every cell is taken pView is not re-added, and the
        // drag image is removed either way.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean add = false;
                for (int i = 0; i < countY; i++) {
                    for (int j = 0; j < countX; j++) {
                        View view = findViewAt(j, i);
                        if (view != null) {
                            continue;
                        }
                        // A view that still has a parent is detached first, since addView throws
                        // for a child that already has one.
                        if (pView.getParent() != null) {
                            ((ViewGroup) pView.getParent()).removeView(pView);
                        }
                        addView(pView, new SwapLayoutParams(j, i, pView.getWidth(), pView.getHeight()));
                        add = true;
                        break;
                    }
                    if (add) {
                        break;
                    }
                }
                removeDragImage();
            }
        }, 150);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (drawLine) {
            for (int i = 0; i < getChildCount(); i++) {
                SwapLayoutParams lp = (SwapLayoutParams) getChildAt(i).getLayoutParams();
                // 右侧竖线（最后一列不画）
                if (lp.col < countX - 1) {
                    // Uses child index i for the gap term, not col; e.g. width 100, lineWidth 3,
                    // col 1 at index 1 gives 200 + 3 + 1 = 204.
                    float lineX = (lp.col + 1) * lp.width + i % countX * lineWidth + lineWidth / 2;
                    canvas.drawLine(lineX, lp.row * lp.height, lineX, (lp.row + 1) * lp.height, linePaint);
                }
                // 底部横线
                if (lp.row <= countY - 1) {
                    // The row test holds for every row inside the grid, so a bottom line is drawn
                    // under the last row too.
                    float lineY = (lp.row + 1) * lp.height + i / countX * lineWidth + lineWidth / 2;
                    canvas.drawLine(lp.col * lp.width, lineY, (lp.col + 1) * lp.width, lineY, linePaint);
                }
            }
        }
    }

    /**
     * 子控件是否存在 (x, y) ，其实也是判断能否位移，防止异常
     *
     * @param marginX 目标列
     * @param marginY 目标行
     * @return 是否已移动或已在目标位置
     */
    public boolean animateViewTo(View view, int marginX, int marginY, int duration, int startDelay) {
        // 越界、控件不存在，直接返回
        if (((marginY * countX) + marginX) > getChildCount()) {
            // Rejects a cell whose row-major index exceeds the child count; e.g. with 3 columns,
            // (1, 2) has index 7, which fails for 6 children.
            return false;
        } else if (view == null) {
            return false;
        } else if (indexOfChild(view) == -1) {
            return false;
        } else {
            SwapLayoutParams srt = ((SwapLayoutParams) view.getLayoutParams());
            // Cancelling the child's earlier animation lets this one start from its current
            // interpolated left/top.
            if (runningAnimators.containsKey(srt)) {
                this.runningAnimators.get(srt).cancel();
                this.runningAnimators.remove(srt);
            }
            final int fromX = srt.left;
            final int fromY = srt.top;
            // Marks the destination as receiving a child so findCellAt holds its target until the
            // animation ends.
            occupied[marginX][marginY] = true;
            // computeBounds only writes when fixed is true, so it is set for this one call and
            // then cleared, keeping later measures from snapping left/top to the new cell
            // mid-animation.
            srt.fixed = true;
            // 新的位置(x, y)
            srt.col = marginX;
            srt.row = marginY;
            srt.computeBounds(gapX, gapY);
            //放回原位
            srt.fixed = false;
            // Example: 100 px cells with 3 px gaps moving from col 2 to col 1 give fromX 206 and
            // newLeft 103.
            final int newLeft = srt.left;
            final int newTop = srt.top;
            srt.left = fromX;
            srt.top = fromY;

            // No visible move is needed. occupied is cleared here, because no animation will clear
            // it.
            if ((fromX == newLeft) && (fromY == newTop)) { //如果新的位置依然是放在原来的位置
                srt.fixed = true;
                occupied[marginX][marginY] = false;
                return true;
            }

            // 位移动画
            ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
            animator.setDuration(duration);
            runningAnimators.put(srt, animator);
            final SwapLayoutParams params = srt;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            float percent = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                            // Linear interpolation; at 0.5 the example above gives left = (int)
                            // 154.5 = 154.
                            params.left = (int) (percent * newLeft + (1.0F - percent) * fromX);
                            params.top = (int) (percent * newTop + (1.0F - percent) * fromY);
                            // requestLayout re-runs measure and layout, which place the child at
                            // these interpolated values.
                            view.requestLayout();
                        }
                    }
            );
            animator.addListener(new AnimatorListenerAdapter() {
                // Tracks cancellation so a replaced animation does not set fixed and snap the
                // child to its final bounds.
                private boolean cancelled = false;

                public void onAnimationCancel(Animator animator) {
                    cancelled = true;
                }

                public void onAnimationEnd(Animator animator) {
                    if (!cancelled) {
                        params.fixed = true;
                        view.requestLayout();
                    }
                    if (runningAnimators.containsKey(params)) {
                        runningAnimators.remove(params);
                    }
                    occupied[marginX][marginY] = false;
                }
            });
            animator.setStartDelay(startDelay);
            animator.start();
            return true;
        }
    }

    // 移除指定位置的view
    public void removeAt(int col, int row) {
        View view = findViewAt(col, row);
        //从当前位置到末尾
        startPos[0] = col;
        startPos[1] = row;
        // Target is col 0 of row childCount-1, read before the removal; shiftViews then moves the
        // children after the freed cell, up to that cell in row-major order, one step back.
        targetPos[0] = 0;
        targetPos[1] = getChildCount() - 1;
        // 平移
        SwapStepListener swapStepListener = new SwapStepListener();
        timer.setListener(swapStepListener);
        timer.postAfter(150);
        // The view is removed now; the shift runs 150 ms later with the cell already free.
        removeView(view);
    }

    /**
     * Linear scan by col/row; a moving child is found at its destination as soon as its animation
     * starts, since animateViewTo updates col/row first.
     */
    public View findViewAt(int x, int y) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View childAt = getChildAt(i);
            SwapLayoutParams lp = (SwapLayoutParams) childAt.getLayoutParams();
            if ((lp.col == x) && (lp.row == y)) {
                return childAt;
            }
        }
        return null;
    }

    /**
     * True when first lies later than second in row-major order: a higher row, or the same row and
     * a higher column.
     */
    boolean isBefore(int[] first, int[] second) {
        return (first[1] > second[1]) || ((first[1] == second[1]) && (first[0] > second[0]));
    }

    private void shiftViews(int[] fromCell, int[] targetCell) {
        // True when the target lies after the empty cell, so children after it move back one step;
        // otherwise children before it move forward.
        boolean isBefore = isBefore(targetCell, fromCell);
        //每个子控件动画的延迟步长(毫秒)，逐次递减
        float localStep = 30.0F;
        int startX = 0;
        int startY = 0;
        int tmpFromX = 0;
        int tmpFromY = 0;
        int tmpTargetX = 0;
        if (isBefore) {
            // If the empty cell is in the last column, scanning starts on the next row; otherwise
            // on its own row.
            startX = fromCell[0] >= getCountX() - 1 ? 1 : 0;
            if (startX != 0) {
                tmpFromY = fromCell[1] + 1;
            } else {
                tmpFromY = fromCell[1];
            }
            tmpFromX = 0;
            for (startX = tmpFromY; startX <= targetCell[1]; startX++) {
                if (startX == fromCell[1]) {
                    startY = fromCell[0] + 1;
                } else {
                    startY = 0;
                }

                if (startX < targetCell[1]) {
                    tmpFromY = getCountX() - 1;
                } else {
                    tmpFromY = targetCell[0];
                }

                for (; startY <= tmpFromY; startY++) {
                    View view = findViewAt(startY, startX);
                    int fromX = fromCell[0];
                    int fromY = fromCell[1];
                    int dur = 230;
                    float currentStep = localStep;
                    // tmpFromX is the start delay here; each moved child lands in the empty cell,
                    // and the cell it left becomes the new empty cell.
                    boolean bool = animateViewTo(view, fromX, fromY, dur, tmpFromX);
                    localStep = currentStep;
                    if (bool) {
                        fromCell[0] = startY;
                        fromCell[1] = startX;
                        // Delays grow by a shrinking step: 0, 30, 57, then 81.3 truncated to 81,
                        // and so on.
                        localStep = (float) (currentStep * 0.9);
                        tmpFromX = (int) (currentStep + tmpFromX);
                    }
                }


            }

        } else {
            // Mirror case: the empty cell moves backward, scanning rows from its own (or the
            // previous one when it is in column 0) down to the target's row, columns right to
            // left.
            startX = fromCell[0] == 0 ? 1 : 0;
            if (startX != 0) {
                tmpFromY = fromCell[1] - 1;
            } else {
                tmpFromY = fromCell[1];
            }
            tmpFromX = 0;
            for (tmpTargetX = tmpFromY; tmpTargetX >= targetCell[1]; tmpTargetX--) {
                if (tmpTargetX == fromCell[1]) {
                    startY = fromCell[0];
                } else {
                    startY = getCountX();
                }
                tmpFromY = startY - 1;
                if (tmpTargetX > targetCell[1]) {
                    startY = 0;
                } else {
                    startY = targetCell[0];
                }
                for (; tmpFromY >= startY; tmpFromY--) {
                    View view = findViewAt(tmpFromY, tmpTargetX);
                    // A null, unknown or out-of-range cell returns false and is skipped without
                    // moving the empty cell or growing the delay.
                    if (!animateViewTo(view, fromCell[0], fromCell[1], 230, tmpFromX)) {
                        continue;
                    }
                    fromCell[0] = tmpFromY;
                    fromCell[1] = tmpTargetX;
                    tmpFromX = (int) (tmpFromX + localStep);
                    localStep = (float) (localStep * 0.9);
                }
            }
        }
    }


    /**
     * Bridges DelayTimer to shiftViews on the shared startPos and targetPos, as they are when the
     * timer fires.
     */
    class SwapStepListener implements TimerListener {
        public SwapStepListener() {
        }

        public void onTimerFired(DelayTimer delayTimer) {
            shiftViews(startPos, targetPos);
        }
    }

    /**
     * 布局参数
     */
    public static class SwapLayoutParams extends MarginLayoutParams {

        /**
         * col and row are the cell; width and height are the cell size in pixels.
         */
        @ViewDebug.ExportedProperty
        public int col;

        @ViewDebug.ExportedProperty
        public int row;

        // 为 true 时 computeBounds 才会更新 left/top
        boolean fixed = true;

        @ViewDebug.ExportedProperty
        int left;

        @ViewDebug.ExportedProperty
        int top;

        public SwapLayoutParams(int x, int y, int width, int height) {
            super(MATCH_PARENT, MATCH_PARENT);
            col = x;
            row = y;
            this.width = width;
            this.height = height;
        }

        public String toString() {
            return "(" + col + ", " + row + ")";
        }

        public void computeBounds(int gapX, int gapY) {
            if (fixed) {
                // Example: leftMargin 0, col 2, gap 3, width 100 gives left 2 × 103 = 206.
                this.left = (leftMargin + col * (gapX + width));   //左间距+（当前位置宽+列的间距）
                this.top = (topMargin + row * (gapY + height));    //上间距+（当前位置高+行的间距）
            }
        }
    }


}
