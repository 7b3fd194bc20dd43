package com.teldelor.cheb.bilal;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.HashMap;

/** Reads the tags of a remote (or local) audio file for the track info dialog, like AssetInfoTask. */
public final class UrlInfoTask extends AsyncTask<String, Void, TrackInfo> implements ItemLoadTask {

	private TrackInfoListener listener;

	public UrlInfoTask(final TrackInfoListener listener) {
		this.listener = listener;
	}

	/** Extracts the tags from the first uri; TrackInfo.empty() when it cannot be read. */
	@Override
	protected final TrackInfo doInBackground(final String... uris) {
		if (uris == null || uris.length == 0 || uris[0] == null || uris[0].length() == 0) {
			return TrackInfo.empty();
		}
		final MediaMetadataRetriever meta = new MediaMetadataRetriever();
		try {
			meta.setDataSource(uris[0], new HashMap<String, String>());
			final String artist = meta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			return new TrackInfoBuilder()
					.title(meta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
					.artist(artist != null ? artist
							: meta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
					.album(meta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
					.year(meta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
					.duration(meta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
					.genre(meta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
		} catch (RuntimeException e) {
			//	unreachable or unreadable source
			e.printStackTrace();
		} finally {
			try {
				meta.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return TrackInfo.empty();
	}

	/** Passes the info to the listener unless the task was cancelled. */
	@Override
	protected final void onPostExecute(final TrackInfo info) {
		if (!isCancelled() && listener != null) {
			listener.onTrackInfo(info);
		}
	}

	@Override
	protected final void onCancelled() {
		listener = null;
	}
}
