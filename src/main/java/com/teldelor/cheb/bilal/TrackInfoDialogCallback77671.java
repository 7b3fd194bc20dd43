/*
 * Does for an Audio77671 player what TrackInfoCallbackTwo does for Audio77669. It removes dialog
 * 3, fills the track-info fields from the item and the tags it receives, clears pendingItem and
 * loadTask, and shows dialog 2.
 */
package com.teldelor.cheb.bilal;

final class TrackInfoDialogCallback77671 implements TrackInfoListener {
    final Audio77671 player;
    final AudioItem item;

    TrackInfoDialogCallback77671(Audio77671 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.player.removeDialog(3);
        this.player.pendingItem = null;
        this.player.trackInfoTitle = this.item.getTitle();
        // Only a null result gives "" tags. TrackInfo.empty(), which UrlInfoTask returns when a
        // read fails, passes its null values straight through.
        if (info != null) {
            this.player.trackInfoArtist = info.getArtist();
            this.player.trackInfoAlbum = info.getAlbum();
            this.player.trackInfoYear = info.getYear();
        } else {
            this.player.trackInfoArtist = "";
            this.player.trackInfoAlbum = "";
            this.player.trackInfoYear = "";
        }
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.getComment();
        this.player.trackInfoScrollY = 0;
        this.player.showingTrackInfo = true;
        this.player.loadTask = null;
        this.player.showDialog(2);
    }
}
