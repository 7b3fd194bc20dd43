/*
 * Turns audio service broadcasts into screen updates on the owning Audio77684: state changes
 * switch the play/pause display, ticker and seek bar, position updates move the seek bar and time
 * label, and text and error messages replace the track title. It reads and writes the owner's
 * fields directly, and drops every broadcast while the owner reports that it is not playing its
 * playlist.
 */
package com.teldelor.cheb.bilal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/*	Receiver for messages from AudioService.
 * 
 *  Received broadcast intents: "com.teldelor.cheb.bilal.broadcast.STATE_CHANGED"
 *                              "com.teldelor.cheb.bilal.broadcast.POSITION_CHANGED"
 *                              "com.teldelor.cheb.bilal.broadcast.NOW_PLAYING_TEXT_CHANGED"
 *                              "com.teldelor.cheb.bilal.broadcast.TRACK_CHANGED"
 *                              "com.teldelor.cheb.bilal.broadcast.ERROR"
 */
public class Audio77684$AudioServiceReceiver extends BroadcastReceiver {
    final Audio77684 owner;

    public Audio77684$AudioServiceReceiver(Audio77684 owner) {
        this.owner = owner;
    }

    @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Nothing below runs unless owner.isPlayingPlaylist() is true, so none of these
            // broadcasts touch the screen otherwise.
            if (!owner.isPlayingPlaylist()) {
                return;
            }

            if ("com.teldelor.cheb.bilal.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.teldelor.cheb.bilal.extra.STATE");

                // The sender must put a PlayerState constant name in the STATE extra; valueOf
                // rejects anything else, including a missing extra.
                switch(PlayerState.valueOf(stateName)) {
                    // A new track is starting, so the title comes from the service's cached text
                    // and the seek bar and time label go back to zero.
                    case Preparing:
                        // Show the track title as cached in the audio service.
                        if (owner.audioService != null) {
                            owner.setTrackTitle(owner.audioService.getNowPlayingText());
                        }
                        Audio77684.showPlayPauseState(owner, true);

                        // The ticker is stopped in every handled state except Paused, the only
                        // state that starts it.
                        Audio77684.stopTicker(owner);
                        if (owner.seekBar != null) {
                            owner.seekBar.setProgress(0);
                        }
                        Audio77684.showCurrentTime(owner, "0:00");
                        break;
                    case Stopped:
                        Audio77684.resetSeekBar(owner);

                        Audio77684.showPlayPauseState(owner, false);

                        Audio77684.stopTicker(owner);

                        // Clears the title on stop unless the no_track text is already shown.
                        if ((owner.statusText != null) && !owner.statusText.equals(owner.getString(R.string.no_track))) {
                            owner.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        owner.refreshSeekBar();

                        Audio77684.showPlayPauseState(owner, true);

                        Audio77684.stopTicker(owner);
                        break;
                    case Paused:
                        Audio77684.showPlayPauseState(owner, false);

                        Audio77684.startTicker(owner);
                        break;
                    default:
                        break;
                }

                // Redrawn after every state change so list rows pick up the new player state; the
                // adapter must be a BaseAdapter for this cast.
                BaseAdapter baseAdapter = (BaseAdapter)owner.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            } else if ("com.teldelor.cheb.bilal.broadcast.POSITION_CHANGED".equals(action)) {
                if (owner.seekBar != null) {
                    // Used both as seek bar progress and, through formatTime, as the text of the
                    // time label; a missing extra counts as position 0.
                    int seekPosition = intent.getIntExtra("com.teldelor.cheb.bilal.extra.SEEK_POSITION", 0);
                    owner.seekBar.setProgress(seekPosition);
                    Audio77684.showCurrentTime(owner, Audio77684.formatTime(seekPosition));
                }
            } else if ("com.teldelor.cheb.bilal.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String trackTitle = intent.getStringExtra("com.teldelor.cheb.bilal.extra.NOW_PLAYING_TEXT");

                // A null or empty text is shown as the no_track string.
                if ((trackTitle == null) || (trackTitle.length() == 0)) {
                    trackTitle = owner.getString(R.string.no_track);
                } else {
                    // While stopped, blank the title unless "No Track" is already shown.
                    if ((owner.audioService != null) && (owner.audioService.getState() == PlayerState.Stopped)
                            && (owner.statusText != null) && !owner.statusText.equals(owner.getString(R.string.no_track))) {
                        trackTitle = "";
                    }
                }

                owner.setTrackTitle(trackTitle);
            } else if (!"com.teldelor.cheb.bilal.broadcast.TRACK_CHANGED".equals(action)
                    && "com.teldelor.cheb.bilal.broadcast.ERROR".equals(action)) {
                // Only ERROR reaches here; a null message leaves the title as it is.
                String errorMessage = intent.getStringExtra("com.teldelor.cheb.bilal.extra.ERROR_MESSAGE");

                if (errorMessage != null) {
                    owner.setTrackTitle(errorMessage);
                }
            }
        }
    }
