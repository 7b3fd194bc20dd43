/*
 * Cancels the pending track-info task with interruption when the dialog is cancelled, clears the
 * pending task and item, and removes the dialog with id 3; it does nothing if no task is pending.
 */
package com.teldelor.cheb.bilal;

import android.content.DialogInterface;

final class CancelTaskListener implements android.content.DialogInterface.OnCancelListener {

	final Audio77668 activity;
	
    CancelTaskListener(Audio77668 audio) {
    	activity = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.pendingTask != null) {
            activity.pendingTask.cancel(true);
            activity.pendingTask = null;
            activity.pendingTrackItem = null;
            activity.removeDialog(3);
        }
    }

}
