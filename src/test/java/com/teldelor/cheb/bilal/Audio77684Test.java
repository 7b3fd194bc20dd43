/*
 * Tests Audio77684, the only screen here built directly in most tests, with the default intent,
 * rather than only through the launcher. One test reaches it through launcher navigation entry 5.
 * The others check that the current time blinks while paused and shows steadily once play resumes,
 * that recreation follows the service's track, that go-to-current selects the playing row, and
 * that reordering the list keeps the playing track. setUp runs only Host.setUp, and each test
 * builds its own activities.
 */
package com.teldelor.cheb.bilal;

import static org.junit.Assert.assertEquals;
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

@RunWith(RobolectricTestRunner.class)
public class Audio77684Test {

	@Before
	public void setUp() {
		Host.setUp();
	}

	private static String text(Audio77684 screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void opensFromTheLauncherAndPlaysATappedTrack() {
		// Entry 5 of the launcher's navigation leads here; the started intent is read right after
		// the selection is made.
		Audio77664 launcher = Robolectric.buildActivity(Audio77664.class).setup().get();
		Host.run();
		launcher.getSupportActionBar().setSelectedNavigationItem(5);
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		Audio77684 screen = Robolectric.buildActivity(Audio77684.class, intent).setup().get();
		Host.run();

		ListView list = screen.getListView();
		// Three rows are expected; tapping row 1 must play "Ntiya Denya" with a total time of 3:00
		// and pause showing.
		assertEquals(3, list.getChildCount());
		shadowOf(list).performItemClick(1);
		Host.run();
		assertEquals("Ntiya Denya", text(screen, R.id.track_title));
		assertEquals("3:00", text(screen, R.id.time_total));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());

		screen.findViewById(R.id.pause).performClick();
		Host.run();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.pause).getVisibility());
	}

	@Test
	public void currentTimeBlinksWhilePausedAndStaysShownWhenPlayingAgain() {
		// Built without a launcher intent, unlike the first test, and the playback checks work the
		// same way.
		Audio77684 screen = Robolectric.buildActivity(Audio77684.class).setup().get();
		Host.run();
		shadowOf(screen.getListView()).performItemClick(0);
		Host.run();
		View time = screen.findViewById(R.id.time_current);

		screen.findViewById(R.id.pause).performClick();
		Host.run();
		// 500 ms after pausing, the current time must be INVISIBLE, the hidden half of the blink.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.INVISIBLE, time.getVisibility());

		screen.findViewById(R.id.play).performClick();
		Host.run();
		// After play, a full 1000 ms later the time is VISIBLE, so resuming leaves it shown rather
		// than still blinking.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(View.VISIBLE, time.getVisibility());
	}

	//	A screen the system recreates from its saved state shows the track the service has gone on to meanwhile
	@Test
	public void aRecreatedScreenShowsTheTrackPlayingNow() {
		Audio77684 screen = Robolectric.buildActivity(Audio77684.class).setup().get();
		Host.run();
		// Row 1 "Ntiya Denya" plays when the bundle is saved. After Host.DURATION the recreated
		// screen must read "Khalini Nebki", the following track.
		shadowOf(screen.getListView()).performItemClick(1);
		Host.run();
		Bundle state = new Bundle();
		screen.onSaveInstanceState(state);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Host.DURATION));
		Host.run();
		Audio77684 recreated = Robolectric.buildActivity(Audio77684.class, screen.getIntent()).setup(state).get();
		Host.run();
		assertEquals("Khalini Nebki", ((TextView) recreated.findViewById(R.id.track_title)).getText().toString());
	}

	@Test
	public void goToCurrentTrackSelectsThePlayingRow() {
		Audio77684 screen = Robolectric.buildActivity(Audio77684.class).setup().get();
		Host.run();
		shadowOf(screen.getListView()).performItemClick(2);
		Host.run();
		// The goto_current_track item, fired through the options panel, must select row 2, the
		// tapped one, without a toast.
		screen.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.goto_current_track, 0);
		assertEquals(2, screen.getListView().getSelectedItemPosition());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	//	A reloaded list in another order keeps the playing track current in the service, not its old index
	@Test
	public void aReloadedPlaylistInAnotherOrderKeepsThePlayingTrack() throws Exception {
		Audio77684 screen = Robolectric.buildActivity(Audio77684.class).setup().get();
		Host.run();
		// Tapping row 0 and then loading the list reversed must leave "Ya Hbibti" current at index
		// 2 of three in the service.
		shadowOf(screen.getListView()).performItemClick(0);
		Host.loadReversed("Audio77684", screen.playlist);
		Playlist playing = Host.service(AudioService.class).getPlaylist();
		assertEquals(2, playing.getCurrentIndex());
		assertEquals("Ya Hbibti", playing.getCurrentItem().getTitle());
	}

	//	Recreated while a track's info loads and its list, now a remote playlist, still loads: the info comes back
	@Test
	@Config(shadows = TrackArrays.class)
	public void recreatedWhileItsListLoadsShowsTheTrackInfo() {
		// The TrackArrays shadow is active for this test only. The expected title matches row 0's
		// "Ya Hbibti" from the reload test.
		Audio77684 screen = Robolectric.buildActivity(Audio77684.class).setup().get();
		Host.run();
		assertEquals("Ya Hbibti", Host.trackInfoTitleOnRecreating(screen, R.array.Audio77684_track_types));
	}
}
