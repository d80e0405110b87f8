/*
 * A ViewPager whose swiping can be switched off and which takes over a gesture only when the
 * finger moves at least as far sideways as up or down, leaving mostly vertical moves to its
 * children.
 */
package com.solrenor.brother.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MyViewPager extends ViewPager {
    private boolean touchEnabled = true;
    private boolean horizontalSwipe = true;
    /**
     * Coordinates of the previous event seen by onInterceptTouchEvent, used to work out the
     * direction of movement.
     */
    float lastX, lastY;

    public MyViewPager(Context context) {
        this(context, null);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!touchEnabled) {
            return false;
        }
        float x = ev.getX();
        float y = ev.getY();
        float moveX = x - lastX;
        float moveY = y - lastY;
        // Direction comes from the change since the last event. A move of dx 5 and dy 20 counts as
        // vertical and blocks interception; equal changes, including 0 and 0, count as horizontal.
        if (Math.abs(moveX) >= Math.abs(moveY)) {
            horizontalSwipe = true;
        } else {
            horizontalSwipe = false;
        }
        lastX = x;
        lastY = y;
        return super.onInterceptTouchEvent(ev) && horizontalSwipe;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With touch disabled the pager neither intercepts nor handles events, so swiping cannot
        // change pages.
        if (touchEnabled) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    /**
     * 设置当前VIEWPAGER是否允许滑动
     *
     * @param enable 可否滑动
     */
    public void setTouchEnanle(boolean enable) {
        this.touchEnabled = enable;
    }

}
