package com.teldelor.cheb.bilal;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the statistics of a live stream from its SHOUTcast-style server: the page /7.html on the stream's
 * host and port, whose body is "currentlisteners,streamstatus,peaklisteners,maxlisteners,uniquelisteners,bitrate,songtitle".
 */
public final class RingtoneTask extends AsyncTask<String, Void, StreamMetadata> implements ItemLoadTask {

	private static final int TIMEOUT_MILLIS = 10000;

	private StreamMetadataListener listener;

	public RingtoneTask(final StreamMetadataListener listener) {
		this.listener = listener;
	}

	@Override
	protected final StreamMetadata doInBackground(final String... uris) {
		HttpURLConnection connection = null;
		try {
			final URL stream = new URL(uris[0]);
			final URL page = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
			connection = (HttpURLConnection) page.openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			//	SHOUTcast serves the audio instead of the page to clients that are not browsers
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return StreamMetadata.empty();
			}
			final StreamMetadata meta = parse(readPage(connection.getInputStream()));
			return meta != null ? meta : StreamMetadata.empty();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			//	bad uri, or a connection that is not HTTP
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return StreamMetadata.empty();
	}

	private static String readPage(final InputStream in) throws IOException {
		try {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/** Reads the comma-separated line, inside the page's body when it comes wrapped in HTML; null if malformed. */
	private static StreamMetadata parse(String page) {
		String line = page;
		final String lower = page.toLowerCase(java.util.Locale.US);
		final int body = lower.indexOf("<body>");
		if (body >= 0) {
			final int end = lower.indexOf("</body>", body);
			line = page.substring(body + 6, end >= 0 ? end : page.length());
			line = line.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
					.replace("&#39;", "'").replace("&amp;", "&");
		}
		//	the song title is last and may itself hold commas
		final String[] fields = line.trim().split(",", 7);
		if (fields.length < 6) {
			return null;
		}
		try {
			return new StreamMetadata(number(fields[0]), number(fields[1]), number(fields[2]), number(fields[3]),
					number(fields[4]), number(fields[5]), fields.length > 6 ? fields[6].trim() : "");
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static int number(String field) {
		return Integer.parseInt(field.trim());
	}

	/** Passes the statistics to the listener unless the task was cancelled. */
	@Override
	protected final void onPostExecute(final StreamMetadata meta) {
		if (!isCancelled() && listener != null) {
			listener.onStreamMetadata(meta);
		}
	}

	@Override
	protected final void onCancelled() {
		listener = null;
	}
}
