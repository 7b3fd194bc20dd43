/*
 * A broadcast receiver that keeps an owner reference but takes no action on any broadcast it
 * receives.
 */
package com.teldelor.cheb.bilal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77665$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio77665 owner;                

    @Override
    public void onReceive(Context context, Intent intent) {
        // nothing to do
    }
}
