package com.solrenor.brother.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView whose rows slide left to show an action area on their right. Each row is expected to
 * be a horizontal layout of a full-width part followed by a part rightViewWidth wide; swiping
 * scrolls the row by up to that width. Only one row is open at a time.
 */
public class SwipeListView extends ListView {

    private int rightViewWidth;
    private final int touchSlop;
    private float downX, downY;
    private View touchedRow;
    private int touchedPosition = INVALID_POSITION;
    private int rowStartScroll;
    private boolean swiping;
    private boolean swallowGesture;
    private int openPosition = INVALID_POSITION;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getRightViewWidth() {
        return rightViewWidth;
    }

    public void setRightViewWidth(int width) {
        rightViewWidth = width;
    }

    /**
     * Closes every open row at once.
     */
    public void resetItems() {
        openPosition = INVALID_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).scrollTo(0, 0);
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Recycled row views keep their scroll; only the open position stays slid out.
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.scrollTo(first + i == openPosition ? rightViewWidth : 0, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                swallowGesture = false;
                touchedPosition = pointToPosition((int) downX, (int) downY);
                touchedRow = touchedPosition == INVALID_POSITION ? null
                        : getChildAt(touchedPosition - getFirstVisiblePosition());
                rowStartScroll = touchedRow == null ? 0 : touchedRow.getScrollX();
                if (openPosition != INVALID_POSITION) {
                    boolean onOpenActions = touchedPosition == openPosition
                            && touchedRow != null && downX >= touchedRow.getWidth() - rightViewWidth;
                    if (!onOpenActions) {
                        // A touch anywhere but the open row's action area just closes that row.
                        closeOpenRow();
                        swallowGesture = true;
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isHorizontalSwipe(ev)) {
                    swiping = true;
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean isHorizontalSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        return rightViewWidth > 0 && touchedRow != null && dx > touchSlop && dx > dy;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (swallowGesture) {
            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                swallowGesture = false;
            }
            return true;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (!swiping && isHorizontalSwipe(ev)) {
                    swiping = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    int scroll = rowStartScroll + (int) (downX - ev.getX());
                    touchedRow.scrollTo(Math.max(0, Math.min(scroll, rightViewWidth)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // Past half the action width the row opens; otherwise it falls back closed.
                    boolean open = touchedRow.getScrollX() > rightViewWidth / 2;
                    animateRow(touchedRow, open ? rightViewWidth : 0);
                    openPosition = open ? touchedPosition : INVALID_POSITION;
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void closeOpenRow() {
        int index = openPosition - getFirstVisiblePosition();
        openPosition = INVALID_POSITION;
        if (index >= 0 && index < getChildCount()) {
            animateRow(getChildAt(index), 0);
        }
    }

    private void animateRow(final View row, int targetScroll) {
        ValueAnimator animator = ValueAnimator.ofInt(row.getScrollX(), targetScroll);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                row.scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.setDuration(200);
        animator.start();
    }
}
