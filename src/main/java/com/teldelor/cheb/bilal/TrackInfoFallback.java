package com.teldelor.cheb.bilal;

/**
 * Shows the track info dialog with only the playlist entry's own details.
 */
final class TrackInfoFallback implements Runnable {
	/** Parent activity */
	final Audio77664 activity;
	/** Active playlist entry */
	final AudioItem item;
	
	TrackInfoFallback(Audio77664 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void run() {
		// Clears the pending item and task, blanks every looked-up field, and opens dialog 2 at
		// the top.
		activity.removeDialog(3);
		activity.infoItem = null;
		activity.infoLoadTask = null;
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		// Only the entry's own title and comment are shown.
		activity.trackInfoDescription = item.getComment();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
