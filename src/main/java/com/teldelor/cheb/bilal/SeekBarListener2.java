/*
 * Seeks the player when the user drags the Audio77668 seek bar. Progress set by code has fromUser
 * false and is ignored, so the periodic setProgress calls never feed back into seekTo.
 */
package com.teldelor.cheb.bilal;

import android.widget.SeekBar;

final class SeekBarListener2 implements SeekBar.OnSeekBarChangeListener {

	final Audio77668 activity;
	
	SeekBarListener2(Audio77668 audio) {
		activity = audio;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Navigate in current Song
		if (fromUser && (activity.audioService != null)) {
			boolean isPlayingThisPlaylist = activity.isPlayingThisPlaylist();
			// Only a service that is playing this activity's playlist is moved, but the time text
			// follows the drag either way.
			if (isPlayingThisPlaylist)
				activity.audioService.seekTo(progress);
			activity.setCurrentTimeText(activity.formatTime(progress));
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

}
