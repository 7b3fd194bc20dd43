package com.teldelor.cheb.bilal;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects Audio77664 to AudioService and reconciles the local playlist with the one the service
 * holds.
 */
final class AudioConnection implements ServiceConnection {

	AudioConnection(Audio77664 owner) {
		this.owner = owner;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be a ServiceBinder, or the cast throws.
		owner.audioService = (AudioService) ((ServiceBinder) service).getService();
		owner.serviceBound = true;
		owner.updateSeekBar();
		if (owner.isPlayingPlaylist() && owner.audioService.isPrepared()) {
			// the track may have changed while the screen was away
			owner.setTrackTitle(owner.audioService.getNowPlayingText());
		}
		if (owner.audioService.getState() == PlayerState.Paused) {
			owner.startTicker();
		}
		if (owner.playlist != null && owner.audioService != null) {
			Playlist audioServicePlaylist = owner.audioService.getPlaylist();
			// An empty playlist in the service counts the same as having none.
			if (audioServicePlaylist == null || audioServicePlaylist.size() == 0) {
				// the service has no playlist yet, hand it the local one
				owner.audioService.setPlaylist(owner.playlist);
				owner.audioService.resetState();
		        owner.audioService.setAutoResume(false);
			} else {
				// When both lists are the same, the service's copy replaces the local one so the
				// list shows the service's state.
				if (owner.playlist.isSamePlaylist(audioServicePlaylist)) {
					// display the stored version
					owner.playlist = audioServicePlaylist;
					
					owner.audioService.resetState();
					owner.audioService.setAutoResume(false);
					
			        PlaylistAdapter adapter = (PlaylistAdapter) owner.getListAdapter();
			        if (adapter != null) {
			            adapter.setPlaylist(audioServicePlaylist);
			        }
				} // otherwise, it's a different playlist and we just keep the local copy
			}
			// Playback starts at track 0 only once. The flag is then cleared, so a later reconnect
			// does not restart it.
			if (owner.needsListSync) {
				owner.playTrack(0);
				owner.needsListSync = false;
			}
		}
		owner.updateModeIcons();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		owner.serviceBound = false;
	}

	final Audio77664 owner;
}
