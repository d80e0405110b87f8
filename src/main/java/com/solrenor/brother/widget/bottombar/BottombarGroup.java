package com.solrenor.brother.widget.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A horizontal row of bar items (Bottombar) where at most one is checked, like a RadioGroup.
 * Checking an item unchecks the one before it and reports the new item's id.
 */
public class BottombarGroup extends LinearLayout implements CheckableBarItem.OnCheckedChangeWidgetListener {

    private int checkedId = View.NO_ID;
    private boolean switching;
    private OnCheckedChangeListener onCheckedChangeListener;

    public BottombarGroup(Context context) {
        this(context, null);
    }

    public BottombarGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof CheckableBarItem) {
            CheckableBarItem item = (CheckableBarItem) child;
            item.setOnCheckedChangeWidgetListener(this);
            if (item.isChecked()) {
                setCheckedItem(item);
            }
        }
    }

    /**
     * Checks the item with this id; the item then reports back through onCheckedChanged.
     */
    public void check(int id) {
        if (id == checkedId) {
            return;
        }
        View view = findViewById(id);
        if (view instanceof CheckableBarItem) {
            ((CheckableBarItem) view).setChecked(true);
        }
    }

    public int getCheckedId() {
        return checkedId;
    }

    @Override
    public void onCheckedChanged(CheckableBarItem item, boolean isChecked) {
        // Unchecking the previous item reports back here too; that call is ignored.
        if (!isChecked || switching) {
            return;
        }
        setCheckedItem(item);
    }

    private void setCheckedItem(CheckableBarItem item) {
        switching = true;
        if (checkedId != View.NO_ID && checkedId != item.getId()) {
            View previous = findViewById(checkedId);
            if (previous instanceof CheckableBarItem) {
                ((CheckableBarItem) previous).setChecked(false);
            }
        }
        switching = false;
        checkedId = item.getId();
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checkedId);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(BottombarGroup group, int checkedId);
    }
}
