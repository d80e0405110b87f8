/*
 * Closes the enter-room gold confirmation dialog when its negative button is clicked, without
 * entering any room.
 */
package com.solrenor.brother.ui.game.guess;

import android.view.View;

import com.solrenor.brother.widget.ConfirmDialog;

class EnterRoomCancelListener implements View.OnClickListener
{
    final ConfirmDialog dialog;

    EnterRoomCancelListener(JoinCheckCallback joinCheckCallback, ConfirmDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        dialog.dismiss();
    }
}
