/*
 * Links a player screen to the cache service: on connect it stores the service on Audio77671,
 * marks it bound and queues a load of "Audio77671_cache.dat".
 */
package com.teldelor.cheb.bilal;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection77671 implements ServiceConnection {
    final Audio77671 player;

    CacheServiceConnection77671(Audio77671 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.player.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.player.cacheBound = true;
        this.player.audioCacheService.queueLoad("Audio77671_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // This runs when the connection is lost, not on unbind, so the player also drops its cache
        // store here.
        this.player.cacheBound = false;
        this.player.cacheStore = null;
    }
}
