/*
 * Finishes the given activity when a dialog is clicked or cancelled, or when it is run as a
 * Runnable. This lets one object close an activity from a dialog button, a dialog cancel or a
 * scheduled task.
 */
package com.solrenor.brother.libaray.zxing;

import android.app.Activity;
import android.content.DialogInterface;

public final class FinishListener
implements DialogInterface.OnClickListener,
DialogInterface.OnCancelListener,
Runnable {
    private final Activity activityToFinish;

    public FinishListener(Activity activityToFinish) {
        this.activityToFinish = activityToFinish;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.run();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.run();
    }

    @Override
    public void run() {
        this.activityToFinish.finish();
    }
}
