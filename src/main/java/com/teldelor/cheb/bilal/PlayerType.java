package com.teldelor.cheb.bilal;

/**
 * Player kind; PodcastPreferences returns STREAM, its only value.
 */
enum PlayerType {
	STREAM
}
