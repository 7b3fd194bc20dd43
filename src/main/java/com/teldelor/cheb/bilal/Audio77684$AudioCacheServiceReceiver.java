package com.teldelor.cheb.bilal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*	Receiver for messages from the audio cache service.
 */
public class Audio77684$AudioCacheServiceReceiver extends BroadcastReceiver {
        Audio77684 owner;

        /**
         * Every broadcast is ignored, and owner is never read.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
