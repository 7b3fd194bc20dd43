/*
 * Walks the player's playlist off the UI thread and updates each item's entry in the cache
 * service. It clears flags on complete entries, requests downloads for queued ones on a fast
 * connection, and sets playing, streaming, paused or stopped status from the playback service. Any
 * change leads to one adapter refresh on the UI thread.
 */
package com.teldelor.cheb.bilal;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache entries of the shown playlist in line with the current playback state.
final class CacheStateUpdateTask77685 extends AsyncTask {
    /**
     * Must be assigned before execute, because doInBackground dereferences it without a check.
     */
    Audio77685 player;

    @Override
    protected final Object doInBackground(Object[] arguments) {
        boolean itemChanged = false;
        // Without a playlist or a cache service there is nothing to compare, so the task reports
        // no change.
        if (this.player.playlist == null || this.player.audioCacheService == null) {
            if (this.player.playlist == null || this.player.audioCacheService != null) {
                return new Boolean(false);
            }
            return new Boolean(false);
        } else {
            boolean online = NetworkChecker.isConnected();
            boolean wifi = NetworkChecker.isFastConnection();
            int size;
            int i;
            AudioItem item;
            String key;
            boolean current;
            CacheItem cacheItem;
            CacheState state;
            if (this.player.audioService != null) {
                Playlist audioPlaylist = this.player.audioService.getPlaylist();
                boolean activePlaylist = this.player.playlist.isSamePlaylist(audioPlaylist);
                // For a playlist the service isn't playing, items are compared with an empty item
                // instead of the service's current one.
                AudioItem activeItem = activePlaylist ? this.player.audioService.getCurrentItem() : AudioItem.empty();
                size = this.player.playlist.size();
                // isCancelled is checked on each pass, so a cancelled task stops between items;
                // null items are skipped.
                for (i = 0; i < size && !isCancelled(); i++) {
                    AudioItem playlistItem = this.player.playlist.getItem(i);
                    if (playlistItem != null) {
                        key = playlistItem.getUri();
                        current = playlistItem.isSameItem(activeItem);
                        if (this.player.audioCacheService.hasItem(key)) {
                            cacheItem = this.player.audioCacheService.getItem(key);
                            // A complete entry has its flag set to false unless the device is
                            // online and Audio77685.isItemCached confirms the key; when offline,
                            // every complete entry is affected.
                            if (cacheItem.isComplete() && !(online && Audio77685.isItemCached(this.player, key))) {
                                this.player.audioCacheService.setItemFlag(key, false);
                                itemChanged = true;
                            }
                            state = cacheItem.getState();
                            // On a fast connection, a queued item that is cacheable and not a live
                            // stream gets a download request, which does not count as a change.
                            // Otherwise a PLAYING or STREAMING entry is set to STOPPED unless it
                            // is the current item of the active playlist.
                            if (wifi && state == CacheState.QUEUED) {
                                if (playlistItem.isCacheable() && !playlistItem.getType().isLiveStream()) {
                                    this.player.audioCacheService.requestDownload(playlistItem.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!activePlaylist || !current)) {
                                this.player.audioCacheService.setItemStatus(key, CacheState.STOPPED);
                                itemChanged = true;
                            }
                        }
                        // The active playlist's current item takes STREAMING or PLAYING while the
                        // service plays and PAUSED when it is paused, and otherwise keeps its
                        // status. This runs even when the cache has no entry for the key.
                        if (activePlaylist && current) {
                            if (this.player.audioService.isPlaying()) {
                                if (this.player.audioService.isStreaming()) {
                                    this.player.audioCacheService.setItemStatus(key, CacheState.STREAMING);
                                    itemChanged = true;
                                } else {
                                    this.player.audioCacheService.setItemStatus(key, CacheState.PLAYING);
                                    itemChanged = true;
                                }
                            } else if (this.player.audioService.isPaused()) {
                                this.player.audioCacheService.setItemStatus(key, CacheState.PAUSED);
                                itemChanged = true;
                            }
                        }
                    }
                }
            } else {
                // Without a playback service only the completeness check runs, and statuses are
                // left untouched.
                size = this.player.playlist.size();
                for (i = 0; i < size && !isCancelled(); i++) {
                    item = this.player.playlist.getItem(i);
                    if (item != null) {
                        key = item.getUri();
                        if (this.player.audioCacheService.hasItem(key)) {
                            cacheItem = this.player.audioCacheService.getItem(key);
                            if (cacheItem.isComplete() && !(online && Audio77685.isItemCached(this.player, key))) {
                                this.player.audioCacheService.setItemFlag(key, false);
                                itemChanged = true;
                            }
                        }
                    }
                }
            }
            return new Boolean(itemChanged);
        }
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean stateChanged = (Boolean) result;
        // doInBackground returns a non-null Boolean on every path. The list is refreshed only when
        // a change was reported and the task was not cancelled.
        if (!isCancelled() && stateChanged.booleanValue()) {
            BaseAdapter listAdapter = (BaseAdapter) this.player.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A cancelled task gets this callback instead of onPostExecute, so no refresh happens.
     */
    @Override
    protected final void onCancelled() {
    }
}
