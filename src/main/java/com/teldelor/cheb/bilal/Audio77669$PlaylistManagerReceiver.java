/*
 * Applies playlist-manager broadcasts to the Audio77669 player. A loaded or expanded playlist is
 * taken from Audio77669_PlaylistManager's static current playlist and given the player's existing
 * repeat mode and play order. It is then pushed to the service and views, and handed to the
 * service for playback when the service had no playlist or was on the same one. A not-loaded
 * broadcast starts expansion, and a failed expansion hides the refresh progress.
 */
package com.teldelor.cheb.bilal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio77669$PlaylistManagerReceiver
extends BroadcastReceiver
{

    final Audio77669 player;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if("com.teldelor.cheb.bilal.Audio77669.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Computed before player.playlist is replaced, so the comparison is against the
            // playlist the screen showed until now. With no service bound, autoPlay is false.
            boolean autoPlay = player.audioService != null && (player.audioService.getPlaylist() == null || player.audioService.getPlaylist().isSamePlaylist(player.playlist));
            // The current modes are read first so they carry over onto the incoming playlist
            // instead of whatever it holds.
            RepeatMode repeatMode = player.getRepeatMode();
            PlayOrder playOrder = player.getPlayOrder();
            Playlist currentPlaylist = Audio77669_PlaylistManager.getCurrentPlaylist();
            if(currentPlaylist != null)
            {
                player.playlist = currentPlaylist;
                player.playlist.setRepeatMode(repeatMode);
                player.playlist.setPlayOrder(playOrder);
                player.updateServicePlaylist(player.playlist);
                player.updatePlaylistView(player.getListView());
                player.updateModeIndicators();
                // Only the loaded case requests a save, and the expanded case does not.
                player.requestSavePlaylist();
                if(autoPlay)
                {
                    player.audioService.setPlaylist(player.playlist);
                    player.audioService.resetState();
                }
                player.updateSeekBar();
                // Restarts the ticker when the service is paused on this playlist, as the
                // audio-service receiver does for Paused.
                if(player.audioService != null && player.isPlayingCurrentPlaylist() && player.audioService.getState() == PlayerState.Paused)
                    player.startTicker();
            }
        } else
        if("com.teldelor.cheb.bilal.Audio77669.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            player.expandPlaylist();
        else
            if("com.teldelor.cheb.bilal.Audio77669.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                boolean autoPlay = player.audioService != null && (player.audioService.getPlaylist() == null || player.audioService.getPlaylist().isSamePlaylist(player.playlist));
                RepeatMode repeatMode = player.getRepeatMode();
                PlayOrder playOrder = player.getPlayOrder();
                Playlist currentPlaylist = Audio77669_PlaylistManager.getCurrentPlaylist();
                if(currentPlaylist != null)
                {
                    player.playlist = currentPlaylist;
                    player.playlist.setRepeatMode(repeatMode);
                    player.playlist.setPlayOrder(playOrder);
                    player.updateServicePlaylist(player.playlist);
                    player.updatePlaylistView(player.getListView());
                    player.updateModeIndicators();
                    if(autoPlay)
                    {
                        player.audioService.setPlaylist(player.playlist);
                        player.audioService.resetState();
                    }
                }
                // Progress is hidden even when no current playlist is available.
                player.hideRefreshProgress();
            } else
            if("com.teldelor.cheb.bilal.Audio77669.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action));
            else

                if("com.teldelor.cheb.bilal.Audio77669.PlaylistManager.broadcast.ERROR".equals(action))
                {
                    String status = intent.getStringExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.STATUS");
                    if(status != null)
                    {
                        // The status extra must name a PlaylistStatus constant. Only
                        // ERROR_EXPANDING has an effect here, and other error statuses are
                        // ignored.
                        PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                        switch(playlistStatus)
                        {
                        case ERROR_EXPANDING:
                            player.hideRefreshProgress();
                            break;
                        default:
                            break;
                        }
                    }
                }
    }

    public Audio77669$PlaylistManagerReceiver(Audio77669 player1)
    {

        super();
        player = player1;
    }
}
