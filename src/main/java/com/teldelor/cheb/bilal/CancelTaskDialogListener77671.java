/*
 * Cancel handler for an Audio77671 screen's loading dialog: if a load task is set, it cancels it
 * with interruption, clears the task and pending item, and removes dialog 3.
 */
package com.teldelor.cheb.bilal;

import android.content.DialogInterface;

final class CancelTaskDialogListener77671 implements DialogInterface.OnCancelListener {
    final Audio77671 player;

    CancelTaskDialogListener77671(Audio77671 player) {
        this.player = player;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // A null loadTask leaves every field and dialog as they are.
        if (this.player.loadTask != null) {
            this.player.loadTask.cancel(true);
            this.player.loadTask = null;
            this.player.pendingItem = null;
            this.player.removeDialog(3);
        }
    }
}
