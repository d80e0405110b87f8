/*
 * Sends the score assignment once the preview dialog is confirmed, combining the activity's game
 * and shown user with the mobile and nickname held by the callback; AssignSubmitCallback handles
 * the reply.
 */
package com.solrenor.brother.ui.friends;

import android.view.View;

import com.solrenor.brother.match.UserIdResponse;
import com.solrenor.brother.request.AssignScoreToUserRequest;
import com.solrenor.brother.widget.ConfirmDialog;

class AssignConfirmListener implements View.OnClickListener {
    final AssignDialogCallback callback;
    final ConfirmDialog dialog;

    AssignConfirmListener(AssignDialogCallback callback, ConfirmDialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        AssignScoreToUserRequest request = new AssignScoreToUserRequest();
        request.gameid = callback.activity.gameId;
        request.mobile = callback.mobile;
        request.nickname = callback.nickname;
        request.userid = callback.activity.userId;

        callback.activity.apiClient.requestAsync(request, UserIdResponse.class, new AssignSubmitCallback(this));

        // Dismissed as soon as the call starts; the reply goes to the submit callback, not this
        // dialog.
        dialog.dismiss();
    }
}
