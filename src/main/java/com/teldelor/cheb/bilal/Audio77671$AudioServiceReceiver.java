/*
 * Turns player broadcasts into UI updates on the host, and ignores all of them unless the host is
 * playing its current playlist. State changes set the play/pause buttons, start or stop the
 * ticker, and reset or clear the title and seek bar; after each state change the list adapter is
 * refreshed so rows redraw. Position broadcasts move the seek bar and time text, and text
 * broadcasts set the track title.
 */
package com.teldelor.cheb.bilal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * 	
 * 		RECEIVER CAN: Receive broadcasts from the audio service.<br /><br />
 * 
 * Broadcasts are only handled while the service is bound.
 *
 */
public class Audio77671$AudioServiceReceiver 
extends BroadcastReceiver {
	final Audio77671 host;
	public Audio77671$AudioServiceReceiver(Audio77671 host){
		super();
		this.host = host;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		final String BROADCAST_ACTION = intent.getAction();
		
		// Every broadcast, including errors, is dropped while another playlist is playing.
		if (host.isPlayingCurrentPlaylist()) {
			
			if ("com.teldelor.cheb.bilal.broadcast.STATE_CHANGED".equals(BROADCAST_ACTION)) {	
				final String PLAYER_STATE = intent.getStringExtra("com.teldelor.cheb.bilal.extra.STATE");
				switch (PlayerState.valueOf(PLAYER_STATE)) {
					case Playing:
						Audio77671.updatePlayerInfo();
						host.updatePlayerControls();
						host.updatePlayPauseButtons(true); 
						// The ticker runs only in the Paused state; every other handled state
						// stops it.
						host.stopTicker();
						break;
					case Paused:
						host.updatePlayPauseButtons(false);
						host.startTicker();
						break;
					case Stopped:
						host.onPlaybackStopped();
						host.updatePlayPauseButtons(false);
						host.stopTicker();
						// Clears the title unless it already shows the no-track text.
						if (host.nowPlayingText != null && !host.nowPlayingText.equals(host.getString(R.string.no_track))) {
							host.setTrackTitle("");
						} 
						break;
					case Preparing:
						if (host.audioService != null) {
							host.setTrackTitle(host.audioService.getNowPlayingText());
						}
						host.updatePlayPauseButtons(true);
						host.stopTicker();
						if (host.seekBar != null) {
							// Preparing a new track resets the seek bar and the time text to zero.
							host.seekBar.setProgress(0);
						}					
						host.setCurrentTimeText("0:00"); 
						break;
					default:
						break;
				}
				// Refreshed after every state change so the list rows redraw.
				BaseAdapter listAdapter = (BaseAdapter) host.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if ("com.teldelor.cheb.bilal.broadcast.POSITION_CHANGED".equals(BROADCAST_ACTION)) {
				if (host.seekBar != null) {
					// Position is in milliseconds and drives both the seek bar and the text; for
					// example, 65000 is passed to getTimeCodeString.
					final int MILLISECS = intent.getIntExtra("com.teldelor.cheb.bilal.extra.SEEK_POSITION", 0);
					host.seekBar.setProgress(MILLISECS);
					host.setCurrentTimeText(Audio77671.getTimeCodeString(MILLISECS));
				} else {
					Audio77671.invalidateSeekBarAndTextView();
				}
			} else if ("com.teldelor.cheb.bilal.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(BROADCAST_ACTION)) {
				Audio77671.invalidateNowPlayingAndDuration();
				String nowPlayingText = intent.getStringExtra("com.teldelor.cheb.bilal.extra.NOW_PLAYING_TEXT");
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = host.getString(R.string.no_track); // Extra not passed with empty string value
				} else if (host.audioService != null && host.audioService.getState() == PlayerState.Stopped) {
					if (host.nowPlayingText != null && !host.nowPlayingText.equals(host.getString(R.string.no_track))) {
						nowPlayingText = "";
					}
				}
				host.setTrackTitle(nowPlayingText);
			} else if ("com.teldelor.cheb.bilal.broadcast.TRACK_CHANGED".equals(BROADCAST_ACTION)) {
				// Nothing to do here
			} else if ("com.teldelor.cheb.bilal.broadcast.ERROR".equals(BROADCAST_ACTION)) {
				final String PLAYER_ERROR = intent.getStringExtra("com.teldelor.cheb.bilal.extra.ERROR_MESSAGE");
				if (PLAYER_ERROR != null) {
					host.setTrackTitle(PLAYER_ERROR);
				}
			}
		}
	}
}
