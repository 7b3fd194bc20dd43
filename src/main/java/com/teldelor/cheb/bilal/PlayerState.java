package com.teldelor.cheb.bilal;

/**
 * Playback state of a playlist, saved by name in PlaylistLoader's JSON.
 */
enum PlayerState {
	Preparing, Playing, Paused, Stopped
}
