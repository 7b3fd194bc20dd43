/*
 * Restores an Audio77665's saved vertical offset, trackInfoScrollY, on the given view; the value
 * is read at run time, so later changes count.
 */
package com.teldelor.cheb.bilal;

import android.widget.ScrollView;

final class ScrollToPositionRunnableV2 implements Runnable {
    final Audio77665 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnableV2(Audio77665 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
