/*
 * Confirm-button handler for the guess deletion dialog: it has the activity delete the guess that
 * its DeleteGuessClickListener holds, then closes the dialog.
 */
package com.solrenor.brother.ui.game.guess;

import android.view.View;

import com.solrenor.brother.widget.ConfirmDialog;

class ConfirmDeleteClickListener implements View.OnClickListener {
    final DeleteGuessClickListener listener;
    final ConfirmDialog dialog;

    ConfirmDeleteClickListener(DeleteGuessClickListener listener, ConfirmDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        listener.activity.deleteGuess(listener.position, listener.guess.id);
        dialog.dismiss();
    }
}
