/*
 * Mirrors player broadcasts onto the Audio77685 screen it was built with, but only while that
 * screen reports it is playing its current playlist. State changes update the play/pause buttons,
 * the time display and the list rows. Position changes move the seek bar and position text, and
 * now-playing text and error broadcasts set the label shown on screen.
 */
package com.teldelor.cheb.bilal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio77685$AudioServiceReceiver extends BroadcastReceiver
{
        final Audio77685 listActivity;

        public Audio77685$AudioServiceReceiver(Audio77685 listActivity)
        {
                this.listActivity = listActivity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
                String action = intent.getAction();

                // Every action, errors included, is dropped when the player is on a different
                // playlist, so this screen never shows another playlist's progress.
                if (listActivity.isPlayingCurrentPlaylist()) {
	                if  ("com.teldelor.cheb.bilal.broadcast.STATE_CHANGED".equals(action)) {
	                        String stateString = intent.getStringExtra("com.teldelor.cheb.bilal.extra.STATE");
	
	                        // valueOf throws NullPointerException when the STATE extra is missing
	                        // and IllegalArgumentException on a name that is not a PlayerState
	                        // constant.
	                        PlayerState state = PlayerState.valueOf(stateString);
	
	                        switch (state) {
	                                // A new track resets the seek bar and position text to zero
	                                // before playback, and the label is taken from the service
	                                // when it is bound.
	                                case Preparing:
	                                        if (listActivity.audioService != null) {
	                                                listActivity.setNowPlayingText(this.listActivity.audioService.getNowPlayingText());
	                                        }
	                                        listActivity.updatePlayPauseButtons(true);
	                                        listActivity.showCurrentTime();
	                                        if (listActivity.seekBar != null)
	                                                listActivity.seekBar.setProgress(0);
	                                        listActivity.setPositionText("0:00");
	                                        break;
	                                case Playing:
	                                        listActivity.updateTrackDisplay();
	                                        listActivity.updatePlayPauseButtons(true);
	                                        listActivity.showCurrentTime();
	                                        break;
	                                case Paused:
	                                        listActivity.updatePlayPauseButtons(false);
	                                        listActivity.onPlaybackPaused();
	                                        break;
	                                case Stopped:
	                                        listActivity.onPlaybackStopped();
	                                        listActivity.updatePlayPauseButtons(false);
	                                        listActivity.showCurrentTime();
	
	                                        // A stop clears a track title from the label but keeps
	                                        // the no_track message, so stopping with nothing
	                                        // loaded still reads as no track.
	                                        if ((listActivity.nowPlayingText != null) && (!listActivity.nowPlayingText.equals(listActivity.getString(R.string.no_track)))) {
	                                                listActivity.setNowPlayingText("");
	                                        }
	                                        break;
	                                default:
	                                        break;
	                        }
	
	                        // Rows are redrawn after every state change so the list reflects the
	                        // new playback state.
	                        BaseAdapter listAdapter = (BaseAdapter)listActivity.getListAdapter();
	                        if (listAdapter != null)
	                                listAdapter.notifyDataSetChanged();
	                }
	                else if ("com.teldelor.cheb.bilal.broadcast.POSITION_CHANGED".equals(action)) {
	                        if (listActivity.seekBar != null) {
	                                // One value drives both the seek bar and the formatted text,
	                                // so the two stay in step; a missing extra gives 0.
	                                int seekPosition = intent.getIntExtra("com.teldelor.cheb.bilal.extra.SEEK_POSITION", 0);
	
	                                listActivity.seekBar.setProgress(seekPosition);
	                                listActivity.setPositionText(Audio77685.formatTime(seekPosition));
	                        }
	                }
	                else if ("com.teldelor.cheb.bilal.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	                        String nowPlayingText = intent.getStringExtra("com.teldelor.cheb.bilal.extra.NOW_PLAYING_TEXT");
	
	                        // Empty or missing text shows the no_track string. Non-empty text is
	                        // blanked when the service is Stopped and the label shows something
	                        // other than no_track. If the label holds a title and a new title
	                        // arrives while stopped, the label becomes empty; if the label holds
	                        // no_track, the new title is shown.
	                        if ((nowPlayingText != null) && (nowPlayingText.length() != 0)) {
	                                if ((listActivity.audioService != null) && (listActivity.audioService.getState() == PlayerState.Stopped) && (listActivity.nowPlayingText != null) && (!listActivity.nowPlayingText.equals(listActivity.getString(R.string.no_track)))) {
	                                        nowPlayingText = "";
	                                }
	                        }
	                        else {
	                                nowPlayingText = listActivity.getString(R.string.no_track);
	                        }
	
	                        listActivity.setNowPlayingText(nowPlayingText);
	                }
	                else if ("com.teldelor.cheb.bilal.broadcast.TRACK_CHANGED".equals(action)) {
	                }
	                else if ("com.teldelor.cheb.bilal.broadcast.ERROR".equals(action)) {
	                        String errorMessage = intent.getStringExtra("com.teldelor.cheb.bilal.extra.ERROR_MESSAGE");
	                        // A missing message leaves the label unchanged.
	                        if (errorMessage != null)
	                                listActivity.setNowPlayingText(errorMessage);
	                }
               }
        }
}
