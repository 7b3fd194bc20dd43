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
		owner.pendingFlag = true;
		owner.cacheService.queueLoad("Audio77664_cache.dat");
		Audio77664.access$4600();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		owner.pendingFlag = false;
		Audio77664.access$7400(owner);
		Audio77664.access$4600();
	}

	final Audio77664 owner;
}
