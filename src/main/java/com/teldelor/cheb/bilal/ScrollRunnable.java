/*
 * Scrolls the given ScrollView vertically to the activity's trackInfoScrollY, read when the
 * runnable runs and not when it is built.
 */
package com.teldelor.cheb.bilal;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {

	final Audio77668 activity;
	final ScrollView scrollView;
	
	ScrollRunnable(Audio77668 audio, ScrollView infoScroller)
	{
		activity = audio;
		scrollView = infoScroller;
	}

	@Override
	public void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}

}
