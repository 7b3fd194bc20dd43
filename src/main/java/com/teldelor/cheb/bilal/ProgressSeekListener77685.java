/*
 * Applies user drags of the seek bar. The service seeks only while this screen's playlist plays,
 * but the shown time follows every drag.
 */
package com.teldelor.cheb.bilal;

import android.widget.SeekBar;

final class ProgressSeekListener77685 implements SeekBar.OnSeekBarChangeListener {
    final Audio77685 player;

    ProgressSeekListener77685(Audio77685 player) {
        this.player = player;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes set from code are ignored, as is any change when there is no service.
        if (fromUser && this.player.audioService != null) {
            if (this.player.isPlayingCurrentPlaylist()) {
                this.player.audioService.seekTo(progress);
            }
            Audio77685.setCurrentTime(this.player, Audio77685.formatTime(progress));
        }
    }

    /**
     * Seeking happens on each change, so the start and end of a drag need no action.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
