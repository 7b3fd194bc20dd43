package com.teldelor.cheb.bilal;

// Told when the state of a cache entry changes.
interface CacheListener {
	void onStatusChanged(String url, CacheState state);
}
