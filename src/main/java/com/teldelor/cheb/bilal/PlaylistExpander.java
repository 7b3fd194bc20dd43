/*
 * Turns parallel track arrays, set through chained setters or read from resources, into a Playlist
 * when build() is called. Entries typed PLAYLIST are downloaded over HTTP as M3U and replaced by
 * the tracks they list; every other entry becomes one AudioItem. The volatile state moves from
 * PENDING to RUNNING, then to DONE, FAILED or CANCELLED. cancel() may come from another thread:
 * build checks it after each entry, and fetch checks it before each line. The result takes the
 * chosen order and repeat mode, and is shuffled once for SHUFFLE.
 */
package com.teldelor.cheb.bilal;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a screen's Playlist from its track arrays. On the screen it builds the local list (no network);
 * in the playlist manager it also expands each remote M3U playlist entry into the tracks it lists.
 */
class PlaylistExpander {
	private String id;
	private String name;
	private String path;
	private PlaylistSource source = PlaylistSource.AUTOMATIC;
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private String owner;
	private String[] files = new String[0];
	private String[] titles = new String[0];
	private String[] descriptions = new String[0];
	private String[] types = new String[0];
	/**
	 * It is volatile so a cancel() on another thread is seen by the running build and fetch loops.
	 */
	private volatile TaskState state = TaskState.PENDING;

	/**
	 * The context is unused, and id stays null until setPath gives one; until then build returns
	 * null.
	 */
	PlaylistExpander(Context context) {
	}

	PlaylistExpander(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Without an id, the path becomes both id and name, e.g. setPath("news") gives id and name
	 * "news". An id from the two-argument constructor is kept.
	 */
	PlaylistExpander setPath(String path) {
		this.path = path;
		if (id == null) {
			id = path;
			name = path;
		}
		return this;
	}

	/**
	 * The four resource arrays are matched by index, in the order files, titles, descriptions,
	 * types.
	 */
	PlaylistExpander setResources(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
		return setTracks(context.getResources().getStringArray(filesRes),
				context.getResources().getStringArray(titlesRes),
				context.getResources().getStringArray(descriptionsRes),
				context.getResources().getStringArray(typesRes));
	}

	/**
	 * The arrays may differ in length: files sets the track count, and a shorter array leaves null
	 * for the missing entries.
	 */
	PlaylistExpander setTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
		this.files = files;
		this.titles = titles;
		this.descriptions = descriptions;
		this.types = types;
		return this;
	}

	PlaylistExpander setSource(PlaylistSource source) {
		this.source = source;
		return this;
	}

	PlaylistExpander setPlayOrder(PlayOrder playOrder) {
		this.playOrder = playOrder;
		return this;
	}

	PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	PlaylistExpander setOwner(String owner) {
		this.owner = owner;
		return this;
	}

	/**
	 * Only sets the flag; a build already running stops at its next check.
	 */
	void cancel() {
		state = TaskState.CANCELLED;
	}

	boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	boolean isPending() {
		return state == TaskState.PENDING;
	}

	/** @return the playlist, or null when it has no id or a remote playlist could not be read */
	Playlist build() {
		// A cancelled or id-less expander returns null without touching state or the network.
		if (id == null || isCancelled()) {
			return null;
		}
		state = TaskState.RUNNING;
		List<AudioItem> items = new ArrayList<AudioItem>();
		for (int i = 0; i < files.length; i++) {
			// With 3 files and 2 titles, the third track gets a null title.
			String title = i < titles.length ? titles[i] : null;
			String description = i < descriptions.length ? descriptions[i] : null;
			// A missing type passes null to TrackType.parse.
			TrackType type = TrackType.parse(i < types.length ? types[i] : null);
			if (type == TrackType.PLAYLIST) {
				// One unreadable remote playlist discards the whole build, not just that entry.
				try {
					items.addAll(fetch(files[i], description));
				} catch (IOException e) {
					e.printStackTrace();
					// An IOException raised after a cancel is recorded as CANCELLED rather than
					// FAILED.
					state = isCancelled() ? TaskState.CANCELLED : TaskState.FAILED;
					return null;
				}
			} else {
				items.add(new AudioItem(files[i], title, description, type));
			}
			// Cancellation throws away the items already gathered.
			if (isCancelled()) {
				return null;
			}
		}
		state = TaskState.DONE;
		Playlist playlist = new Playlist(id, name, path, source, owner, items);
		playlist.setPlayOrder(playOrder);
		playlist.setRepeatMode(repeatMode);
		// Order and repeat mode are set first; the shuffle then rearranges the list once.
		if (playOrder == PlayOrder.SHUFFLE) {
			playlist.shuffle();
		}
		return playlist;
	}

	/** Reads an M3U playlist: each line not starting with '#' is a track, titled by the #EXTINF line before it. */
	private List<AudioItem> fetch(String url, String description) throws IOException {
		// Returns the tracks in file order; they are tagged TrackType.URL and all share the given
		// description.
		List<AudioItem> items = new ArrayList<AudioItem>();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Connect and read each wait at most 15 s before failing with an IOException.
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		try {
			// Any status other than 200 throws, which fails the whole build.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String title = null;
			// A cancel stops reading early; build then sees the flag and returns null.
			for (String line; (line = reader.readLine()) != null && !isCancelled();) {
				line = line.trim();
				if (line.startsWith("#EXTINF:")) {
					// For "#EXTINF:120,Band - Song" the title is "Band - Song". With no comma,
					// indexOf gives -1, so the whole line becomes the title.
					title = line.substring(line.indexOf(',') + 1).trim();
				} else if (line.length() > 0 && !line.startsWith("#")) {
					String track = new URL(new URL(url), line).toString();
					// A title is used for one track only; an entry with no #EXTINF line before it
					// is titled by its own text.
					items.add(new AudioItem(track, title != null ? title : line, description, TrackType.URL));
					title = null;
				}
			}
		} finally {
			// Disconnects even when the status check or reading throws.
			connection.disconnect();
		}
		return items;
	}
}
