/*
 * Handles looked-up tag info for one entry of an Audio77665: fills the track-info fields, resets
 * scroll through the activity's helper and shows dialog 2.
 */
package com.teldelor.cheb.bilal;

final class TrackInfoCallbackV2 implements TrackInfoListener {
    final Audio77665 activity;
    final AudioItem item;

    TrackInfoCallbackV2(Audio77665 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 and the info load state are cleared before any field is written.
        activity.removeDialog(3);
        Audio77665.clearInfoLoadState(activity);
        activity.trackInfoTitle = item.getTitle();
        // With a null result the dialog still opens, showing blank artist, album and year.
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
        activity.trackInfoComment = item.getComment();
        Audio77665.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        Audio77665.clearInfoLoadTask(activity);
        activity.showDialog(2);
    }
}
