/*
 * On a click of any button of its dialog, whichever button it was, it sets the player's
 * showingTrackInfo flag to false.
 */
package com.teldelor.cheb.bilal;

import android.content.DialogInterface;

final class DialogClickListener77685 implements DialogInterface.OnClickListener {
    final Audio77685 player;

    DialogClickListener77685(Audio77685 player) {
        this.player = player;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.player.showingTrackInfo = false;
    }
}
