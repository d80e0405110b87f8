package com.solrenor.brother.widget.tagflowlayout;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Lays out the tag views of a TagAdapter left to right, wrapping to a new line when a tag does not
 * fit. Checked mode 0 makes tags plain buttons, 1 allows one checked tag, 2 any number; a checked
 * tag view is shown selected.
 */
public class TagFlowLayout extends ViewGroup {

    private TagAdapter<?> adapter;
    private int checkedMode = 0;
    private final ArrayList<Integer> checkedPositions = new ArrayList<Integer>();
    private TagClickListener tagClickListener;
    private TagSelectListener tagSelectListener;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildTags();
        }

        @Override
        public void onInvalidated() {
            rebuildTags();
        }
    };

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuildTags();
    }

    public void setTagCheckedMode(int mode) {
        checkedMode = mode;
        if (mode == 0) {
            checkedPositions.clear();
            refreshCheckedViews();
        }
    }

    public void setOnTagClickListener(TagClickListener listener) {
        tagClickListener = listener;
    }

    public void setOnTagSelectListener(TagSelectListener listener) {
        tagSelectListener = listener;
    }

    /**
     * Checks or unchecks a position; it may be called before the adapter has that item, and the
     * state is shown once the tag is built.
     */
    public void setItemChecked(int position, boolean checked) {
        Integer pos = Integer.valueOf(position);
        if (checked) {
            if (checkedMode == 1) {
                checkedPositions.clear();
            }
            if (!checkedPositions.contains(pos)) {
                checkedPositions.add(pos);
            }
        } else {
            checkedPositions.remove(pos);
        }
        refreshCheckedViews();
    }

    private void rebuildTags() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View tag = adapter.getView(i, null, this);
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTagTapped(position, tag);
                }
            });
            addView(tag);
        }
        refreshCheckedViews();
    }

    private void onTagTapped(int position, View tag) {
        if (checkedMode != 0) {
            boolean checked = checkedPositions.contains(Integer.valueOf(position));
            if (checkedMode == 1) {
                setItemChecked(position, true);
            } else {
                setItemChecked(position, !checked);
            }
        }
        if (tagClickListener != null) {
            tagClickListener.onTagClick(this, tag, position);
        }
        if (checkedMode != 0 && tagSelectListener != null) {
            tagSelectListener.onSelected(this, position, checkedPositions);
        }
    }

    private void refreshCheckedViews() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(checkedPositions.contains(Integer.valueOf(i)));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0, lineHeight = 0, usedWidth = 0, totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (lineWidth > 0 && lineWidth + cw > maxLineWidth) {
                usedWidth = Math.max(usedWidth, lineWidth);
                totalHeight += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += cw;
            lineHeight = Math.max(lineHeight, ch);
        }
        usedWidth = Math.max(usedWidth, lineWidth);
        totalHeight += lineHeight;
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : Math.min(usedWidth + getPaddingLeft() + getPaddingRight(), widthMode == MeasureSpec.AT_MOST ? widthSize : Integer.MAX_VALUE);
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (x > getPaddingLeft() && x + cw > maxRight) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            int left = x + lp.leftMargin;
            int top = y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += cw;
            lineHeight = Math.max(lineHeight, ch);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
