package com.teldelor.cheb.bilal;

/**
 * Repeat setting of a playlist, stored by name; PlaylistExpander defaults to OFF.
 */
enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
