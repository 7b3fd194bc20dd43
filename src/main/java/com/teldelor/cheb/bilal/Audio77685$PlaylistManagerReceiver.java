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
                        boolean startPlaying = (listActivity.player != null) && ((listActivity.player.getPlaylist() == null) || (listActivity.player.getPlaylist().isSameAs(listActivity.playlist)));
                        RepeatMode repeatMode = listActivity.getRepeatMode();
                        PlayOrder playOrder = listActivity.getPlayOrder();

                        playlist = Audio77685_PlaylistManager.GetCurrentPlaylist();

                        if (playlist != null) {
                                listActivity.playlist = playlist;
                                listActivity.playlist.setRepeatMode(repeatMode);
                                listActivity.playlist.setPlayOrder(playOrder);

                                listActivity.showPlaylist(listActivity.playlist);
                                listActivity.setupListView(listActivity.getListView());
                                listActivity.refreshList();

                                listActivity.onPlaylistLoaded();

                                if (startPlaying) {
                                        listActivity.player.setPlaylist(listActivity.playlist);
                                        listActivity.player.play();
                                }
                                Audio77685.refreshControls();
                                listActivity.updateTrackDisplay();
                                Audio77685.refreshSeekBar();

                                if ((listActivity.player != null) && listActivity.isActive() && (listActivity.player.getState() == PlayerState.Paused)) {
                                        listActivity.onPlaybackPaused();
                                }
                                Audio77685.refreshCacheStatus();
                        }
                }
                else if ("com.teldelor.cheb.bilal.Audio77685.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                        listActivity.onPlaylistNotLoaded();
                }
                else if ("com.teldelor.cheb.bilal.Audio77685.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                        Playlist playlist;
                        boolean startPlaying = (listActivity.player != null) && ((listActivity.player.getPlaylist() == null) || (listActivity.player.getPlaylist().isSameAs(listActivity.playlist)));
                        RepeatMode repeatMode = listActivity.getRepeatMode();
                        PlayOrder playOrder = listActivity.getPlayOrder();

                        playlist = Audio77685_PlaylistManager.GetCurrentPlaylist();

                        if (playlist != null) {
                                listActivity.playlist = playlist;
                                listActivity.playlist.setRepeatMode(repeatMode);
                                listActivity.playlist.setPlayOrder(playOrder);

                                listActivity.showPlaylist(listActivity.playlist);
                                listActivity.setupListView(listActivity.getListView());
                                listActivity.refreshList();

                                if (startPlaying) {
                                        listActivity.player.setPlaylist(listActivity.playlist);
                                        listActivity.player.play();
                                }
                                Audio77685.refreshCacheStatus();
                        }
                        listActivity.finishExpanding();
                }
                else if ("com.teldelor.cheb.bilal.Audio77685.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                }
                else if ("com.teldelor.cheb.bilal.Audio77685.PlaylistManager.broadcast.ERROR".equals(action)) {
                        String playlistStatusName = intent.getStringExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.STATUS");

                        if (playlistStatusName != null) {
                                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(playlistStatusName);

                                switch (playlistStatus) {
                                        case ERROR_EXPANDING:
                                                listActivity.finishExpanding();
                                                break;
                                        default:
                                                break;
                                }
                        }
                }
        }
}
