/*
 * Holds its owning Audio77684 and tells RINGTONE_SET and ERROR broadcasts from the ringtone
 * service apart by action. Both branches are empty, so receiving either broadcast changes nothing
 * on screen.
 */
package com.teldelor.cheb.bilal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*	Receiver for messages from SetRingtoneService.
 * 
 *  Received broadcast intents: "com.teldelor.cheb.bilal.SetRingtoneService.RINGTONE_SET"
 *                              "com.teldelor.cheb.bilal.SetRingtoneService.ERROR"
 */
public class Audio77684$SetRingtoneReceiver extends BroadcastReceiver {
        /**
         * Given once through the constructor, but onReceive does not use it.
         */
        final Audio77684 owner;

        public Audio77684$SetRingtoneReceiver(Audio77684 owner) {
            this.owner = owner;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
        	
            String action = intent.getAction();

            if ("com.teldelor.cheb.bilal.SetRingtoneService.RINGTONE_SET".equals(action)) {
            	
            } else if ("com.teldelor.cheb.bilal.SetRingtoneService.ERROR".equals(action)) {
            	
            }
        }

    }
