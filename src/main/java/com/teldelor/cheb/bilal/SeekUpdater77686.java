/*
 * One seek bar tick for an Audio77686 screen: copies the service's position to the bar and the
 * time label, then posts the screen's seekUpdater again one second later while playback continues.
 * It does nothing when the service or seek bar is missing.
 */
package com.teldelor.cheb.bilal;

final class SeekUpdater77686 implements Runnable {
    final Audio77686 player;

    SeekUpdater77686(Audio77686 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (this.player.audioService != null) {
            if (this.player.seekBar != null) {
                int pos = this.player.audioService.getCurrentPosition();
                // A position of -1 still goes to the bar, but the label shows "0:00".
                if (pos != -1) {
                    this.player.seekBar.setProgress(pos);
                    this.player.setCurrentTime(TimeFormat.format(pos));
                } else {
                    this.player.seekBar.setProgress(pos);
                    this.player.setCurrentTime("0:00");
                }
                // When playback is not running, no further tick is posted, so the updates stop
                // until something posts seekUpdater again.
                if (this.player.audioService.isPlaying()) {
                    this.player.seekBar.postDelayed(this.player.seekUpdater, 1000);
                    return;
                }
                return;
            }
        }
    }
}
