/*
 * When the dialog is cancelled, cancels the running item load task, clears it and the pending
 * track-info item through Audio77684's static helpers, and removes the wait dialog.
 */
package com.teldelor.cheb.bilal;

import android.content.DialogInterface;

final class CancelTaskDialogListener77684 implements DialogInterface.OnCancelListener {
    final Audio77684 player;

    CancelTaskDialogListener77684(Audio77684 player) {
        this.player = player;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // With no task running, the cancel does nothing.
        if (this.player.itemLoadTask != null) {
            this.player.itemLoadTask.cancel(true);
            Audio77684.clearItemLoadTask(this.player);
            Audio77684.clearPendingTrackInfoItem(this.player);
            this.player.removeDialog(Audio77684.DIALOG_WAIT_FOR_TRACK_INFO);
        }
    }
}
