/*
 * Shows a modal notice dialog with a fixed title, the given message and one button that only
 * dismisses it. Back presses and outside taps cannot close it, and the already shown dialog is
 * returned to the caller.
 */
package com.solrenor.brother.util2;

import android.view.View;

import com.solrenor.brother.ui.BaseActivity;
import com.solrenor.brother.widget.ConfirmDialog;

public class AlertHelper {

    public static ConfirmDialog create(BaseActivity activity, String content) {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setTitle("提示");
        dialog.setMessage(content);
        dialog.setCancelable(false);
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }
}
