/*
 * Handles a track-info result for an Audio77668 item. It closes the dialog with id 3, clears the
 * pending item and task, fills the info fields and shows the dialog with id 2.
 */
package com.teldelor.cheb.bilal;

final class TrackInfoCallback2 implements TrackInfoListener {

	final Audio77668 activity;
	final AudioItem item;
	
	TrackInfoCallback2(Audio77668 audio, AudioItem trackItem)
	{
		activity = audio;
		item = trackItem;
	}

	@Override
	public void onTrackInfo(TrackInfo track) {
		activity.removeDialog(3);
		activity.pendingTrackItem = null;
		
		activity.trackInfoTitle = item.getTitle();
		// A null result blanks artist, album and year, and the title still comes from the playlist
		// item.
		if (track != null) {
			activity.trackInfoArtist = track.getArtist();
			activity.trackInfoAlbum = track.getAlbum();
			activity.trackInfoYear = track.getYear();
		}
		else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getComment();
		
		// The scroll position is reset so that the info dialog opens at the top.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.pendingTask = null;
		activity.showDialog(2);
	}

}
