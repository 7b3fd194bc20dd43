/*
 * Exercises Audio77668 once it has been opened from launcher navigation entry 2. The tests play
 * through the list and its transport buttons, reopen the screen after it is destroyed, recreate it
 * from a saved bundle, and use the go-to-current menu item and playlist reloads. The
 * ActivityController is kept in a field, so a test can walk the first instance through its
 * teardown. Every action is followed by Host.run, and playback state comes from the AudioService
 * that Host returns.
 */
package com.teldelor.cheb.bilal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Audio77668Test {
	private ActivityController<Audio77668> controller;
	private Audio77668 screen;

	@Before
	public void openFromTheLauncher() {
		Host.setUp();
		Audio77664 launcher = Robolectric.buildActivity(Audio77664.class).setup().get();
		Host.run();
		launcher.getSupportActionBar().setSelectedNavigationItem(2);
		Host.run();
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		// The controller is kept, not only the activity, so the reopening test can pause, stop and
		// destroy this same instance.
		controller = Robolectric.buildActivity(Audio77668.class, intent).setup();
		screen = controller.get();
		Host.run();
	}

	private static String text(Audio77668 screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Every click helper call ends with Host.run, so callers can assert on the result right after.
	 */
	private static void click(Audio77668 screen, int id) {
		screen.findViewById(id).performClick();
		Host.run();
	}

	@Test
	public void playsATappedTrackThroughItsControls() {
		// Row 0 shows "Mektoub Alia", the title the reload and recreate tests later expect for the
		// first track.
		assertEquals("Mektoub Alia", ((TextView) screen.getListView().getChildAt(0).findViewById(R.id.row_title)).getText().toString());
		shadowOf(screen.getListView()).performItemClick(1);
		Host.run();
		assertEquals("Zine Li Bghit", text(screen, R.id.track_title));
		assertEquals("3:00", text(screen, R.id.time_total));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());

		// Tapped row 1 plays "Zine Li Bghit", and next moves on to "Ma Nensach", the row 2 track.
		click(screen, R.id.next);
		assertEquals("Ma Nensach", text(screen, R.id.track_title));
		click(screen, R.id.pause);
		assertEquals(PlayerState.Paused, Host.service(AudioService.class).getState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.pause).getVisibility());
	}

	//	On binding, the screen takes over the service's copy of its own list, so Play resumes the paused track
	@Test
	public void reopenedScreenResumesThePausedTrack() {
		shadowOf(screen.getListView()).performItemClick(2);
		Host.run();
		SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
		// Calls the seek bar's listener with progress 60000 and fromUser true, as a drag would.
		// The final check compares the service position against this same value.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 60000, true);
		click(screen, R.id.pause);
		// The first screen is torn down while the track is paused, so the reopened one can only
		// learn about it from the service.
		controller.pause().stop().destroy();

		// The reopened screen gets the original intent but no saved bundle.
		Audio77668 reopened = Robolectric.buildActivity(Audio77668.class, screen.getIntent()).setup().get();
		Host.run();
		click(reopened, R.id.play);
		AudioService service = Host.service(AudioService.class);
		assertEquals(PlayerState.Playing, service.getState());
		assertEquals("Ma Nensach", text(reopened, R.id.track_title));
		// The check is at least 60000, not equal, because playback has resumed from the sought
		// point by then.
		assertTrue(service.getCurrentPosition() >= 60000);
	}

	//	A screen the system recreates from its saved state shows the track the service has gone on to meanwhile
	@Test
	public void aRecreatedScreenShowsTheTrackPlayingNow() {
		// Row 1 is "Zine Li Bghit", but the bundle is saved before Host.DURATION passes, and the
		// recreated screen must show "Ma Nensach", the track that follows it.
		shadowOf(screen.getListView()).performItemClick(1);
		Host.run();
		Bundle state = new Bundle();
		screen.onSaveInstanceState(state);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Host.DURATION));
		Host.run();
		Audio77668 recreated = Robolectric.buildActivity(Audio77668.class, screen.getIntent()).setup(state).get();
		Host.run();
		assertEquals("Ma Nensach", ((TextView) recreated.findViewById(R.id.track_title)).getText().toString());
	}

	@Test
	public void goToCurrentTrackSelectsThePlayingRow() {
		shadowOf(screen.getListView()).performItemClick(2);
		Host.run();
		// Selects goto_current_track through the window's options panel. Row 2 was tapped, so the
		// list selection must be 2, and no toast is allowed.
		screen.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.goto_current_track, 0);
		assertEquals(2, screen.getListView().getSelectedItemPosition());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	//	Recreated while a track's info loads and its list, now a remote playlist, still loads: the info comes back
	@Test
	@Config(shadows = TrackArrays.class)
	public void recreatedWhileItsListLoadsShowsTheTrackInfo() {
		// With the TrackArrays shadow active, the title Host returns must be row 0's "Mektoub
		// Alia".
		assertEquals("Mektoub Alia", Host.trackInfoTitleOnRecreating(screen, R.array.Audio77668_track_types));
	}

	//	A reloaded list in another order keeps the playing track current in the service, not its old index
	@Test
	public void aReloadedPlaylistInAnotherOrderKeepsThePlayingTrack() throws Exception {
		shadowOf(screen.getListView()).performItemClick(0);
		// Row 0 was tapped before the reversed reload, so in a list of three it must now sit at
		// index 2 in the service's playlist.
		Host.loadReversed("Audio77668", screen.playlist);
		Playlist playing = Host.service(AudioService.class).getPlaylist();
		assertEquals(2, playing.getCurrentIndex());
		assertEquals("Mektoub Alia", playing.getCurrentItem().getTitle());
	}
}
