/*
 * Reacts to playlist manager broadcasts. After a load or an expand it takes the playlist from the
 * manager's static field, keeps the host's existing repeat mode and play order on it, and pushes
 * it to the service, the list and the mode indicators. The service's playback playlist is replaced
 * only when the service is bound and it was already the same playlist or had none. A NOT_LOADED
 * broadcast starts an expand, and an ERROR_EXPANDING status hides the refresh progress.
 */
package com.teldelor.cheb.bilal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 
 * 		RECEIVER CAN: Receive broadcasts from the PlaylistManager.
 * 
 * 
 */
public class Audio77671$PlaylistManagerReceiver
extends BroadcastReceiver { 
	
	final Audio77671 host;
	public Audio77671$PlaylistManagerReceiver(Audio77671 host) {
		this.host = host;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String BROADCAST_ACTION = intent.getAction();
		
		if ("com.teldelor.cheb.bilal.Audio77671.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(BROADCAST_ACTION)) {
			// The received playlist is held statically by the manager
			boolean shouldReloadPlaylist = true;
			// Leave the playback playlist unaltered unless it is the same playlist
			if (host.audioService == null || host.audioService.getPlaylist() != null && !host.audioService.getPlaylist().isSamePlaylist(host.playlist)) {
				shouldReloadPlaylist = false;
			}
			// Read before host.playlist is replaced, so the user's current modes are applied to
			// the new object.
			RepeatMode existingRepeatMode = host.getRepeatMode();
			PlayOrder existingPlayOrder = host.getPlayOrder();
			
			Playlist playlist = Audio77671_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				host.playlist = playlist;
				host.playlist.setRepeatMode(existingRepeatMode);
				host.playlist.setPlayOrder(existingPlayOrder);
				host.updateServicePlaylist(host.playlist);
				host.updatePlaylistListView(host.getListView());
				host.updateModeIndicators();
				host.savePlaylist();
				
				if (shouldReloadPlaylist) {
					// audioService is non-null here, because shouldReloadPlaylist is only true
					// when it is.
					host.audioService.setPlaylist(host.playlist);
					host.audioService.resetState();
				}
				
				Audio77671.updatePlayerInfo();
				host.updatePlayerControls();
				Audio77671.invalidateSeekBarAndTextView();
				// A paused current playlist gets its ticker restarted after the refresh.
				if (host.audioService != null && host.isPlayingCurrentPlaylist() && host.audioService.getState() == PlayerState.Paused) {
					host.startTicker();
				}
				Audio77671.updateState();
			}
		} else if ("com.teldelor.cheb.bilal.Audio77671.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(BROADCAST_ACTION)) {
			// A missing, stale or failed saved playlist is rebuilt by asking for an expand.
			host.expandPlaylist();
		} else if ("com.teldelor.cheb.bilal.Audio77671.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(BROADCAST_ACTION)) {
			
			boolean shouldReloadPlaylist = true;
			// Leave the playback playlist unaltered unless it is the same playlist
			if (host.audioService == null || host.audioService.getPlaylist() != null && !host.audioService.getPlaylist().isSamePlaylist(host.playlist)) {
				shouldReloadPlaylist = false;
			}
			RepeatMode existingRepeatMode = host.getRepeatMode();
			PlayOrder existingPlayOrder = host.getPlayOrder();
			
			Playlist playlist = Audio77671_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				host.playlist = playlist;
				host.playlist.setRepeatMode(existingRepeatMode);
				host.playlist.setPlayOrder(existingPlayOrder);
				host.updateServicePlaylist(host.playlist);
				host.updatePlaylistListView(host.getListView());
				host.updateModeIndicators();
				
				if (shouldReloadPlaylist) {
					host.audioService.setPlaylist(host.playlist);
					host.audioService.resetState();
				}
				
				Audio77671.updateState();
			}
			
			// Hidden whether or not a playlist was available.
			host.hideRefreshProgress();
		} else if ("com.teldelor.cheb.bilal.Audio77671.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(BROADCAST_ACTION)) {
			// Nothing to do here
		} else if ("com.teldelor.cheb.bilal.Audio77671.PlaylistManager.broadcast.ERROR".equals(BROADCAST_ACTION)) {
			final String MANAGER_STATUS = intent.getStringExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.STATUS");
			if (MANAGER_STATUS != null) {
				// Only ERROR_EXPANDING is acted on; every other error status is ignored.
				PlaylistStatus playlistManagerStatus = PlaylistStatus.valueOf(MANAGER_STATUS);
				switch (playlistManagerStatus) {
					case ERROR_EXPANDING:
						// Can't proceed without the playlist being expanded
						host.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
