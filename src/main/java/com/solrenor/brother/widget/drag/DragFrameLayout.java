/*
 * Overlay that shows a bitmap copy of a dragged view and moves it under the finger. showDragImage
 * adds the image as a child; while dragMode is true the layout intercepts touches, each
 * ACTION_MOVE shifts the image by the finger's delta since the previous event and reports its
 * position to the DragCallback. ACTION_UP, or a touch on the image itself, clears dragMode and
 * calls onDragEnd; the caller removes the image with hideDragImage.
 */
package com.solrenor.brother.widget.drag;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.solrenor.brother.util.DensityUtil;

public class DragFrameLayout extends FrameLayout {

    ScrollView scrollView;
    Activity activity;
    ImageView dragImage;
    View dragView; //被拖拽的child
    float downX; //点击时候的X轴
    float downY;  //点击时候的Y轴
    /**
     * Grid's Y offset inside this layout, subtracted again when converting the image's Y back to
     * grid coordinates.
     */
    int offsetY;  //当前点击View的偏移值
    boolean dragMode = false;
    DragCallback callback;



    public DragFrameLayout(Context context) {
        this(context, null);
    }

    public DragFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout must be created with an Activity context; any other Context fails this cast.
        activity = (Activity) context;
        int cxScreen = activity.getWindowManager().getDefaultDisplay().getWidth();
        int cyScreen = activity.getWindowManager().getDefaultDisplay().getHeight();
    }

    public void showDragImage(View dragView, DragCallback callback, int offsetX, int offsetY , ScrollView scrollView, Bitmap bitmap) {
        this.dragView = dragView;
        this.callback = callback;
        this.offsetY = this.offsetY;
        this.offsetY = offsetY;
        this.scrollView = scrollView;
        dragImage = new ImageView(activity);
        dragImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        dragImage.setImageBitmap(bitmap);
        int cx = (int)(dragView.getWidth() * 1.0f);
        int cy = (int) (dragView.getHeight() * 1.0f);
        addView(dragImage, cx, cy);
        dragImage.setX(dragView.getLeft() + offsetX);
        // Example: view top 200, offsetY 50, scrollY 120 give image Y 130; with no ScrollView the
        // scroll term is 0.
        dragImage.setY(dragView.getTop() + offsetY - (scrollView == null ? 0 : scrollView.getScrollY()));
        dragImage.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // Touching the image while dragging ends the drag; returning false lets the
                // image's own touch handling still run.
                if (dragMode) {
                    DragFrameLayout.this.dragMode = false;
                    DragFrameLayout.this.callback.onDragEnd(DragFrameLayout.this.dragView);
                }
                return false;
            }
        });
    }

    /**
     * Does nothing when no image is shown; nulling the field makes repeated calls do nothing.
     */
    public void hideDragImage() {
        if (dragImage != null) {
            removeView(dragImage);
            dragImage = null;
        }
    }

    public boolean getDragMode() { return dragMode; }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down position is recorded even when not dragging, so the first move after dragMode
        // turns on measures from the finger's down point.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        }
        // While dragging, the whole gesture is taken from the children and delivered to
        // onTouchEvent.
        if (dragMode) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Delta since the previous event, truncated to whole pixels; e.g. a finger moving from
            // x 100.0 to 112.7 shifts the image 12 px.
            int moveX = (int) (ev.getX() - downX);
            int moveY = (int) (ev.getY() - downY);
            if (dragImage != null) {
                dragImage.setX(dragImage.getX() + moveX);
                dragImage.setY(dragImage.getY() + moveY);
                int pointerX = (int) dragImage.getX();
                // Converts the image's Y back to the grid's coordinates by removing the grid's top
                // and adding scroll.
                int pointerY = (int) ((this.dragImage.getY() - this.offsetY) + (scrollView == null ? 0 :scrollView.getScrollY()));
                callback.onDragMove(pointerX, pointerY);
                // Auto-scroll: each move with the image at or above the top edge scrolls up 10 dp,
                // and each move with its bottom at or below this layout's bottom scrolls down 10
                // dp.
                if (scrollView != null) {
                    if (dragImage.getY() <= 0 && scrollView.getScrollY() >= 0){
                        scrollView.scrollBy(0, -DensityUtil.dip2px(getContext(), 10.0F));
                    } else if (dragImage.getY() >= getHeight() - dragImage.getHeight()) {
                        scrollView.scrollBy(0, DensityUtil.dip2px(getContext(), 10.0F));
                    }
                }
            }
            // Storing the current position makes the next move's delta incremental rather than
            // cumulative.
            downX = ev.getX();
            downY = ev.getY();
        } else if ((ev.getAction() == MotionEvent.ACTION_UP)
                && (dragMode)) {
            dragMode = false;
            callback.onDragEnd(dragView);
        }
        // While dragging the event is always consumed; otherwise FrameLayout's default handling
        // decides.
        return !dragMode ? super.onTouchEvent(ev) : true;
    }

    public void setDragMode(boolean dragMode) {
        this.dragMode = dragMode;
    }

}
