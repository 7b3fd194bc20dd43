package com.teldelor.cheb.bilal;

// State of a cache entry; its name() is broadcast as extra STATUS.
enum CacheState {
	NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
}
