/*
 * Connects Audio77669 to the audio service. On connect it stores the service and sets the bound
 * flag, then refreshes the seek bar, title and ticker. It then reconciles the local playlist with
 * the service's copy, plays the first track if an auto-select is pending, and updates the mode
 * indicators. On disconnect it only clears the bound flag.
 */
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
		// The service is stored first because every later step reaches it through
		// activity.audioService.
		activity.audioService = (AudioService)((ServiceBinder)rawBinder).getService();
		activity.bound = true;
		activity.updateSeekBar();
		// the track may have changed while the screen was away
		if (activity.isPlayingCurrentPlaylist() && activity.audioService.isPrepared())
			activity.setTrackTitle(activity.audioService.getNowPlayingText());
		// The ticker is started only for the Paused state.
		if (activity.audioService.getState() == PlayerState.Paused)
			activity.startTicker();
		if (activity.playlist != null && activity.audioService != null)
		{
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			// When the service has no playlist or an empty one, the local playlist is pushed into
			// the service and auto-resume is turned off.
			if (servicePlaylist == null || servicePlaylist.size() == 0)
			{
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.resetState();
				activity.audioService.setAutoResume(false);
			}
			else if (activity.playlist.isSamePlaylist(servicePlaylist))
			{
				activity.playlist = servicePlaylist;
				activity.audioService.resetState();
				activity.audioService.setAutoResume(false);
				PlaylistAdapter tracklistadapter = (PlaylistAdapter)activity.getListAdapter();
				if (tracklistadapter != null)
					tracklistadapter.setPlaylist(servicePlaylist);
			}
			// The pending auto-select is used once: it plays index 0 and then clears itself, and
			// it can only fire when the local playlist exists.
			if (activity.pendingAutoSelect)
			{
				activity.playTrack(0);
				activity.pendingAutoSelect = false;
			}
		}
		activity.updateModeIndicators();
	}

	@Override
	public void onServiceDisconnected(ComponentName componentname)
	{
		activity.bound = false;
	}
}
