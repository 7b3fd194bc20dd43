/*
 * Cancelling the dialog this listener is attached to sets the activity's showingTrackInfo flag
 * back to false.
 */
package com.teldelor.cheb.bilal;

import android.content.DialogInterface;

final class PlaybackFlagCancelListener implements DialogInterface.OnCancelListener {
	final Audio77664 activity;
	
	PlaybackFlagCancelListener(Audio77664 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
