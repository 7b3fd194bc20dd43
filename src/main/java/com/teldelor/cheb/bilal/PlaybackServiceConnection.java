package com.teldelor.cheb.bilal;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, gives the playback service to the activity and brings the seek bar, title, ticker,
 * playlist and mode icons in line with it.
 */
final class PlaybackServiceConnection implements ServiceConnection {
	final Audio77665 activity;
	
	PlaybackServiceConnection(Audio77665 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        ServiceBinder binder = (ServiceBinder) iBinder;
        activity.audioService = (AudioService) binder.getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        if (activity.isPlayingPlaylist() && activity.audioService.isPrepared()) {
            // the track may have changed while the screen was away
            activity.setTrackTitle(activity.audioService.getNowPlayingText());
        }
        Audio77665.refreshPlaybackUi();
        
        // If the service is paused, blink the current time
        if (activity.audioService.getState() == PlayerState.Paused) {
        	Audio77665.startTicker(activity);
        }
        
        // Sync interface assets against the playlist stored in the service
        if (activity.playlist != null && activity.audioService != null) {
	        Playlist servicePlaylist = activity.audioService.getPlaylist();
	        // An empty service playlist is handled the same as a missing one.
	        if (servicePlaylist == null || servicePlaylist.size() == 0) {
	        	// If the service has no playlist, hand it ours
		        activity.audioService.setPlaylist(activity.playlist);
		        // Both branches call resetState and setAutoResume once the playlist has changed
		        // hands.
		        activity.audioService.resetState();
		        activity.audioService.setAutoResume(Audio77665.shouldAutoResume());
	        } else {
	        	// Otherwise adopt the service's playlist if ours can be replaced by it
	        	if (activity.playlist.isSamePlaylist(servicePlaylist)) {
			        // From here the activity, the service and the adapter all share one Playlist
			        // object. A different service playlist is left alone and ours is kept.
			        activity.playlist = servicePlaylist;
		        	activity.audioService.resetState();
		        	activity.audioService.setAutoResume(Audio77665.shouldAutoResume());
		        	PlaylistAdapter listAdapter = ((PlaylistAdapter)activity.getListAdapter());
		        	if (listAdapter != null) {
		        		listAdapter.setPlaylist(servicePlaylist);
		        	}
	        	}
	        }
	        
	        // Restore the list state if a sync was requested
	        if (activity.needsListSync) {
	        	// The request is cleared right after the first track is played, so it acts once
	        	// per request.
	        	Audio77665.playFirstTrack(activity);
	        	Audio77665.clearListSyncRequest(activity);
	        }
        }
        // Mode icons are refreshed on every connect, even when there is no playlist.
        Audio77665.updateModeIcons(activity);
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared. audioService keeps its reference after a disconnect.
        activity.serviceBound = false;
	}
}
