/*
 * Scrolls the given ScrollView vertically to the activity's trackInfoScrollY, read when run rather
 * than when built, keeping x at 0.
 */
package com.teldelor.cheb.bilal;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
	final Audio77664 activity;
	final ScrollView scrollView;
	
	ScrollToPositionRunnable(Audio77664 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
