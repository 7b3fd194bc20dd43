/*
 * On dialog cancel, a pending info load task is cancelled with interruption allowed, then the
 * activity's task and load state are cleared and dialog 3 removed; with no task nothing happens.
 */
package com.teldelor.cheb.bilal;

import android.content.DialogInterface;

final class TaskCancelListenerV2 implements DialogInterface.OnCancelListener {
    final Audio77665 activity;

    TaskCancelListenerV2(Audio77665 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.infoLoadTask != null) {
            activity.infoLoadTask.cancel(true);
            Audio77665.clearInfoLoadTask(activity);
            Audio77665.clearInfoLoadState(activity);
            activity.removeDialog(3);
        }
    }
}
