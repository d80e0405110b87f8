package com.solrenor.brother.ui.game;

import android.view.View;

import com.solrenor.brother.widget.ConfirmDialog;

/** Click callback for the end-match dialog shown while holes are still unrecorded. */
class EndMatchCancelListener implements View.OnClickListener {

    private final ScoreCompleteCheckCallback outer;
    private final ConfirmDialog dialog;

    EndMatchCancelListener(ScoreCompleteCheckCallback outer, ConfirmDialog dialog) {
        this.outer = outer;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        // Same action as the complete-score case; the user has already been warned that some holes
        // are unscored.
        outer.activity.reportMatchEnded(outer.createNetBar);
        dialog.dismiss();
    }
}
