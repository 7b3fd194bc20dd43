/*
 * Reacts to playlist manager broadcasts for the owning Audio77684. A loaded or expanded playlist
 * is fetched from Audio77684_PlaylistManager, given the owner's current repeat mode and play
 * order, pushed into the list, the mode indicators and, when it may replace what is playing, the
 * audio service. A playlist that could not be loaded leads to an expand request, and among errors
 * only ERROR_EXPANDING hides the progress display.
 */
package com.teldelor.cheb.bilal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*	Receiver for messages from Audio77684_PlaylistManager.
 * 
 *  Received broadcast intents: "com.teldelor.cheb.bilal.Audio77684.PlaylistManager.broadcast.PLAYLIST_LOADED"
 *                              "com.teldelor.cheb.bilal.Audio77684.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
 *                              "com.teldelor.cheb.bilal.Audio77684.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
 *                              "com.teldelor.cheb.bilal.Audio77684.PlaylistManager.broadcast.PLAYLIST_SAVED"
 *                              "com.teldelor.cheb.bilal.Audio77684.PlaylistManager.broadcast.ERROR"
 */
public class Audio77684$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio77684 owner;

    public Audio77684$PlaylistManagerReceiver(Audio77684 owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.teldelor.cheb.bilal.Audio77684.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Worked out before owner.playlist is replaced, so the comparison is against the
            // playlist shown until now: true when the service has no playlist or plays that same
            // one.
            boolean playNow = ((owner.audioService != null) &&
                    ((owner.audioService.getPlaylist() == null) ||
                            owner.audioService.getPlaylist().isSamePlaylist(owner.playlist)));

            // Read before the swap and applied to the new playlist, so the repeat and play order
            // settings on screen carry over to it.
            RepeatMode repeatMode = owner.getRepeatMode();
            PlayOrder playlistMode = owner.getPlaylistMode();

            Playlist playlist = Audio77684_PlaylistManager.GetCurrentPlaylist();
            if (playlist != null) {
                owner.playlist = playlist;

                owner.playlist.setRepeatMode(repeatMode);
                owner.playlist.setPlayOrder(playlistMode);

                Audio77684.syncServicePlaylist(owner, owner.playlist);
                Audio77684.refreshListAdapter(owner, owner.getListView());
                Audio77684.refreshModeIndicators(owner);
                // Only the load path saves the playlist through the owner; the expand path below
                // does not.
                owner.savePlaylist();

                // Hand the new playlist to the audio service if it plays none or the same one.
                if (playNow) {
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.resetState();
                }

                owner.refreshSeekBar();

                // If the service is paused on this playlist, the ticker is restarted for the newly
                // shown playlist.
                if ((owner.audioService != null) && owner.isPlayingPlaylist()
                        && (owner.audioService.getState() == PlayerState.Paused)) {
                    Audio77684.startTicker(owner);
                }
            }
        } else if ("com.teldelor.cheb.bilal.Audio77684.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A playlist that was stale, missing or failed to load is rebuilt by asking the owner
            // to expand it.
            owner.expandPlaylist();
        } else if ("com.teldelor.cheb.bilal.Audio77684.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean playNow = ((owner.audioService != null) &&
                    ((owner.audioService.getPlaylist() == null) ||
                            owner.audioService.getPlaylist().isSamePlaylist(owner.playlist)));

            RepeatMode repeatMode = owner.getRepeatMode();
            PlayOrder playlistMode = owner.getPlaylistMode();

            Playlist playlist = Audio77684_PlaylistManager.GetCurrentPlaylist();
            if (playlist != null) {
                owner.playlist = playlist;

                owner.playlist.setRepeatMode(repeatMode);
                owner.playlist.setPlayOrder(playlistMode);

                Audio77684.syncServicePlaylist(owner, owner.playlist);
                Audio77684.refreshListAdapter(owner, owner.getListView());
                Audio77684.refreshModeIndicators(owner);

                if (playNow) {
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.resetState();
                }
            }

            // Hidden even when no current playlist was found, so the progress display never stays
            // up after an expand result.
            owner.hideProgress();
        } else if (!"com.teldelor.cheb.bilal.Audio77684.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.teldelor.cheb.bilal.Audio77684.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusName = intent.getStringExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.STATUS");

            if (statusName != null) {
                // The STATUS extra must be a PlaylistStatus constant name for valueOf to accept
                // it.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);

                // Only a failed expand needs the progress display hidden; the success path hides
                // it above, and other errors are ignored.
                switch (status) {
                    case ERROR_EXPANDING:
                        owner.hideProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
