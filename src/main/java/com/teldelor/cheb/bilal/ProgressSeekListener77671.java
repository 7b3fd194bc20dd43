/*
 * Seeks the AudioService when the user drags an Audio77671 screen's seek bar.
 */
package com.teldelor.cheb.bilal;

import android.widget.SeekBar;

final class ProgressSeekListener77671 implements SeekBar.OnSeekBarChangeListener {
    final Audio77671 player;

    ProgressSeekListener77671(Audio77671 player) {
        this.player = player;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set by code, such as ProgressUpdateTask77671, is ignored. The service seeks
        // only while this screen plays the current playlist, but the time text follows the drag
        // either way.
        if (fromUser && this.player.audioService != null) {
            if (this.player.isPlayingCurrentPlaylist()) {
                this.player.audioService.seekTo(progress);
            }
            this.player.setCurrentTimeText(Audio77671.getTimeCodeString(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
