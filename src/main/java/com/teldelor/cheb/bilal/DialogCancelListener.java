/*
 * Clears showingTrackInfo when the dialog is cancelled, so the activity no longer treats the
 * track-info dialog as shown.
 */
package com.teldelor.cheb.bilal;

import android.content.DialogInterface;

final class DialogCancelListener implements android.content.DialogInterface.OnCancelListener
{

	final Audio77668 activity;
	
	DialogCancelListener(Audio77668 audio) {
		activity = audio;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		activity.showingTrackInfo = false;
	}
}
