/*
 * On dialog cancel, if an info load task exists, cancels it with interruption allowed, drops it
 * and its item, and removes dialog 3.
 */
package com.teldelor.cheb.bilal;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {
	final Audio77664 activity;
	
	TaskCancelListener(Audio77664 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		if (activity.infoLoadTask != null) {
			activity.infoLoadTask.cancel(true);
			activity.infoLoadTask = null;
			activity.infoItem = null;
			activity.removeDialog(3);
		}
	}
}
