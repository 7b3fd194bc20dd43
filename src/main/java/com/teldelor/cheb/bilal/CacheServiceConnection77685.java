/*
 * Handles the cache service binding for the Audio77685 player. On connect it stores the service,
 * sets cacheBound and calls queueLoad with the player's cache file name. On disconnect it clears
 * cacheBound and calls Audio77685.clearCacheStore.
 */
package com.teldelor.cheb.bilal;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection77685 implements ServiceConnection {
    final Audio77685 player;

    CacheServiceConnection77685(Audio77685 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.player.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.player.cacheBound = true;
        this.player.audioCacheService.queueLoad("Audio77685_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.player.cacheBound = false;
        Audio77685.clearCacheStore(this.player);
    }
}
