package com.solrenor.brother.util2;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 让贴在内容底部的输入栏跟随软键盘：键盘弹出、挡住输入栏时把它上移到键盘上方，收起时回到原位。
 */
public class KeyboardVisibilityObserver {

    /**
     * @param bar 覆盖在 Activity 内容底部的视图（如评论输入栏）
     */
    public static void attach(Activity activity, final View bar) {
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int rootHeight = root.getHeight();
                // 导航栏等也会占去少量高度，被遮住的部分超过根视图高度的 15% 才算键盘
                boolean keyboardShown = rootHeight - visible.bottom > rootHeight * 0.15f;
                float translation = 0f;
                if (keyboardShown) {
                    int[] location = new int[2];
                    bar.getLocationOnScreen(location);
                    // 不计当前位移时输入栏的下沿
                    int bottom = location[1] - Math.round(bar.getTranslationY()) + bar.getHeight();
                    translation = -Math.max(0, bottom - visible.bottom);
                }
                if (bar.getTranslationY() != translation) {
                    bar.setTranslationY(translation);
                }
            }
        });
    }
}
