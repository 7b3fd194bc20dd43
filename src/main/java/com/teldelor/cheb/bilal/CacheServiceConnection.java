/*
 * Binds an Audio77665 to the cache service: on connect it stores the service, sets cacheBound and
 * queues loading of the cache map file.
 */
package com.teldelor.cheb.bilal;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
	final Audio77665 activity;
	
	CacheServiceConnection(Audio77665 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        ServiceBinder binder = (ServiceBinder) iBinder;
        activity.cacheService = (AudioCacheService) binder.getService();
        activity.cacheBound = true;
        
        // Load the cache map
        activity.cacheService.queueLoad("Audio77665_cache.dat");
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
        activity.cacheBound = false;
		// On disconnect the bound flag drops and the activity's cache store is cleared.
		Audio77665.clearCacheStore(activity);
	}
}
