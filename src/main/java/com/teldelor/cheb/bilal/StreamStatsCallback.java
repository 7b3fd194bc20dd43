/*
 * Fills the activity's track-info fields for one playlist entry from received stream metadata,
 * then shows dialog 2. Metadata present: the title gains the stream description and a multi-line
 * stats text is built. Metadata absent: just the entry title and empty stats. Artist, album and
 * year are blanked either way.
 */
package com.teldelor.cheb.bilal;

/**
 * Callback for clients to respond to receiving information about
 * current streaming metadata.
 */
final class StreamStatsCallback implements StreamMetadataListener {
	/** Parent activity */
	final Audio77665 activity;
	/** Active playlist entry */
	final AudioItem item;
	
	StreamStatsCallback(Audio77665 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	/**
	 * Shows the track info dialog, with the stream's statistics when they are available.
	 */
	@Override
	public final void onStreamMetadata(StreamMetadata result) {
		// Runs first for every result, so dialog 3 and the load state are gone before fields
		// change.
		activity.removeDialog(3);
		Audio77665.clearInfoLoadState(activity);
		// empty() is compared by reference, so only that shared instance counts as no metadata.
		if (result != null && result != StreamMetadata.empty()) {
			String displaySep = System.getProperty("line.separator");
			
			// Append the stream's description if there is one
			if (result.getDescription().length() > 0) {
				// Example: title Radio One with description Late Jazz yields Radio One, a blank
				// line, then Late Jazz.
				activity.trackInfoTitle = item.getTitle() + displaySep + displaySep + result.getDescription();
			} else {
				activity.trackInfoTitle = item.getTitle();
			}
			
			String streamInfo = "";
			// Any nonzero status reads as online.
			if (result.getStatus() != 0) {
				streamInfo += activity.getString(R.string.metadata_status_online);
			} else {
				streamInfo += activity.getString(R.string.metadata_status_offline);
			}
			streamInfo += displaySep;
			streamInfo += activity.getString(R.string.metadata_current_listeners,
					Integer.valueOf(result.getCurrentListeners()),
					Integer.valueOf(result.getUniqueListeners()));
			streamInfo += displaySep;
			streamInfo += activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(result.getPeakListeners()));
			streamInfo += displaySep;
			streamInfo += activity.getString(R.string.metadata_max_listeners, Integer.valueOf(result.getMaxListeners()));
			streamInfo += displaySep;
			streamInfo += activity.getString(R.string.metadata_bitrate, Integer.valueOf(result.getBitrate()));
			
			activity.trackInfoShoutcast = streamInfo;
		} else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoComment = item.getComment();
		Audio77665.resetTrackInfoScroll(activity);
		activity.showingTrackInfo = true;
		Audio77665.clearInfoLoadTask(activity);
		activity.showDialog(2);
	}
}
