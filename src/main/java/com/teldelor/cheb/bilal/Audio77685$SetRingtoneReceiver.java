/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts for an Audio77685 screen,
 * but both branches are empty statements, so neither outcome changes anything.
 */
package com.teldelor.cheb.bilal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77685$SetRingtoneReceiver extends BroadcastReceiver
{
        /**
         * Kept from construction but never read here.
         */
        final Audio77685 listActivity;

        public Audio77685$SetRingtoneReceiver(Audio77685 listActivity)
        {
                this.listActivity = listActivity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
                String action = intent.getAction();

                if ("com.teldelor.cheb.bilal.SetRingtoneService.RINGTONE_SET".equals(action))
                ;
                else if ("com.teldelor.cheb.bilal.SetRingtoneService.ERROR".equals(action))
                ;
        }
}
