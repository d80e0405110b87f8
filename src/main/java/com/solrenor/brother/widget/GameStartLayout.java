/*
 * Frame layout that arranges its children in a grid of three columns, filling rows from the bottom
 * up. onMeasure sets the height to the row count times the first child's height, plus spacing
 * between rows, and narrows any child wider than a third of the width. onLayout then places each
 * child by its index, ignoring FrameLayout's own positions.
 */
package com.solrenor.brother.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.SizeUtils;

import java.util.List;

public class GameStartLayout extends FrameLayout {

    public GameStartLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameStartLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private SparseArray<List<View>> rowChildren = new SparseArray<>();//第几行都有哪些子view

    /**
     * Vertical gap between rows, 15dp converted to pixels.
     */
    private int spacing = SizeUtils.dp2px(15.0F);

    private void layoutChild(View childAt, int position) {
        int right,bottom,left,top;
        // Index 4 gives column 1, row 1; row 0 is the bottom row.
        int col = position % 3;
        int line = position / 3;
        left = getWidth()/3 * col;
        // Here `bottom` holds the child's top edge and `top` its bottom edge. Example: height 300,
        // child height 80, spacing 45 and row 1 give 300 - 160 - 45 = 95, so the child spans 95 to
        // 175.
        bottom = getHeight() - childAt.getHeight() * (line + 1);
        if(line > 0){
            bottom -= spacing * line;
        }

        right = left + childAt.getWidth();
        top = bottom + childAt.getHeight();
        childAt.layout(left,bottom,right,top);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // FrameLayout's layout runs first and is then overridden child by child.
        super.onLayout(changed, l, t, r, b);
        rowChildren.clear();
        for (int i = 0; i < getChildCount(); i++) {
            layoutChild(getChildAt(i),i);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(getChildCount() == 0){
            return;
        }
        // Rounds up: 7 children give 3 rows, 6 give 2.
        int line = getChildCount() % 3 == 0 ? (getChildCount() / 3) : (getChildCount() / 3 + 1);
        // Every row is assumed to be as tall as the first child.
        int height = getChildAt(0).getMeasuredHeight() * line + (line - 1) * spacing;
        setMeasuredDimension(getMeasuredWidth(),height);
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            if(childAt.getMeasuredWidth() > getMeasuredWidth() / 3){
                // The child is remeasured to exactly a third of the width while keeping its
                // measured height.
                childAt.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth()/3, MeasureSpec.EXACTLY)
                        ,MeasureSpec.makeMeasureSpec(childAt.getMeasuredHeight(),MeasureSpec.EXACTLY));
            }
        }
    }
}
