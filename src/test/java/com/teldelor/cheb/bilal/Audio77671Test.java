/*
 * Tests Audio77671 reached through the launcher's action bar list, using an open() helper that
 * finds the screen's position by name. The launcher is built first in start, so one test can start
 * the launcher's own list before this screen binds to the service. The checks cover playback
 * through list taps and the pause button, a neutral control state while another list plays, and
 * recreation after the service has moved on. They also cover the go-to-current menu item and a
 * playlist reloaded in reverse order.
 */
package com.teldelor.cheb.bilal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Audio77671Test {
	/**
	 * Holding the launcher lets a test play the launcher's list before this screen is opened.
	 */
	private Audio77664 launcher;

	@Before
	public void start() {
		Host.setUp();
		launcher = Robolectric.buildActivity(Audio77664.class).setup().get();
		Host.run();
	}

	/** Opens Audio77671 from the launcher through the action bar list. */
	private Audio77671 open() {
		String[] classes = launcher.getResources().getStringArray(R.array.screen_classes);
		// Looking the entry up by name keeps the test independent of where "Audio77671" appears in
		// screen_classes, but the name must be present; otherwise indexOf gives -1.
		launcher.getSupportActionBar().setSelectedNavigationItem(Arrays.asList(classes).indexOf("Audio77671"));
		Host.run();
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		Audio77671 screen = Robolectric.buildActivity(Audio77671.class, intent).setup().get();
		Host.run();
		return screen;
	}

	private static String text(Audio77671 screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void opensFromTheLauncherAndPlaysATappedTrack() {
		Audio77671 screen = open();
		ListView list = screen.getListView();
		// The list must show three rows, and row 1's label "Dellali" must become the track title
		// once tapped.
		assertEquals(3, list.getChildCount());
		assertEquals("Dellali", ((TextView) list.getChildAt(1).findViewById(R.id.row_title)).getText().toString());
		shadowOf(list).performItemClick(1);
		Host.run();
		assertEquals("Dellali", text(screen, R.id.track_title));
		assertEquals("3:00", text(screen, R.id.time_total));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());

		// Pausing swaps the buttons: play becomes visible and pause is gone.
		screen.findViewById(R.id.pause).performClick();
		Host.run();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.pause).getVisibility());
	}

	@Test
	public void leavesItsControlsAloneWhileAnotherScreensListPlays() {
		// Row 0 of the launcher's list plays before this screen exists, so the track playing
		// belongs to another screen's list.
		shadowOf(launcher.getListView()).performItemClick(0);
		Host.run();
		Audio77671 screen = open();
		//	The launcher's first track ends and its second one starts, while this screen is bound to the service
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Host.DURATION));
		Host.run();
		// The service's now-playing text is the launcher's next track, while this screen's title
		// stays empty, play stays visible and the seek bar stays disabled.
		assertEquals("Sahra fi Wahran", screen.audioService.getNowPlayingText());
		assertEquals("", text(screen, R.id.track_title));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		assertFalse(screen.findViewById(R.id.seekbar).isEnabled());
	}

	//	A screen the system recreates from its saved state shows the track the service has gone on to meanwhile
	@Test
	public void aRecreatedScreenShowsTheTrackPlayingNow() {
		Audio77671 screen = open();
		// Row 1 is "Dellali", but after Host.DURATION passes the recreated screen must show
		// "Nebghik Bezzaf", the next track, not what the bundle held when it was saved.
		shadowOf(screen.getListView()).performItemClick(1);
		Host.run();
		Bundle state = new Bundle();
		screen.onSaveInstanceState(state);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Host.DURATION));
		Host.run();
		Audio77671 recreated = Robolectric.buildActivity(Audio77671.class, screen.getIntent()).setup(state).get();
		Host.run();
		assertEquals("Nebghik Bezzaf", ((TextView) recreated.findViewById(R.id.track_title)).getText().toString());
	}

	@Test
	public void goToCurrentTrackSelectsThePlayingRow() {
		Audio77671 screen = open();
		shadowOf(screen.getListView()).performItemClick(2);
		Host.run();
		// The menu item is invoked directly on the window panel. Row 2 was tapped, so position 2
		// must be selected, and no toast may be shown.
		screen.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.goto_current_track, 0);
		assertEquals(2, screen.getListView().getSelectedItemPosition());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	//	Recreated while a track's info loads and its list, now a remote playlist, still loads: the info comes back
	@Test
	@Config(shadows = TrackArrays.class)
	public void recreatedWhileItsListLoadsShowsTheTrackInfo() {
		// This screen is opened with the TrackArrays shadow in force, and Host then returns the
		// title the recreated screen shows.
		Audio77671 screen = open();
		assertEquals("Zahri Msaken", Host.trackInfoTitleOnRecreating(screen, R.array.Audio77671_track_types));
	}

	//	A reloaded list in another order keeps the playing track current in the service, not its old index
	@Test
	public void aReloadedPlaylistInAnotherOrderKeepsThePlayingTrack() throws Exception {
		Audio77671 screen = open();
		// Row 0 becomes index 2 after the reversed load, and "Zahri Msaken" must stay the current
		// item in the service's playlist.
		shadowOf(screen.getListView()).performItemClick(0);
		Host.loadReversed("Audio77671", screen.playlist);
		Playlist playing = Host.service(AudioService.class).getPlaylist();
		assertEquals(2, playing.getCurrentIndex());
		assertEquals("Zahri Msaken", playing.getCurrentItem().getTitle());
	}
}
