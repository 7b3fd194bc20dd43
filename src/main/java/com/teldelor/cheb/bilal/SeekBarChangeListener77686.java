/*
 * Seek bar handler for an Audio77686 screen. Only user drags with a bound audio service act: the
 * progress value becomes a seek position, and the current-time label follows it.
 */
package com.teldelor.cheb.bilal;

import android.widget.SeekBar;

final class SeekBarChangeListener77686 implements SeekBar.OnSeekBarChangeListener {
    final Audio77686 player;

    SeekBarChangeListener77686(Audio77686 player) {
        this.player = player;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.player.audioService != null) {
            // Seeks only when the screen is playing its own playlist; otherwise only the label
            // moves.
            if (this.player.isPlayingCurrentPlaylist()) {
                this.player.audioService.seekTo(progress);
            }
            this.player.setCurrentTime(TimeFormat.format(progress));
        }
    }

    /**
     * Touch start and stop need no work, since seeking happens on each progress change.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
