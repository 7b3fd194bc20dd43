/*
 * Drives the Audio77686 screen under Robolectric, opened the way a user reaches it: the launcher
 * activity selects navigation position 7, and the test builds the screen from the intent that
 * selection started. Each test taps rows, menu items or saved state, then calls Host.run so
 * started service intents, posted messages and broadcasts finish before the assertions. Host.setUp
 * runs first in every test, so services, track arrays and shadow media settings start fresh.
 */
package com.teldelor.cheb.bilal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Audio77686Test {
	private Audio77686 screen;

	@Before
	public void openFromTheLauncher() {
		// Must come before any activity is built, because it registers the service binders that
		// the screens' bindService calls are answered with.
		Host.setUp();
		Audio77664 launcher = Robolectric.buildActivity(Audio77664.class).setup().get();
		Host.run();
		launcher.getSupportActionBar().setSelectedNavigationItem(7);
		// The selection above only queues an activity start; this intent carries whatever the
		// launcher put in it, so the screen is built from the same extras.
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		screen = Robolectric.buildActivity(Audio77686.class, intent).setup().get();
		Host.run();
	}

	private String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void playsATappedTrackAndPausesIt() {
		View controls = screen.getWindow().getDecorView();
		ListView list = screen.getListView();
		assertEquals(3, list.getChildCount());
		// Row 1 is the second track; Host.run lets the service start it and report back so the
		// controls can update.
		shadowOf(list).performItemClick(1);
		Host.run();
		assertEquals("Welli Ya Ghali", text(controls, R.id.track_title));
		// Every shadow player reports Host.DURATION, 180000 ms, which is 180 s and shows as 3:00.
		assertEquals("3:00", text(controls, R.id.time_total));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());

		screen.findViewById(R.id.pause).performClick();
		Host.run();
		assertEquals(PlayerState.Paused, screen.audioService.getState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.pause).getVisibility());
	}

	//	The info callback fills the description the dialog shows (it once set an unused field instead)
	@Test
	public void trackInfoShowsTheTagsAndTheTrackDescription() throws Exception {
		// Metadata is keyed by the data source built from the descriptor, offset and length;
		// Host.setUp maps a descriptor to "asset@" plus its offset, so this key matches the one
		// the screen's retriever builds from its own openFd.
		AssetFileDescriptor asset = screen.getAssets().openFd("Audio77686/playlist_511975_532887_77686/track1.mp3");
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(asset.getFileDescriptor(),
				asset.getStartOffset(), asset.getLength()), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Cheb Bilal");
		// Long-presses row 0 and picks the first context menu entry, which the assertions show
		// opens the track info dialog.
		Host.contextMenu(screen.getListView(), 0, 0);
		Host.run();

		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("Galbi Rah Ybki", text(info.getWindow().getDecorView(), R.id.title_text));
		// The artist comes from the metadata added above; the title and description come from the
		// screen's own track data.
		assertEquals("Cheb Bilal", text(info.getWindow().getDecorView(), R.id.artist_text));
		assertEquals("My heart is crying: a fan favourite.", text(info.getWindow().getDecorView(), R.id.description_text));
	}

	//	A screen the system recreates from its saved state shows the track the service has gone on to meanwhile
	@Test
	public void aRecreatedScreenShowsTheTrackPlayingNow() {
		shadowOf(screen.getListView()).performItemClick(1);
		Host.run();
		Bundle state = new Bundle();
		screen.onSaveInstanceState(state);
		// Idling for one full DURATION lets the played track run to its end, so the service moves
		// on to the next track after the state was saved.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Host.DURATION));
		Host.run();
		// setup(state) hands the bundle to the new activity as the system does when it recreates
		// one.
		Audio77686 recreated = Robolectric.buildActivity(Audio77686.class, screen.getIntent()).setup(state).get();
		Host.run();
		assertEquals("Sahbi Ya Sahbi", ((TextView) recreated.findViewById(R.id.track_title)).getText().toString());
	}

	@Test
	public void goToCurrentTrackSelectsThePlayingRow() {
		shadowOf(screen.getListView()).performItemClick(2);
		Host.run();
		// Runs the options item directly, without opening the menu.
		screen.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.goto_current_track, 0);
		assertEquals(2, screen.getListView().getSelectedItemPosition());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	//	Recreated while a track's info loads and its list, now a remote playlist, still loads: the info comes back
	@Test
	@Config(shadows = TrackArrays.class)
	public void recreatedWhileItsListLoadsShowsTheTrackInfo() {
		// The Config installs TrackArrays as a shadow, so Host can switch the screen's track types
		// to PLAYLIST before recreating it; the result is the title of row 0's info dialog.
		assertEquals("Galbi Rah Ybki", Host.trackInfoTitleOnRecreating(screen, R.array.Audio77686_track_types));
	}

	//	A reloaded list in another order keeps the playing track current in the service, not its old index
	@Test
	public void aReloadedPlaylistInAnotherOrderKeepsThePlayingTrack() throws Exception {
		// The list holds three tracks, so reversing it moves row 0's track to index 2, and the
		// service must follow it there.
		shadowOf(screen.getListView()).performItemClick(0);
		Host.loadReversed("Audio77686", screen.playlist);
		Playlist playing = Host.service(AudioService.class).getPlaylist();
		assertEquals(2, playing.getCurrentIndex());
		assertEquals("Galbi Rah Ybki", playing.getCurrentItem().getTitle());
	}
}
