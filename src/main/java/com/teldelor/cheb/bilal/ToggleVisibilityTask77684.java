package com.teldelor.cheb.bilal;

final class ToggleVisibilityTask77684 implements Runnable {
    final Audio77684 player;

    ToggleVisibilityTask77684(Audio77684 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (this.player.currentTimeView != null) {
            if (this.player.trackInfoPending) {
                this.player.currentTimeView.setVisibility(0);
            } else {
                this.player.currentTimeView.setVisibility(4);
            }
            this.player.trackInfoPending = !this.player.trackInfoPending;
        }
    }
}
