package com.teldelor.cheb.bilal;

// Updates the cache entry of a url once its cached file is deleted, or reports the failure.
final class FileCheckCallback {
	final AudioCacheService service;
	final String url;
	final String path;

	FileCheckCallback(AudioCacheService service, String url, String path) {
		this.service = service;
		this.url = url;
		this.path = path;
	}

	final void onFileDeleted() {
		service.setItemFlag(url, false);
		service.setItemStatus(url, CacheState.READY);
		service.broadcastDeleted(url, path);
	}

	final void onDeleteFailed(String message) {
		service.broadcastErrorMessage(url, message);
	}
}
