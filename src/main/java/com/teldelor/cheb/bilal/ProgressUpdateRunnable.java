/*
 * Copies the audio service's position into the seek bar and time label, then reposts
 * activity.seekUpdater on the seek bar after 1000 ms while playback continues.
 */
package com.teldelor.cheb.bilal;

final class ProgressUpdateRunnable implements Runnable {
	final Audio77665 activity;
	
	ProgressUpdateRunnable(Audio77665 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
        if (activity.audioService != null) {
            int audioProgress;
        	if (activity.seekBar != null) {
	            audioProgress = activity.audioService.getCurrentPosition();
	            // A position of -1 shows 0:00 instead of a formatted time.
	            if (audioProgress != -1) {
	                activity.seekBar.setProgress(audioProgress);
	                Audio77665.setCurrentTime(activity, Audio77665.formatTime(audioProgress));
	            } else {
	            	activity.seekBar.setProgress(audioProgress);
	            	Audio77665.setCurrentTime(activity, "0:00");
	            }
	            if (activity.audioService.isPlaying()) {
	            	activity.seekBar.postDelayed(activity.seekUpdater, 1000);
	            }
        	} else {
        		// No seek bar: the playback UI is refreshed and nothing is reposted.
        		Audio77665.refreshPlaybackUi();
        	}
        }
	}
}
