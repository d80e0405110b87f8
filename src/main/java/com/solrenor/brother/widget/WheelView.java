package com.solrenor.brother.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solrenor.brother.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel. It shows the selected row between two lines, with offset rows above
 * and below it; scrolling snaps to a row, and the listener hears every new selection.
 * setSeletion clamps its index into the item list and always reports to the listener.
 */
public class WheelView extends ScrollView {

    /**
     * Override onSelected to hear the row chosen by scrolling or by setSeletion.
     */
    public static class OnWheelViewListener {
        public void onSelected(int selectedIndex, String item) {
        }
    }

    private final LinearLayout itemLayout;
    private final List<String> items = new ArrayList<String>();
    private final Paint linePaint;
    private int offset = 1;
    private int selectedIndex = 0;
    private int itemHeight = 0;
    private float textSizeSp = 20;
    private boolean wheelEnabled = true;
    private boolean touching;
    private int lastScrollY = -1;
    private OnWheelViewListener onWheelViewListener;

    /** Polls the scroll position after the finger lifts, and snaps to a row once it settles. */
    private final Runnable scrollStopCheck = new Runnable() {
        @Override
        public void run() {
            int y = getScrollY();
            if (y != lastScrollY) {
                lastScrollY = y;
                postDelayed(this, 50);
                return;
            }
            lastScrollY = -1;
            if (itemHeight == 0 || items.isEmpty()) {
                return;
            }
            int index = clampIndex(Math.round((float) y / itemHeight));
            if (y != index * itemHeight) {
                smoothScrollTo(0, index * itemHeight);
            }
            if (index != selectedIndex) {
                selectedIndex = index;
                refreshItemColors();
                notifySelected();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        addView(itemLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.color_cccccc));
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
    }

    /**
     * Number of rows shown above and below the selected row.
     */
    public void setOffset(int offset) {
        this.offset = Math.max(0, offset);
        rebuildItems();
    }

    /**
     * Row text size, in sp.
     */
    public void setTextSize(float sizeSp) {
        textSizeSp = sizeSp;
        rebuildItems();
    }

    public void setItems(List<String> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        selectedIndex = clampIndex(selectedIndex);
        rebuildItems();
    }

    public void setSeletion(int index) {
        selectedIndex = clampIndex(index);
        scrollTo(0, selectedIndex * itemHeight);
        refreshItemColors();
        notifySelected();
    }

    public int getSeletedIndex() {
        return selectedIndex;
    }

    public String getSeletedItem() {
        return items.isEmpty() ? "" : items.get(selectedIndex);
    }

    /**
     * A disabled wheel keeps its selection, greys its rows and ignores touches.
     */
    public void setWheelEnabled(boolean enabled) {
        wheelEnabled = enabled;
        refreshItemColors();
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        onWheelViewListener = listener;
    }

    private int clampIndex(int index) {
        if (items.isEmpty()) {
            return 0;
        }
        return Math.max(0, Math.min(index, items.size() - 1));
    }

    private void notifySelected() {
        if (onWheelViewListener != null && !items.isEmpty()) {
            onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
        }
    }

    /**
     * Builds one TextView per item, padded with offset blank rows at both ends so that the first
     * and last items can reach the middle.
     */
    private void rebuildItems() {
        itemLayout.removeAllViews();
        for (int i = 0; i < offset; i++) {
            itemLayout.addView(createItemView(""));
        }
        for (String item : items) {
            itemLayout.addView(createItemView(item));
        }
        for (int i = 0; i < offset; i++) {
            itemLayout.addView(createItemView(""));
        }
        TextView sample = createItemView("0");
        sample.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemHeight = sample.getMeasuredHeight();
        for (int i = 0; i < itemLayout.getChildCount(); i++) {
            itemLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        }
        refreshItemColors();
        requestLayout();
    }

    private TextView createItemView(String text) {
        TextView view = new TextView(getContext());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setText(text);
        return view;
    }

    private void refreshItemColors() {
        int middle = itemHeight == 0 ? selectedIndex : clampIndex(Math.round((float) getScrollY() / itemHeight));
        if (touching || lastScrollY >= 0) {
            // While moving, the row nearest the middle is the one highlighted.
            applyItemColors(middle);
        } else {
            applyItemColors(selectedIndex);
        }
    }

    private void applyItemColors(int highlighted) {
        int normal = getResources().getColor(R.color.color_999999);
        int selected = getResources().getColor(R.color.color_333333);
        int disabled = getResources().getColor(R.color.color_cccccc);
        for (int i = 0; i < items.size(); i++) {
            TextView view = (TextView) itemLayout.getChildAt(i + offset);
            if (view == null) {
                break;
            }
            view.setTextColor(!wheelEnabled ? disabled : (i == highlighted ? selected : normal));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wheel is always exactly as tall as its visible rows.
        if (itemHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A selection made before the first layout could not scroll yet; apply it now.
        if (!touching && lastScrollY < 0) {
            scrollTo(0, selectedIndex * itemHeight);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (touching || lastScrollY >= 0) {
            refreshItemColors();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return wheelEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!wheelEnabled) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                removeCallbacks(scrollStopCheck);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                lastScrollY = getScrollY();
                postDelayed(scrollStopCheck, 50);
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (itemHeight == 0) {
            return;
        }
        // Two lines frame the middle row; the canvas is in content coordinates, so the scroll
        // position is added.
        float top = getScrollY() + itemHeight * offset;
        float bottom = top + itemHeight;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);
    }
}
