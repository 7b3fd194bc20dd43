/*
 * A click on any button of the attached dialog, whichever one which names, sets showingTrackInfo
 * back to false.
 */
package com.teldelor.cheb.bilal;

import android.content.DialogInterface;

final class PlaybackFlagClickListener implements DialogInterface.OnClickListener {
	final Audio77664 activity;
	
	PlaybackFlagClickListener(Audio77664 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
