/*
 * Handles the reply to the score assignment sent by AssignConfirmListener, with a progress dialog
 * around the request. When the server answers with a positive userid the activity switches to that
 * user and reloads the profile; any other reply shows the server's error_descr.
 */
package com.solrenor.brother.ui.friends;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.match.UserIdResponse;
import com.solrenor.brother.util2.ToastUtil;

class AssignSubmitCallback extends ApiCallback {
    final AssignConfirmListener listener;

    AssignSubmitCallback(AssignConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(int code, String msg) {
        ToastUtil.showResource(listener.callback.activity.getApplicationContext(), R.string.request_net_err);
    }

    @Override
    public void onComplete() {
        ProgressHelper.dismissDialog();
    }

    @Override
    public void onStart() {
        ProgressHelper.showDialog(listener.callback.activity);
    }

    @Override
    public void onSuccess(int code, Object result) {
        UserIdResponse res = (UserIdResponse) result;
        if (res.error_code > 0) {
            int userId = res.userid;
            // A positive error_code with a zero or negative userid still counts as a failure:
            // userid 0 only shows error_descr and keeps the page as it was.
            if (userId > 0) {
                listener.callback.activity.userId = userId;
                listener.callback.activity.loadUserInfo();
            } else {
                ToastUtil.showMessage(listener.callback.activity.getApplicationContext(), res.error_descr);
            }
        } else {
            ToastUtil.showMessage(listener.callback.activity.getApplicationContext(), res.error_descr);
        }
    }
}
