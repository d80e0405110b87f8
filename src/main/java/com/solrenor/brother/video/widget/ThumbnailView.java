package com.solrenor.brother.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Selection frame laid over a strip of video thumbnails. The left and right borders are dragged to
 * choose the part of the video to keep; positions are reported as fractions of the strip width.
 */
public class ThumbnailView extends View {

    public interface OnScrollBorderListener {
        void onScrollChanged(float leftDelataX, float rightDelataX);

        void onScrollReleased();
    }

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final float borderWidth;
    private final float touchSlop;

    private float leftX;
    private float rightX = -1;
    private int minInterval;
    /** 0 none, 1 left border, 2 right border */
    private int dragging;
    private float lastX;
    private OnScrollBorderListener listener;

    public ThumbnailView(Context context) {
        this(context, null);
    }

    public ThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        borderWidth = 4 * density;
        touchSlop = 24 * density;
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(borderWidth);
        shadePaint.setColor(0x99000000);
    }

    /**
     * Width the borders can move across, in px.
     */
    public int getReadWidth() {
        return getWidth();
    }

    public float getLeftPercent() {
        return getReadWidth() > 0 ? leftX / getReadWidth() : 0f;
    }

    public float getRightPercent() {
        return getReadWidth() > 0 && rightX >= 0 ? rightX / getReadWidth() : 1f;
    }

    /**
     * Smallest distance between the two borders, in px.
     */
    public void setMinInterval(int minInterval) {
        this.minInterval = Math.min(Math.max(0, minInterval), getReadWidth());
    }

    public void setOnScrollBorderListener(OnScrollBorderListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (rightX < 0 || rightX > w) {
            rightX = w;
        }
        leftX = Math.min(leftX, rightX);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toLeft = Math.abs(x - leftX);
                float toRight = Math.abs(x - rightX);
                if (Math.min(toLeft, toRight) > touchSlop) {
                    dragging = 0;
                    return false;
                }
                dragging = toLeft <= toRight ? 1 : 2;
                lastX = x;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging == 0) {
                    return false;
                }
                float dx = x - lastX;
                lastX = x;
                float leftDelta = 0, rightDelta = 0;
                if (dragging == 1) {
                    float newLeft = Math.max(0, Math.min(leftX + dx, rightX - minInterval));
                    leftDelta = newLeft - leftX;
                    leftX = newLeft;
                } else {
                    float newRight = Math.min(getReadWidth(), Math.max(rightX + dx, leftX + minInterval));
                    rightDelta = newRight - rightX;
                    rightX = newRight;
                }
                invalidate();
                if (listener != null && (leftDelta != 0 || rightDelta != 0)) {
                    listener.onScrollChanged(leftDelta, rightDelta);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging != 0) {
                    dragging = 0;
                    if (listener != null) {
                        listener.onScrollReleased();
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float right = rightX < 0 ? getWidth() : rightX;
        canvas.drawRect(0, 0, leftX, getHeight(), shadePaint);
        canvas.drawRect(right, 0, getWidth(), getHeight(), shadePaint);
        float half = borderWidth / 2;
        canvas.drawRect(leftX + half, half, right - half, getHeight() - half, framePaint);
    }
}
