/*
 * Broadcast receiver holding an Audio77685 reference whose onReceive does nothing, so every
 * broadcast it gets is ignored.
 */
package com.teldelor.cheb.bilal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77685$AudioCacheServiceReceiver extends BroadcastReceiver
{
        Audio77685 listActivity;

        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
}
