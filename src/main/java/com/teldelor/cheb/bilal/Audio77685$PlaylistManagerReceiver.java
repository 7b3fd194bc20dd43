/*
 * Applies playlist manager outcomes to the Audio77685 screen it was built with. For a loaded or
 * expanded playlist, it takes the shared playlist from Audio77685_PlaylistManager, keeps the
 * screen's repeat mode and play order on it, hands it to the player and rebuilds the list; only
 * loaded playlists are saved again. A not-loaded result starts an expansion, and both an expanded
 * result and an ERROR_EXPANDING error hide the refresh progress.
 */
package com.teldelor.cheb.bilal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77685$PlaylistManagerReceiver extends BroadcastReceiver
{
        final Audio77685 listActivity;

        public Audio77685$PlaylistManagerReceiver(Audio77685 listActivity)
        {
                this.listActivity = listActivity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
                String action = intent.getAction();

                if ("com.teldelor.cheb.bilal.Audio77685.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                        Playlist playlist;
                        // Only restart playback when the player has no playlist or already plays this one
                        boolean startPlaying = (listActivity.audioService != null) && ((listActivity.audioService.getPlaylist() == null) || (listActivity.audioService.getPlaylist().isSamePlaylist(listActivity.playlist)));
                        // Repeat mode and play order are read from the screen before the swap and
                        // reapplied, so a load keeps the user's current settings rather than the
                        // playlist's own.
                        RepeatMode repeatMode = listActivity.getRepeatMode();
                        PlayOrder playOrder = listActivity.getPlayOrder();

                        // Fetched only after startPlaying was checked against the screen's old
                        // playlist, so that check concerns what the player had before.
                        playlist = Audio77685_PlaylistManager.getCurrentPlaylist();

                        // Without a shared playlist nothing on the screen changes.
                        if (playlist != null) {
                                listActivity.playlist = playlist;
                                listActivity.playlist.setRepeatMode(repeatMode);
                                listActivity.playlist.setPlayOrder(playOrder);

                                listActivity.updateServicePlaylist(listActivity.playlist);
                                listActivity.setupListView(listActivity.getListView());
                                listActivity.updateIndicators();

                                listActivity.savePlaylist();

                                // The player is switched over and reset only when it had no
                                // playlist or was on this screen's old one; a player busy with
                                // another playlist keeps it.
                                if (startPlaying) {
                                        listActivity.audioService.setPlaylist(listActivity.playlist);
                                        listActivity.audioService.resetState();
                                }
                                listActivity.updateTrackDisplay();

                                // Once the list and track display are rebuilt, a paused player
                                // gets the paused UI applied again.
                                if ((listActivity.audioService != null) && listActivity.isPlayingCurrentPlaylist() && (listActivity.audioService.getState() == PlayerState.Paused)) {
                                        listActivity.onPlaybackPaused();
                                }
                        }
                }
                else if ("com.teldelor.cheb.bilal.Audio77685.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                        // When no usable saved playlist exists, the screen asks for an expansion
                        // instead.
                        listActivity.expandPlaylist();
                }
                else if ("com.teldelor.cheb.bilal.Audio77685.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                        Playlist playlist;
                        // Same player check as for a loaded playlist, made before the screen's
                        // playlist is replaced.
                        boolean startPlaying = (listActivity.audioService != null) && ((listActivity.audioService.getPlaylist() == null) || (listActivity.audioService.getPlaylist().isSamePlaylist(listActivity.playlist)));
                        RepeatMode repeatMode = listActivity.getRepeatMode();
                        PlayOrder playOrder = listActivity.getPlayOrder();

                        playlist = Audio77685_PlaylistManager.getCurrentPlaylist();

                        if (playlist != null) {
                                listActivity.playlist = playlist;
                                listActivity.playlist.setRepeatMode(repeatMode);
                                listActivity.playlist.setPlayOrder(playOrder);

                                listActivity.updateServicePlaylist(listActivity.playlist);
                                listActivity.setupListView(listActivity.getListView());
                                listActivity.updateIndicators();

                                if (startPlaying) {
                                        listActivity.audioService.setPlaylist(listActivity.playlist);
                                        listActivity.audioService.resetState();
                                }
                        }
                        // Progress is hidden even when no shared playlist was found.
                        listActivity.hideRefreshProgress();
                }
                else if ("com.teldelor.cheb.bilal.Audio77685.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                }
                else if ("com.teldelor.cheb.bilal.Audio77685.PlaylistManager.broadcast.ERROR".equals(action)) {
                        String playlistStatusName = intent.getStringExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.STATUS");

                        if (playlistStatusName != null) {
                                // valueOf throws IllegalArgumentException on an unknown name; only
                                // ERROR_EXPANDING changes the screen.
                                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(playlistStatusName);

                                switch (playlistStatus) {
                                        case ERROR_EXPANDING:
                                                listActivity.hideRefreshProgress();
                                                break;
                                        default:
                                                break;
                                }
                        }
                }
        }
}
