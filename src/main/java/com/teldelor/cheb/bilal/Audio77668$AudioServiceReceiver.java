/*
 * Updates the owning playback screen when the audio service broadcasts a change. Each intent is
 * dispatched on its action string and is handled only while owner.isPlayingThisPlaylist() is true.
 * State changes drive the play buttons, seek bar, time text, progress helper and track title, then
 * rebind the list rows. Position, now-playing text and error broadcasts each update a single part
 * of the screen.
 */
package com.teldelor.cheb.bilal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

///////////////////////////////////////////////////////////////////////////

public class Audio77668$AudioServiceReceiver extends BroadcastReceiver {

    //////////////////////////////////////////////////////////////////////
    //  FIELDS
    //////////////////////////////////////////////////////////////////////

    ///////////////////
    //  CONSTANTS
    ///////////////////

    private static final String BROADCAST_STATE_CHANGED = "com.teldelor.cheb.bilal.broadcast.STATE_CHANGED";
    /**
     * Only these action strings are matched in onReceive; a broadcast with any other action is
     * ignored.
     */
    private static final String BROADCAST_POSITION_CHANGED = "com.teldelor.cheb.bilal.broadcast.POSITION_CHANGED";
    private static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.teldelor.cheb.bilal.broadcast.NOW_PLAYING_TEXT_CHANGED";
    private static final String BROADCAST_TRACK_CHANGED = "com.teldelor.cheb.bilal.broadcast.TRACK_CHANGED";
    private static final String BROADCAST_ERROR = "com.teldelor.cheb.bilal.broadcast.ERROR";

    /**
     * Extra keys read from the incoming intents.
     */
    private static final String EXTRA_STATE = "com.teldelor.cheb.bilal.extra.STATE";
    private static final String EXTRA_SEEK_POSITION = "com.teldelor.cheb.bilal.extra.SEEK_POSITION";
    private static final String EXTRA_NOW_PLAYING_TEXT = "com.teldelor.cheb.bilal.extra.NOW_PLAYING_TEXT";
    private static final String EXTRA_ERROR_MESSAGE = "com.teldelor.cheb.bilal.extra.ERROR_MESSAGE";

    ///////////////////
    // NON-VOLATILE FIELDS
    ///////////////////

    final Audio77668 owner;

    //////////////////////////////////////////////////////////////////////
    //  CONSTRUCTOR
    //////////////////////////////////////////////////////////////////////

    public Audio77668$AudioServiceReceiver(Audio77668 audio) {
        super();
        // Every update goes through this screen's views and helpers, so the receiver holds no
        // state of its own.
        owner = audio;
    }


    //////////////////////////////////////////////////////////////////////
    //  onReceive()    Required override method.  Broadcasts from the AudioService are received here
    //////////////////////////////////////////////////////////////////////

    @Override
    public void onReceive(Context context, Intent intent) {

        String action;
        PlayerState state;
        String nowPlayingText;
        ListAdapter adapter;
        int seekPosition;

        // Each comparison below calls equals on the constant, so a null action matches no branch
        // instead of throwing.
        action = intent.getAction();

        //  Handle the incoming Intent only if the AudioService is playing this Activity's Playlist
        if(owner.isPlayingThisPlaylist()) {

            if (BROADCAST_STATE_CHANGED.equals(action)) {
                // The extra must hold the exact name of a PlayerState constant; Enum.valueOf
                // throws on null or on any other string.
                state = PlayerState.valueOf(intent.getStringExtra(EXTRA_STATE));

                // A state with no case here skips the switch, and only the list refresh below
                // runs.
                switch (state) {

                    //  Get progress from the AudioService
                    case Playing:
                        owner.updateSeekBar();
                        owner.updatePlayButtons(true);
                        // In this receiver, only the Paused case starts the progress helper; the
                        // Playing, Stopped and Preparing cases stop it.
                        Audio77668.stopProgressHelper(owner);
                        break;
                    case Paused:
                        owner.updatePlayButtons(false);
                        Audio77668.startProgressHelper(owner);
                        break;
                    case Stopped:
                        Audio77668.resetSeekBar(owner);
                        owner.updatePlayButtons(false);
                        Audio77668.stopProgressHelper(owner);
                        if (owner.statusText != null) {
                            // The title is cleared unless it already shows the "no track" text, so
                            // that message stays visible.
                            if (!owner.statusText.equals(owner.getString(R.string.no_track))) {
                                owner.setTrackTitle("");
                            }
                        }
                        break;
                    case Preparing:
                        //  Get the "now playing" text
                        if (owner.audioService != null) {
                            // Preparing reads the title straight from the service rather than
                            // waiting for a NOW_PLAYING_TEXT_CHANGED broadcast.
                            owner.setTrackTitle(owner.audioService.getNowPlayingText());
                        }
                        owner.updatePlayButtons(true);
                        Audio77668.stopProgressHelper(owner);
                        if (owner.seekBar != null) {
                            // A track that is being prepared starts at position zero, so the bar
                            // and the time text are reset together.
                            owner.seekBar.setProgress(0);
                        }
                        owner.setCurrentTimeText("0:00");
                        break;
                }

                //  Update all views bound to the Tracks to show their current state
                adapter = owner.getListAdapter();
                // The cast requires the owner's adapter to be a BaseAdapter; notifyDataSetChanged
                // rebinds every row so each track shows its new state.
                if (adapter != null) {
                    ((BaseAdapter) adapter).notifyDataSetChanged();
                }
            }
            else if (BROADCAST_POSITION_CHANGED.equals(action)) {
                //  Get the current playback position from the AudioService Intent
                if (owner.seekBar != null) {
                    // A missing extra gives 0, and the same value feeds both the seek bar and the
                    // formatted time text.
                    seekPosition = intent.getIntExtra(EXTRA_SEEK_POSITION, 0);
                    owner.seekBar.setProgress(seekPosition);
                    owner.setCurrentTimeText(Audio77668.formatTime(seekPosition));
                }
            }
            else if (BROADCAST_NOW_PLAYING_TEXT_CHANGED.equals(action)) {
                nowPlayingText = intent.getStringExtra(EXTRA_NOW_PLAYING_TEXT);
                //  Show the "no track" text if the "now playing" text is null or empty
                if (nowPlayingText == null  ||  nowPlayingText.length() == 0) {
                    // A null or empty text is replaced by the "no track" string.
                    nowPlayingText = owner.getString(R.string.no_track);
                }
                else {
                    if (owner.audioService != null) {
                        state = owner.audioService.getState();
                        // While stopped, a non-empty text is blanked unless the title already
                        // shows "no track". For example, if the title shows "Song A" and "Song B"
                        // arrives while stopped, the title becomes "".
                        if (state == PlayerState.Stopped) {
                            //  If no track is playing, clear the text unless the "no track" text is shown
                            if (owner.statusText != null) {
                                if (!owner.statusText.equals(owner.getString(R.string.no_track))) {
                                    nowPlayingText = "";
                                }
                            }
                        }
                    }
                }
                //  Update the View that shows what's playing
                owner.setTrackTitle(nowPlayingText);
            }
            else if (BROADCAST_TRACK_CHANGED.equals(action)) {
                //  Nothing to do when the track changes
            }
            else if (BROADCAST_ERROR.equals(action)) {
                //  Show the error message, if any
                nowPlayingText = intent.getStringExtra(EXTRA_ERROR_MESSAGE);
                // With no message extra, the current title is left unchanged.
                if (nowPlayingText != null) {
                    owner.setTrackTitle(nowPlayingText);
                }
            }
        }
    }
}
///////////////////////////////////////////////////////////////////////////////////////////////////////////////
