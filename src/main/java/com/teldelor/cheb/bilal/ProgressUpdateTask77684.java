/*
 * One progress tick for an Audio77684 screen: copies the service's position to the seek bar and
 * time label, then posts the screen's progressRunnable again one second later while playback
 * continues. It does nothing without a service or seek bar.
 */
package com.teldelor.cheb.bilal;

final class ProgressUpdateTask77684 implements Runnable {
    final Audio77684 player;

    ProgressUpdateTask77684(Audio77684 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (this.player.audioService != null) {
            if (this.player.seekBar != null) {
                int pos = this.player.audioService.getCurrentPosition();
                // A position of -1 still goes to the bar, but the label shows "0:00" instead of a
                // formatted -1.
                if (pos != -1) {
                    this.player.seekBar.setProgress(pos);
                    Audio77684.showCurrentTime(this.player, Audio77684.formatTime(pos));
                } else {
                    this.player.seekBar.setProgress(pos);
                    Audio77684.showCurrentTime(this.player, "0:00");
                }
                // Once playback stops, no further tick is posted, so the loop ends until something
                // posts progressRunnable again.
                if (this.player.audioService.isPlaying()) {
                    this.player.seekBar.postDelayed(this.player.progressRunnable, 1000);
                    return;
                }
                return;
            }
        }
    }
}
