package com.teldelor.cheb.bilal;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionVariant implements ServiceConnection
{

	final Audio77669 activity;
	
	PlayerServiceConnectionVariant(Audio77669 audio)
	{
		activity = audio;
	}

	@Override
	public void onServiceConnected(ComponentName componentname, IBinder rawBinder)
	{
		activity.audioService = (AudioService)((ServiceBinder)rawBinder).getService();
		activity.serviceBound = true;
		activity.updateSeekBar();
		activity.showRefreshProgress();
		if (activity.audioService.getPlayerState() == PlayerState.Paused)
			activity.updatePlaybackButtons();
		if (activity.playlist != null && activity.audioService != null)
		{
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist == null || servicePlaylist.size() == 0)
			{
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.notifyPlaylistChanged();
				activity.audioService.setPlaylistMode(activity.getPlaylistMode());
			}
			else if (activity.playlist.differsFrom(servicePlaylist))
			{
				activity.playlist = servicePlaylist;
				activity.audioService.notifyPlaylistChanged();
				activity.audioService.setPlaylistMode(activity.getPlaylistMode());
				activity.getPlaylistMode();
				TrackListAdapter tracklistadapter = (TrackListAdapter)activity.getListAdapter();
				if (tracklistadapter != null)
					tracklistadapter.setPlaylist(servicePlaylist);
			}
			activity.getPlaylistMode();
			if (activity.pendingRestore)
			{
				activity.expandPlaylist();
				activity.saveListPosition();
			}
		}
		activity.savePlaylist();
	}

	@Override
	public void onServiceDisconnected(ComponentName componentname)
	{
		activity.serviceBound = false;
	}
}
