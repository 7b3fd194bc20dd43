/*
 * Broadcast receiver with an Audio77669 field whose onReceive takes no action for any intent it
 * gets.
 */
package com.teldelor.cheb.bilal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77669$AudioCacheServiceReceiver
extends BroadcastReceiver
{
    Audio77669 player;

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
