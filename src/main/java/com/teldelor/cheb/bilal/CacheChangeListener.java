package com.teldelor.cheb.bilal;

// Broadcasts the state changes of the service's own cache.
final class CacheChangeListener implements CacheListener {
	final AudioCacheService service;

	CacheChangeListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public final void onStatusChanged(String url, CacheState state) {
		service.broadcastStatusChange(url, state);
	}
}
