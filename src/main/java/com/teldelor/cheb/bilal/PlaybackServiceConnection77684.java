/*
 * Binds an Audio77684 screen to the AudioService. On connect it stores the service from the
 * ServiceBinder, refreshes the seek bar and the title, and reconciles the screen's playlist with
 * the service's. The service keeps its own list unless that list is missing, is empty, or is the
 * same playlist by id. pendingListSync then plays the first track once.
 */
package com.teldelor.cheb.bilal;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection77684 implements ServiceConnection {
    final Audio77684 player;

    PlaybackServiceConnection77684(Audio77684 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Only works for a binder that ServiceBinder built around an AudioService; any other
        // binder throws ClassCastException here.
        this.player.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.player.serviceBound = true;
        this.player.refreshSeekBar();
        if (this.player.isPlayingPlaylist() && this.player.audioService.isPrepared()) {
            // the track may have changed while the screen was away
            this.player.setTrackTitle(this.player.audioService.getNowPlayingText());
        }
        if (this.player.audioService.getState() == PlayerState.Paused) {
            Audio77684.startTicker(this.player);
        }
        if (!(this.player.playlist == null || this.player.audioService == null)) {
            Playlist servicePlaylist = this.player.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.player.audioService.setPlaylist(this.player.playlist);
                this.player.audioService.resetState();
                this.player.audioService.setAutoResume(false);
            } else if (this.player.playlist.isSamePlaylist(servicePlaylist)) {
                this.player.playlist = servicePlaylist;
                this.player.audioService.resetState();
                this.player.audioService.setAutoResume(false);
                PlaylistAdapter adapter = (PlaylistAdapter) this.player.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // The flag is cleared only after the first track starts, and stays set while playlist
            // is null.
            if (this.player.pendingListSync) {
                Audio77684.playFirstTrack(this.player);
                Audio77684.clearPendingListSync(this.player);
            }
        }
        Audio77684.refreshModeIndicators(this.player);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.player.serviceBound = false;
    }
}
