package com.teldelor.cheb.bilal;

final class ToggleVisibilityTask77686 implements Runnable {
    final Audio77686 player;

    ToggleVisibilityTask77686(Audio77686 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (this.player.currentTimeView != null) {
            if (this.player.busy) {
                this.player.currentTimeView.setVisibility(0);
            } else {
                this.player.currentTimeView.setVisibility(4);
            }
            this.player.busy = !this.player.busy;
        }
    }
}
