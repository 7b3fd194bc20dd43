/*
 * Holds an Audio77669 reference and compares each received action with the ringtone-set and error
 * actions. Both checks end in empty statements, so no intent changes anything.
 */
package com.teldelor.cheb.bilal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77669$SetRingtoneReceiver extends BroadcastReceiver
{

	final Audio77669 player;

	public Audio77669$SetRingtoneReceiver(Audio77669 player1)
	{

		super();
		player = player1;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{

		String action = intent.getAction();
		if(!"com.teldelor.cheb.bilal.SetRingtoneService.RINGTONE_SET".equals(action));
		if("com.teldelor.cheb.bilal.SetRingtoneService.ERROR".equals(action));
	}
}
