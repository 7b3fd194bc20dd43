/*
 * Shows an Audio77669's track-info dialog without tags. Title and comment come from the item, and
 * every other text field is set to "". pendingItem and loadTask are cleared before dialog 2 is
 * shown.
 */
package com.teldelor.cheb.bilal;

final class TrackInfoErrorTask implements Runnable {

	final Audio77669 activity;
	final AudioItem item;
	
	TrackInfoErrorTask(Audio77669 audio, AudioItem trackItem)
	{
		activity = audio;
		item = trackItem;
	}

	@Override
	public void run() {
		activity.removeDialog(3);
		activity.pendingItem = null;
		
        activity.loadTask = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getComment();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
	}

}
