/*
 * Reacts to the cache broadcasts on behalf of an Audio77664 screen. When a broadcast carries the
 * AUTOPLAY flag, it plays the playlist track whose uri the broadcast names. After every broadcast
 * it starts a CacheRefreshTask on the owner. It reads and writes the owner's playlist and
 * backgroundTask fields, so it always acts on the screen it was built with.
 */
package com.teldelor.cheb.bilal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;

public class Audio77664$AudioCacheServiceReceiver extends BroadcastReceiver {

    final Audio77664 owner;

    public Audio77664$AudioCacheServiceReceiver(Audio77664 client) {
        owner = client;
    }

    //	The cache service's broadcasts after which the list's cache state is refreshed
    static IntentFilter filter() {
        IntentFilter filter = new IntentFilter("com.teldelor.cheb.bilal.AudioCache.broadcast.LOADED");
        filter.addAction("com.teldelor.cheb.bilal.AudioCache.broadcast.DOWNLOADED");
        filter.addAction("com.teldelor.cheb.bilal.AudioCache.broadcast.ALREADY_IN_CACHE");
        filter.addAction("com.teldelor.cheb.bilal.AudioCache.broadcast.DELETED");
        filter.addAction("com.teldelor.cheb.bilal.AudioCache.broadcast.ERROR");
        // A broadcast that carries CATEGORY_DEFAULT matches this filter only if the filter lists
        // that category too.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //	"Download and play": the track plays once its copy is in the cache
        if (intent.getBooleanExtra("com.teldelor.cheb.bilal.extra.AUTOPLAY", false) && owner.playlist != null) {
            int index = owner.playlist.indexOfUri(intent.getStringExtra("com.teldelor.cheb.bilal.extra.FROM_URI"));
            // A -1 from indexOfUri plays nothing, so playTrack only ever gets an index the
            // playlist returned.
            if (index != -1) {
                owner.playTrack(index);
            }
        }
        // An AsyncTask instance can run only once, so a new task is built only when there is none
        // or the last one has finished; a broadcast that arrives while a refresh is pending or
        // running starts nothing.
        if (owner.backgroundTask == null || owner.backgroundTask.getStatus() == AsyncTask.Status.FINISHED) {
            owner.backgroundTask = new CacheRefreshTask(owner);
            owner.backgroundTask.execute();
        }
    }
}
