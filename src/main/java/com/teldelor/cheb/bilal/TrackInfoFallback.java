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
		activity.removeDialog(3);
		Audio77664.clearInfoLoadState(activity);
		Audio77664.refreshTrackInfoViews(activity);
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoComment = item.getComment();
		Audio77664.applyTrackInfo(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
