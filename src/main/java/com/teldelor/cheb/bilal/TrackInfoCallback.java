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
        activity.removeDialog(3);
        Audio77664.clearInfoLoadState(activity);
        activity.trackInfoTitle = item.getTitle();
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
        Audio77664.applyTrackInfo(activity);
        activity.showingTrackInfo = true;
        Audio77664.refreshTrackInfoViews(activity);
        activity.showDialog(2);
    }
}
