package com.teldelor.cheb.bilal;

import android.content.DialogInterface;

/**
 * Cancel handler that clears the Audio77669 screen's showingTrackInfo flag, marking its track info
 * dialog as gone.
 */
final class CancelListenerA implements android.content.DialogInterface.OnCancelListener
{

	final Audio77669 activity;
	
	CancelListenerA(Audio77669 audio) {
		activity = audio;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		activity.showingTrackInfo = false;
	}
}
