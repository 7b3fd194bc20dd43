/*
 * Closes dialog 3 and shows a long toast saying track info is unavailable; the screen's other
 * fields stay as they are.
 */
package com.teldelor.cheb.bilal;

import android.widget.Toast;

final class NoTrackInfoTask implements Runnable {

	final Audio77669 activity;
	
	NoTrackInfoTask(Audio77669 audio)
	{
		activity = audio;
	}

	@Override
	public void run() {
		activity.removeDialog(3);
		Toast toast = Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
		toast.show();
	}

}
