package com.solrenor.brother.util2;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.util.DensityUtil;

import java.util.List;

/**
 * 选项列表弹窗：半透明遮罩上的一列选项，面板位置由 gravity 决定（BOTTOM 贴底，CENTER 居中）。
 * 点一项即关闭并回调 onItemSelected(行视图, 位置, 该项 id)；点遮罩只关闭。
 */
public class ListPopupWindow {

    public static class Item {
        public int id;
        public String text;

        public Item(int id, String text) {
            this.id = id;
            this.text = text;
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(View view, int position, int id);
    }

    protected final Activity activity;
    protected final List<Item> items;
    protected final PopupWindow popup;
    protected final FrameLayout backdrop;
    protected final LinearLayout panel;
    private OnItemSelectedListener listener;

    public ListPopupWindow(Activity activity, List<Item> items, int gravity) {
        this(activity, items, ViewGroup.LayoutParams.MATCH_PARENT, gravity);
    }

    /**
     * @param width 面板宽度（px），或 ViewGroup.LayoutParams.MATCH_PARENT
     */
    public ListPopupWindow(Activity activity, List<Item> items, int width, int gravity) {
        this.activity = activity;
        this.items = items;

        panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(activity.getResources().getColor(R.color.white));
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                View line = new View(activity);
                line.setBackgroundColor(activity.getResources().getColor(R.color.color_e6e6e6));
                panel.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            panel.addView(createRow(i), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(activity, 48)));
        }

        backdrop = new FrameLayout(activity);
        backdrop.setBackgroundColor(0x66000000);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        if (width == ViewGroup.LayoutParams.MATCH_PARENT && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) {
            int margin = DensityUtil.dip2px(activity, 30);
            lp.leftMargin = margin;
            lp.rightMargin = margin;
        }
        backdrop.addView(panel, lp);
        backdrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        popup = new PopupWindow(backdrop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
    }

    private TextView createRow(final int position) {
        final Item item = items.get(position);
        TextView row = new TextView(activity);
        row.setGravity(Gravity.CENTER);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setTextColor(activity.getResources().getColor(R.color.color_333333));
        row.setText(item.text);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onItemSelected(v, position, item.id);
                }
            }
        });
        return row;
    }

    /** 第 position 行的文字视图 */
    protected TextView getRow(int position) {
        // 行与分隔线交替排列
        return (TextView) panel.getChildAt(position * 2);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** 铺满窗口显示 */
    public void show() {
        if (activity.isFinishing()) {
            return;
        }
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }

    public void dismiss() {
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }
}
