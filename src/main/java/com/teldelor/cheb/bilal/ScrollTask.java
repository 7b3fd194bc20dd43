/*
 * Scrolls the given info view to x 0 and the Audio77669 screen's saved trackInfoScrollY.
 */
package com.teldelor.cheb.bilal;

import android.widget.ScrollView;

final class ScrollTask implements Runnable {

	final Audio77669 activity;
	final ScrollView scrollView;
	
	ScrollTask(Audio77669 audio, ScrollView infoScroller)
	{
		activity = audio;
		scrollView = infoScroller;
	}

	@Override
	public void run() {
		// The offset is read when run, not when the task is made.
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}

}
