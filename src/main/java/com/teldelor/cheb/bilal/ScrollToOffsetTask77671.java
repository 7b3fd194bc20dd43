/*
 * Scrolls the given view to x 0 and the Audio77671 screen's saved trackInfoScrollY.
 */
package com.teldelor.cheb.bilal;

import android.widget.ScrollView;

final class ScrollToOffsetTask77671 implements Runnable {
    final Audio77671 player;
    final ScrollView scrollView;

    ScrollToOffsetTask77671(Audio77671 player, ScrollView scrollView) {
        this.player = player;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // The offset is read when run, so a value saved after posting still applies.
        this.scrollView.scrollTo(0, this.player.trackInfoScrollY);
    }
}
