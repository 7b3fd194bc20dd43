package com.teldelor.cheb.bilal;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/** A screen's list of tracks with its current track and the rules for what plays next. */
class Playlist {
	private final String id;
	private final String name;
	private final String folder;
	private final PlaylistSource source;
	private final String owner;
	private final List<AudioItem> items;
	/** Playlist positions in the order they play; shuffled under PlayOrder.SHUFFLE */
	private final List<Integer> order = new ArrayList<Integer>();
	/**
	 * -1 means no current track.
	 */
	private int currentIndex = -1;
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlayerState playerState = PlayerState.Stopped;

	Playlist(String id, String name, String folder, PlaylistSource source, String owner, List<AudioItem> items) {
		this.id = id;
		this.name = name;
		this.folder = folder;
		this.source = source;
		this.owner = owner;
		// The items are copied, so later changes to the caller's list do not reach this one; order
		// starts as 0..n-1.
		this.items = new ArrayList<AudioItem>(items);
		for (int i = 0; i < this.items.size(); i++) {
			order.add(i);
		}
	}

	/** Whether the screen's track types name a remote playlist, which the playlist manager must expand. */
	static boolean isExpandable(Context context, int typesRes, int filesRes) {
		// True as soon as one entry parses as PLAYLIST; an empty array gives false.
		for (String type : context.getResources().getStringArray(typesRes)) {
			if (TrackType.parse(type) == TrackType.PLAYLIST) {
				return true;
			}
		}
		return false;
	}

	String getId() {
		return id;
	}

	String getName() {
		return name;
	}

	String getFolder() {
		return folder;
	}

	PlaylistSource getSource() {
		return source;
	}

	/** Class name of the screen that plays this list */
	String getOwner() {
		return owner;
	}

	int size() {
		return items.size();
	}

	AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	String getUri(int index) {
		AudioItem item = getItem(index);
		return item != null ? item.getUri() : null;
	}

	int getCurrentIndex() {
		return currentIndex;
	}

	void setCurrentIndex(int index) {
		// An out-of-range index clears the current track rather than failing.
		currentIndex = isValidIndex(index) ? index : -1;
	}

	AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	boolean isCurrentIndex(int index) {
		return index == currentIndex;
	}

	int indexOf(AudioItem item) {
		return items.indexOf(item);
	}

	int indexOfUri(String uri) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getUri().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	PlayOrder getPlayOrder() {
		return playOrder;
	}

	/** SEQUENTIAL plays in list order again; under SHUFFLE the callers draw the order with shuffle(). */
	void setPlayOrder(PlayOrder playOrder) {
		if (playOrder != PlayOrder.SHUFFLE) {
			// order is always a permutation of 0..n-1, so sorting restores list order; the current
			// index is kept.
			Collections.sort(order);
		}
		this.playOrder = playOrder;
	}

	RepeatMode getRepeatMode() {
		return repeatMode;
	}

	void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	PlayerState getPlayerState() {
		return playerState;
	}

	void setPlayerState(PlayerState playerState) {
		this.playerState = playerState == null ? PlayerState.Stopped : playerState;
	}

	/** Draws a new play order, unlike the one before when there are two tracks or more; the current track stays current. */
	void shuffle() {
		List<Integer> before = new ArrayList<Integer>(order);
		Random random = new Random();
		// With two or more tracks it reshuffles until the order differs; with zero or one track it
		// shuffles once.
		do {
			Collections.shuffle(order, random);
		} while (order.size() > 1 && order.equals(before));
	}

	boolean hasSameOrder(Playlist other) {
		return other != null && order.equals(other.order);
	}

	/**
	 * Moves to the track that plays next. A track that ends by itself repeats under
	 * ONE_TRACK; the last track leads back to the first only under ALL_TRACKS.
	 * @return false when there is no next track
	 */
	boolean moveToNext(AdvanceMode mode) {
		if (items.isEmpty()) {
			return false;
		}
		if (currentIndex == -1) {
			// With no current track the first in play order starts, whatever the repeat mode.
			currentIndex = order.get(0);
			return true;
		}
		if (mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK) {
			return true;
		}
		// Example: with order [2,0,1] and current track 1, 1 is last; ALL_TRACKS wraps to 2, other
		// modes return false.
		int position = order.indexOf(currentIndex) + 1;
		if (position >= order.size()) {
			if (repeatMode != RepeatMode.ALL_TRACKS) {
				return false;
			}
			position = 0;
		}
		currentIndex = order.get(position);
		return true;
	}

	/** @return false when there is no previous track */
	boolean moveToPrevious() {
		if (items.isEmpty()) {
			return false;
		}
		// With no current track the first in play order is chosen, not the last.
		int position = currentIndex == -1 ? 0 : order.indexOf(currentIndex) - 1;
		if (position < 0) {
			if (repeatMode != RepeatMode.ALL_TRACKS) {
				return false;
			}
			position = order.size() - 1;
		}
		currentIndex = order.get(position);
		return true;
	}

	/** Same playlist (the same id), whatever its state. */
	boolean isSamePlaylist(Playlist other) {
		// A null id never matches, not even itself.
		return other != null && id != null && id.equals(other.id);
	}

	/** Same playlist with the same tracks in the same places. */
	boolean contentEquals(Playlist other) {
		return isSamePlaylist(other) && items.equals(other.items);
	}
}
