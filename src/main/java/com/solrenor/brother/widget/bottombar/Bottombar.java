/*
 * A tab item for a bottom bar that reads its title, text size, text colour and icon from XML
 * attributes, inflates a layout with an icon, title and hint view, and copies its own checked
 * state onto the icon and title. A first click on an unchecked, enabled item checks it. Later
 * clicks go to normal click handling and can also be reported as double clicks.
 */
package com.solrenor.brother.widget.bottombar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.StyleableIds;
import com.solrenor.brother.util.DensityUtil;

import java.util.Objects;

public class Bottombar extends LinearLayout implements CheckableBarItem {

    private View tabLayout;
    private RadioImageView iconView;
    private TextView hintTextView;
    private RadioTextView titleView;

    private CharSequence title;

    private Drawable icon;

    private ColorStateList textColor;

    private boolean checked = false;

    private boolean checkEnable = true;
    private float textSize;
    private long lastClickTime = 0;

    /**
     * attrs must be non-null, because requireNonNull throws a NullPointerException otherwise, so
     * this view can only be built with a real attribute set such as one from XML.
     */
    public Bottombar(Context context, AttributeSet attrs) {
        super(context, attrs);

        Objects.requireNonNull(attrs);
        // Attributes are read by index into StyleableIds.toolbarAttrs: 0 is text size, 1 text
        // colour, 2 title and 3 icon. They are stored in fields before initViews, which applies
        // them to the inflated children.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.toolbarAttrs);
        textColor = a.getColorStateList(1);
        title = a.getText(2);
        // The 12dp default is converted to pixels, so textSize always holds a pixel value.
        textSize = a.getDimensionPixelSize(0, DensityUtil.dip2px(getContext(), 12));
        a.getDimensionPixelSize(4, 0);
        icon = a.getDrawable(3);

        a.recycle();
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);

        // getLayoutRes can be overridden, but the inflated layout must contain tab_layout,
        // tab_hint, tab_icon and tab_title, or the calls below fail on a null child.
        inflate(getContext(), getLayoutRes(), this);

        tabLayout = findViewById(R.id.tab_layout);
        hintTextView = findViewById(R.id.tab_hint);
        iconView = findViewById(R.id.tab_icon);
        titleView = findViewById(R.id.tab_title);

        iconView.setImageDrawable(icon);

        titleView.setText(title);
        // The unit is PX because textSize was read as a pixel dimension, and sp would scale it a
        // second time.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        if (textColor != null) {
            titleView.setTextColor(textColor);
        }

        // The children are made non-clickable so that taps reach this view's performClick rather
        // than the toggling click handlers of the child views.
        iconView.setClickable(false);
        titleView.setClickable(false);
        setClickable(true);
    }

    /**
     * Inserts a 2-pixel, full-width line at child index 0, so in this vertical layout it sits
     * above the tab content.
     */
    public void addDivider() {
        View line = new View(getContext());
        line.setBackgroundColor(getResources().getColor(R.color.color_e6e6e6));
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 2);
        addView(line, 0, lp);
    }

    public boolean getCheckEnable() {
        return checkEnable;
    }

    public TextView getHintTextView() {
        return hintTextView;
    }

    @Override
    public int getId() {
        return super.getId();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    /**
     * The click that checks the item returns true without calling super, so an OnClickListener
     * does not run and lastClickTime is not updated for that click.
     */
    @Override
    public boolean performClick() {
        if (!checked && checkEnable) {
            setChecked(true);
            return true;
        } else {
            // Example: an already-checked item tapped at 1000 ms and again at 1300 ms gives 300 ≤
            // 400, so the double-click listener fires before normal click handling. The checking
            // click leaves lastClickTime alone, so the next tap compares against an older time.
            if (System.currentTimeMillis() - lastClickTime <= 400) {
                if (doubleClickListener != null) {
                    doubleClickListener.onDoubleClick(this);
                }
            }
            lastClickTime = System.currentTimeMillis();
            return super.performClick();
        }
    }

    @SuppressLint("InflateParams")
    public void setBarBackgroundColor(int resId) {
        tabLayout.setBackgroundColor(getResources().getColor(resId));
    }

    @SuppressLint("InflateParams")
    public void setBarBackgroundDrawable(int resId) {
        tabLayout.setBackgroundResource(resId);
    }

    @Override
    public void setChecked(boolean checked) {
        // Work happens only on a real change: the icon and title get the new state, the hint's
        // drawable state is recomputed, and then the widget listener is told.
        if (this.checked != checked) {
            this.checked = checked;
            // The children's own setChecked also notifies their own listeners, which this class
            // never sets.
            iconView.setChecked(checked);
            titleView.setChecked(this.checked);
            hintTextView.refreshDrawableState();
            if (checkedChangeWidgetListener != null) {
                checkedChangeWidgetListener.onCheckedChanged(this, checked);
            }
        }
    }

    public void setEnableChecked(boolean checkEnable) {
        this.checkEnable = checkEnable;
    }

    @Override
    public void setOnCheckedChangeWidgetListener(Bottombar.OnCheckedChangeWidgetListener listener) {
        checkedChangeWidgetListener = listener;
    }

    public void setOnDoubleClickListener(Bottombar.OnDoubleClickListener onDoubleClickListener) {
        doubleClickListener = onDoubleClickListener;
    }

    public void setRedPointVisible(boolean visible) {
        iconView.setRedPointVisible(visible);
    }

    public int getLayoutRes() {
        return R.layout.bottombar_item;
    }

    @Override
    public void toggle() {
    }

    private Bottombar.OnCheckedChangeWidgetListener checkedChangeWidgetListener;
    private Bottombar.OnDoubleClickListener doubleClickListener;

}
