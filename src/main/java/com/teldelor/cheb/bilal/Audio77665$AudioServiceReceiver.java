/*
 * Mirrors the audio service's broadcasts onto the owning screen while that screen is playing a
 * playlist. Player state changes drive the play buttons, the ticker and the seek bar. Position
 * updates move the seek bar and the time label. Now-playing text and error messages go to the
 * track title. Track-change broadcasts are accepted but ignored.
 */
package com.teldelor.cheb.bilal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio77665$AudioServiceReceiver extends BroadcastReceiver {

	final Audio77665 owner;
	
	public Audio77665$AudioServiceReceiver(Audio77665 client){
		owner = client;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
		// Every broadcast is dropped unless the owner is playing a playlist, so nothing on screen
		// changes in that case.
		if (!owner.isPlayingPlaylist()) return;
		
        final String action = intent.getAction();
        
        // update status display
        if ("com.teldelor.cheb.bilal.broadcast.STATE_CHANGED".equals(action)){
        	String stateExtra = intent.getStringExtra("com.teldelor.cheb.bilal.extra.STATE");
        	// Enum.valueOf throws NullPointerException if the state extra is missing and
        	// IllegalArgumentException if it names no PlayerState.
        	PlayerState state = 
        			PlayerState.valueOf(stateExtra);
        	switch (state){
        	case Preparing:
        		if (owner.audioService != null){
                	owner.setTrackTitle(owner.audioService.getNowPlayingText());
        		}
                owner.updatePlayButtons(true);
                owner.stopTicker();
                if (owner.seekBar != null) {
					owner.seekBar.setProgress(0);
				}
				// Preparing resets the progress display to the start of the track, for example
				// "0:00" with the seek bar at 0.
				owner.setCurrentTime("0:00");
                break;
        	case Playing:
        		owner.prepareTrack();
                owner.updateSeekBar();
        		owner.updatePlayButtons(true);
    			owner.stopTicker();
        		break;
        	case Paused:
        		owner.updatePlayButtons(false);
                // The ticker runs only in the Paused state; every other state stops it.
                owner.startTicker();
        		break;
        	case Stopped:
        		owner.resetProgress();
                owner.updatePlayButtons(false);
                owner.stopTicker();
                // The title is cleared on Stop unless the status already shows the no-track text,
                // which is kept.
                if ((owner.statusText != null) 
                		&& (!owner.statusText.equals(owner.getString(R.string.no_track)))){
    				owner.setTrackTitle("");
                }
        		break;
    		default:
	    		break;
        	} // switch
        	// After any state change the list is told to redraw, so rows that reflect the player
        	// state update.
        	BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
        	if (adapter != null){
        		adapter.notifyDataSetChanged();
        	}
        }
        
        // update position if relevant
        else if ("com.teldelor.cheb.bilal.broadcast.POSITION_CHANGED".equals(action)){
        	if (owner.seekBar != null) {
		        // The position defaults to 0 when the extra is missing; the same value feeds both
		        // the seek bar and the formatted time.
		        int position = intent.getIntExtra("com.teldelor.cheb.bilal.extra.SEEK_POSITION", 0);
		        owner.seekBar.setProgress(position);
		        owner.setCurrentTime(Audio77665.formatTime(position));
        	} else {
        		owner.updateTimeDisplay();
        	}
        }
        
        else if ("com.teldelor.cheb.bilal.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)){
        	owner.clearNowPlaying();
		    String text = intent.getStringExtra("com.teldelor.cheb.bilal.extra.NOW_PLAYING_TEXT");
		    // Empty or missing text is shown as the no-track string.
		    if ((text == null) || (text.length() == 0)){
		    	text = owner.getString(R.string.no_track);
		    }
		    else {
		    	// While the service is stopped and the status does not already show no-track,
		    	// non-empty text is replaced by a blank title.
		    	if ((owner.audioService != null) && 
		    			(owner.audioService.getState() == PlayerState.Stopped) &&
		    	    	(owner.statusText != null) 
		                && (!owner.statusText.equals(owner.getString(R.string.no_track)))){
					text = "";
		    	}
		    }
			owner.setTrackTitle(text);
        }
        
        else if ("com.teldelor.cheb.bilal.broadcast.TRACK_CHANGED".equals(action)){
        	// nothing to do
        }
        
        else if ("com.teldelor.cheb.bilal.broadcast.ERROR".equals(action)){
        	// Only a non-null error message replaces the title; otherwise the title is left as it
        	// was.
        	String error = intent.getStringExtra("com.teldelor.cheb.bilal.extra.ERROR_MESSAGE");
        	if (error != null){
        		owner.setTrackTitle(error);
        	}
        }
    } // onReceive
}
