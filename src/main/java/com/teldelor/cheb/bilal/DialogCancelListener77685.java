/*
 * When its dialog is cancelled, it sets the player's showingTrackInfo flag back to false.
 */
package com.teldelor.cheb.bilal;

import android.content.DialogInterface;

final class DialogCancelListener77685 implements DialogInterface.OnCancelListener {
    final Audio77685 player;

    DialogCancelListener77685(Audio77685 player) {
        this.player = player;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.player.showingTrackInfo = false;
    }
}
