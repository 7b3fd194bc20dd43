/*
 * Swaps the dialog with id 3 for the track-info dialog with id 2. The info fields are filled only
 * from the item's title and comment, the artist, album, year and shoutcast fields are blanked, and
 * the pending state is cleared.
 */
package com.teldelor.cheb.bilal;

final class ShowTrackDialogRunnable implements Runnable {

	final Audio77668 activity;
	final AudioItem item;
	
	ShowTrackDialogRunnable(Audio77668 audio, AudioItem trackItem)
	{
		activity = audio;
		item = trackItem;
	}

	@Override
	public void run() {
		activity.removeDialog(3);
		activity.pendingTrackItem = null;
		
        activity.pendingTask = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getComment();
        // The scroll position is reset to 0 so that restoring it puts the info view at the top.
        activity.trackInfoScrollY = 0;
        // This flag is set before the dialog is shown and cleared by DialogCancelListener or
        // DialogClickListener.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
	}

}
