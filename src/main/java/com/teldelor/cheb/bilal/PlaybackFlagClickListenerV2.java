/*
 * For an Audio77665, any click on the attached dialog, regardless of which button, clears the
 * showingTrackInfo flag.
 */
package com.teldelor.cheb.bilal;

import android.content.DialogInterface;

final class PlaybackFlagClickListenerV2 implements DialogInterface.OnClickListener {
    final Audio77665 activity;

    PlaybackFlagClickListenerV2(Audio77665 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
