/*
 * Handles each request on the IntentService worker thread. It reads the saved index with
 * AudioCacheMap.read, sets the cache folder on the map, and replies with a LOADED broadcast
 * carrying the map, or with ERROR or CANCELLED and no map. Every reply names the requested file so
 * a receiver can match it.
 */
package com.teldelor.cheb.bilal;

import android.app.IntentService;
import android.content.Intent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

// Reads the cache index from the private file named by extra FILENAME and hands it back as extra AUDIO_CACHE.
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("com.teldelor.cheb.bilal.extra.FILENAME");
		if ((filename == null) || (filename.length() == 0)) {
			broadcast("ERROR", filename, null);
			return;
		}
		AudioCacheMap cache;
		try {
			InputStream in = openFileInput(filename);
			try {
				cache = AudioCacheMap.read(in);
			} finally {
				in.close();
			}
		} catch (FileNotFoundException e) {
			// --- no index saved yet: start with an empty cache.
			cache = new AudioCacheMap();
		} catch (InterruptedIOException e) {
			// InterruptedIOException is a subclass of IOException, so its catch must come first
			// for it to be reported as CANCELLED.
			broadcast("CANCELLED", filename, null);
			return;
		} catch (IOException e) {
			broadcast("ERROR", filename, null);
			return;
		}
		// read leaves the folder empty, so it is set here on a loaded map and on a fresh empty map
		// alike.
		cache.setCacheFolder(AudioCacheMap.cacheFolder(this));
		broadcast("LOADED", filename, cache);
	}

	private void broadcast(String what, String filename, AudioCacheMap cache) {
		Intent intent = new Intent("com.teldelor.cheb.bilal.AudioCacheLoader.broadcast." + what);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.teldelor.cheb.bilal.extra.FILENAME", filename);
		if (cache != null) {
			intent.putExtra("com.teldelor.cheb.bilal.extra.AUDIO_CACHE", cache);
		}
		sendBroadcast(intent);
	}
}
