/*
 * Toggles the current-time view on each run. blinkVisible picks the visibility and then flips, so
 * true shows the view and leaves false for the next run. Without a view, nothing changes.
 */
package com.teldelor.cheb.bilal;

import android.view.View;

final class ToggleVisibilityTask77686 implements Runnable {
    final Audio77686 player;

    ToggleVisibilityTask77686(Audio77686 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (this.player.currentTimeView != null) {
            if (this.player.blinkVisible) {
                this.player.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.player.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.player.blinkVisible = !this.player.blinkVisible;
        }
    }
}
