/*
 * Blinks the owner's current-time view: each run shows or hides it according to the owner's flag
 * and then flips the flag. A null view leaves the flag unchanged.
 */
package com.teldelor.cheb.bilal;

import android.view.View;

final class ProgressListener implements Runnable {

	ProgressListener(final Audio77664 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (owner.timeCurrent != null) {
			if (owner.blinkVisible) {
				owner.timeCurrent.setVisibility(View.VISIBLE);
			} else {
				owner.timeCurrent.setVisibility(View.INVISIBLE);
			}
            // Flipping after the visibility change makes consecutive runs alternate between
            // visible and invisible.
            owner.blinkVisible = !owner.blinkVisible;
		}
	}

	final Audio77664 owner;
}
