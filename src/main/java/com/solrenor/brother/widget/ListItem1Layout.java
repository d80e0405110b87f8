/*
 * A form row with a title on top and, below it, either a read-only text or an edit box, plus an
 * arrow and a divider line. onFinishInflate looks up the child views by id and sets paddings, so
 * the row must be inflated from a layout holding those ids before any setter runs. setItemData
 * chooses which of the two content views is shown and stores it as the active one. setContent,
 * getContent and the hint all go through that choice, so setItemData must run before them.
 */
package com.solrenor.brother.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.util.DensityUtil;

/**
 * 列表项1，标题，内容为编辑框或文本，可选显示箭头和分割线
 */
public class ListItem1Layout extends RelativeLayout {
    private TextView contentText;
    private EditText contentEdit;
    private TextView titleView;
    private ImageView arrow;
    /**
     * Whichever of contentText or contentEdit setItemData made visible; it stays null until
     * setItemData has run.
     */
    private TextView activeContentView;
    private View line;

    public ListItem1Layout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListItem1Layout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设定是否高亮、标题、内容提示
     */
    public void setTitleAndContent(boolean highlight, String title, String hint) {
        // Shows the title with the read-only text view, the line and the arrow, and clears any
        // content by passing null.
        setItemData(highlight, title, null, hint, true, false, true);
    }

    /**
     * 设置所有属性
     */
    public void setItemData(boolean highlight, String title, String content, String hintText, boolean isShowLine, boolean hasRightEdit, boolean showBackagound) {
        if (!hasRightEdit) {
            activeContentView = contentText;
            contentEdit.setVisibility(GONE);
            contentText.setVisibility(VISIBLE);
        } else {
            activeContentView = contentEdit;
            contentText.setVisibility(GONE);
            contentEdit.setVisibility(VISIBLE);
        }
        // The arrow follows showBackagound; INVISIBLE rather than GONE keeps the arrow's space in
        // the layout.
        arrow.setVisibility(showBackagound ? VISIBLE : INVISIBLE);
        line.setVisibility(isShowLine ? VISIBLE : INVISIBLE);
        if (highlight) {
            String prefix = "★ ";
            String str = prefix + title;
            SpannableStringBuilder style = new SpannableStringBuilder(str);
            // Only the star is colored: the span ends at prefix.length() - 1 = 1, so it covers
            // index 0 alone. For example, title "Name" gives "★ Name" with just "★" in red and the
            // space and title in the normal color.
            style.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_ff3300)), 0, prefix.length() - 1,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            titleView.setText(style);
        } else {
            titleView.setText(title);
        }
        // Content and hint go to the active view chosen above, so the hidden view keeps its old
        // text.
        setContent(content);
        activeContentView.setHint(hintText);
    }

    public String getContent() {
        return activeContentView.getText().toString();
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public TextView getTitleView() {
        return titleView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The row gets 15dp left padding, the title 10dp above and each content view 10dp below;
        // dip2px turns these into pixels for the screen density.
        setPadding(DensityUtil.dip2px(getContext(), 15.0F), 0, 0, 0);
        titleView = (TextView) findViewById(R.id.list_item_title);
        titleView.setPadding(0, DensityUtil.dip2px(getContext(), 10.0F), 0, 0);
        contentEdit = (EditText) findViewById(R.id.list_item_content_edit);
        contentText = (TextView) findViewById(R.id.list_item_content_text);
        contentEdit.setPadding(0, 0, 0, DensityUtil.dip2px(getContext(), 10.0F));
        contentText.setPadding(0, 0, 0, DensityUtil.dip2px(getContext(), 10.0F));
        line = findViewById(R.id.list_item_line);
        arrow = (ImageView) findViewById(R.id.list_item_arrow);
    }

    public void setContent(String content) {
        activeContentView.setText(content);
    }

    public void setDriverVisible(boolean visible) {
        line.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /**
     * Both setEditTextInputType and setInputType change only the edit box, so they have no visible
     * effect while the read-only text view is the active one.
     */
    public void setEditTextInputType(int type) {
        contentEdit.setInputType(type);
    }

    public void setEditTextMinHeight(int minHeight) {
        contentEdit.setMinHeight(minHeight);
    }


    public void setInputType(int type) {
        contentEdit.setInputType(type);
    }

    public void setTextViewMinHeight(int pixels) {
        // Single-line mode is turned off so the text view can wrap and grow to the given height in
        // pixels.
        contentText.setSingleLine(false);
        contentText.setMinHeight(pixels);
    }

}
