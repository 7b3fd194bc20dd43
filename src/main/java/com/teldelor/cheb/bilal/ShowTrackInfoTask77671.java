/*
 * Fills the player's track-info fields from the item alone, setting artist, album, year and stream
 * to "", then shows dialog 2 after removing dialog 3. It also clears pendingItem and loadTask, so
 * the player keeps no reference to the finished load.
 */
package com.teldelor.cheb.bilal;

final class ShowTrackInfoTask77671 implements Runnable {
    final Audio77671 player;
    final AudioItem item;

    ShowTrackInfoTask77671(Audio77671 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        this.player.pendingItem = null;
        this.player.loadTask = null;
        this.player.trackInfoTitle = this.item.getTitle();
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.getComment();
        this.player.trackInfoScrollY = 0;
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
