/*
 * Mirrors the audio service's broadcasts in the Audio77669 screen. State changes drive the
 * play/pause buttons, seek bar, time text and ticker. Position changes move the seek bar, and text
 * and error broadcasts set the track title, all through the player passed in at construction.
 */
package com.teldelor.cheb.bilal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio77669$AudioServiceReceiver extends BroadcastReceiver
{

	final Audio77669 player;

	public Audio77669$AudioServiceReceiver(Audio77669 player1)
	{

		super();
		player = player1;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{

		String action = intent.getAction();
		// Every broadcast is ignored unless the player is showing the playlist the service is
		// playing.
		if(player.isPlayingCurrentPlaylist())
		{
			if("com.teldelor.cheb.bilal.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("com.teldelor.cheb.bilal.extra.STATE");
				// The state extra must be the exact name of a PlayerState constant, or valueOf
				// throws.
				switch(PlayerState.valueOf(state))
				{
				case Preparing:
					if(player.audioService != null)
						player.setTrackTitle(player.audioService.getNowPlayingText());
					player.updatePlayPauseButtons(true);
					player.stopTicker();
					if(player.seekBar != null)
						player.seekBar.setProgress(0);
					player.setCurrentTimeText("0:00");
					break;
				case Stopped:
					player.resetSeekBar();
					player.updatePlayPauseButtons(false);
					player.stopTicker();
					// Keeps the no-track message in place, while any other title is cleared on
					// stop.
					if(player.statusText != null && !player.statusText.equals(player.getString(R.string.no_track)))
						player.setTrackTitle("");
					break;
				case Playing:
					player.updateSeekBar();
					player.updatePlayPauseButtons(true);
					player.stopTicker();
					break;
				case Paused:
					player.updatePlayPauseButtons(false);
					// The ticker runs only while paused, and each of the other three handled
					// states stops it.
					player.startTicker();
					break;
				default:
					break;
				}
				// After any state change the list rows are redrawn, and the cast requires the list
				// adapter to be a BaseAdapter.
				BaseAdapter adapter = (BaseAdapter)player.getListAdapter();
				if(adapter != null)
					adapter.notifyDataSetChanged();
			} else
			if("com.teldelor.cheb.bilal.broadcast.POSITION_CHANGED".equals(action))
			{
				if(player.seekBar != null)
				{
					// One position value drives both the seek bar and the formatted time text, and
					// it defaults to 0 when the extra is absent.
					int position = intent.getIntExtra("com.teldelor.cheb.bilal.extra.SEEK_POSITION", 0);
					player.seekBar.setProgress(position);
					player.setCurrentTimeText(TimeFormat.format(position));
				} else
				{
				}
			} else
			if("com.teldelor.cheb.bilal.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String nowPlayingText = intent.getStringExtra("com.teldelor.cheb.bilal.extra.NOW_PLAYING_TEXT");
				if(nowPlayingText != null && nowPlayingText.length() != 0)
				{
					// Non-empty text is blanked while the service is stopped, matching the
					// stopped-state handling above. Null or empty text falls back to the no-track
					// string.
					if(player.audioService != null && player.audioService.getState() == PlayerState.Stopped && player.statusText != null && !player.statusText.equals(player.getString(R.string.no_track)))
						nowPlayingText = "";
				} else
				{
					nowPlayingText = player.getString(R.string.no_track); //No tracks
				}
				player.setTrackTitle(nowPlayingText);
			} else
			if("com.teldelor.cheb.bilal.broadcast.TRACK_CHANGED".equals(action))
			{
			} else
			if("com.teldelor.cheb.bilal.broadcast.ERROR".equals(action))
			{
				String errorText = intent.getStringExtra("com.teldelor.cheb.bilal.extra.ERROR_MESSAGE");
				if(errorText != null)
					player.setTrackTitle(errorText);
			}
		}
	}
}
