/*
 * Reconciles the cache service's per-item flags and states with the Audio77668 playlist and the
 * player's state off the main thread. doInBackground returns whether anything was changed, and
 * onPostExecute then refreshes the list adapter. With the audio service present it clears stale
 * flags, requests downloads, stops items wrongly shown as playing and marks the current track.
 * Without the service it only clears flags.
 */
package com.teldelor.cheb.bilal;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask {

	/**
	 * Must be assigned before execute, because doInBackground dereferences it without a null
	 * check.
	 */
	Audio77668 activity;
	
	@Override
	protected Object doInBackground(Object[] params)
	{
		boolean changed = false;
		
		if ((activity.playlist != null) && (activity.audioCacheService != null))
		{
			// Both connectivity checks are sampled once per run, so a change during the loop is
			// only seen on the next execution.
			boolean wifiConnected = NetworkChecker.isConnected();
			boolean cacheEnabled = NetworkChecker.isFastConnection();
			if (activity.audioService != null) {
				boolean isCurrentPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
				// When the service is playing a different playlist, the comparison item is
				// AudioItem.empty(), and isCurrentTrack is also gated by isCurrentPlaylist below.
				AudioItem currentItem = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
				int playlistSize = activity.playlist.size();
				for (int i = 0; i < playlistSize; i++)
				{
					// Cancellation is checked before each item; on cancel the task returns
					// whatever changes it has already made.
					if (!isCancelled())
					{
						AudioItem item = activity.playlist.getItem(i);
						if (item != null)
						{
							String itemPath = item.getUri();
							boolean isCurrentTrack = item.isSameItem(currentItem);
							if (activity.audioCacheService.hasItem(itemPath))
							{
								CacheItem cacheItem = activity.audioCacheService.getItem(itemPath);
								if (cacheItem.isComplete())
								{
									// A complete item loses its flag when isConnected reports
									// false or the track is not found by isTrackCached.
									if (!wifiConnected || !Audio77668.isTrackCached(activity, itemPath))
									{
										activity.audioCacheService.setItemFlag(itemPath, false);
										changed = true;
									}
								}
								CacheState state = cacheItem.getState();
								// A download is requested only for a QUEUED item on a fast
								// connection, and only if the item is cacheable and not a live
								// stream.
								if (cacheEnabled && (state == CacheState.QUEUED))
								{
									if (item.isCacheable())
									{
										if (!item.getType().isLiveStream())
										{
											activity.audioCacheService.requestDownload(item.getUri(), false, false);
										}
									}
								}
								else if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING))
								{
									// It is not the current track
									if (!isCurrentPlaylist || !isCurrentTrack)
									{
										// Setting the item to STOPPED leaves only the current
										// track able to show a playing or streaming state.
										activity.audioCacheService.setItemStatus(itemPath, CacheState.STOPPED);
										changed = true;
									}
								}
							}
							// Mark the playback state of the current track
							if (isCurrentPlaylist && isCurrentTrack)
							{
								// This runs even when the cache service has no entry for the item.
								// A stopped player leaves the status unchanged, and only playing
								// (streaming or not) or paused sets a new state.
								if (activity.audioService.isPlaying())
								{
									if (activity.audioService.isStreaming())
									{
										activity.audioCacheService.setItemStatus(itemPath, CacheState.STREAMING);
										changed = true;
									}
									else
									{
										activity.audioCacheService.setItemStatus(itemPath, CacheState.PLAYING);
										changed = true;
									}
								}
								else if (activity.audioService.isPaused())
								{
									activity.audioCacheService.setItemStatus(itemPath, CacheState.PAUSED);
									changed = true;
								}
								
							}
						}
					}
					else
					{
						return changed;
					}
				}
			}
			else
			{
				// audio service not running
				int playlistSize = activity.playlist.size();
				// With no audio service there is no current track, so this loop only repeats the
				// flag check and does no status updates or downloads.
				for (int i = 0; i < playlistSize; i++)
				{
					if (!isCancelled())
					{
						AudioItem item = activity.playlist.getItem(i);
						if (item != null)
						{
							String itemPath = item.getUri();
							if (activity.audioCacheService.hasItem(itemPath)) {
								CacheItem cacheItem = activity.audioCacheService.getItem(itemPath);
								if (cacheItem.isComplete())
								{
									if (!wifiConnected || !Audio77668.isTrackCached(activity, itemPath))
									{
										activity.audioCacheService.setItemFlag(itemPath, false);
										changed = true;
									}
						    	}
					    	}
						}
					}
					else
					{
						return changed;
					}
				}
			}
		}
		// Returns false when the playlist or the cache service is missing.
		return changed;
	}

	@Override
	protected void onCancelled()
	{
	}

	@Override
	protected void onPostExecute(Object result)
	{
		// The result is the Boolean that doInBackground returned.
		boolean changed = ((Boolean) result).booleanValue();
		// The adapter is refreshed only when the task was not cancelled and at least one item
		// changed.
		if (!isCancelled() && changed) {
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}

}
