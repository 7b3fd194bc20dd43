/*
 * Covers Audio77669, which each test opens from the launcher through open(). open looks the screen
 * up by class name in screen_classes rather than by a fixed index. Besides playing and pausing its
 * own list, the screen is checked while the launcher's list plays, after recreation from a saved
 * bundle, through the go-to-current menu item and after a reversed reload. The launcher is built
 * in start and kept, so a test can play from it before opening this screen.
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
public class Audio77669Test {
	/**
	 * The launcher is kept between start and the tests so they can tap its rows or open this
	 * screen from it.
	 */
	private Audio77664 launcher;

	@Before
	public void start() {
		Host.setUp();
		launcher = Robolectric.buildActivity(Audio77664.class).setup().get();
		Host.run();
	}

	/** Opens Audio77669 from the launcher through the action bar list. */
	private Audio77669 open() {
		// indexOf gives -1 when the name is absent, so screen_classes must list "Audio77669" for
		// the navigation selection to pick this screen.
		String[] classes = launcher.getResources().getStringArray(R.array.screen_classes);
		launcher.getSupportActionBar().setSelectedNavigationItem(Arrays.asList(classes).indexOf("Audio77669"));
		Host.run();
		// The launcher records the intent it started after the selection change, and this screen
		// is built from it.
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		Audio77669 screen = Robolectric.buildActivity(Audio77669.class, intent).setup().get();
		Host.run();
		return screen;
	}

	private static String text(Audio77669 screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void playsATappedTrackAndPauses() {
		Audio77669 screen = open();
		ListView list = screen.getListView();
		// Row 1's title in the list must equal the playing track title after row 1 is tapped.
		assertEquals("Hbibti Rahi Ghadya", ((TextView) list.getChildAt(1).findViewById(R.id.row_title)).getText().toString());
		shadowOf(list).performItemClick(1);
		Host.run();
		assertEquals("Hbibti Rahi Ghadya", text(screen, R.id.track_title));
		assertEquals("3:00", text(screen, R.id.time_total));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());

		screen.findViewById(R.id.pause).performClick();
		Host.run();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.pause).getVisibility());
	}

	@Test
	public void leavesItsControlsAloneWhileAnotherScreensListPlays() {
		// The launcher's row 0 is played before this screen opens, so the service is already busy
		// with another screen's list when this one starts.
		shadowOf(launcher.getListView()).performItemClick(0);
		Host.run();
		Audio77669 screen = open();
		//	The launcher's first track ends and its second one starts
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Host.DURATION));
		Host.run();
		// The service reports the launcher's next track. This screen keeps an empty title, a
		// visible play button and a disabled seek bar, showing none of that track.
		assertEquals("Sahra fi Wahran", screen.audioService.getNowPlayingText());
		assertEquals("", text(screen, R.id.track_title));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		assertFalse(screen.findViewById(R.id.seekbar).isEnabled());
	}

	//	A screen the system recreates from its saved state shows the track the service has gone on to meanwhile
	@Test
	public void aRecreatedScreenShowsTheTrackPlayingNow() {
		Audio77669 screen = open();
		// State is saved with row 1 playing, then Host.DURATION passes before the screen is
		// recreated from that bundle. The expected "Medley Raï" is the track the service has moved
		// to.
		shadowOf(screen.getListView()).performItemClick(1);
		Host.run();
		Bundle state = new Bundle();
		screen.onSaveInstanceState(state);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Host.DURATION));
		Host.run();
		Audio77669 recreated = Robolectric.buildActivity(Audio77669.class, screen.getIntent()).setup(state).get();
		Host.run();
		assertEquals("Medley Raï", ((TextView) recreated.findViewById(R.id.track_title)).getText().toString());
	}

	@Test
	public void goToCurrentTrackSelectsThePlayingRow() {
		Audio77669 screen = open();
		shadowOf(screen.getListView()).performItemClick(2);
		Host.run();
		// The options item runs through the window without the menu being shown. Selection must
		// land on tapped row 2, with no toast.
		screen.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.goto_current_track, 0);
		assertEquals(2, screen.getListView().getSelectedItemPosition());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	//	Recreated while a track's info loads and its list, now a remote playlist, still loads: the info comes back
	@Test
	@Config(shadows = TrackArrays.class)
	public void recreatedWhileItsListLoadsShowsTheTrackInfo() {
		Audio77669 screen = open();
		// open runs while the TrackArrays shadow is active; the screen and its track-types array
		// are then handed to Host.
		assertEquals("Intro - Salam Marseille", Host.trackInfoTitleOnRecreating(screen, R.array.Audio77669_track_types));
	}

	//	A reloaded list in another order keeps the playing track current in the service, not its old index
	@Test
	public void aReloadedPlaylistInAnotherOrderKeepsThePlayingTrack() throws Exception {
		Audio77669 screen = open();
		// Tapping row 0 and then reloading reversed must leave "Intro - Salam Marseille" current
		// at index 2 of three.
		shadowOf(screen.getListView()).performItemClick(0);
		Host.loadReversed("Audio77669", screen.playlist);
		Playlist playing = Host.service(AudioService.class).getPlaylist();
		assertEquals(2, playing.getCurrentIndex());
		assertEquals("Intro - Salam Marseille", playing.getCurrentItem().getTitle());
	}
}
