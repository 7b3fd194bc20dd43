package com.teldelor.cheb.bilal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A receiver for messages from the SetRingtoneService.
 */
public class Audio77686$SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * The activity is kept, but neither broadcast currently changes it.
     */
    public Audio77686$SetRingtoneReceiver(Audio77686 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both actions, and any other action, are received and ignored.
        String action = intent.getAction();

        // The ringtone has been set successfully. Nothing to do
        if (BROADCAST_RINGTONE_SET.equals(action)) {
        }
        // An error occurred. Nothing to do
        else if (BROADCAST_ERROR.equals(action)) {
        }
    }

    final Audio77686 activity;

    private static final String BROADCAST_RINGTONE_SET =
            "com.teldelor.cheb.bilal.SetRingtoneService.RINGTONE_SET";
    private static final String BROADCAST_ERROR =
            "com.teldelor.cheb.bilal.SetRingtoneService.ERROR";
}
