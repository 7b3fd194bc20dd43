/*
 * Cancel handler that clears the Audio77671 screen's showingTrackInfo flag when its dialog is
 * dismissed by cancelling.
 */
package com.teldelor.cheb.bilal;

import android.content.DialogInterface;

final class DialogCancelListener77671 implements DialogInterface.OnCancelListener {
    final Audio77671 player;

    DialogCancelListener77671(Audio77671 player) {
        this.player = player;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.player.showingTrackInfo = false;
    }
}
