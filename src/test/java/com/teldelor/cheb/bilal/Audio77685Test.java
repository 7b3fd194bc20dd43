/*
 * Checks Audio77685 after opening it from launcher navigation entry 6. Besides playback,
 * recreation, go-to-current and reordering, it covers the playlist manager service. The screen
 * saves its list, and a LOAD intent sent to Audio77685_PlaylistManager must replace the screen's
 * playlist with the one the AudioService plays. These tests read the service through the screen's
 * own audioService field as well as through Host.
 */
package com.teldelor.cheb.bilal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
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
public class Audio77685Test {
	private Audio77685 screen;

	@Before
	public void openFromTheLauncher() {
		Host.setUp();
		Audio77664 launcher = Robolectric.buildActivity(Audio77664.class).setup().get();
		Host.run();
		// Entry 6 starts this screen, and its started intent is read before Host.run is called
		// again.
		launcher.getSupportActionBar().setSelectedNavigationItem(6);
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		screen = Robolectric.buildActivity(Audio77685.class, intent).setup().get();
		Host.run();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		screen.findViewById(id).performClick();
		Host.run();
	}

	@Test
	public void playsATappedTrackThroughItsControls() {
		// Row 1 plays "Ya Rayah"; next then gives "Chaba Ya Chaba", the row 2 track.
		ListView list = screen.getListView();
		assertEquals(3, list.getChildCount());
		shadowOf(list).performItemClick(1);
		Host.run();
		assertEquals("Ya Rayah", text(R.id.track_title));
		assertEquals("3:00", text(R.id.time_total));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());

		click(R.id.next);
		assertEquals("Chaba Ya Chaba", text(R.id.track_title));
		click(R.id.pause);
		// The service is checked through the screen's bound audioService field, not Host.service.
		assertEquals(PlayerState.Paused, screen.audioService.getState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.pause).getVisibility());
	}

	//	The playlist manager saves the list as JSON and loads it back; the screen hands the loaded copy to the
	//	service, since the service plays this same list
	@Test
	public void savedPlaylistIsLoadedBackAndGivenToTheService() {
		// Row 2 is played, so the current index saved with the list must be 2 when it is loaded
		// back.
		shadowOf(screen.getListView()).performItemClick(2);
		Host.run();
		Playlist shown = screen.playlist;
		screen.savePlaylist();
		Host.run();

		// The LOAD action and FILENAME extra tell the manager which file to read. The assertions
		// rely on Audio77685_playlist.json being the file that savePlaylist wrote.
		Intent load = new Intent("com.teldelor.cheb.bilal.Audio77685.PlaylistManager.action.LOAD", null, screen,
				Audio77685_PlaylistManager.class);
		load.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILENAME", "Audio77685_playlist.json");
		screen.startService(load);
		Host.run();
		// The loaded list is a new object, not the one shown before. The service must hold that
		// very object, and its item 2 must be "Chaba Ya Chaba".
		assertNotSame(shown, screen.playlist);
		assertSame(screen.playlist, screen.audioService.getPlaylist());
		assertEquals(2, screen.playlist.getCurrentIndex());
		assertEquals("Chaba Ya Chaba", screen.playlist.getItem(2).getTitle());
	}

	//	A screen the system recreates from its saved state shows the track the service has gone on to meanwhile
	@Test
	public void aRecreatedScreenShowsTheTrackPlayingNow() {
		// Row 1 "Ya Rayah" plays when the bundle is saved. After Host.DURATION, the recreated
		// screen must show "Chaba Ya Chaba".
		shadowOf(screen.getListView()).performItemClick(1);
		Host.run();
		Bundle state = new Bundle();
		screen.onSaveInstanceState(state);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Host.DURATION));
		Host.run();
		Audio77685 recreated = Robolectric.buildActivity(Audio77685.class, screen.getIntent()).setup(state).get();
		Host.run();
		assertEquals("Chaba Ya Chaba", ((TextView) recreated.findViewById(R.id.track_title)).getText().toString());
	}

	@Test
	public void goToCurrentTrackSelectsThePlayingRow() {
		shadowOf(screen.getListView()).performItemClick(2);
		Host.run();
		// The options item is fired on the window directly. Selection must equal tapped row 2, and
		// no toast is allowed.
		screen.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.goto_current_track, 0);
		assertEquals(2, screen.getListView().getSelectedItemPosition());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	//	Recreated while a track's info loads and its list, now a remote playlist, still loads: the info comes back
	@Test
	@Config(shadows = TrackArrays.class)
	public void recreatedWhileItsListLoadsShowsTheTrackInfo() {
		// With the TrackArrays shadow active, Host must report "Raï Zman", the same title the
		// reload test finds for row 0.
		assertEquals("Raï Zman", Host.trackInfoTitleOnRecreating(screen, R.array.Audio77685_track_types));
	}

	//	A reloaded list in another order keeps the playing track current in the service, not its old index
	@Test
	public void aReloadedPlaylistInAnotherOrderKeepsThePlayingTrack() throws Exception {
		// Row 0 "Raï Zman" must be current at index 2 once the three-item list is reloaded
		// reversed.
		shadowOf(screen.getListView()).performItemClick(0);
		Host.loadReversed("Audio77685", screen.playlist);
		Playlist playing = Host.service(AudioService.class).getPlaylist();
		assertEquals(2, playing.getCurrentIndex());
		assertEquals("Raï Zman", playing.getCurrentItem().getTitle());
	}
}
