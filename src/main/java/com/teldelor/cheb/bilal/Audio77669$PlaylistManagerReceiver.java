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
            boolean autoPlay = player.audioService != null && (player.audioService.getPlaylist() == null || player.audioService.getPlaylist().matches(player.playlist));
            PlaylistListener playlistListener = player.getPlaylistListener();
            TrackListener trackListener = player.getTrackListener();
            Playlist currentPlaylist = Audio77669_PlaylistManager.getCurrentPlaylist();
            if(currentPlaylist != null)
            {
                player.playlist = currentPlaylist;
                player.playlist.setPlaylistListener(playlistListener);
                player.playlist.setTrackListener(trackListener);
                Audio77669.access$3700(player, player.playlist);
                Audio77669.access$3100(player, player.getListView());
                Audio77669.access$6700(player);
                player.savePlaylist();
                if(autoPlay)
                {
                    player.audioService.setPlaylist(player.playlist);
                    player.audioService.play();
                }
                Audio77669.access$3200();
                player.updateSeekBar();
                Audio77669.access$3900();
                if(player.audioService != null && player.isPlayingThisPlaylist() && player.audioService.getState() == PlayerState.Paused)
                    Audio77669.access$6400(player);
                Audio77669.access$4600();
            }
        } else
        if("com.teldelor.cheb.bilal.Audio77669.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            player.expandPlaylist();
        else
            if("com.teldelor.cheb.bilal.Audio77669.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                boolean autoPlay = player.audioService != null && (player.audioService.getPlaylist() == null || player.audioService.getPlaylist().matches(player.playlist));
                PlaylistListener playlistListener = player.getPlaylistListener();
                TrackListener trackListener = player.getTrackListener();
                Playlist currentPlaylist = Audio77669_PlaylistManager.getCurrentPlaylist();
                if(currentPlaylist != null)
                {
                    player.playlist = currentPlaylist;
                    player.playlist.setPlaylistListener(playlistListener);
                    player.playlist.setTrackListener(trackListener);
                    Audio77669.access$3700(player, player.playlist);
                    Audio77669.access$3100(player, player.getListView());
                    Audio77669.access$6700(player);
                    if(autoPlay)
                    {
                        player.audioService.setPlaylist(player.playlist);
                        player.audioService.play();
                    }
                    Audio77669.access$4600();
                }
                player.hideRefreshProgress();
            } else
            if("com.teldelor.cheb.bilal.Audio77669.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action));
            else

                if("com.teldelor.cheb.bilal.Audio77669.PlaylistManager.broadcast.ERROR".equals(action))
                {
                    String status = intent.getStringExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.STATUS");
                    if(status != null)
                    {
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
