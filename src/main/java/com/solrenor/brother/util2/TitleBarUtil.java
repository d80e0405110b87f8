/*
 * Measures the navigation and status bars in pixels and colors the status bar. Both height methods
 * read the system's internal dimension resource ids by reflection and fall back to fixed dp values
 * when that fails.
 */
package com.solrenor.brother.util2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * 标题栏工具类
 */
public class TitleBarUtil {
    /**
     * 获取虚拟按键的高度
     * @param context
     * @return
     */
    public static int getNavigationBarHeight(Context context) {
        // The fallback is 50dp rounded to pixels, e.g. density 3.0 gives 150.5, truncated to 150,
        // and any reflection or lookup failure keeps it. The result is the resource dimension, not
        // whether a navigation bar is actually shown.
        float density = context.getResources().getDisplayMetrics().density;
        int x = 0;
        int height = (int) (50 * density + 0.5f);
        try {
            @SuppressWarnings("rawtypes")
            Class c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("navigation_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            height = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
        }
        return height;
    }

    /**
     * 获取状态栏高度
     * @param context
     * @return
     */
    public static int getStatusBarHeight(Context context) {
        // The fallback is 25dp, e.g. density 2.75 gives 68.75 + 0.5 = 69.25, so 69 pixels.
        float density = context.getResources().getDisplayMetrics().density;
        int x = 0;
        int height = (int) (25 * density + 0.5f);
        try {
            @SuppressWarnings("rawtypes")
            Class c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            height = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
        }
        return height;
    }

    /**
     * 设置状态栏颜色
     * @param activity
     * @param colorId
     */
    @TargetApi(21)
    public static void setStatusBarColor(Activity activity, int colorId) {
        // Translucency must be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set for
        // setStatusBarColor to apply. colorId is a color resource id, not a color value, and the
        // call needs API 21.
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // 设置状态栏颜色
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(activity.getResources().getColor(colorId));

    }
}
