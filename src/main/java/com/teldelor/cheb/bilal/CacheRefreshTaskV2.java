/*
 * Same reconciliation as CacheRefreshTask for an Audio77665: walks the playlist off the UI thread,
 * clearing flags on complete items, requeueing queued downloads when the connection is fast,
 * stopping stale PLAYING or STREAMING entries and stamping the audio service's current item. The
 * Boolean result tells onPostExecute whether to refresh the list adapter.
 */
package com.teldelor.cheb.bilal;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTaskV2 extends AsyncTask {
    /**
     * No constructor assigns this; it must be set before execute, as doInBackground reads it
     * immediately.
     */
    Audio77665 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        // Any flag or status write sets this, and only then is the list redrawn.
        boolean update = false;
        if (activity.playlist != null && activity.cacheService != null) {
            boolean networkOk = NetworkChecker.isConnected();
            // Both network checks run once per pass; items later in the loop see the same values.
            boolean fastConnection = NetworkChecker.isFastConnection();
            if (activity.audioService != null) {
                // Every playing-state decision below requires the service to hold this same
                // playlist.
                boolean servicePlayMatch = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                AudioItem serviceCurrentItem = servicePlayMatch ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int playlistCount = activity.playlist.size();

                // Checked before each item, so cancellation stops the walk mid-playlist while
                // earlier writes remain.
                for (int i = 0; i < playlistCount && !isCancelled(); i++) {
                    AudioItem thisItem = activity.playlist.getItem(i);
                    if (thisItem != null) {
                        String thisItemUrl = thisItem.getUri();
                        boolean thisItemIsPlaying = thisItem.isSameItem(serviceCurrentItem);

                        if (activity.cacheService.hasItem(thisItemUrl)) {
                            CacheItem cacheContainerForItem = activity.cacheService.getItem(thisItemUrl);
			                
                            /*
                                Clear the flag on complete items, unless the item is
                                in use while the network is available.
                             */
                            if (cacheContainerForItem.isComplete() &&
                                    !(networkOk && Audio77665.isCached(activity, thisItemUrl))) {
                                // Example: a complete item with the network down loses its flag;
                                // online and cached per Audio77665.isCached, it keeps it.
                                activity.cacheService.setItemFlag(thisItemUrl, false);
                                update = true;
                            }

                            CacheState state = cacheContainerForItem.getState();
				
                            /*
                                Request queued downloads again when a fast connection is available.
                             */
                            if (fastConnection && state == CacheState.QUEUED) {
                                // A queued live stream or non-cacheable item gets no request and
                                // remains queued.
                                if (thisItem.isCacheable() && !thisItem.getType().isLiveStream()) {
                                    activity.cacheService.requestDownload(thisItem.getUri(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // Mark it stopped if it isn't the item the service is playing
                                if (!servicePlayMatch || !thisItemIsPlaying) {
                                    // Example: the service now plays item 3, so item 1, still
                                    // marked STREAMING, becomes STOPPED.
                                    activity.cacheService.setItemStatus(thisItemUrl, CacheState.STOPPED);
                                    update = true;
                                }
                            }
                        }

                        // Runs whether or not the cache had an entry; a service neither playing
                        // nor paused leaves the status untouched.
                        if (servicePlayMatch && thisItemIsPlaying) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.cacheService.setItemStatus(thisItemUrl, CacheState.STREAMING);
                                } else {
                                    activity.cacheService.setItemStatus(thisItemUrl, CacheState.PLAYING);
                                }
                                update = true;
                            } else if (activity.audioService.isPaused()) {
                                activity.cacheService.setItemStatus(thisItemUrl, CacheState.PAUSED);
                                update = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service bound, states are left alone and only flags are cleared.
                int playlistCount = activity.playlist.size();
                for (int i = 0; i < playlistCount && !isCancelled(); i++) {
                    AudioItem thisItem = activity.playlist.getItem(i);
                    if (thisItem != null) {
                        String thisItemUrl = thisItem.getUri();
                        if (activity.cacheService.hasItem(thisItemUrl)) {
                            CacheItem cacheContainerForItem = activity.cacheService.getItem(thisItemUrl);

                                /*
                                    Clear the flag on complete items, unless the item is
                                    in use while the network is available.
                                 */
                            if (cacheContainerForItem.isComplete() && !(networkOk && Audio77665.isCached(activity, thisItemUrl))) {
                                activity.cacheService.setItemFlag(thisItemUrl, false);
                                update = true;
                            }
                        }
                    }
                }
            }
        }
        // Boxed so it passes through AsyncTask's Object result to onPostExecute.
        return new Boolean(update);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean updateAssets = (Boolean) result;
        // Cancelled or unchanged runs skip the adapter refresh.
        if (!isCancelled() && updateAssets) {
            BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
