/*
 * When its dialog is cancelled while a load task exists, cancels that task with interruption,
 * forgets it and its pending item, and removes dialog 3.
 */
package com.teldelor.cheb.bilal;

import android.content.DialogInterface;

final class CancelListenerB implements android.content.DialogInterface.OnCancelListener {

	final Audio77669 activity;
	
    CancelListenerB(Audio77669 audio) {
    	activity = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A null loadTask means nothing is loading, so the cancel then changes nothing.
        if (activity.loadTask != null) {
            activity.loadTask.cancel(true);
            activity.loadTask = null;
            activity.pendingItem = null;
            activity.removeDialog(3);
        }
    }

}
