package com.teldelor.cheb.bilal;

import android.widget.SeekBar;

/**
 * Progress goes unchanged to seekTo and to the time label, so the seek bar must count in the
 * service's position units. Without a playing playlist, only the label moves.
 */
final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final Audio77664 activity;
	
	SeekBarListener(Audio77664 activity) {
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
			activity.setCurrentTime(TimeFormat.format(progress));
		}
	}
	
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}
	
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
