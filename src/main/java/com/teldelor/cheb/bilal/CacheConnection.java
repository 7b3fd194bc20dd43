/*
 * Connection callback for the cache service. On connect it stores the service in the owner, marks
 * it bound and queues a load of the named cache file. On disconnect it clears both the bound flag
 * and the owner's cache store.
 */
package com.teldelor.cheb.bilal;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection implements ServiceConnection {

	CacheConnection(Audio77664 owner) {
		this.owner = owner;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		owner.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		owner.cacheBound = true;
		// The load is queued only after the service reference and the bound flag are set on the
		// owner.
		owner.cacheService.queueLoad("Audio77664_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		owner.cacheBound = false;
		// The store is dropped together with the binding, so the owner holds no cache data from a
		// disconnected service.
		owner.cacheStore = null;
	}

	final Audio77664 owner;
}
