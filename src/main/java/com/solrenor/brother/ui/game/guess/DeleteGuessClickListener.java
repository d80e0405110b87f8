/*
 * Handles a tap on a guess row's delete button by opening a confirmation dialog. The confirm
 * button gets this listener through ConfirmDeleteClickListener, which reads its activity, position
 * and guess to run the deletion. The cancel button only closes the dialog, so nothing is deleted
 * until the user confirms.
 */
package com.solrenor.brother.ui.game.guess;

import android.view.View;

import com.solrenor.brother.model.GuessMatch;
import com.solrenor.brother.widget.ConfirmDialog;

class DeleteGuessClickListener implements View.OnClickListener {
    final RoomDetailActivity activity;
    final int position;
    final GuessMatch guess;

    DeleteGuessClickListener(RoomDetailActivity activity, int position, GuessMatch guess) {
        this.activity = activity;
        this.position = position;
        this.guess = guess;
    }

    @Override
    public void onClick(View v) {
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setTitle("提示");
        dialog.setMessage("您确定要删除此竞猜吗？");
        dialog.setPositiveButton("确定", new ConfirmDeleteClickListener(this, dialog));
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
