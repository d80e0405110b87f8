/*
 * Builds the payment prompt dialogs. One warns that the diamond balance is too low and offers a
 * jump to the wallet screen. The other delegates to AlertHelper with a fixed message about
 * recharging through an official account.
 */
package com.solrenor.brother.pay;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.solrenor.brother.ui.BaseActivity;
import com.solrenor.brother.ui.me.MyWalletActivity;
import com.solrenor.brother.util2.AlertHelper;
import com.solrenor.brother.widget.ConfirmDialog;

public class PayDialogs {

    public static ConfirmDialog diamondShortageDialog(Activity activity) {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setTitle("提示");
        dialog.setMessage("您的钻石余额不足，请到我的钱包进行充值！");
        // Not cancelable, so the user must pick one of the two buttons to close it.
        dialog.setCancelable(false);
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MyWalletActivity.class);
                activity.startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Shown here before returning, so callers get a dialog that is already visible.
        dialog.show();
        return dialog;
    }

    public static ConfirmDialog followOfficialAccountDialog(BaseActivity activity) {
        return AlertHelper.create(activity, "打开微信，在微信中搜索 \"绿野球会\" 公众号，关注绿野球会公众号进行充值！");
    }

}
