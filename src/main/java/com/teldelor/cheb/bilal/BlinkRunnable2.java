/*
 * Flips the current-time view of an Audio77668 between VISIBLE and INVISIBLE on each run, so
 * repeated runs make it blink; it does nothing while that view is null.
 */
package com.teldelor.cheb.bilal;

import android.view.View;

final class BlinkRunnable2 implements Runnable {

	final Audio77668 activity;
	
	BlinkRunnable2(Audio77668 audio)
	{
		activity = audio;
	}

	@Override
	public void run() {
		if (activity.timeCurrentView != null) {
			if (activity.blinkVisible) {
				activity.timeCurrentView.setVisibility(View.VISIBLE);
			}
			else {
				activity.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			// The flag is inverted after it is applied, so the next run shows the opposite state.
			activity.blinkVisible = !activity.blinkVisible;
		}

	}

}
