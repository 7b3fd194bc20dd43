/*
 * Fills the player's track info fields from the item alone. It first removes dialog 3 and clears
 * the pending item and the info task, then shows dialog 2.
 */
package com.teldelor.cheb.bilal;

final class ShowTrackInfoTask77685 implements Runnable {
    final Audio77685 player;
    final AudioItem item;

    ShowTrackInfoTask77685(Audio77685 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Audio77685.clearPendingTrackInfoItem(this.player);
        Audio77685.clearInfoTask(this.player);
        this.player.trackInfoTitle = this.item.getTitle();
        // These fields are blanked so values left from an earlier item don't appear.
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.getComment();
        Audio77685.resetTrackInfoScroll(this.player);
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
