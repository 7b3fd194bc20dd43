/*
 * Click handler that ignores which button was pressed, so any button clears the Audio77671
 * screen's showingTrackInfo flag.
 */
package com.teldelor.cheb.bilal;

import android.content.DialogInterface;

final class DialogClickListener77671 implements DialogInterface.OnClickListener {
    final Audio77671 player;

    DialogClickListener77671(Audio77671 player) {
        this.player = player;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.player.showingTrackInfo = false;
    }
}
