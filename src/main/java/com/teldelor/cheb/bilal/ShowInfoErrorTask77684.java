/*
 * Runnable that removes the player's wait-for-track-info dialog, then shows a long toast saying
 * the track info could not be got.
 */
package com.teldelor.cheb.bilal;

import android.widget.Toast;

final class ShowInfoErrorTask77684 implements Runnable {
    final Audio77684 player;

    ShowInfoErrorTask77684(Audio77684 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        this.player.removeDialog(Audio77684.DIALOG_WAIT_FOR_TRACK_INFO);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
