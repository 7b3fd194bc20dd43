package com.teldelor.cheb.bilal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// For retrieving broadcasts from the SetRingtoneService
public class Audio77671$SetRingtoneReceiver 
extends BroadcastReceiver {
	
	final Audio77671 host;
	public Audio77671$SetRingtoneReceiver(Audio77671 host) {
		this.host = host;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String BROADCAST_ACTION = intent.getAction();
		
		// Both outcomes are received and ignored, so a ringtone result changes nothing on this
		// screen.
		if ("com.teldelor.cheb.bilal.SetRingtoneService.RINGTONE_SET".equals(BROADCAST_ACTION)) {
			// Nothing to do here
		} else if ("com.teldelor.cheb.bilal.SetRingtoneService.ERROR".equals(BROADCAST_ACTION)) {
			// Nothing to do here
		}
	}
}
