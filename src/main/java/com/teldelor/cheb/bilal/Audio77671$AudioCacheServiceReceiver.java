package com.teldelor.cheb.bilal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 		
 * 		RECEIVER CAN: Receive broadcasts from the audio cache service.<br /><br />
 * 
 * Any broadcast triggers a state update.
 *
 */
public class Audio77671$AudioCacheServiceReceiver 
extends BroadcastReceiver {

	Audio77671 host;
		
	/**
	 * The action and extras are ignored. Every broadcast simply refreshes the host's state.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Audio77671.updateState();
	}
}
