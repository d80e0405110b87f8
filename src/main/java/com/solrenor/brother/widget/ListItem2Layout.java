/*
 * A form row of title, middle part and right-side icon, where the middle shows an edit box, a text
 * view or an image inside a shared frame. onFinishInflate binds the children by id, so every other
 * method needs the row inflated from a layout holding those ids. setData picks the middle view
 * from which of its strings are non-empty, and setEditItem and setArrowItem are shortcuts to it.
 * setImageItem switches the middle to the image instead. Getters hand out the child views so
 * callers can attach listeners or read input directly.
 */
package com.solrenor.brother.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.StringUtils;

/**
 * 列表项2，标题，中间图片或文字或编辑，右边图标
 */
public class ListItem2Layout extends RelativeLayout {
    private TextView titleView;
    private FrameLayout rightTextLayout;
    private ImageView rightImage;
    private ImageView rightContentImage;
    private TextView rightText;
    private ImageView rightDelImage;
    private EditText rightEditText;
    private View line;

    public ListItem2Layout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListItem2Layout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * item: [title] [editText或text] [右侧图标]，编辑框有值或提示时显示编辑框，否则文本有值或提示时显示文本，都没有则隐藏中间部分
     */
    public void setData(String title, String editTextVal, String editTextHint, String textVal, String textHint, int imgRes, boolean isShowLine) {
        // An empty or null title leaves the previous title in place rather than clearing it.
        if (!StringUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        // The edit box wins over the text view: if either edit value or edit hint is non-empty,
        // the text arguments are ignored. For example, editTextHint "Enter" with textVal "x" shows
        // only the edit box.
        if ((editTextHint != null && !"".equals(editTextHint)) || (editTextVal != null && !"".equals(editTextVal))) {
            rightTextLayout.setVisibility(VISIBLE);
            rightEditText.setVisibility(VISIBLE);
            rightText.setVisibility(GONE);
            rightContentImage.setVisibility(GONE);
            rightEditText.setHint(editTextHint);
            rightEditText.setText(editTextVal);
        } else if ((textHint != null && !"".equals(textHint)) || (textVal != null && !"".equals(textVal))) {
            rightTextLayout.setVisibility(VISIBLE);
            rightText.setVisibility(VISIBLE);
            rightText.setHint(textHint);
            rightEditText.setVisibility(GONE);
            rightContentImage.setVisibility(GONE);
            rightText.setText(textVal);
        } else {
            // With all four strings empty or null, the whole middle frame is removed from the
            // layout.
            rightTextLayout.setVisibility(GONE);
        }
        // Only a positive resource id shows the icon; 0 hides it as INVISIBLE, so its space is
        // kept.
        if (imgRes > 0) {
            rightImage.setVisibility(VISIBLE);
            rightImage.setImageResource(imgRes);
        } else {
            rightImage.setVisibility(INVISIBLE);
        }
        // Unlike setDriverVisible, which uses INVISIBLE, a hidden line here is GONE and takes no
        // space.
        if (isShowLine) {
            line.setVisibility(VISIBLE);
        } else {
            line.setVisibility(GONE);
        }
    }

    public void setEditItem(String title, String val, String hint, boolean isShowLine) {
        // Null text strings and a 0 icon give an edit box with no right icon.
        setData(title, val, hint, null, null, 0, isShowLine);
    }

    public void setImageItem(String title, String path, boolean isShowLine, boolean showDel) {
        if (!StringUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        // Switches the middle part to the image. With an empty or null path no image is set, so
        // whatever the view already showed remains.
        rightText.setVisibility(GONE);
        rightEditText.setVisibility(GONE);
        rightContentImage.setVisibility(VISIBLE);
        // Paths starting with "http" go through ImageLoader; any other non-empty path is decoded
        // synchronously from local storage on the calling thread.
        if (!StringUtils.isEmpty(path) && path.startsWith("http")) {
            ImageLoader.load(rightContentImage, path);
        } else if (!StringUtils.isEmpty(path)) {
            rightContentImage.setImageBitmap(BitmapFactory.decodeFile(path));
        }
    }

    /**
     * item: [title] [text] [arrow]
     */
    public void setArrowItem(String title, String textVal, String textHint, boolean isShowLine) {
        // Shows a text view with the right-arrow drawable, then sizes the icon to 10dp by 15dp
        // converted to pixels.
        setData(title, null, null, textVal, textHint, R.drawable.rightarrow, isShowLine);
        rightImage.getLayoutParams().width = DensityUtil.dip2px(getContext(), 10.0F);
        rightImage.getLayoutParams().height = DensityUtil.dip2px(getContext(), 15.0F);
    }

    public ImageView getRightContentImage() {
        return rightContentImage;
    }

    public TextView getRightContentView() {
        return rightText;
    }

    public ImageView getRightDelImageView() {
        return rightDelImage;
    }

    public EditText getRightEditTextView() {
        return rightEditText;
    }


    public String getTitleText() {
        return titleView.getText().toString();
    }

    public TextView getTitleView() {
        return titleView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.list_item_title);
        // Title and right text are made non-clickable so they leave clicks to the row.
        titleView.setClickable(false);
        rightTextLayout = (FrameLayout) findViewById(R.id.list_item_right_text_layout);
        rightEditText = (EditText) findViewById(R.id.list_item_right_edit_text);
        rightText = (TextView) findViewById(R.id.list_item_right_text);
        rightText.setClickable(false);
        rightContentImage = (ImageView) findViewById(R.id.list_item_right_content_image);
        rightImage = (ImageView) findViewById(R.id.list_item_right_image);
        rightDelImage = (ImageView) findViewById(R.id.list_item_right_del_image);
        line = findViewById(R.id.list_item_line);
    }

    public void setDriverMarginLeft(int margin) {
        // The cast needs line to carry RelativeLayout params; requestLayout makes the new margin
        // take effect.
        LayoutParams params = (LayoutParams) line.getLayoutParams();
        params.leftMargin = margin;
        line.requestLayout();
    }

    public void setDriverVisible(boolean visible) {
        line.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /**
     * 是否显示箭头
     *
     * @param isShow
     */
    public void setIsShowArraw(boolean isShow) {
        // INVISIBLE keeps the icon's space in the layout when it is hidden.
        rightImage.setVisibility(isShow ? VISIBLE : INVISIBLE);
    }

    public void setTitleViewMarginLeft(int margin) {
        // Same approach as setDriverMarginLeft, applied to the title.
        LayoutParams params = (LayoutParams) titleView.getLayoutParams();
        params.leftMargin = margin;
        titleView.requestLayout();
    }

}
