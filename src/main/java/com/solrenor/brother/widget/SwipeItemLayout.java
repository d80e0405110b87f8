package com.solrenor.brother.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView row with a hidden menu. Its first child is the row content and fills the width;
 * its second child is the menu (for example a delete button), laid out just beyond the right edge.
 * Sliding the row left shows the menu. The sliding is driven by OnSwipeItemTouchListener, added
 * to the RecyclerView.
 */
public class SwipeItemLayout extends ViewGroup {

    private ValueAnimator animator;

    public SwipeItemLayout(Context context) {
        this(context, null);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private View getMenuView() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    public int getMenuWidth() {
        View menu = getMenuView();
        return menu == null ? 0 : menu.getMeasuredWidth();
    }

    public boolean isOpen() {
        return getScrollX() > 0;
    }

    public void open() {
        smoothScrollTo(getMenuWidth());
    }

    public void close() {
        smoothScrollTo(0);
    }

    private void smoothScrollTo(int x) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(getScrollX(), x);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.setDuration(200);
        animator.start();
    }

    /** Follows the finger, between closed (0) and fully open (the menu width). */
    void dragTo(int x) {
        if (animator != null) {
            animator.cancel();
        }
        scrollTo(Math.max(0, Math.min(x, getMenuWidth())), 0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A recycled row comes back closed.
        if (animator != null) {
            animator.cancel();
        }
        scrollTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        if (content == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = content.getMeasuredWidth();
        }
        int height = content.getMeasuredHeight();
        content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        View menu = getMenuView();
        if (menu != null) {
            LayoutParams lp = menu.getLayoutParams();
            int menuWidthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            menu.measure(menuWidthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (getChildCount() > 0) {
            getChildAt(0).layout(0, 0, width, height);
        }
        View menu = getMenuView();
        if (menu != null) {
            menu.layout(width, 0, width + menu.getMeasuredWidth(), height);
        }
    }

    /**
     * Slides SwipeItemLayout rows of a RecyclerView: a sideways drag on a row moves it, and on
     * release it opens if past half the menu width, else closes. A touch elsewhere while a row is
     * open only closes that row.
     */
    public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {

        private final int touchSlop;
        private SwipeItemLayout touchedItem;
        private SwipeItemLayout openItem;
        private float downX, downY;
        private int startScroll;
        private boolean dragging;
        private boolean swallowGesture;

        public OnSwipeItemTouchListener(Context context) {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = e.getX();
                    downY = e.getY();
                    dragging = false;
                    swallowGesture = false;
                    View child = rv.findChildViewUnder(downX, downY);
                    touchedItem = child instanceof SwipeItemLayout ? (SwipeItemLayout) child : null;
                    startScroll = touchedItem == null ? 0 : touchedItem.getScrollX();
                    if (openItem != null && openItem.isOpen() && openItem != touchedItem) {
                        openItem.close();
                        openItem = null;
                        swallowGesture = true;
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = Math.abs(e.getX() - downX);
                    float dy = Math.abs(e.getY() - downY);
                    if (touchedItem != null && dx > touchSlop && dx > dy) {
                        dragging = true;
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    }
                    break;
            }
            return false;
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            if (swallowGesture || !dragging || touchedItem == null) {
                return;
            }
            switch (e.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    touchedItem.dragTo(startScroll + (int) (downX - e.getX()));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    if (touchedItem.getScrollX() > touchedItem.getMenuWidth() / 2) {
                        touchedItem.open();
                        openItem = touchedItem;
                    } else {
                        touchedItem.close();
                        if (openItem == touchedItem) {
                            openItem = null;
                        }
                    }
                    break;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
