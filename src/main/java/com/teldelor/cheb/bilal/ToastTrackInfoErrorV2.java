/*
 * Same error path for an Audio77665: dialog 3 is removed, then a long toast reports the track info
 * couldn't be loaded.
 */
package com.teldelor.cheb.bilal;

import android.widget.Toast;

final class ToastTrackInfoErrorV2 implements Runnable {
    final Audio77665 activity;

    ToastTrackInfoErrorV2(Audio77665 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
