/*
 * Polls the service for the playback position and mirrors it on the seek bar and the time label.
 * While playing, it reposts player.seekUpdater one second later, so polling ends by itself once
 * playback stops.
 */
package com.teldelor.cheb.bilal;

final class ProgressUpdateTask77685 implements Runnable {
    final Audio77685 player;

    ProgressUpdateTask77685(Audio77685 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        // Without a service or a seek bar nothing is posted, which also ends the loop.
        if (this.player.audioService != null) {
            if (this.player.seekBar != null) {
                int pos = this.player.audioService.getCurrentPosition();
                // A position of -1 goes to the bar unchanged but shows as 0:00.
                if (pos != -1) {
                    this.player.seekBar.setProgress(pos);
                    Audio77685.setCurrentTime(this.player, Audio77685.formatTime(pos));
                } else {
                    this.player.seekBar.setProgress(pos);
                    Audio77685.setCurrentTime(this.player, "0:00");
                }
                if (this.player.audioService.isPlaying()) {
                    this.player.seekBar.postDelayed(this.player.seekUpdater, 1000);
                    return;
                }
                return;
            }
        }
    }
}
