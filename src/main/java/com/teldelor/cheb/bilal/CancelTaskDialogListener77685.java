/*
 * When its dialog is cancelled, it stops the player's info task with cancel(true), clears the task
 * and the pending item through Audio77685 helpers, and removes dialog 3. With no task set, it does
 * nothing.
 */
package com.teldelor.cheb.bilal;

import android.content.DialogInterface;

final class CancelTaskDialogListener77685 implements DialogInterface.OnCancelListener {
    final Audio77685 player;

    CancelTaskDialogListener77685(Audio77685 player) {
        this.player = player;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.player.infoTask != null) {
            this.player.infoTask.cancel(true);
            Audio77685.clearInfoTask(this.player);
            Audio77685.clearPendingTrackInfoItem(this.player);
            this.player.removeDialog(3);
        }
    }
}
