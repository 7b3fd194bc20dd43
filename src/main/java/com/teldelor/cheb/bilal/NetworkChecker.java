package com.teldelor.cheb.bilal;

import android.os.Environment;

// Gates for the cache. Its callers have no Context, so the state of the external storage, where the cached
// files live, decides: "connected" = cached files can be read, "fast connection" = downloads can be written.
final class NetworkChecker {
	private NetworkChecker() {
	}

	static boolean isConnected() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	static boolean isFastConnection() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
