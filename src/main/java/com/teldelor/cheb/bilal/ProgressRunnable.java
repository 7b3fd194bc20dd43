/*
 * Copies the audio service's playback position into the Audio77668 seek bar and current-time text.
 * While the player is playing it posts activity.seekBarUpdater again after 1000 ms. Nothing is
 * updated while the service or the seek bar is null.
 */
package com.teldelor.cheb.bilal;

final class ProgressRunnable implements Runnable {

	final Audio77668 activity;
	
	ProgressRunnable(Audio77668 audio)
	{
		activity = audio;
	}

	@Override
	public void run() {
		if (activity.audioService != null) {
			// Reset seekbar to position of track
			if (activity.seekBar != null) {
				int trackPosition = activity.audioService.getCurrentPosition();
				// A position of -1 means no position: the bar still receives -1 and the text shows
				// 0:00 instead of a formatted time.
				if (trackPosition != -1) {
					activity.seekBar.setProgress(trackPosition);
					activity.setCurrentTimeText(activity.formatTime(trackPosition));
				}
				else {
					activity.seekBar.setProgress(trackPosition);
					activity.setCurrentTimeText("0:00");
				}
				// Don't start updater if progress is not moving (playing)
				if (activity.audioService.isPlaying())
                	activity.seekBar.postDelayed(activity.seekBarUpdater, 1000);
			}
		}

	}

}
