package com.teldelor.cheb.bilal;

import android.content.DialogInterface;

/**
 * Click handler that ignores which button was pressed and clears the Audio77669 screen's
 * showingTrackInfo flag.
 */
final class OkListener implements android.content.DialogInterface.OnClickListener
{

	final Audio77669 activity;
	
	OkListener(Audio77669 audio) {
		activity = audio;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.showingTrackInfo = false;
	}
}
