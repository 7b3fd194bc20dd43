/*
 * Applies the cache saver's result broadcasts to the owning AudioCacheService and finishes the
 * save-then-load sequence that queueLoad starts. Only a broadcast whose filename equals
 * service.savingFile is acted on. SAVED, CANCELLED and ERROR each republish the outcome, clear the
 * saving state and then start any load waiting in pendingLoadFile, so a queued load runs whether
 * or not the save succeeded.
 */
package com.teldelor.cheb.bilal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(final AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String filename;
        final String action = intent.getAction();

        // --- saved.
        if ("com.teldelor.cheb.bilal.AudioCacheSaver.broadcast.SAVED"
                .equals(action)) {
            filename = intent.getStringExtra("com.teldelor.cheb.bilal.extra.FILENAME");
            if ((filename != null) && (filename.equals(service.savingFile))) {
                service.broadcastSaved(filename);
                service.saving = false;
                service.savingFile = "";
                // Example: queueLoad("b.dat") while "a.dat" is current sets pendingLoadFile to
                // "b.dat" and saves "a.dat"; this SAVED broadcast for "a.dat" then calls
                // loadCache("b.dat").
                if ((service.pendingLoadFile != null)
                        && (service.pendingLoadFile.length() > 0)) {
                    service.loadCache(service.pendingLoadFile);
                    // It is cleared after the call because loadCache reads this name and clears it
                    // only when it matches; emptying it here stops a later save result from
                    // starting the same load again.
                    service.pendingLoadFile = "";
                }
            }

            // --- cancelled.
        } else if ("com.teldelor.cheb.bilal.AudioCacheSaver.broadcast.CANCELLED"
                .equals(action)) {
            filename = intent.getStringExtra("com.teldelor.cheb.bilal.extra.FILENAME");
            if ((filename != null) && (filename.equals(service.savingFile))) {
                service.broadcastCancelled(filename);
                service.saving = false;
                service.savingFile = "";
                // This is the same hand-off as after a successful save: a cancelled save still
                // lets the waiting load go ahead.
                if ((service.pendingLoadFile != null)
                        && (service.pendingLoadFile.length() > 0)) {
                    service.loadCache(service.pendingLoadFile);
                    service.pendingLoadFile = "";
                }
            }

            // --- error.
        } else if ("com.teldelor.cheb.bilal.AudioCacheSaver.broadcast.ERROR"
                .equals(action)) {
            filename = intent.getStringExtra("com.teldelor.cheb.bilal.extra.FILENAME");
            if ((filename != null) && (filename.equals(service.savingFile))) {
                service.broadcastError();
                service.saving = false;
                service.savingFile = "";
                if ((service.pendingLoadFile != null)
                        && (service.pendingLoadFile.length() > 0)) {
                    service.loadCache(service.pendingLoadFile);
                    service.pendingLoadFile = "";
                }
            }
        }
    }
}
