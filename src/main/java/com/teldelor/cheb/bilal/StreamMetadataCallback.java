/*
 * Handles a stream metadata result for an Audio77669 item. It closes the dialog with id 3, clears
 * the pending item, builds the title and a listener-statistics text, then shows the dialog with id
 * 2.
 */
package com.teldelor.cheb.bilal;

final class StreamMetadataCallback implements com.teldelor.cheb.bilal.StreamMetadataListener {

	final Audio77669 activity;
	final AudioItem item;
	
	StreamMetadataCallback(Audio77669 audio, AudioItem trackItem) {
		activity = audio;
		item = trackItem;
	}

	@Override
	public void onStreamMetadata(StreamMetadata metadata) {
		activity.removeDialog(3);
		activity.pendingItem = null;
		
		// Both null and the shared StreamMetadata.empty() instance, compared by identity, fall
		// back to the plain title with no statistics.
		if (metadata != null && (metadata != StreamMetadata.empty())) {
			String lineBreak = System.getProperty("line.separator");
			// A description is appended after two line separators, for example a title, an empty
			// line, then the description.
			if (metadata.getDescription().length() > 0)
				activity.trackInfoTitle = item.getTitle() + lineBreak + lineBreak + metadata.getDescription();
			else
				activity.trackInfoTitle = item.getTitle();
			String stat;
			// Any non-zero status counts as online.
			if (metadata.getStatus() != 0)			
				stat = activity.getString(R.string.metadata_status_online);
			else
				stat = activity.getString(R.string.metadata_status_offline);
			// Builds five lines: status, current and unique listeners, peak, maximum and bitrate,
			// each formatted from a string resource.
			activity.trackInfoShoutcast = stat
											+ lineBreak
											+ activity.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))
											+ lineBreak
											+ activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners()))
											+ lineBreak
											+ activity.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners()))
											+ lineBreak
											+ activity.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()));
		}
		else
		{
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getComment();
		
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		// loadTask is cleared before showDialog, so a new request can start once this dialog is
		// shown.
		activity.loadTask = null;
		activity.showDialog(2);
	}

}
