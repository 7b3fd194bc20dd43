/*
 * Updates the owner's seek bar and elapsed-time text from the audio service's position. While the
 * service is playing, it reposts itself on the seek bar every second. Without a service or seek
 * bar it does nothing and stops the cycle.
 */
package com.teldelor.cheb.bilal;

final class SeekUpdater implements Runnable {

	SeekUpdater(final Audio77664 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (owner.audioService != null) {
			if (owner.seekBar != null) {
				int progress = owner.audioService.getCurrentPosition();
				// A position of -1 is still written to the bar, but the time text is shown as
				// "0:00" instead of formatting -1.
				if (progress != -1) {
					owner.seekBar.setProgress(progress);
					owner.setCurrentTime(TimeFormat.format(progress));
				} else {
					// no position available
					owner.seekBar.setProgress(progress);
					owner.setCurrentTime("0:00");
				}
				// It reposts only while playing, so pausing or stopping ends the one-second loop
				// until something posts it again.
				if (owner.audioService.isPlaying()) {
					owner.seekBar.postDelayed(owner.seekUpdater, 1000L);
				}
			} else {
				// seek bar not created yet
			}
		}
	}

	final Audio77664 owner;
}
