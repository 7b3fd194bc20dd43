package com.teldelor.cheb.bilal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * A receiver for broadcasts from the audio player.
 */
public class Audio77686$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity is the only target of every update made here.
     */
    public Audio77686$AudioServiceReceiver(Audio77686 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // All player broadcasts are dropped unless the activity is playing its current playlist.
        if (activity.isPlayingCurrentPlaylist()) {
            // The AudioPlayer state has changed. Act accordingly.
            if (BROADCAST_STATE_CHANGED.equals(action)) {
                String state = intent.getStringExtra(EXTRA_STATE);
                // valueOf throws NullPointerException if EXTRA_STATE is missing, and
                // IllegalArgumentException for a name that is not a PlayerState.
                switch (PlayerState.valueOf(state)) {
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        // Enable or disable the player category buttons accordingly
                        activity.updatePlayPauseButtons(true);
                        activity.showCurrentTime();

                        // Initialize the seek bar
                        if (activity.seekBar != null) {
                            // A new track starts at position zero, so both the seek bar and the
                            // time text are reset.
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    case Paused:
                        // Disable the player category buttons
                        activity.updatePlayPauseButtons(false);

                        activity.startProgressHelper();
                        break;
                    case Playing:
                        // Update the seek bar
                        activity.updateSeekBar();

                        // Enable or disable the player category buttons accordingly
                        activity.updatePlayPauseButtons(true);
                        activity.showCurrentTime();
                        break;

                    case Stopped:
                        activity.resetSeekBar();

                        // Disable the player category buttons
                        activity.updatePlayPauseButtons(false);
                        activity.showCurrentTime();

                        // clear the track title unless it shows the "no track" text
                        if (activity.statusText != null) {
                            // If the title already shows the "no track" text, it is left as it is.
                            if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                                activity.setTrackTitle("");
                            }
                        }
                        break;
                }
                // The list is redrawn after every state change, including states with no case
                // above.
                BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
            // A track has started playing from the beginning. Nothing to do here
            else if (BROADCAST_TRACK_CHANGED.equals(action)) {
            }
            // The AudioPlayer's position has changed. Do processing here.
            else if (BROADCAST_POSITION_CHANGED.equals(action)) {
                if (activity.seekBar != null) {
                    // The position defaults to 0 when the extra is missing. The same value drives
                    // both the seek bar and the formatted time.
                    int seekPosition = intent.getIntExtra(EXTRA_SEEK_POSITION, 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTime(TimeFormat.format(seekPosition));
                }
                else {
                }
            }
            // The AudioPlayer's "now playing" text has changed. Update the track title display.
            else if (BROADCAST_NOW_PLAYING_TEXT_CHANGED.equals(action)) {
                String nowPlayingText = intent.getStringExtra(EXTRA_NOW_PLAYING_TEXT);
                // A null or empty text shows the "no track" string instead.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                }
                // Clear the text if the player is stopped and the
                // "no track" text is not shown
                else if ((activity.audioService != null
                        && activity.audioService.getState() == PlayerState.Stopped)
                        && activity.statusText != null) {
                    // When the player is stopped, non-empty text is blanked unless "no track" is
                    // already shown.
                    if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }

                activity.setTrackTitle(nowPlayingText);
            }
            // An error occurred.
            else if (BROADCAST_ERROR.equals(action)) {
                // A broadcast with no message leaves the title unchanged.
                String message = intent.getStringExtra(EXTRA_ERROR_MESSAGE);
                if (message != null) {
                    // Display the message as the error text for the file
                    activity.setTrackTitle(message);
                }
            }
        }
    }

    final Audio77686 activity;

    private static final String BROADCAST_STATE_CHANGED =
            "com.teldelor.cheb.bilal.broadcast.STATE_CHANGED";
    private static final String BROADCAST_POSITION_CHANGED =
            "com.teldelor.cheb.bilal.broadcast.POSITION_CHANGED";
    private static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED =
            "com.teldelor.cheb.bilal.broadcast.NOW_PLAYING_TEXT_CHANGED";
    private static final String BROADCAST_TRACK_CHANGED =
            "com.teldelor.cheb.bilal.broadcast.TRACK_CHANGED";
    private static final String BROADCAST_ERROR =
            "com.teldelor.cheb.bilal.broadcast.ERROR";

    private static final String EXTRA_STATE =
            "com.teldelor.cheb.bilal.extra.STATE";
    private static final String EXTRA_SEEK_POSITION =
            "com.teldelor.cheb.bilal.extra.SEEK_POSITION";
    private static final String EXTRA_NOW_PLAYING_TEXT =
            "com.teldelor.cheb.bilal.extra.NOW_PLAYING_TEXT";
    private static final String EXTRA_ERROR_MESSAGE =
            "com.teldelor.cheb.bilal.extra.ERROR_MESSAGE";
}
