/*
 * Handles each request on the IntentService worker thread. It takes the map from the intent,
 * writes it with AudioCacheMap.write to a private app file, and replies with SAVED, CANCELLED or
 * ERROR, each naming the file. Nothing is written when the file name or the map is missing.
 */
package com.teldelor.cheb.bilal;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

// Writes the cache index (extra AUDIO_CACHE) to the private file named by extra FILENAME.
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("com.teldelor.cheb.bilal.extra.FILENAME");
		AudioCacheMap cache = intent.getParcelableExtra("com.teldelor.cheb.bilal.extra.AUDIO_CACHE");
		if ((filename == null) || (filename.length() == 0) || (cache == null)) {
			broadcast("ERROR", filename);
			return;
		}
		try {
			// MODE_PRIVATE replaces any earlier content, so the file holds only the latest index.
			OutputStream out = openFileOutput(filename, MODE_PRIVATE);
			try {
				cache.write(out);
			} finally {
				// The close runs even when write throws, and a failure in close is reported as
				// ERROR like any other IOException.
				out.close();
			}
			broadcast("SAVED", filename);
		} catch (InterruptedIOException e) {
			broadcast("CANCELLED", filename);
		} catch (IOException e) {
			broadcast("ERROR", filename);
		}
	}

	private void broadcast(String what, String filename) {
		Intent intent = new Intent("com.teldelor.cheb.bilal.AudioCacheSaver.broadcast." + what);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.teldelor.cheb.bilal.extra.FILENAME", filename);
		sendBroadcast(intent);
	}
}
