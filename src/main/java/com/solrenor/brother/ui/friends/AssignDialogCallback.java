/*
 * Handles the reply to the search by mobile number started from FriendDetailActivity.submitAssign.
 * While the request runs a progress dialog is shown, a failure shows a network error toast, and a
 * success opens a confirmation dialog previewing who would receive the score. The mobile and
 * nickname entered on the page are kept here so AssignConfirmListener can send them when the
 * dialog is confirmed.
 */
package com.solrenor.brother.ui.friends;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.match.AssignUserResponse;
import com.solrenor.brother.model.Friend;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.ConfirmDialog;

class AssignDialogCallback extends ApiCallback {
    final FriendDetailActivity activity;
    final String mobile;
    final String nickname;

    AssignDialogCallback(FriendDetailActivity activity, String mobile, String nickname) {
        this.activity = activity;
        this.mobile = mobile;
        this.nickname = nickname;
    }

    @Override
    public void onFailure(int code, String msg) {
        ToastUtil.showResource(activity.getApplicationContext(), R.string.request_net_err);
    }

    @Override
    public void onComplete() {
        ProgressHelper.dismissDialog();
    }

    @Override
    public void onStart() {
        ProgressHelper.showDialog(activity);
    }

    @Override
    public void onSuccess(int code, Object result) {
        AssignUserResponse response = (AssignUserResponse) result;
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setTitle("提示");
        View view = LayoutInflater.from(activity).inflate(R.layout.assign_dialog_confirm_layout, null);
        ImageView cover = view.findViewById(R.id.assign_dialog_usercover);
        TextView nicknameView = view.findViewById(R.id.assign_dialog_nickname);
        TextView descrView = view.findViewById(R.id.assign_dialog_descr);
        descrView.setText("您是否要指派成绩给该用户？");

        // Only the first search hit is previewed; a non-positive error_code or an empty or missing
        // vs list falls to the placeholder for a user who is not registered.
        if (response.error_code > 0 && response.vs != null && response.vs.size() > 0) {
            Friend user = response.vs.get(0);
            ImageLoader.load(cover, user.cover, R.drawable.defuserlogo);
            nicknameView.setText(user.nickname);
        } else {
            cover.setImageResource(R.drawable.contacts_unreg_friend);
            nicknameView.setText("非注册用户");
        }
        dialog.setView(view);
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The listener gets this callback to read mobile, nickname and the activity, and gets the
        // dialog so it can close it.
        dialog.setPositiveButton("确定", new AssignConfirmListener(this, dialog));
        dialog.show();
    }
}
