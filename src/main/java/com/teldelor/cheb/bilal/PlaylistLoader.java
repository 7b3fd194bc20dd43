/*
 * Converts a Playlist into one JSON object, holding its metadata, enum names, current index and an
 * items array, and back again. save adds the current time as "timestamp" and writes UTF-8 to a
 * private app file. load reads that whole file, parses it and takes the timestamp, after which
 * createPlaylist rebuilds a Playlist from the parsed object. state records PENDING, RUNNING, DONE
 * or FAILED, and load stops early when another thread sets it to CANCELLED.
 */
package com.teldelor.cheb.bilal;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** Reads and writes a playlist as JSON in the app's private storage, with the time it was saved. */
class PlaylistLoader {
	/**
	 * Set by the Playlist constructor for saving, or by load for createPlaylist; it is null after
	 * the no-argument constructor.
	 */
	private JSONObject json;
	/**
	 * It is package-visible and volatile so another thread can set CANCELLED while load is
	 * reading.
	 */
	volatile TaskState state = TaskState.PENDING;
	/**
	 * Milliseconds since the epoch at the last save, or as read back by load.
	 */
	long timestamp;

	PlaylistLoader() {
	}

	/**
	 * Enums are stored by name, so createPlaylist can read them back with valueOf.
	 */
	PlaylistLoader(Playlist playlist) {
		try {
			JSONArray items = new JSONArray();
			for (int i = 0; i < playlist.size(); i++) {
				AudioItem item = playlist.getItem(i);
				items.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
						.put("comment", item.getComment()).put("type", item.getType().name()));
			}
			json = new JSONObject().put("id", playlist.getId()).put("name", playlist.getName())
					.put("folder", playlist.getFolder()).put("owner", playlist.getOwner())
					.put("source", playlist.getSource().name()).put("playOrder", playlist.getPlayOrder().name())
					.put("repeatMode", playlist.getRepeatMode().name())
					.put("playerState", playlist.getPlayerState().name())
					.put("currentIndex", playlist.getCurrentIndex()).put("items", items);
		} catch (JSONException e) {
			// The JSONException is rethrown unchecked, so the constructor declares no exception.
			throw new IllegalStateException(e);
		}
	}

	/** @throws java.io.FileNotFoundException when nothing was saved under this name */
	void load(Context context, String filename) throws IOException {
		state = TaskState.RUNNING;
		InputStream in = context.openFileInput(filename);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Reading ends at end of stream or once state turns CANCELLED.
			for (int n; (n = in.read(buffer)) > 0 && state != TaskState.CANCELLED;) {
				bytes.write(buffer, 0, n);
			}
			// A cancelled load returns quietly and leaves json and timestamp as they were.
			if (state == TaskState.CANCELLED) {
				return;
			}
			json = new JSONObject(bytes.toString("UTF-8"));
			// A file without a timestamp fails here as a bad file: state goes to FAILED and an
			// IOException is thrown.
			timestamp = json.getLong("timestamp");
			state = TaskState.DONE;
		} catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException("Bad playlist file " + filename, e);
		} finally {
			in.close();
		}
	}

	/**
	 * Needs json to be set, either from a Playlist or from an earlier load.
	 */
	void save(Context context, String filename) throws IOException {
		state = TaskState.RUNNING;
		OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
		try {
			timestamp = System.currentTimeMillis();
			// put changes json itself, so this object keeps the same timestamp it writes.
			out.write(json.put("timestamp", timestamp).toString().getBytes("UTF-8"));
			state = TaskState.DONE;
		} catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException(e);
		} finally {
			out.close();
		}
	}

	/** The playlist that was loaded, or null when the file held none. */
	Playlist createPlaylist(Context context) {
		// Null when neither load nor the Playlist constructor filled json.
		if (json == null) {
			return null;
		}
		try {
			JSONArray array = json.getJSONArray("items");
			List<AudioItem> items = new ArrayList<AudioItem>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				// A missing title or comment becomes null; a missing uri or type fails the whole
				// playlist.
				items.add(new AudioItem(item.getString("uri"), item.optString("title", null),
						item.optString("comment", null), TrackType.valueOf(item.getString("type"))));
			}
			Playlist playlist = new Playlist(json.getString("id"), json.optString("name", null),
					json.optString("folder", null), PlaylistSource.valueOf(json.getString("source")),
					json.optString("owner", null), items);
			playlist.setPlayOrder(PlayOrder.valueOf(json.getString("playOrder")));
			playlist.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
			playlist.setPlayerState(PlayerState.valueOf(json.getString("playerState")));
			// The index is set after the items exist, from the saved value.
			playlist.setCurrentIndex(json.getInt("currentIndex"));
			return playlist;
		} catch (JSONException | IllegalArgumentException e) {
			e.printStackTrace();
			state = TaskState.FAILED;
			return null;
		}
	}

	boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	boolean hasFailed() {
		return state == TaskState.FAILED;
	}

	boolean isPending() {
		return state == TaskState.PENDING;
	}

	boolean isRunning() {
		return state == TaskState.RUNNING;
	}
}
