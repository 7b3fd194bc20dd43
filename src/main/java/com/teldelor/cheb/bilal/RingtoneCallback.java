/*
 * Receives stream metadata for one audio item and fills the owner's track-info fields from it. It
 * then removes dialog 3, clears the pending info item and load task, and shows dialog 2. Without
 * usable metadata, only the item title is used and the stream text is empty.
 */
package com.teldelor.cheb.bilal;

final class RingtoneCallback implements StreamMetadataListener {

	RingtoneCallback(final Audio77664 owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onStreamMetadata(final StreamMetadata meta) {
		owner.removeDialog(3);
		owner.infoItem = null;
		// A null result and the shared empty instance are handled the same way, so a failed lookup
		// still opens the info dialog.
		if (meta == null || meta == StreamMetadata.empty()) {
			owner.trackInfoTitle = item.getTitle();
			owner.trackInfoShoutcast = "";
		} else {
		    final String lineSeparator = System.getProperty("line.separator");
			if (meta.getDescription().length() > 0) {
				// A description is appended after a blank line, giving title, empty line,
				// description.
				owner.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + meta.getDescription();
			} else {
				owner.trackInfoTitle = item.getTitle();
			}
			// A nonzero status picks the online string. Listener counts and bitrate follow, one
			// per line, each formatted from its own string resource.
			owner.trackInfoShoutcast = (meta.getStatus() != 0 ? owner.getString(R.string.metadata_status_online)
					: owner.getString(R.string.metadata_status_offline))
					+ lineSeparator
					+ owner.getString(R.string.metadata_current_listeners, meta.getCurrentListeners(),
							meta.getUniqueListeners())
					+ lineSeparator
					+ owner.getString(R.string.metadata_peak_listeners, meta.getPeakListeners())
					+ lineSeparator
					+ owner.getString(R.string.metadata_max_listeners, meta.getMaxListeners())
					+ lineSeparator + owner.getString(R.string.metadata_bitrate, meta.getBitrate());
		}
		// Artist, album and year are always blanked because a stream item has none. The
		// description comes from the item's comment.
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoDescription = item.getComment();
		owner.trackInfoScrollY = 0;
		owner.showingTrackInfo = true;
		owner.infoLoadTask = null;
		// Shown last, after every field above is set and the scroll position is reset to the top.
		owner.showDialog(2);
	}

	final Audio77664 owner;
	final AudioItem item;
}
