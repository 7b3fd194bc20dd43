/*
 * Fills the player's track info fields from tag info read for one item, then removes dialog 3 and
 * shows dialog 2. Title and comment come from the item, and artist, album and year come from the
 * info.
 */
package com.teldelor.cheb.bilal;

final class TrackInfoDialogCallback77685 implements TrackInfoListener {
    final Audio77685 player;
    final AudioItem item;

    TrackInfoDialogCallback77685(Audio77685 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.player.removeDialog(3);
        Audio77685.clearPendingTrackInfoItem(this.player);
        this.player.trackInfoTitle = this.item.getTitle();
        // Null info still opens the dialog, with artist, album and year left empty.
        if (info != null) {
            this.player.trackInfoArtist = info.getArtist();
            this.player.trackInfoAlbum = info.getAlbum();
            this.player.trackInfoYear = info.getYear();
        } else {
            this.player.trackInfoArtist = "";
            this.player.trackInfoAlbum = "";
            this.player.trackInfoYear = "";
        }
        // Tag info has no stream summary, so this field is always emptied.
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.getComment();
        Audio77685.resetTrackInfoScroll(this.player);
        this.player.showingTrackInfo = true;
        Audio77685.clearInfoTask(this.player);
        this.player.showDialog(2);
    }
}
