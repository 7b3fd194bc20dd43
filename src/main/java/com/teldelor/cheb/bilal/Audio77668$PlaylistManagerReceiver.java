package com.teldelor.cheb.bilal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

///////////////////////////////////////////////////////////////////////////

public class Audio77668$PlaylistManagerReceiver extends BroadcastReceiver {


    //////////////////////////////////////////////////////////////////////
    //  FIELDS
    //////////////////////////////////////////////////////////////////////

    ///////////////////
    //  CONSTANTS
    ///////////////////

    private static final String PLAYLIST_LOADED = "com.teldelor.cheb.bilal.Audio77668.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED = "com.teldelor.cheb.bilal.Audio77668.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_EXPANDED = "com.teldelor.cheb.bilal.Audio77668.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_SAVED = "com.teldelor.cheb.bilal.Audio77668.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.teldelor.cheb.bilal.Audio77668.PlaylistManager.broadcast.ERROR";

    /**
     * Must equal the key the sender uses for the status extra, or errorStatus below is always
     * null.
     */
    private static final String EXTRA_STATUS = "com.teldelor.cheb.bilal.PlaylistManager.extra.STATUS";

    ///////////////////
    // NON-VOLATILE FIELDS
    ///////////////////

    final Audio77668 owner;

    //////////////////////////////////////////////////////////////////////
    //  CONSTRUCTOR
    //////////////////////////////////////////////////////////////////////

    public Audio77668$PlaylistManagerReceiver(Audio77668 audio) {
        super();
        owner = audio;
    }

    //////////////////////////////////////////////////////////////////////
    //  onReceive()    Broadcasts from the PlaylistManager are received here
    //////////////////////////////////////////////////////////////////////

    @Override
    public void onReceive(Context context, Intent intent) {

        boolean changeAudioSrc;
        RepeatMode repeatMode;
        PlayOrder playOrder;
        String errorStatus;
        PlaylistStatus status;
        Playlist playlist;
        String action = intent.getAction();  //  Determine the type of broadcast sent by the IntentService


        // changeAudioSrc is computed before owner.playlist is replaced, because isSamePlaylist has
        // to compare the service's Playlist with the old one.
        if (PLAYLIST_LOADED.equals(action)) {
            //  Replace the Playlist being used by the Activity and the AudioService
            changeAudioSrc =
                    this.owner.audioService != null  //  The AudioService must exist to receive the new playlist
                    &&  (this.owner.audioService.getPlaylist() == null  ||
                        this.owner.audioService.getPlaylist().isSamePlaylist(this.owner.playlist))
            ;
            // Read before the new Playlist is installed, so it takes the modes the owner reports
            // now.
            repeatMode = this.owner.getRepeatMode();
            playOrder = this.owner.getPlaylistMode();
            playlist = Audio77668_PlaylistManager.getCurrentPlaylist();
            // With no current Playlist the broadcast changes nothing.
            if(playlist != null) {
                //  Apply ListView and MediaPlayer state to the Playlist
                this.owner.playlist = playlist;

                this.owner.playlist.setRepeatMode(repeatMode);
                this.owner.playlist.setPlayOrder(playOrder);

                Audio77668.updateServicePlaylist(this.owner, this.owner.playlist);
                this.owner.updateListAdapter(this.owner.getListView());
                Audio77668.updateModeIndicators(this.owner);
                this.owner.savePlaylist();
                //  Hand the new Playlist to the AudioService if it was using the old one
                if (changeAudioSrc) {
                    this.owner.audioService.setPlaylist(this.owner.playlist);
                    this.owner.audioService.resetState();
                }
                this.owner.updateSeekBar();  //  Update the seek bar and the currently-playing text
                //  Make sure the UI shows the paused state
                if (this.owner.audioService != null) {
                    if (this.owner.isPlayingThisPlaylist()) {
                        if (this.owner.audioService.getState() == PlayerState.Paused) {
                            Audio77668.startProgressHelper(this.owner);
                        }
                    }
                }

            }
        }
        else if (PLAYLIST_NOT_LOADED.equals(action)) {
            //  The Playlist couldn't be loaded, so begin expanding it
            this.owner.expandPlaylist();
        }
        else if (PLAYLIST_EXPANDED.equals(action)) {

            // Same order as the loaded case: compare with the old owner.playlist before it is
            // replaced.
            changeAudioSrc =
                    this.owner.audioService != null  //  The AudioService must exist to receive the new playlist
                    &&  (this.owner.audioService.getPlaylist() == null  ||
                        this.owner.audioService.getPlaylist().isSamePlaylist(this.owner.playlist))
            ;

            repeatMode = this.owner.getRepeatMode();
            playOrder = this.owner.getPlaylistMode();
            playlist = Audio77668_PlaylistManager.getCurrentPlaylist();

            if(playlist != null) {
                //  Apply ListView and MediaPlayer state to the Playlist
                this.owner.playlist = playlist;

                this.owner.playlist.setRepeatMode(repeatMode);
                this.owner.playlist.setPlayOrder(playOrder);

                Audio77668.updateServicePlaylist(this.owner, this.owner.playlist);
                this.owner.updateListAdapter(this.owner.getListView());
                Audio77668.updateModeIndicators(this.owner);

                //  Hand the new Playlist to the AudioService if it was using the old one
                if (changeAudioSrc) {
                    this.owner.audioService.setPlaylist(this.owner.playlist);
                    this.owner.audioService.resetState();
                }
            }

            // Runs even when no Playlist was available.
            this.owner.hideRefreshProgress();
        }

        else if (PLAYLIST_SAVED.equals(action)) {
        }
        else if (BROADCAST_ERROR.equals(action)) {
            errorStatus = intent.getStringExtra(EXTRA_STATUS);
            if (errorStatus != null) {
                // valueOf throws IllegalArgumentException for a name that isn't a PlaylistStatus
                // constant.
                status = PlaylistStatus.valueOf(errorStatus);
                //  Perform an action appropriate to the failed operation
                switch (status) {
                    case ERROR_EXPANDING:
                        this.owner.hideRefreshProgress();
                        break;
                }
            }
        }
    }
}
///////////////////////////////////////////////////////////////////////////////////////////////////////////////
