/*
 * Handles the positive button of the create-room gold confirmation. It closes the dialog, then
 * asks the RoomListActivity, reached through the callback's item listener, to open room creation.
 */
package com.solrenor.brother.ui.game.guess;

import android.view.View;

import com.solrenor.brother.widget.ConfirmDialog;

class CreateRoomConfirmListener implements View.OnClickListener
{
    final JoinCheckCallback joinCheckCallback;

    final ConfirmDialog dialog;

    CreateRoomConfirmListener(JoinCheckCallback joinCheckCallback, ConfirmDialog dialog)
    {
        this.joinCheckCallback = joinCheckCallback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        dialog.dismiss();
        joinCheckCallback.itemClickListener.activity.createRoom();
    }
}
