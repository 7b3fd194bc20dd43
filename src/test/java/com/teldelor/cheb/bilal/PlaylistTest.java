/*
 * Tests drive a Playlist cursor with moveToNext and moveToPrevious and check where the current
 * index lands under each RepeatMode and PlayOrder, and whether either call reports a move. The
 * helpers build lists of asset tracks that differ only by index. They can place the cursor in a
 * three-track list under a chosen repeat mode, or record the order the next button visits. The
 * shuffle tests compare these recorded walks. The last tests check isSamePlaylist, contentEquals
 * and hasSameOrder, and an empty list.
 */
package com.teldelor.cheb.bilal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/** What plays next and before under each repeat mode and play order, and how playlists compare. */
public class PlaylistTest {
	/**
	 * Tracks differ only by their index in file name and title, so two lists built with the same
	 * id and size match in every constructor argument.
	 */
	private static Playlist playlist(String id, int size) {
		List<AudioItem> items = new ArrayList<AudioItem>();
		for (int i = 0; i < size; i++) {
			items.add(new AudioItem("track" + i + ".mp3", "Track " + i, null, TrackType.ASSET));
		}
		return new Playlist(id, id, "folder", PlaylistSource.AUTOMATIC, "Owner", items);
	}

	/**
	 * Three tracks, so index 0 is the first track and index 2 the last for the boundary tests.
	 */
	private static Playlist at(int index, RepeatMode repeatMode) {
		Playlist playlist = playlist("list", 3);
		playlist.setRepeatMode(repeatMode);
		playlist.setCurrentIndex(index);
		return playlist;
	}

	/** The indexes met from "no current track" on, by the next button, until there is no next. */
	private static List<Integer> walk(Playlist playlist) {
		List<Integer> indexes = new ArrayList<Integer>();
		// Starting from -1 means no current track, so the first successful move lands on the first
		// track of the play order. The loop ends only when moveToNext returns false.
		playlist.setCurrentIndex(-1);
		while (playlist.moveToNext(AdvanceMode.MANUAL)) {
			indexes.add(playlist.getCurrentIndex());
		}
		return indexes;
	}

	@Test
	public void repeatOffStopsAtBothEnds() {
		Playlist playlist = at(1, RepeatMode.OFF);
		// From index 1 of 3, an automatic advance reaches 2. At 2 neither an automatic nor a
		// manual advance moves, and the index stays 2.
		assertTrue(playlist.moveToNext(AdvanceMode.AUTOMATIC));
		assertEquals(2, playlist.getCurrentIndex());
		assertFalse(playlist.moveToNext(AdvanceMode.AUTOMATIC));
		assertFalse(playlist.moveToNext(AdvanceMode.MANUAL));
		assertEquals(2, playlist.getCurrentIndex());
		playlist.setCurrentIndex(0);
		assertFalse(playlist.moveToPrevious());
		assertEquals(0, playlist.getCurrentIndex());
	}

	@Test
	public void repeatOneReplaysAFinishedTrackButNextMovesOn() {
		Playlist playlist = at(1, RepeatMode.ONE_TRACK);
		// A finished track under ONE_TRACK stays at index 1 yet still reports true, while a manual
		// next goes on to 2.
		assertTrue(playlist.moveToNext(AdvanceMode.AUTOMATIC));
		assertEquals(1, playlist.getCurrentIndex());
		assertTrue(playlist.moveToNext(AdvanceMode.MANUAL));
		assertEquals(2, playlist.getCurrentIndex());
		assertTrue(playlist.moveToPrevious());
		assertEquals(1, playlist.getCurrentIndex());
	}

	@Test
	public void repeatAllWrapsBothWays() {
		Playlist playlist = at(2, RepeatMode.ALL_TRACKS);
		// Wraps from index 2 to 0, and previous goes back from 0 to 2.
		assertTrue(playlist.moveToNext(AdvanceMode.AUTOMATIC));
		assertEquals(0, playlist.getCurrentIndex());
		assertTrue(playlist.moveToPrevious());
		assertEquals(2, playlist.getCurrentIndex());
	}

	@Test
	public void shuffleDrawsANewOrderOfEveryTrackAndSequentialRestoresTheList() {
		Playlist playlist = playlist("list", 5);
		List<Integer> inOrder = Arrays.asList(0, 1, 2, 3, 4);
		playlist.setPlayOrder(PlayOrder.SHUFFLE);
		playlist.shuffle();
		List<Integer> shuffled = walk(playlist);
		assertNotEquals(inOrder, shuffled);
		// The TreeSet sorts the walk and drops repeats, so this checks that every index 0..4 was
		// met and no other.
		assertEquals(inOrder, new ArrayList<Integer>(new TreeSet<Integer>(shuffled)));
		playlist.shuffle();
		assertNotEquals(shuffled, walk(playlist));
		playlist.setPlayOrder(PlayOrder.SEQUENTIAL);
		// Switching to SEQUENTIAL restores list order without any further call.
		assertEquals(inOrder, walk(playlist));
	}

	@Test
	public void previousFollowsTheShuffledOrder() {
		Playlist playlist = playlist("list", 5);
		playlist.setPlayOrder(PlayOrder.SHUFFLE);
		playlist.shuffle();
		List<Integer> shuffled = walk(playlist);
		// For example, with the walk [3,0,4,1,2] the cursor is set to 1, and previous must reach 4
		// rather than list index 0.
		playlist.setCurrentIndex(shuffled.get(3));
		assertTrue(playlist.moveToPrevious());
		assertEquals(shuffled.get(2).intValue(), playlist.getCurrentIndex());
	}

	@Test
	public void comparators() {
		Playlist list = playlist("list", 3);
		// Same id with a different track count still counts as the same playlist. A null argument
		// gives false.
		assertTrue(list.isSamePlaylist(playlist("list", 2)));
		assertFalse(list.isSamePlaylist(playlist("other", 3)));
		assertFalse(list.isSamePlaylist(null));
		assertTrue(list.contentEquals(playlist("list", 3)));
		assertFalse(list.contentEquals(playlist("list", 2)));
		Playlist shuffled = playlist("list", 3);
		// Two freshly built lists share list order until one of them is shuffled.
		assertTrue(list.hasSameOrder(shuffled));
		shuffled.shuffle();
		assertFalse(list.hasSameOrder(shuffled));
	}

	@Test
	public void anEmptyListHasNoNextOrPrevious() {
		Playlist playlist = playlist("list", 0);
		assertFalse(playlist.moveToNext(AdvanceMode.MANUAL));
		assertFalse(playlist.moveToPrevious());
		// Neither failed move leaves the "no current track" index.
		assertEquals(-1, playlist.getCurrentIndex());
	}
}
