/*
 * Scrolls the given view to x 0 and the Audio77686 screen's saved trackInfoScrollY, which
 * ErrorRunnable77686 resets to 0 for a new dialog.
 */
package com.teldelor.cheb.bilal;

import android.widget.ScrollView;

final class ScrollRunnable77686 implements Runnable {
    final Audio77686 player;
    final ScrollView scrollView;

    ScrollRunnable77686(Audio77686 player, ScrollView scrollView) {
        this.player = player;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.player.trackInfoScrollY);
    }
}
