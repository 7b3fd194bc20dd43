/*
 * Each run shows or hides the activity's current-time label per blinkVisible, then flips the flag,
 * so repeated runs blink it.
 */
package com.teldelor.cheb.bilal;

import android.widget.TextView;

final class BlinkRunnable implements Runnable {
	final Audio77665 activity;
	
	BlinkRunnable(Audio77665 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
        // With no label, nothing changes, not even the flag.
        if (activity.timeCurrent != null) {
        	if (activity.blinkVisible) {
        		activity.timeCurrent.setVisibility(TextView.VISIBLE);
        	} else {
        		activity.timeCurrent.setVisibility(TextView.INVISIBLE);
        	}
        	activity.blinkVisible = !activity.blinkVisible;
        }
	}
}
