/*
 * A BroadcastReceiver whose onReceive ignores the intent and context it gets and returns without
 * acting.
 */
package com.teldelor.cheb.bilal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77686$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio77686 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Refresh the scan progress display
    }
}
