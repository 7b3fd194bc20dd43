/*
 * Drives Audio77665 the way a user reaches it: setUp builds the launcher, selects navigation entry
 * 1 and builds the screen from the intent the launcher started. Each test then taps rows, buttons
 * or menu items and calls Host.run after each action before asserting. Results are read from the
 * screen's views and from the AudioService instance that Host.service returns. Timed behaviour is
 * driven by advancing the main looper clock with idleFor.
 */
package com.teldelor.cheb.bilal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
public class Audio77665Test {
	private Audio77665 screen;

	@Before
	public void openFromTheLauncher() {
		Host.setUp();
		Audio77664 launcher = Robolectric.buildActivity(Audio77664.class).setup().get();
		Host.run();
		launcher.getSupportActionBar().setSelectedNavigationItem(1);
		Host.run();
		// Robolectric records the intent the launcher started after the navigation change, and the
		// screen is built from that same intent.
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		screen = Robolectric.buildActivity(Audio77665.class, intent).setup().get();
		Host.run();
	}

	private void tapRow(int row) {
		ListView list = screen.getListView();
		// The row index is passed as both position and id, and the clicked view is the list's
		// child at that index.
		list.performItemClick(list.getChildAt(row), row, row);
		Host.run();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void opensWithItsTracksAndPlaysATappedOne() {
		assertEquals("Bladi Ya Bladi", ActionBarHelper.getAppTitle(screen, screen.getSupportActionBar().getSelectedNavigationIndex()));
		assertEquals(3, screen.getListView().getChildCount());
		tapRow(1);
		assertEquals(PlayerState.Playing, Host.service(AudioService.class).getState());
		assertEquals("Rjou3 lel Bled", text(R.id.track_title));
		assertEquals("3:00", text(R.id.time_total));
		// While a track plays, pause is shown and play is gone; the pausing test expects the two
		// to swap.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
	}

	@Test
	public void pausingBlinksTheTimeWithoutResuming() {
		tapRow(0);
		screen.findViewById(R.id.pause).performClick();
		Host.run();
		View time = screen.findViewById(R.id.time_current);
		// Each 500 ms step reads the visibility, and the second read must differ from the first,
		// so the current time toggles while paused.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		int shown = time.getVisibility();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertNotEquals(shown, time.getVisibility());
		// The blinking happens only in the view: the service must still report Paused, with no
		// resume.
		assertEquals(PlayerState.Paused, Host.service(AudioService.class).getState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
	}

	//	A screen the system recreates from its saved state shows the track the service has gone on to meanwhile
	@Test
	public void aRecreatedScreenShowsTheTrackPlayingNow() {
		// Row 1 is tapped and state is saved before the clock moves on by Host.DURATION. The
		// bundle therefore holds row 1's track, while the expected title is the one the service
		// plays after that time.
		shadowOf(screen.getListView()).performItemClick(1);
		Host.run();
		Bundle state = new Bundle();
		screen.onSaveInstanceState(state);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Host.DURATION));
		Host.run();
		Audio77665 recreated = Robolectric.buildActivity(Audio77665.class, screen.getIntent()).setup(state).get();
		Host.run();
		assertEquals("Bab El Oued", ((TextView) recreated.findViewById(R.id.track_title)).getText().toString());
	}

	@Test
	public void goToCurrentTrackSelectsThePlayingRow() {
		shadowOf(screen.getListView()).performItemClick(2);
		Host.run();
		// Fires the goto_current_track options item straight through the window, without opening
		// the menu. The selected row must equal the tapped row 2, and no toast may be shown.
		screen.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.goto_current_track, 0);
		assertEquals(2, screen.getListView().getSelectedItemPosition());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	//	Recreated while a track's info loads and its list, now a remote playlist, still loads: the info comes back
	@Test
	@Config(shadows = TrackArrays.class)
	public void recreatedWhileItsListLoadsShowsTheTrackInfo() {
		// Only this test has the TrackArrays shadow active; the screen's track-types array is
		// handed to Host along with the screen.
		assertEquals("Ghorba", Host.trackInfoTitleOnRecreating(screen, R.array.Audio77665_track_types));
	}

	//	A reloaded list in another order keeps the playing track current in the service, not its old index
	@Test
	public void aReloadedPlaylistInAnotherOrderKeepsThePlayingTrack() throws Exception {
		// Row 0 of three ends at index 2 once Host loads the list reversed, and the service must
		// still have that same track current.
		shadowOf(screen.getListView()).performItemClick(0);
		Host.loadReversed("Audio77665", screen.playlist);
		Playlist playing = Host.service(AudioService.class).getPlaylist();
		assertEquals(2, playing.getCurrentIndex());
		assertEquals("Ghorba", playing.getCurrentItem().getTitle());
	}
}
