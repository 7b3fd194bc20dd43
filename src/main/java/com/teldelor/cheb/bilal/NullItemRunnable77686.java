package com.teldelor.cheb.bilal;

import android.widget.Toast;

final class NullItemRunnable77686 implements Runnable {
    final Audio77686 player;

    NullItemRunnable77686(Audio77686 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        // Closes dialog 3 before telling the user no track info could be fetched.
        this.player.removeDialog(3);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
