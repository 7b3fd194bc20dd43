/*
 * Cancel handler that clears the Audio77684 screen's showingTrackInfo flag when its dialog is
 * dismissed by cancelling.
 */
package com.teldelor.cheb.bilal;

import android.content.DialogInterface;

final class DialogCancelListener77684 implements DialogInterface.OnCancelListener {
    final Audio77684 player;

    DialogCancelListener77684(Audio77684 player) {
        this.player = player;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.player.showingTrackInfo = false;
    }
}
