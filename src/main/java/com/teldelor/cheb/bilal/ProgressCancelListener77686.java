/*
 * Cancel handler for an Audio77686 screen's progress dialog: if a track info task is set, it
 * cancels it with interruption, clears the task and pending item, and removes dialog 3.
 */
package com.teldelor.cheb.bilal;

import android.content.DialogInterface;

final class ProgressCancelListener77686 implements DialogInterface.OnCancelListener {
    final Audio77686 player;

    ProgressCancelListener77686(Audio77686 player) {
        this.player = player;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // A null infoTask leaves every field and dialog as they are.
        if (this.player.infoTask != null) {
            this.player.infoTask.cancel(true);
            this.player.infoTask = null;
            this.player.pendingTrackInfoItem = null;
            this.player.removeDialog(3);
        }
    }
}
