package com.teldelor.cheb.bilal;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioConnection implements ServiceConnection {

	AudioConnection(Audio77664 owner) {
		this.owner = owner;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		owner.audioService = (AudioService) ((ServiceBinder) service).getService();
		owner.serviceBound = true;
		owner.updateSeekBar();
		Audio77664.access$3900();
		if (owner.audioService.getState() == PlayerState.Paused) {
			Audio77664.access$6400(owner);
		}
		if (owner.playlist != null && owner.audioService != null) {
			Playlist audioServicePlaylist = owner.audioService.getPlaylist();
			if (audioServicePlaylist == null || audioServicePlaylist.size() == 0) {
				// the service has no playlist yet, hand it the local one
				owner.audioService.setPlaylist(owner.playlist);
				owner.audioService.refreshPlaylist();
		        owner.audioService.attachClient(Audio77664.access$4600());
			} else {
				if (owner.playlist.isSameAs(audioServicePlaylist)) {
					// display the stored version
					owner.playlist = audioServicePlaylist;
					
					owner.audioService.refreshPlaylist();
					owner.audioService.attachClient(Audio77664.access$4600());
					Audio77664.access$4600();
					
			        PlaylistAdapter adapter = (PlaylistAdapter) owner.getListAdapter();
			        if (adapter != null) {
			            adapter.setPlaylist(audioServicePlaylist);
			        }
				} // otherwise, it's a different playlist and we just keep the local copy
			}
			Audio77664.access$4600();
			if (owner.needsListSync) {
				Audio77664.access$7200(owner);
				Audio77664.access$7300(owner);
			}
		}
		Audio77664.access$6700(owner);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		owner.serviceBound = false;
	}

	final Audio77664 owner;
}
