/*
 * Fallback for a track whose info could not be fetched: closes dialog 3, drops the pending request
 * and task, then opens dialog 2 with only the item's title and comment.
 */
package com.teldelor.cheb.bilal;

final class ErrorRunnable77686 implements Runnable {
    final Audio77686 player;
    final AudioItem item;

    ErrorRunnable77686(Audio77686 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        this.player.pendingTrackInfoItem = null;
        this.player.infoTask = null;
        this.player.trackInfoTitle = this.item.getTitle();
        // Artist, album, year and shoutcast fields are blanked, so nothing from an earlier track
        // remains.
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.getComment();
        // Resetting the offset makes ScrollRunnable77686 open the dialog at its top.
        this.player.trackInfoScrollY = 0;
        // The flag is set before showing; the dialog's cancel and click listeners clear it again.
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
