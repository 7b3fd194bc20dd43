/*
 * Shows dialog 2 for an Audio77665 using only the entry's title and comment: dialog 3 is removed,
 * load state and task cleared, other fields blanked and scroll reset.
 */
package com.teldelor.cheb.bilal;

/**
 * Shows the track info dialog with only the playlist entry's own details.
 */
final class TrackInfoFallbackV2 implements Runnable {
    /**
     * Parent activity
     */
    final Audio77665 activity;
    /**
     * Active playlist entry
     */
    final AudioItem item;

    TrackInfoFallbackV2(Audio77665 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio77665.clearInfoLoadState(activity);
        Audio77665.clearInfoLoadTask(activity);
        // Unlike the metadata callbacks, nothing here depends on a lookup result, so a given entry
        // always yields the same dialog contents.
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoComment = item.getComment();
        Audio77665.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
