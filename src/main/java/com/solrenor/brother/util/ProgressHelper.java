package com.solrenor.brother.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 全局唯一的加载进度框：showDialog / showMessageDialog 打开，dismissDialog 关闭。
 * 再次打开时先关掉前一个。
 */
public class ProgressHelper {

    private static Dialog dialog;

    public static void showDialog(Context context) {
        showMessageDialog(context, null);
    }

    /**
     * 带提示文字的进度框。context 不是（或不包着）仍在运行的 Activity 时不显示。
     */
    public static void showMessageDialog(Context context, String message) {
        dismissDialog();
        Activity activity = findActivity(context);
        if (activity == null || activity.isFinishing()) {
            return;
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int p = DensityUtil.dip2px(activity, 20);
        layout.setPadding(p, p, p, p);
        layout.setBackgroundColor(Color.WHITE);
        layout.addView(new ProgressBar(activity));
        if (!StringUtils.isEmpty(message)) {
            TextView text = new TextView(activity);
            text.setTextColor(Color.DKGRAY);
            text.setPadding(0, DensityUtil.dip2px(activity, 10), 0, 0);
            text.setText(message);
            layout.addView(text);
        }
        Dialog d = new Dialog(activity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(layout);
        d.setCancelable(false);
        if (d.getWindow() != null) {
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        d.show();
        dialog = d;
    }

    public static void dismissDialog() {
        Dialog d = dialog;
        dialog = null;
        if (d != null && d.isShowing()) {
            try {
                d.dismiss();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
