/*
 * Ends the match from the confirmation dialog's positive button. It calls the activity's
 * reportMatchEnded with the callback's createNetBar flag, then dismisses the dialog, reading both
 * values through the callback's package-private fields.
 */
package com.solrenor.brother.ui.game;

import android.view.View;

import com.solrenor.brother.widget.ConfirmDialog;

/** Click callback for the end-match-confirmation dialog. */
class EndMatchConfirmListener implements View.OnClickListener {

    private final ScoreCompleteCheckCallback outer;
    private final ConfirmDialog dialog;

    EndMatchConfirmListener(ScoreCompleteCheckCallback outer, ConfirmDialog dialog) {
        this.outer = outer;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        outer.activity.reportMatchEnded(outer.createNetBar);
        dialog.dismiss();
    }
}
