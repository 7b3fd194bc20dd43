/*
 * Click handler that ignores which button was pressed, so any button clears the Audio77684
 * screen's showingTrackInfo flag.
 */
package com.teldelor.cheb.bilal;

import android.content.DialogInterface;

final class DialogClickListener77684 implements DialogInterface.OnClickListener {
    final Audio77684 player;

    DialogClickListener77684(Audio77684 player) {
        this.player = player;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.player.showingTrackInfo = false;
    }
}
