package com.teldelor.cheb.bilal;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {

	final Audio77668 activity;

	PlayerServiceConnection(Audio77668 audio77668) { activity = audio77668; }

	@Override
    public void onServiceConnected(ComponentName className, IBinder rawBinder)
    {
        activity.audioService = (AudioService) ((ServiceBinder) rawBinder).getService();
        activity.serviceBound = true;

        // Update seekbar using current values from service.
        activity.updateSeekBar();
        activity.showRefreshProgress();

        // If it was previously paused then make sure we update the buttons.
        PlayerState state = activity.audioService.getPlayerState();
        if (state == PlayerState.Paused)
            activity.updatePlaybackButtons();

        // Check playlist against one stored in service. If different update local playlist.
        if ((activity.playlist != null) && (activity.audioService != null))
        {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if ((servicePlaylist == null) || (servicePlaylist.size() == 0))
            {
                // Playlist not found in service so let's use local playlist
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.notifyPlaylistChanged();
                activity.audioService.setPlaylistMode(activity.getPlaylistMode());
            }
            else
            {
	            if (activity.playlist.differsFrom(servicePlaylist))
	            {
	                // Playlist in the service differs, so use it as the local copy.
	                activity.playlist = servicePlaylist;
	                activity.audioService.notifyPlaylistChanged();
	                activity.audioService.setPlaylistMode(activity.getPlaylistMode());

	                activity.getPlaylistMode();
					
					TrackListAdapter adapter = (TrackListAdapter) activity.getListAdapter();
					if (adapter != null)
					{
						adapter.setPlaylist(servicePlaylist);
					}
				}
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
    public void onServiceDisconnected(ComponentName arg0)
    {
        activity.serviceBound = false;
    }

}
