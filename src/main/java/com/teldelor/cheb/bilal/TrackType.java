package com.teldelor.cheb.bilal;

/** Kind of a track, by the names used in the R.array.Audio776xx_track_types arrays. */
enum TrackType {
	/** a file under the playlist's folder in assets */
	ASSET,
	/** a file on this device */
	FILE,
	/** a remote audio file, which can be cached */
	URL,
	/** a live stream, never downloaded */
	LIVE_STREAM,
	/** a remote M3U playlist, expanded into its tracks by the playlist manager */
	PLAYLIST;

	boolean isLiveStream() {
		return this == LIVE_STREAM;
	}

	static TrackType parse(String name) {
		try {
			return name == null ? ASSET : valueOf(name.trim().toUpperCase(java.util.Locale.US));
		} catch (IllegalArgumentException e) {
			return ASSET;
		}
	}
}
