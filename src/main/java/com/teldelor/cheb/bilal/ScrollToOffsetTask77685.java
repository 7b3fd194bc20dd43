/*
 * Scrolls the given view vertically to the player's trackInfoScrollY, with x fixed at 0. The
 * offset is read when the task runs, not when it is created.
 */
package com.teldelor.cheb.bilal;

import android.widget.ScrollView;

final class ScrollToOffsetTask77685 implements Runnable {
    final Audio77685 player;
    final ScrollView scrollView;

    ScrollToOffsetTask77685(Audio77685 player, ScrollView scrollView) {
        this.player = player;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.player.trackInfoScrollY);
    }
}
