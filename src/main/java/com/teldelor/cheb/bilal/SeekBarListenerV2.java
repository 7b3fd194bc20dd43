package com.teldelor.cheb.bilal;

import android.widget.SeekBar;

/**
 * Progress passes unchanged to seekTo and formatTime. ProgressUpdateRunnable fills the bar from
 * getCurrentPosition, so both use the same units. Touch start and stop need no handling.
 */
final class SeekBarListenerV2 implements SeekBar.OnSeekBarChangeListener {
    final Audio77665 activity;

    SeekBarListenerV2(Audio77665 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only react to changes made by the user
        if (fromUser && activity.audioService != null) {
            // Seek the service only while a playlist is playing
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }

            // Update the info display
            Audio77665.setCurrentTime(activity, Audio77665.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
