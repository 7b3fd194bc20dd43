/*
 * TrackInfoListener that swaps the waiting dialog for the track info dialog once tags are read.
 * Title and description always come from the item. Artist, album and year come from the info, or
 * become empty strings when info is null; a TrackInfo.empty() result is not null and passes its
 * null tags through. It then blanks the stream text, resets the scroll, marks info as showing,
 * clears the load task and shows the dialog.
 */
package com.teldelor.cheb.bilal;

final class TrackInfoDialogCallback77684 implements TrackInfoListener {
    final Audio77684 player;
    final AudioItem item;

    TrackInfoDialogCallback77684(Audio77684 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.player.removeDialog(Audio77684.DIALOG_WAIT_FOR_TRACK_INFO);
        Audio77684.clearPendingTrackInfoItem(this.player);
        this.player.trackInfoTitle = this.item.getTitle();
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
        Audio77684.resetTrackInfoScrollY(this.player);
        this.player.showingTrackInfo = true;
        Audio77684.clearItemLoadTask(this.player);
        this.player.showDialog(Audio77684.DIALOG_TRACK_INFO);
    }
}
