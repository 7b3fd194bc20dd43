/*
 * Turns the stream metadata fetched for one audio item into the player's track info fields, then
 * removes dialog 3 and shows dialog 2. Without metadata, only the item's title and comment are
 * used. Otherwise the stream description is added to the title, and a summary with one line per
 * value for status, listeners and bitrate fills trackInfoShoutcast.
 */
package com.teldelor.cheb.bilal;

final class MetadataDialogCallback77685 implements StreamMetadataListener {
    final Audio77685 player;
    final AudioItem item;

    MetadataDialogCallback77685(Audio77685 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata metadata) {
        this.player.removeDialog(3);
        Audio77685.clearPendingTrackInfoItem(this.player);
        // This is a reference comparison, so only the exact object returned by
        // StreamMetadata.empty() takes this branch.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            this.player.trackInfoTitle = this.item.getTitle();
            this.player.trackInfoShoutcast = "";
        } else {
            StringBuilder info = new StringBuilder();
            // The platform line separator joins every line of the summary.
            String lineSeparator = System.getProperty("line.separator");
            // An empty description leaves the title as it is; otherwise a blank line separates
            // title and description.
            if (metadata.getDescription().length() > 0) {
                this.player.trackInfoTitle = this.item.getTitle() + lineSeparator + lineSeparator + metadata.getDescription();
            } else {
                this.player.trackInfoTitle = this.item.getTitle();
            }
            // Any non-zero status reads as online; only zero reads as offline.
            if (metadata.getStatus() != 0) {
                info.append(this.player.getString(R.string.metadata_status_online));
            } else {
                info.append(this.player.getString(R.string.metadata_status_offline));
            }
            info.append(lineSeparator);
            info.append(this.player.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())));
            info.append(lineSeparator);
            info.append(this.player.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())));
            info.append(lineSeparator);
            info.append(this.player.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())));
            info.append(lineSeparator);
            info.append(this.player.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())));
            this.player.trackInfoShoutcast = info.toString();
        }
        // The metadata path has no artist, album or year, so those fields are emptied.
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoDescription = this.item.getComment();
        Audio77685.resetTrackInfoScroll(this.player);
        this.player.showingTrackInfo = true;
        Audio77685.clearInfoTask(this.player);
        this.player.showDialog(2);
    }
}
