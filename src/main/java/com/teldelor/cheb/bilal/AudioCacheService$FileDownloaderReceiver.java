/*
 * Maps the file downloader's broadcasts onto the owning AudioCacheService's cache and republishes
 * them as audio-cache broadcasts. Each branch reads the source URL and ignores the broadcast
 * unless that URL is non-empty and already has an item in service.cache. It then updates the
 * item's status, and on success its flag, before notifying listeners. Progress and success forward
 * the target path, and success also forwards the autoplay choice. Cancellation only updates the
 * status, while errors forward either the downloader's message or a generic error.
 */
package com.teldelor.cheb.bilal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(final AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        boolean isAutoPlay;
        String fromUrl;
        String filePath;
        String errorMessage;
        // The DOWNLOADING test is a separate if rather than part of the chain below; since an
        // intent carries one action, at most one branch runs.
        final String action = intent.getAction();

        // --- downloading.
        if ("com.teldelor.cheb.bilal.FileDownloader.broadcast.DOWNLOADING"
                .equals(action)) {
            fromUrl = intent.getStringExtra("com.teldelor.cheb.bilal.extra.FROM_URI");
            // Broadcasts for URLs the cache holds no item for are dropped, so only downloads the
            // cache already knows about change state or reach listeners.
            if ((fromUrl != null) && (fromUrl.length() > 0)
                    && (service.cache.hasItem(fromUrl))) {
                filePath = intent.getStringExtra("com.teldelor.cheb.bilal.extra.TO_PATH");
                service.cache.setItemStatus(fromUrl,
                        CacheState.DOWNLOADING);
                service.broadcastDownloading(fromUrl, filePath);
            }
        }

        // --- downloaded.
        if ("com.teldelor.cheb.bilal.FileDownloader.broadcast.DOWNLOADED"
                .equals(action)) {
            fromUrl = intent.getStringExtra("com.teldelor.cheb.bilal.extra.FROM_URI");
            if ((fromUrl != null) && (fromUrl.length() > 0)
                    && (service.cache.hasItem(fromUrl))) {
                filePath = intent.getStringExtra("com.teldelor.cheb.bilal.extra.TO_PATH");
                // The item is marked downloaded through its flag as well as its status; deleteItem
                // clears the same flag when it finds the file gone.
                service.cache.setItemFlag(fromUrl, true);
                service.cache.setItemStatus(fromUrl,
                        CacheState.DOWNLOADED);
                isAutoPlay = intent.getBooleanExtra(
                        "com.teldelor.cheb.bilal.extra.AUTOPLAY",
                        false);
                service.broadcastDownloaded(fromUrl, filePath, isAutoPlay);
            }

            // --- download cancelled.
        } else if ("com.teldelor.cheb.bilal.FileDownloader.broadcast.CANCELLED"
                .equals(action)) {
            fromUrl = intent.getStringExtra("com.teldelor.cheb.bilal.extra.FROM_URI");
            if ((fromUrl != null)
                    && (fromUrl.length() > 0)
                    && (service.cache.hasItem(fromUrl))) {
                service.cache.setItemStatus(fromUrl,
                        CacheState.CANCELLED);
            }

            // --- download error.
        } else if ("com.teldelor.cheb.bilal.FileDownloader.broadcast.ERROR"
                .equals(action)) {
            fromUrl = intent.getStringExtra("com.teldelor.cheb.bilal.extra.FROM_URI");
            if ((fromUrl != null) && (fromUrl.length() > 0
                    && (service.cache.hasItem(fromUrl)))) {
                service.cache.setItemStatus(fromUrl, CacheState.ERROR);
                // --- custom broadcast.
                errorMessage = intent.getStringExtra(
                        "com.teldelor.cheb.bilal.extra.ERROR_MESSAGE");
                // A non-empty ERROR_MESSAGE goes out in the FILE extra of the audio-cache ERROR
                // broadcast; otherwise that extra is empty. For example, the message "timeout"
                // yields FILE="timeout", and no message yields FILE="".
                if ((errorMessage != null) && (errorMessage.length() > 0)) {
                    service.broadcastFileError(errorMessage);
                    // --- generic broadcast.
                } else {
                    service.broadcastError();
                }
            }
        }
    }
}
