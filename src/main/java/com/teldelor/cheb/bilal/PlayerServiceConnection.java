package com.teldelor.cheb.bilal;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, syncs the activity with the player service: seek bar, title and paused state, and which
 * side's playlist is kept.
 */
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
        // the track may have changed while the screen was away
        if (activity.isPlayingThisPlaylist() && activity.audioService.isPrepared())
            activity.setTrackTitle(activity.audioService.getNowPlayingText());

        // If it was previously paused then make sure we update the buttons.
        PlayerState state = activity.audioService.getState();
        if (state == PlayerState.Paused)
            Audio77668.startProgressHelper(activity);

        // Check playlist against one stored in service. If different update local playlist.
        if ((activity.playlist != null) && (activity.audioService != null))
        {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // A service playlist that is null or empty counts as missing, and the local one
            // replaces it with auto-resume off.
            if ((servicePlaylist == null) || (servicePlaylist.size() == 0))
            {
                // Playlist not found in service so let's use local playlist
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.resetState();
                activity.audioService.setAutoResume(false);
            }
            else
            {
	            // A different non-empty playlist in the service is left alone, and the local copy
	            // stays as it is.
	            if (activity.playlist.isSamePlaylist(servicePlaylist))
	            {
	                // Playlist in the service is this one, so use it as the local copy.
	                activity.playlist = servicePlaylist;
	                activity.audioService.resetState();
	                activity.audioService.setAutoResume(false);

					
					// The adapter must switch to the service's instance too, or the list keeps
					// showing the replaced object.
					PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
					if (adapter != null)
					{
						adapter.setPlaylist(servicePlaylist);
					}
				}
            }

            // A pending restore plays track 0 only after the playlists are reconciled. The flag is
            // cleared so it fires once.
            if (activity.pendingRestore)
            {
            	activity.playTrack(0);
            	activity.pendingRestore = false;
            }

        }

        // Runs on every bind, even when there is no local playlist.
        Audio77668.updateModeIndicators(activity);
	}

    @Override
    public void onServiceDisconnected(ComponentName className)
    {
        activity.serviceBound = false;
    }

}
