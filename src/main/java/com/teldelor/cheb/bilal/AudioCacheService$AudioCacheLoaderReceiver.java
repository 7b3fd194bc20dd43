/*
 * Applies the cache loader's result broadcasts to the owning AudioCacheService. It acts only on a
 * broadcast whose filename matches service.loadingFile, so results for a load that was superseded
 * are dropped. On LOADED it installs the delivered cache and records its file name. On LOADED,
 * CANCELLED and ERROR alike it republishes the outcome and clears the loading state.
 */
package com.teldelor.cheb.bilal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(final AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String filename;
        final String action = intent.getAction();

        // --- loaded.
        if ("com.teldelor.cheb.bilal.AudioCacheLoader.broadcast.LOADED"
                .equals(action)) {
            filename = intent.getStringExtra("com.teldelor.cheb.bilal.extra.FILENAME");
            if ((filename != null) && (filename.equals(service.loadingFile))) {
                service.cacheFileName = filename;
                // The parcelled cache replaces the in-memory one wholesale, and cacheFileName now
                // names it, so a later queueLoad of a different file saves to this name first.
                service.cache = (AudioCacheMap) intent.getParcelableExtra("com.teldelor.cheb.bilal.extra.AUDIO_CACHE");
                if (filename.equals(service.pendingLoadFile)) {
                    service.pendingLoadFile = "";
                }
                // A listener is attached here because the one set in onCreate belonged to the
                // cache object that was just replaced.
                service.cache.setListener(new CacheLoadListener(this));
                service.broadcastLoaded(filename);
                service.loading = false;
                service.loadingFile = "";
            }

            // --- cancelled.
        } else if ("com.teldelor.cheb.bilal.AudioCacheLoader.broadcast.CANCELLED"
                .equals(action)) {
            filename = intent.getStringExtra("com.teldelor.cheb.bilal.extra.FILENAME");
            if ((filename != null) && (filename.equals(service.loadingFile))) {
                service.broadcastCancelled(filename);
                service.loading = false;
                service.loadingFile = "";
            }

            // --- error.
        } else if ("com.teldelor.cheb.bilal.AudioCacheLoader.broadcast.ERROR"
                .equals(action)) {
            filename = intent.getStringExtra("com.teldelor.cheb.bilal.extra.FILENAME");
            if ((filename != null) && (filename.equals(service.loadingFile))) {
                service.broadcastError();
                service.loading = false;
                service.loadingFile = "";
            }
        }
    }
}
