/*
 * Hooks the player screen to the playback service once it binds. It keeps the service, refreshes
 * the seek bar and indicators, and reconciles playlists between screen and service before acting
 * on a pending restore. Disconnection only clears the bound flag.
 */
package com.teldelor.cheb.bilal;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection77686 implements ServiceConnection {
    final Audio77686 player;

    PlaybackServiceConnection77686(Audio77686 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder holding an AudioService, or the casts throw.
        this.player.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.player.isBound = true;
        this.player.updateSeekBar();
        if (this.player.isPlayingCurrentPlaylist() && this.player.audioService.isPrepared()) {
            // the track may have changed while the screen was away
            this.player.setTrackTitle(this.player.audioService.getNowPlayingText());
        }
        if (this.player.audioService.getState() == PlayerState.Paused) {
            this.player.startProgressHelper();
        }
        // Reconciling needs a screen playlist; without one, only the indicators are refreshed.
        if (!(this.player.playlist == null || this.player.audioService == null)) {
            Playlist servicePlaylist = this.player.audioService.getPlaylist();
            // A null or empty service playlist is replaced by the screen's, with state reset and
            // auto-resume turned off.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.player.audioService.setPlaylist(this.player.playlist);
                this.player.audioService.resetState();
                this.player.audioService.setAutoResume(false);
            } else if (this.player.playlist.isSamePlaylist(servicePlaylist)) {
                // For the same playlist, the screen and the adapter adopt the service's instance.
                // A different non-empty playlist is left alone.
                this.player.playlist = servicePlaylist;
                this.player.audioService.resetState();
                this.player.audioService.setAutoResume(false);
                PlaylistAdapter adapter = (PlaylistAdapter) this.player.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // playTrack(0) runs after reconciling. Clearing restorePending keeps a later reconnect
            // from starting it again.
            if (this.player.restorePending) {
                this.player.playTrack(0);
                this.player.restorePending = false;
            }
        }
        this.player.updateIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.player.isBound = false;
    }
}
