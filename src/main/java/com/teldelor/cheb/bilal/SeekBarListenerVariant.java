/*
 * Seek bar handler for an Audio77669 screen. A user drag with a bound audio service updates the
 * time label and seeks, but seeks only while the screen's own playlist plays.
 */
package com.teldelor.cheb.bilal;

import android.widget.SeekBar;

final class SeekBarListenerVariant implements SeekBar.OnSeekBarChangeListener {

	final Audio77669 activity;
	
	SeekBarListenerVariant(Audio77669 audio) {
		activity = audio;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Navigate in current Song
		if (fromUser && (activity.audioService != null)) {
			// When another playlist is playing, the drag only changes the label.
			boolean isPlayingCurrentPlaylist = activity.isPlayingCurrentPlaylist();
			if (isPlayingCurrentPlaylist)
				activity.audioService.seekTo(progress);
			activity.setCurrentTimeText(TimeFormat.format(progress));
		}

	}

	/**
	 * Touch start and stop need no work, since each progress change already seeks.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

}
