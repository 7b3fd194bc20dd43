/*
 * When its dialog is cancelled, clears the player screen's showingTrackInfo flag and does nothing
 * else.
 */
package com.teldelor.cheb.bilal;

import android.content.DialogInterface;

final class CancelListener77686 implements DialogInterface.OnCancelListener {
    final Audio77686 player;

    CancelListener77686(Audio77686 player) {
        this.player = player;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.player.showingTrackInfo = false;
    }
}
