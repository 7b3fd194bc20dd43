/*
 * Clears showingTrackInfo when a dialog button is clicked, matching the cancel path in
 * DialogCancelListener.
 */
package com.teldelor.cheb.bilal;

import android.content.DialogInterface;

final class DialogClickListener implements android.content.DialogInterface.OnClickListener
{

	final Audio77668 activity;
	
	DialogClickListener(Audio77668 audio77668) {
		activity = audio77668;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.showingTrackInfo = false;
	}
}
