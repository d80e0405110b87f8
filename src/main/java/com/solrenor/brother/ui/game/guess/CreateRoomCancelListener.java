/*
 * Dismisses the create-room confirmation dialog when its negative button is clicked, with no
 * further action on the room list.
 */
package com.solrenor.brother.ui.game.guess;

import android.view.View;

import com.solrenor.brother.widget.ConfirmDialog;

class CreateRoomCancelListener implements View.OnClickListener
{
    final ConfirmDialog dialog;

    CreateRoomCancelListener(JoinCheckCallback joinCheckCallback, ConfirmDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        dialog.dismiss();
    }
}
