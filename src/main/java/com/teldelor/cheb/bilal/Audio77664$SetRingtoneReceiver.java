/*
 * Listens for the ringtone service's success and error actions for an Audio77664 screen; both
 * branches are empty, so neither broadcast changes anything.
 */
package com.teldelor.cheb.bilal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77664$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio77664 owner;
	
	public Audio77664$SetRingtoneReceiver(Audio77664 client){
		owner = client;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
        // The constant is compared with equals, so a null action matches neither branch.
        final String action = intent.getAction();
        if ("com.teldelor.cheb.bilal.SetRingtoneService.RINGTONE_SET".equals(action)){
        	// nothing to do
        }
        else if ("com.teldelor.cheb.bilal.SetRingtoneService.ERROR".equals(action)){
        	// nothing to do
        }
    } // onReceive
}
