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
				if (progress != -1) {
					owner.seekBar.setProgress(progress);
					Audio77664.access$5600(owner, Audio77664.access$3000(progress));
				} else {
					// no position available
					owner.seekBar.setProgress(progress);
					Audio77664.access$5600(owner, "0:00");
				}
				if (owner.audioService.isPlaying()) {
					owner.seekBar.postDelayed(owner.seekUpdater, 1000L);
				}
			} else {
				// seek bar not created yet
                Audio77664.access$3900();
			}
		}
	}

	final Audio77664 owner;
}
