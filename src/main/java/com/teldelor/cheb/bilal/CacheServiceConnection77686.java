/*
 * Handles the cache service binding for the Audio77686 player. On connect it stores the service,
 * sets cacheBound and calls queueLoad with the player's cache file name. On disconnect it clears
 * cacheBound and sets cacheStore to null.
 */
package com.teldelor.cheb.bilal;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection77686 implements ServiceConnection {
    final Audio77686 player;

    CacheServiceConnection77686(Audio77686 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The casts require the binder to be a ServiceBinder holding an AudioCacheService.
        this.player.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.player.cacheBound = true;
        this.player.audioCacheService.queueLoad("Audio77686_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.player.cacheBound = false;
        this.player.cacheStore = null;
    }
}
