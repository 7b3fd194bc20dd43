/*
 * Reacts to the playlist manager's broadcasts on the owning screen. A loaded or expanded playlist
 * replaces the owner's playlist, keeps the user's current repeat mode and play order, and is
 * pushed to the audio service when that service is idle or on the same playlist. A NOT_LOADED
 * broadcast starts an expand, which chains loading into expanding. An error broadcast with
 * ERROR_EXPANDING hides the refresh progress.
 */
package com.teldelor.cheb.bilal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77665$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio77665 owner;
	
	public Audio77665$PlaylistManagerReceiver(Audio77665 client){
		owner = client;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
        
        final String action = intent.getAction();
        if ("com.teldelor.cheb.bilal.Audio77665.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)){
        	// Computed before owner.playlist is replaced, so the comparison is with the playlist
        	// that was shown until now; true also when the service has no playlist at all.
        	boolean playingTrack = ((owner.audioService != null) &&
        			(owner.audioService.getPlaylist() == null ||
        			(owner.audioService.getPlaylist().isSamePlaylist(owner.playlist))));
        	// Read before the swap so the user's repeat and order settings carry over to the new
        	// playlist instead of the stored ones.
        	RepeatMode savedRepeatMode = owner.getRepeatMode();
        	PlayOrder savedPlayOrder = owner.getPlaylistMode();
        	// Reads the playlist through the manager's static getter; a null result leaves the
        	// screen unchanged.
        	Playlist playlist = Audio77665_PlaylistManager.getPlaylist();
        	if (playlist != null){
	        	owner.playlist = playlist;
	        	owner.playlist.setRepeatMode(savedRepeatMode);
	        	owner.playlist.setPlayOrder(savedPlayOrder);
	        	owner.syncServicePlaylist(owner.playlist);
				owner.refreshListAdapter(owner.getListView());
				owner.updateModeIcons();
				owner.savePlaylist();
	   			// The service is switched to the new playlist and reset only when it was idle or
	   			// on the same playlist, so playback of a different playlist goes on.
	   			if (playingTrack) {
	   				owner.audioService.setPlaylist(owner.playlist);
					owner.audioService.resetState();
	   			}
				owner.prepareTrack();
				owner.updateSeekBar();
				owner.updateTimeDisplay();
		   		// The ticker is restarted only for a paused playlist, matching what the audio
		   		// receiver does on a Paused state.
		   		if ((owner.audioService != null) && owner.isPlayingPlaylist() 
		   				&& (owner.audioService.getState() == PlayerState.Paused)){
		   			owner.startTicker();
		   		}
	        	owner.refreshPlaylistViews();
        	}
        }
        else if ("com.teldelor.cheb.bilal.Audio77665.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)){
        	// A failed load, for example a stale or missing cache, falls back to expanding the
        	// playlist.
        	owner.expandPlaylist();
        }
        else if ("com.teldelor.cheb.bilal.Audio77665.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)){
        	boolean playingTrack = ((owner.audioService != null) &&
        			(owner.audioService.getPlaylist() == null ||
        			(owner.audioService.getPlaylist().isSamePlaylist(owner.playlist))));
        	RepeatMode savedRepeatMode = owner.getRepeatMode();
        	PlayOrder savedPlayOrder = owner.getPlaylistMode();
        	Playlist playlist = Audio77665_PlaylistManager.getPlaylist();
        	if (playlist != null){
	        	owner.playlist = playlist;
	        	owner.playlist.setRepeatMode(savedRepeatMode);
	        	owner.playlist.setPlayOrder(savedPlayOrder);
	        	owner.syncServicePlaylist(owner.playlist);
				owner.refreshListAdapter(owner.getListView());
				owner.updateModeIcons();
	   			if (playingTrack) {
	   				owner.audioService.setPlaylist(owner.playlist);
					owner.audioService.resetState();
	   			}
	        	owner.refreshPlaylistViews();
        	}
        	// Progress is hidden even when no playlist could be read, so the refresh indicator
        	// always stops after an expand broadcast.
        	owner.hideRefreshProgress();
        }
        else if ("com.teldelor.cheb.bilal.Audio77665.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)){
        	// nothing to do
        }
        
        // error broadcast
        else if ("com.teldelor.cheb.bilal.Audio77665.PlaylistManager.broadcast.ERROR".equals(action)){
        	String statusName = intent
        			.getStringExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.STATUS");
        	if (statusName != null){
        		// Only ERROR_EXPANDING gets a response; every other error status is ignored.
        		PlaylistStatus status = PlaylistStatus.valueOf(statusName);
        		switch (status){
        		case ERROR_EXPANDING:
        			owner.hideRefreshProgress();
        			break;
        		default:
        			break;
        		}
        	}
        }
    } // onReceive
}
