/*
 * Handles the server's answer on whether all scores are recorded and asks the user to confirm
 * ending the whole match. A positive error_code counts as success, and isComplete 1 picks the
 * plain prompt; any other value warns that holes are still unrecorded. Either prompt's positive
 * button ends the match through the activity, and the net-ranking wording appears when
 * createNetBar is set.
 */
package com.solrenor.brother.ui.game;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.match.CompleteResponse;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.ConfirmDialog;

final class ScoreCompleteCheckCallback extends ApiCallback {
    final GameGroupActivity activity;
    final boolean createNetBar;

    ScoreCompleteCheckCallback(GameGroupActivity activity, boolean createNetBar) {
        this.activity = activity;
        this.createNetBar = createNetBar;
    }

    @Override
    public final void onFailure(final int onFailure, final String onSuccess) {
        ToastUtil.showResource(activity, R.string.request_net_err);
    }

    @Override
    public final void onSuccess(final int statuscode, final Object response) {
        CompleteResponse r = (CompleteResponse) response;
        // A failed check shows the server's error_descr and opens no dialog.
        if (r.error_code > 0) {
            if (r.isComplete == 1) {
                final ConfirmDialog dialog = new ConfirmDialog(activity);
                dialog.setTitle("提示");
                dialog.setMessage(createNetBar ? "净杆生成需要结束全场比赛，确定要结束全场比赛吗？" : "您确定要结束全场比赛吗?");
                dialog.setNegativeButton("取消", null);
                // The listener reads activity and createNetBar from this object, so both fields
                // stay package-private.
                dialog.setPositiveButton("结束", new EndMatchConfirmListener(this,dialog));
                dialog.show();
            } else {
                final ConfirmDialog dialog = new ConfirmDialog(activity);
                dialog.setTitle("提示");
                dialog.setMessage(createNetBar ? "当前有洞尚未记完，您确定要结束全场比赛以生成净杆吗？" : "当前有洞尚未记完，您确定要结束全场比赛吗？");
                dialog.setNegativeButton("取消", null);
                dialog.setPositiveButton("结束", new EndMatchCancelListener(this,dialog));
                dialog.show();
            }
        } else {
            ToastUtil.showMessage(activity, r.error_descr);
        }
    }
}
