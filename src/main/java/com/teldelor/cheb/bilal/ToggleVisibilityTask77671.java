package com.teldelor.cheb.bilal;

final class ToggleVisibilityTask77671 implements Runnable {
    final Audio77671 player;

    ToggleVisibilityTask77671(Audio77671 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (this.player.currentTimeView != null) {
            if (this.player.dirty) {
                this.player.currentTimeView.setVisibility(0);
            } else {
                this.player.currentTimeView.setVisibility(4);
            }
            this.player.dirty = !this.player.dirty;
        }
    }
}
