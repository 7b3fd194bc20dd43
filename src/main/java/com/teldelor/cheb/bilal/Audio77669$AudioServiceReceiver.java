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
		if(player.isPlayingThisPlaylist())
		{
			if("com.teldelor.cheb.bilal.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("com.teldelor.cheb.bilal.extra.STATE");
				intent.getIntExtra("com.teldelor.cheb.bilal.extra.PLAYER_TYPE", 0);
				switch(PlayerState.valueOf(state))
				{
				case Preparing:
					if(player.audioService != null)
						player.setTrackTitle(player.audioService.getTrackTitle());
					Audio77669.access$3800(player, true);
					Audio77669.access$5900(player);
					if(player.seekBar != null)
						player.seekBar.setProgress(0);
					Audio77669.access$5600(player, "0:00");
					break;
				case Stopped:
					Audio77669.access$6100(player);
					Audio77669.access$3800(player, false);
					Audio77669.access$5900(player);
					if(player.statusText != null && !player.statusText.equals(player.getString(R.string.no_track)))
						player.setTrackTitle("");
					break;
				case Playing:
					Audio77669.access$3200();
					player.updateSeekBar();
					Audio77669.access$3800(player, true);
					Audio77669.access$5900(player);
					break;
				case Paused:
					Audio77669.access$3800(player, false);
					Audio77669.access$6400(player);
					break;
				default:
					break;
				}
				BaseAdapter audioTrackCachingSongAdapter = (BaseAdapter)player.getListAdapter();
				if(audioTrackCachingSongAdapter != null)
					audioTrackCachingSongAdapter.notifyDataSetChanged();
			} else
			if("com.teldelor.cheb.bilal.broadcast.POSITION_CHANGED".equals(action))
			{
				if(player.seekBar != null)
				{
					int position = intent.getIntExtra("com.teldelor.cheb.bilal.extra.SEEK_POSITION", 0);
					player.seekBar.setProgress(position);
					Audio77669.access$5600(player, Audio77669.access$3000(position));
				} else
				{
					Audio77669.access$3900();
				}
			} else
			if("com.teldelor.cheb.bilal.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				Audio77669.access$4200();
				String nowPlayingText = intent.getStringExtra("com.teldelor.cheb.bilal.extra.NOW_PLAYING_TEXT");
				if(nowPlayingText != null && nowPlayingText.length() != 0)
				{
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
