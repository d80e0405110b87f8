package com.solrenor.brother.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.solrenor.brother.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical index bar. The letters in the public list are drawn evenly over the view's height;
 * touching or sliding over the bar reports each new letter under the finger.
 */
public class SideBar extends View {

    public final List<String> letters = new ArrayList<String>();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int touchedIndex = -1;
    private LetterChangedListener letterChangedListener;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setOnTouchingLetterChangedListener(LetterChangedListener listener) {
        letterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.isEmpty()) {
            return;
        }
        if (touchedIndex >= 0) {
            // The bar is shaded while a finger is on it.
            canvas.drawColor(getResources().getColor(R.color.color_e6e6e6));
        }
        float slot = (float) getHeight() / letters.size();
        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(getResources().getColor(i == touchedIndex ? R.color.color_0099ff : R.color.color_666666));
            // Each letter is centred in its slot.
            float baseline = slot * i + slot / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(letters.get(i), getWidth() / 2f, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.isEmpty()) {
            return false;
        }
        int index = (int) (event.getY() / getHeight() * letters.size());
        index = Math.max(0, Math.min(index, letters.size() - 1));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (index != touchedIndex) {
                    touchedIndex = index;
                    if (letterChangedListener != null) {
                        letterChangedListener.onLetterChanged(letters.get(index));
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchedIndex = -1;
                invalidate();
                break;
        }
        return true;
    }

    public interface LetterChangedListener {
        void onLetterChanged(String s);
    }
}
