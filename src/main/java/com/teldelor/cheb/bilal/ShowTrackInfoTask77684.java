/*
 * Runnable that replaces the waiting dialog with the track info dialog, built only from the item's
 * own title and comment. It clears the player's pending item and load task, empties artist, album,
 * year and stream text, resets the scroll, marks info as showing, and only then shows the dialog.
 */
package com.teldelor.cheb.bilal;

final class ShowTrackInfoTask77684 implements Runnable {
    final Audio77684 player;
    final AudioItem item;

    ShowTrackInfoTask77684(Audio77684 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        this.player.removeDialog(Audio77684.DIALOG_WAIT_FOR_TRACK_INFO);
        Audio77684.clearPendingTrackInfoItem(this.player);
        Audio77684.clearItemLoadTask(this.player);
        this.player.trackInfoTitle = this.item.getTitle();
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.getComment();
        Audio77684.resetTrackInfoScrollY(this.player);
        this.player.showingTrackInfo = true;
        this.player.showDialog(Audio77684.DIALOG_TRACK_INFO);
    }
}
