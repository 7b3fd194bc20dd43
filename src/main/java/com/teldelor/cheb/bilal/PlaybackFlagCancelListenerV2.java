/*
 * Same flag reset for an Audio77665: cancelling the attached dialog sets showingTrackInfo to
 * false, whatever the dialog showed.
 */
package com.teldelor.cheb.bilal;

import android.content.DialogInterface;

final class PlaybackFlagCancelListenerV2 implements DialogInterface.OnCancelListener {
    final Audio77665 activity;

    PlaybackFlagCancelListenerV2(Audio77665 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
