package com.teldelor.cheb.bilal;

// Broadcasts the state changes of a cache loaded from a file.
final class CacheLoadListener implements CacheListener {
	final AudioCacheService$AudioCacheLoaderReceiver receiver;

	CacheLoadListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public final void onStatusChanged(String url, CacheState state) {
		receiver.service.broadcastStatusChange(url, state);
	}
}
