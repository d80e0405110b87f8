/*
 * Handles the positive button of the enter-room gold confirmation by closing the dialog and
 * entering the room at the clicked list position.
 */
package com.solrenor.brother.ui.game.guess;

import android.view.View;

import com.solrenor.brother.widget.ConfirmDialog;

class EnterRoomConfirmListener implements View.OnClickListener
{
    final JoinCheckCallback joinCheckCallback;

    final ConfirmDialog dialog;

    EnterRoomConfirmListener(JoinCheckCallback joinCheckCallback, ConfirmDialog dialog)
    {
        this.joinCheckCallback = joinCheckCallback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        dialog.dismiss();
        // The position is the list row index, and enterRoom maps it back to rooms index position -
        // 1.
        joinCheckCallback.itemClickListener.activity.enterRoom(joinCheckCallback.itemClickListener.position);
    }
}
