/*
 * Moves an Audio77671 screen's seek bar and time text to the service's current position. It posts
 * seekUpdater again one second later for as long as the service is playing.
 */
package com.teldelor.cheb.bilal;

final class ProgressUpdateTask77671 implements Runnable {
    final Audio77671 player;

    ProgressUpdateTask77671(Audio77671 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (this.player.audioService != null) {
            if (this.player.seekBar != null) {
                int pos = this.player.audioService.getCurrentPosition();
                // A position of -1 still goes to the seek bar, which clamps it to 0, and the time
                // reads "0:00".
                if (pos != -1) {
                    this.player.seekBar.setProgress(pos);
                    this.player.setCurrentTimeText(Audio77671.getTimeCodeString(pos));
                } else {
                    this.player.seekBar.setProgress(pos);
                    this.player.setCurrentTimeText("0:00");
                }
                // Once playback stops, nothing is re-posted here, so the updates end until
                // seekUpdater is posted again.
                if (this.player.audioService.isPlaying()) {
                    this.player.seekBar.postDelayed(this.player.seekUpdater, 1000);
                    return;
                }
                return;
            }
        }
    }
}
