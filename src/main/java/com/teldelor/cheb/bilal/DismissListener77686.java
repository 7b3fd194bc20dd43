/*
 * Click handler that ignores which button was pressed, so any button clears the Audio77686
 * screen's showingTrackInfo flag.
 */
package com.teldelor.cheb.bilal;

import android.content.DialogInterface;

final class DismissListener77686 implements DialogInterface.OnClickListener {
    final Audio77686 player;

    DismissListener77686(Audio77686 player) {
        this.player = player;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.player.showingTrackInfo = false;
    }
}
