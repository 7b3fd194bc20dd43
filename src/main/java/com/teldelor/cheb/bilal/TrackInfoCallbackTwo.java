/*
 * Takes the tags read for an Audio77669 item and fills the track-info fields. Title and comment
 * come from the item, and artist, album and year come from the result. It then removes dialog 3
 * and shows dialog 2.
 */
package com.teldelor.cheb.bilal;

final class TrackInfoCallbackTwo implements TrackInfoListener {

	final Audio77669 activity;
	final AudioItem item;
	
	TrackInfoCallbackTwo(Audio77669 audio, AudioItem trackItem)
	{
		activity = audio;
		item = trackItem;
	}

	@Override
	public void onTrackInfo(TrackInfo track) {
		activity.removeDialog(3);
		activity.pendingItem = null;
		
		activity.trackInfoTitle = item.getTitle();
		// A null result blanks the three tags to "". A non-null one is copied as it is, so
		// TrackInfo.empty() leaves them null.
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
		
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.loadTask = null;
		activity.showDialog(2);
	}

}
