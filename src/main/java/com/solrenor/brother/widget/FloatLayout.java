/*
 * Frame layout that the user drags around with a finger and that also reports single taps.
 * onTouchEvent feeds every event to a GestureDetector, whose confirmed single tap calls
 * FloatClickListener. The same events move the view itself, on both axes or just one according to
 * dragModel.
 */
package com.solrenor.brother.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class FloatLayout extends FrameLayout {

    public static int  DRAG_BOTH = 0;//双向移动
    public static int DRAG_HORIZONTAL = 1;//水平移动
    public static int DRAG_VERTICAL = 2;//垂直移动

    /**
     * Holds one of the DRAG_ constants; any other value leaves the view where it is.
     */
    int dragModel = DRAG_BOTH;

    public FloatLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    float touchDownX = 0;
    float touchDownY = 0;
    float touchX = 0;
    float touchY = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(gestureDetector != null){
            gestureDetector.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                touchY = event.getY();

                // The new position adds a third of the finger's offset from the down point.
                // Example: a 30px move shifts the view by 10px, which damps the drag.
                float newX = getX() + (touchX - touchDownX)/3;
                float newY = getY() + (touchY - touchDownY)/3;
                if(dragModel == DRAG_BOTH){
                    setX(newX);
                    setY(newY);
                } else if(dragModel == DRAG_HORIZONTAL){
                    setX(newX);
                } else if(dragModel == DRAG_VERTICAL){
                    setY(newY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        // Returning true consumes every event, so MOVE and UP keep arriving after DOWN.
        return true;
    }

    public void setDragModel(int dragModel) {
        this.dragModel = dragModel;
    }

    /**
     * Field initializers run after the FrameLayout constructor, so getContext() is already set
     * here.
     */
    GestureDetector gestureDetector = new GestureDetector(getContext(),new GestureDetector.SimpleOnGestureListener(){
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if(clickListener != null){
                clickListener.onClick(FloatLayout.this);
            }
            return true;
        }
    });
    FloatClickListener clickListener;

    public interface FloatClickListener{
        public void onClick(View view);
    }

    public void setOnFloatClickListener(FloatClickListener clickListener){
        this.clickListener = clickListener;
    }
}
