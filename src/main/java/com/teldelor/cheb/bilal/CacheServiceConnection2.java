/*
 * Connects Audio77668 to the cache service: on connect it takes the service from the binder, marks
 * it bound and queues loading of the activity's cache file; on disconnect it clears the bound flag
 * and the cache store.
 */
package com.teldelor.cheb.bilal;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {

    final Audio77668 activity;

    CacheServiceConnection2(Audio77668 audio) { activity = audio; }

    @Override
    public void onServiceConnected(ComponentName className, IBinder rawBinder)
    {
        // The cast requires the binder to be a ServiceBinder; any other binder type throws
        // ClassCastException here.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) rawBinder).getService();
        activity.cacheBound = true;

		// Queue loading of this activity's cache file.
		activity.audioCacheService.queueLoad("Audio77668_cache.dat");

    }

    @Override
    public void onServiceDisconnected(ComponentName className)
    {
        activity.cacheBound = false;
        activity.cacheStore = null;
    }

}
