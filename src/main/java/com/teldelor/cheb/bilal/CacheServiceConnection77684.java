/*
 * Links a player screen to the cache service: on connect it stores the service on Audio77684,
 * marks it bound and queues a load of "Audio77684_cache.dat".
 */
package com.teldelor.cheb.bilal;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection77684 implements ServiceConnection {
    final Audio77684 player;

    CacheServiceConnection77684(Audio77684 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.player.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.player.cacheBound = true;
        this.player.audioCacheService.queueLoad("Audio77684_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // This runs when the connection is lost, not on unbind; the cache store is then cleared
        // through the static helper.
        this.player.cacheBound = false;
        Audio77684.clearCacheStore(this.player);
    }
}
