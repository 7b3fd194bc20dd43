/*
 * Runs each download on the IntentService worker thread, one queued intent after another, while
 * onStartCommand on the main thread can stop the running one; the two sides share only the
 * volatile currentUrl and cancelled fields. A download checks the input, the target, the HTTP
 * status and the content type, then copies the body in 8192-byte chunks, and reports its progress
 * by broadcasts that carry FROM_URI.
 */
package com.teldelor.cheb.bilal;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

// Downloads FROM_URI over HTTP to TO_PATH, one request at a time. The data goes to a ".part" file that is
// renamed to TO_PATH at the end, so a file at TO_PATH is always a complete download.
public class FileDownloader extends IntentService {
	static final String ACTION_CANCEL = "com.teldelor.cheb.bilal.FileDownloader.action.CANCEL";

	private volatile String currentUrl;
	private volatile boolean cancelled;

	public FileDownloader() {
		super("FileDownloader");
	}

	//	A cancel must reach the running download, so it is taken here instead of waiting in the queue
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
			String fromUrl = intent.getStringExtra("com.teldelor.cheb.bilal.extra.FROM_URI");
			// Only the download in progress can be cancelled: a cancel for a url still in the
			// queue is ignored, and that download runs later.
			if ((fromUrl != null) && fromUrl.equals(currentUrl)) {
				cancelled = true;
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Cancel intents are queued like any other by super.onStartCommand, so they arrive here
		// too and are dropped.
		if (ACTION_CANCEL.equals(intent.getAction())) {
			return;
		}
		String fromUrl = intent.getStringExtra("com.teldelor.cheb.bilal.extra.FROM_URI");
		String toPath = intent.getStringExtra("com.teldelor.cheb.bilal.extra.TO_PATH");
		String accept = intent.getStringExtra("com.teldelor.cheb.bilal.extra.ACCEPT_HEADER");
		boolean autoplay = intent.getBooleanExtra("com.teldelor.cheb.bilal.extra.AUTOPLAY", false);
		boolean overwrite = intent.getBooleanExtra("com.teldelor.cheb.bilal.extra.OVERWRITE", false);
		ArrayList<String> unacceptable =
				intent.getStringArrayListExtra("com.teldelor.cheb.bilal.extra.UNACCEPTABLE_MIME_TYPES");

		if ((fromUrl == null) || (fromUrl.length() == 0) || (toPath == null) || (toPath.length() == 0)) {
			broadcastError(fromUrl, "No source or target for the download");
			return;
		}
		File target = new File(toPath);
		// Without OVERWRITE an existing target is reported as downloaded at once, with no request
		// made.
		if (!overwrite && target.exists()) {
			broadcastDownloaded(fromUrl, toPath, autoplay);
			return;
		}

		// The flag is reset before the url is published, so a cancel that matches the new url
		// cannot be wiped by this reset.
		cancelled = false;
		currentUrl = fromUrl;
		File part = new File(toPath + ".part");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(fromUrl).openConnection();
			if ((accept != null) && (accept.length() > 0)) {
				connection.setRequestProperty("Accept", accept);
			}
			int code = connection.getResponseCode();
			// Any status but 200, 206 included, is reported as an error.
			if (code != HttpURLConnection.HTTP_OK) {
				broadcastError(fromUrl, "HTTP " + code + " for " + fromUrl);
				return;
			}
			String mimeType = connection.getContentType();
			if ((mimeType != null) && (unacceptable != null)) {
				// The type is cut at ';', trimmed and lowercased, e.g. "Audio/MPEG; charset=x"
				// gives "audio/mpeg", so the list entries must be in that form; with no content
				// type the check is skipped.
				int cut = mimeType.indexOf(';');
				mimeType = ((cut >= 0) ? mimeType.substring(0, cut) : mimeType).trim().toLowerCase();
				if (unacceptable.contains(mimeType)) {
					broadcastError(fromUrl, "Unacceptable content type " + mimeType + " for " + fromUrl);
					return;
				}
			}

			broadcastDownloading(fromUrl, toPath);
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				int count;
				// The flag is checked before each read, so a cancel stops the copy after the
				// current chunk unless a read blocks.
				while (!cancelled && ((count = in.read(buffer)) != -1)) {
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
				in.close();
			}

			// Only the part file is removed, so a cancel leaves any earlier target file in place.
			if (cancelled) {
				part.delete();
				broadcastCancelled(fromUrl);
				return;
			}
			// The old file is deleted only after the new data is fully written.
			if (overwrite) {
				target.delete();
			}
			if (!part.renameTo(target)) {
				part.delete();
				broadcastError(fromUrl, "Could not write " + toPath);
				return;
			}
			broadcastDownloaded(fromUrl, toPath, autoplay);
		} catch (IOException e) {
			// An IOException from the request or the copy also removes the part file.
			part.delete();
			broadcastError(fromUrl, e.getMessage());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			// Cleared so that later cancels for this url find nothing to stop.
			currentUrl = null;
		}
	}

	private Intent broadcastIntent(String what, String fromUrl) {
		// The action is the prefix plus the stage, e.g.
		// "com.teldelor.cheb.bilal.FileDownloader.broadcast.ERROR".
		Intent intent = new Intent("com.teldelor.cheb.bilal.FileDownloader.broadcast." + what);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.teldelor.cheb.bilal.extra.FROM_URI", fromUrl);
		return intent;
	}

	private void broadcastDownloading(String fromUrl, String toPath) {
		Intent intent = broadcastIntent("DOWNLOADING", fromUrl);
		intent.putExtra("com.teldelor.cheb.bilal.extra.TO_PATH", toPath);
		sendBroadcast(intent);
	}

	private void broadcastDownloaded(String fromUrl, String toPath, boolean autoplay) {
		Intent intent = broadcastIntent("DOWNLOADED", fromUrl);
		intent.putExtra("com.teldelor.cheb.bilal.extra.TO_PATH", toPath);
		intent.putExtra("com.teldelor.cheb.bilal.extra.AUTOPLAY", autoplay);
		sendBroadcast(intent);
	}

	private void broadcastCancelled(String fromUrl) {
		sendBroadcast(broadcastIntent("CANCELLED", fromUrl));
	}

	private void broadcastError(String fromUrl, String message) {
		Intent intent = broadcastIntent("ERROR", fromUrl);
		// An exception without a message leaves ERROR_MESSAGE out of the broadcast.
		if (message != null) {
			intent.putExtra("com.teldelor.cheb.bilal.extra.ERROR_MESSAGE", message);
		}
		sendBroadcast(intent);
	}
}
