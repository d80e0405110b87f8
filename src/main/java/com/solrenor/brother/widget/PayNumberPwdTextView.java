/*
 * A row of equal password cells, each a masked TextView, with a grid of 1dp lines drawn over them.
 * The cells are built in a posted task once the view has a size, so setText, deleteLast, clearText
 * and getPwd need that task to have run. setText fills the first empty cell, deleteLast empties
 * the last filled one, and getPwd joins the cells in order. Once every cell holds text, the
 * listener's onComplete is called. setItemCount rebuilds the cells for a new count.
 */
package com.solrenor.brother.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.solrenor.brother.R;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.StringUtils;

public class PayNumberPwdTextView extends LinearLayout {
    /** Each instance keeps its own cell count and cell sizes (a room password has 4 cells, a pay password 6). */
    public int itemCount = 6;
    /**
     * Stroke width of the grid lines: 1dp converted to pixels.
     */
    public float lineWidth;
    public float itemWidth, itemHeight;
    private Paint linePaint = null;

    private void initItems() {
        // Posting defers the build until after layout, when getWidth and getHeight are known.
        post(new Runnable() {
            @Override
            public void run() {
                // getWidth() / itemCount is integer division, so a 605px row with 6 cells gives
                // 100px cells and leaves 5px at the right.
                itemWidth = getWidth() / itemCount;
                itemHeight = getHeight();
                for (int i = 0; i < itemCount; i++) {
                    TextView view = new TextView(getContext());
                    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
                    view.setTextColor(getResources().getColor(R.color.color_333333));
                    view.setGravity(Gravity.CENTER);
                    view.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    addView(view, (int) itemWidth, (int) itemHeight);
                }
            }
        });
    }

    public PayNumberPwdTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PayNumberPwdTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        lineWidth = DensityUtil.dip2px(context, 1.0F);
        linePaint = new Paint();
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setColor(getResources().getColor(R.color.color_dddcdc));
        initItems();
    }

    public void clearText() {
        // Every cell ends empty; the isEmpty check only skips cells that already are.
        for (int i = itemCount - 1; i >= 0; i--) {
            TextView view = (TextView) getChildAt(i);
            if (!StringUtils.isEmpty(view.getText().toString())) {
                view.setText("");
            }
        }
    }


    public void deleteLast() {
        // Scanning from the end, the first non-empty cell found is cleared and the loop stops;
        // with all cells empty nothing changes.
        for (int i = itemCount - 1; i >= 0; i--) {
            TextView view = (TextView) getChildAt(i);
            if (!StringUtils.isEmpty(view.getText().toString())) {
                view.setText("");
                break;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Paint paint = linePaint;
        // Drawn after the children so the grid sits on top. The horizontal and outer vertical
        // lines are moved in by half the stroke width so the whole stroke stays inside the view;
        // inner lines sit on the cell borders at i * itemWidth.
        canvas.drawLine(0, lineWidth / 2f, itemWidth * itemCount, lineWidth / 2f, paint);
        canvas.drawLine(0, itemHeight - lineWidth / 2f, itemWidth * itemCount, itemHeight - lineWidth / 2f, paint);
        for (int i = 0; i < itemCount + 1; i++) {
            if (i == 0) {
                canvas.drawLine(lineWidth / 2f, 0, lineWidth / 2f, itemHeight, paint);
            } else if (i == itemCount) {
                canvas.drawLine(itemWidth * itemCount - lineWidth / 2f, 0, itemWidth * itemCount - lineWidth / 2f, itemHeight, paint);
            } else {
                canvas.drawLine(itemWidth * i, 0, itemWidth * i, itemHeight, paint);
            }
        }
    }

    public String getPwd() {
        String pwd = "";
        for (int i = 0; i < itemCount; i++) {
            TextView view = (TextView) getChildAt(i);
            pwd += view.getText().toString();
        }
        return pwd;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    InputListener inputListener;

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setItemCount(int count) {
        itemCount = count;
        // Old cells are removed at once, but new ones appear only after the posted build runs,
        // with cell width recomputed for the new count.
        removeAllViews();
        initItems();
    }

    public void setText(String str) {
        for (int i = 0; i < itemCount; i++) {
            TextView tvItem = (TextView) getChildAt(i);
            String tvText = tvItem.getText().toString();
            // Only the first empty cell takes str; if all cells are full the call does nothing.
            if (StringUtils.isEmpty(tvText)) {
                tvItem.setText(str);
                // The completeness check runs 50 ms later on the calling thread's looper. A
                // Handler made this way needs that thread to have a Looper, as the main thread
                // does.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boolean complete = true;
                        for (int i = 0; i < itemCount; i++) {
                            TextView view = (TextView) getChildAt(i);
                            if (StringUtils.isEmpty(view.getText().toString())) {
                                complete = false;
                                break;
                            }
                        }
                        // Fires each time a setText call leaves every cell filled, so deleting and
                        // retyping the last digit calls onComplete again.
                        if (complete && inputListener != null) {
                            inputListener.onComplete();
                        }
                    }
                }, 50);
                break;
            }
        }
    }

    public interface InputListener {

        public abstract void onComplete();
    }

}
