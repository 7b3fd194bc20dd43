package com.teldelor.cheb.bilal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77686$PlaylistManagerReceiver extends BroadcastReceiver {
    public Audio77686$PlaylistManagerReceiver(Audio77686 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // If a playlist was loaded, act accordingly
        if (BROADCAST_PLAYLIST_LOADED.equals(action)) {
            // Determine whether the AudioPlayer should be started with the new playlist
            boolean playerNeedsRestart = false;
            // This is decided before activity.playlist is replaced, so isSamePlaylist compares
            // against the old playlist. A service with no playlist always needs a restart.
            if (activity.audioService != null) {
                playerNeedsRestart = true;
                if (activity.audioService.getPlaylist() != null) {
                    playerNeedsRestart = activity.audioService.getPlaylist().
                            isSamePlaylist(activity.playlist);
                }
            }

            // Retrieve the saved RepeatMode and set it for the current playlist
            RepeatMode repeatMode = activity.getRepeatMode();

            // Retrieve the saved PlayOrder and set it for the current playlist
            PlayOrder playOrder = activity.getPlaylistMode();

            Playlist playlist = Audio77686_PlaylistManager.getPlaylist();

            if (playlist != null) {
                activity.playlist = playlist;
                // The saved repeat mode and play order override whatever the loaded playlist
                // carried.
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);

                // Cache the tracks in the playlist
                activity.updateServicePlaylist(activity.playlist);

                // Setup the list view to show current playlist
                activity.updateListAdapter(activity.getListView());
                activity.updateIndicators();
                // Only a loaded playlist is saved here. The expand path below does not save it.
                activity.savePlaylist();

                // If the AudioPlayer should be restarted, start it with this playlist
                if (playerNeedsRestart) {
                    // audioService is non-null here, because playerNeedsRestart can only be true
                    // when it is.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.resetState();
                }

                activity.updateSeekBar();

                // The progress helper is restarted only when this playlist is paused in the
                // player.
                if (activity.audioService != null
                        && activity.isPlayingCurrentPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    activity.startProgressHelper();
                }
            }
        }
        // If a playlist was not loaded, expand it
        else if (BROADCAST_PLAYLIST_NOT_LOADED.equals(action)) {
            // A missing or stale playlist is rebuilt by expanding it.
            activity.expandPlaylist();
        }
        // If a playlist has been expanded, set it as the playlist to be played
        else if (BROADCAST_PLAYLIST_EXPANDED.equals(action)) {
            // Determine whether the AudioPlayer should be started with the new playlist
            boolean playerNeedsRestart = false;
            if (activity.audioService != null) {
                playerNeedsRestart = true;
                if (activity.audioService.getPlaylist() != null) {
                    playerNeedsRestart = activity.audioService.getPlaylist().
                            isSamePlaylist(activity.playlist);
                }
            }

            // Retrieve the saved RepeatMode and set it for the current playlist
            RepeatMode repeatMode = activity.getRepeatMode();

            // Retrieve the saved PlayOrder and set it for the current playlist
            PlayOrder playOrder = activity.getPlaylistMode();

            Playlist playlist = Audio77686_PlaylistManager.getPlaylist();

            if (playlist != null) {
                activity.playlist = playlist;

                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);

                // Cache the tracks in the playlist
                activity.updateServicePlaylist(activity.playlist);

                // Setup the list view to show current playlist
                activity.updateListAdapter(activity.getListView());
                activity.updateIndicators();

                // If the AudioPlayer should be restarted, start it with this playlist
                if (playerNeedsRestart) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.resetState();
                }

            }
            // The refresh progress is hidden even when no playlist was returned.
            activity.hideRefreshProgress();
        }
        else if (BROADCAST_PLAYLIST_SAVED.equals(action)) {
            // Nothing to do once the playlist has been saved
        }
        else if (BROADCAST_ERROR.equals(action)) {
            String statusName = intent.getStringExtra(EXTRA_STATUS);
            PlaylistStatus status = PlaylistStatus.UNKNOWN;
            if (statusName != null) {
                // valueOf throws for a name that is not a PlaylistStatus. Only ERROR_EXPANDING
                // hides the refresh progress, and every other error status is ignored.
                status = PlaylistStatus.valueOf(statusName);

                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    final Audio77686 activity;

    private static final String BROADCAST_PLAYLIST_LOADED =
            "com.teldelor.cheb.bilal.Audio77686.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.teldelor.cheb.bilal.Audio77686.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.teldelor.cheb.bilal.Audio77686.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED =
            "com.teldelor.cheb.bilal.Audio77686.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR =
            "com.teldelor.cheb.bilal.Audio77686.PlaylistManager.broadcast.ERROR";
    /**
     * This is the same key as EXTRA_STATUS in the playlist manager.
     */
    private static final String EXTRA_STATUS =
            "com.teldelor.cheb.bilal.PlaylistManager.extra.STATUS";
}
