/*
 * Receives tag info for one playlist entry, copies title, artist, album, year and comment into the
 * activity's track-info fields, resets the scroll offset to 0 and shows dialog 2.
 */
package com.teldelor.cheb.bilal;

final class TrackInfoCallback implements TrackInfoListener {
    final Audio77664 activity;
    final AudioItem item;

    TrackInfoCallback(Audio77664 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 and the pending item go first.
        activity.removeDialog(3);
        activity.infoItem = null;
        activity.trackInfoTitle = item.getTitle();
        // A null result still shows the dialog, with blank artist, album and year.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getComment();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.infoLoadTask = null;
        activity.showDialog(2);
    }
}
