package com.teldelor.cheb.bilal;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * Reads the metadata of one asset on a worker thread and hands it to the listener on the main
 * thread.
 */
public final class AssetInfoTask extends AsyncTask<AssetFileDescriptor, Void, TrackInfo>
        implements ItemLoadTask {

	private TrackInfoListener listener;

    /**
     * Initializes the track info with a listener.
     *
     * @param listener
     *            an <code>TrackInfoListener</code> implementation to receive
     *            the track info
     */
    public AssetInfoTask(final TrackInfoListener listener) {
        this.listener = listener;
    }

    /**
     * Extracts audio metadata from the asset.
     * 
     * @param files
     *            the <code>AssetFileDescriptor</code> for the specified asset
     */
    private static TrackInfo extractMetadata(final AssetFileDescriptor... files) {
        final MediaMetadataRetriever meta = new MediaMetadataRetriever();
        // Only files[0] is read. When it is null, the empty TrackInfo is returned.
        if (files[0] != null) {
            try {
                // The descriptor can cover a larger file, so the start offset and length limit
                // reading to this asset's bytes.
                meta.setDataSource(files[0].getFileDescriptor(), files[0].getStartOffset(), files[0].getLength());
                // Any key can come back null. When the artist tag is missing, the album artist is
                // used instead.
                return new TrackInfoBuilder()
                        .title(meta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                        .artist(meta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? meta
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : meta
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                        .album(meta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                        .year(meta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                        .duration(meta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                        .genre(meta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
            } catch (IllegalArgumentException e) {
                // A source the retriever cannot read ends up here and leads to TrackInfo.empty()
                // below.
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                // Release runs on both success and failure. The IOException is caught because
                // release() is declared to throw it.
                try { meta.release(); } catch (java.io.IOException e) { }
            }
        }
        return TrackInfo.empty();
    }

    /**
     * Called in the worker thread to create the {@link TrackInfo} of the
     * specified <code>AssetFileDescriptor</code>.
     * 
     * @param files the <code>AssetFileDescriptor[]</code> from which to extract
     *            track info. Only the first item is used.
     * @return the corresponding <code>TrackInfo</code>
     */
    @Override
    protected final TrackInfo doInBackground(AssetFileDescriptor... files) {
        return extractMetadata(files);
    }

    /**
     * Passes the <code>TrackInfo</code> to the listener unless the task was
     * cancelled or no listener is set.
     * 
     * @param info the <code>TrackInfo</code> extracted from the asset
     */
    @Override
    protected final void onPostExecute(final TrackInfo info) {
        if (!isCancelled() && listener != null) {
            listener.onTrackInfo(info);
        }
    }

    /**
     * Clears the callback reference upon cancellation.
     */
    @Override
    protected final void onCancelled() {
        // Dropping the listener lets its owner be collected while the background work finishes.
        listener = null;
    }
}
