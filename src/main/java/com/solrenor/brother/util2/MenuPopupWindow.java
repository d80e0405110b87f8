package com.solrenor.brother.util2;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.solrenor.brother.R;

import java.util.List;

/**
 * 下拉菜单：选项同 ListPopupWindow（Item、OnItemSelectedListener 沿用），
 * 当前选中的一项以高亮色显示，用 showBelow 显示在某个视图（如标题栏）下方。
 */
public class MenuPopupWindow extends ListPopupWindow {

    /**
     * @param checkedIndex 当前选中项的位置，-1 为无
     */
    public MenuPopupWindow(Activity activity, List<Item> items, int width, int gravity, int checkedIndex) {
        super(activity, items, width, gravity);
        if (checkedIndex >= 0 && checkedIndex < items.size()) {
            getRow(checkedIndex).setTextColor(activity.getResources().getColor(R.color.color_0099ff));
        }
    }

    /** 从 anchor 的下沿到窗口底部显示，菜单贴在 anchor 下方 */
    public void showBelow(View anchor) {
        if (activity.isFinishing()) {
            return;
        }
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int top = location[1] + anchor.getHeight();
        popup.setHeight(Math.max(0, activity.getWindow().getDecorView().getHeight() - top));
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, top);
    }
}
