/*
 * Connects Audio77669 to the cache service, storing the service, setting cacheBound and queuing
 * the activity's own cache file; disconnecting clears cacheBound and cacheStore.
 */
package com.teldelor.cheb.bilal;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionVariant implements ServiceConnection
{

	final Audio77669 activity;
	
	CacheServiceConnectionVariant(Audio77669 audio)
	{
		activity = audio;
	}

	@Override
	public void onServiceConnected(ComponentName componentname, IBinder rawBinder)
	{
		activity.audioCacheService = (AudioCacheService)((ServiceBinder)rawBinder).getService();
		activity.cacheBound = true;
		// The file name is specific to this activity, so its cache data stays separate from
		// Audio77668's.
		activity.audioCacheService.queueLoad("Audio77669_cache.dat");
	}

	@Override
	public void onServiceDisconnected(ComponentName componentname)
	{
		activity.cacheBound = false;
		activity.cacheStore = null;
	}
}
