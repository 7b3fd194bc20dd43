/*
 * Robolectric tests that play the three-track list of Audio77664 through AudioService and read
 * back its title, buttons, time, seek bar and indicator icons. Every helper action ends with
 * Host.run. Time only moves through play, which idles the main looper, so track ends, the pause
 * blink, scheduled player errors and seek bar updates all happen inside play calls. A few tests go
 * around the screen to reach the service or its notification directly.
 */
package com.teldelor.cheb.bilal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/** Playback on Audio77664 through AudioService: rows, buttons and menu items in; the screen's views out. */
@RunWith(RobolectricTestRunner.class)
public class Audio77664PlaybackTest {
	/**
	 * Titles of rows 0, 1 and 2, in list order; next and prev follow this order unless shuffle is
	 * on.
	 */
	private static final String FIRST = "Galbi Majrouh";
	private static final String SECOND = "Sahra fi Wahran";
	private static final String THIRD = "Ya Lmima";

	/**
	 * Kept so a test can pause, stop and recreate the same activity.
	 */
	private ActivityController<Audio77664> controller;
	private Audio77664 screen;

	@Before
	public void launch() {
		Host.setUp();
		controller = Robolectric.buildActivity(Audio77664.class).setup();
		screen = controller.get();
		Host.run();
	}

	private void tapRow(int row) {
		ListView list = screen.getListView();
		// The row's view, its position and its id, all taken from the row index.
		list.performItemClick(list.getChildAt(row), row, row);
		Host.run();
	}

	private void click(int id) {
		screen.findViewById(id).performClick();
		Host.run();
	}

	private void menu(int id) {
		screen.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
		Host.run();
	}

	/** Lets playback run for ms, as the shadow player plays in the main looper's time. */
	private void play(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		Host.run();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private int visibility(int id) {
		return screen.findViewById(id).getVisibility();
	}

	private int icon(int id) {
		// The resource id the indicator's drawable was made from, compared with R.drawable ids.
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void tappingARowPlaysIt() {
		tapRow(1);
		assertEquals(SECOND, text(R.id.track_title));
		assertEquals(View.VISIBLE, visibility(R.id.pause));
		assertEquals(View.GONE, visibility(R.id.play));
		TextView row = (TextView) screen.getListView().getChildAt(1).findViewById(R.id.row_title);
		assertEquals(Typeface.BOLD, row.getTypeface().getStyle());
		assertEquals("3:00", text(R.id.time_total));
		play(30500);
		//	The seek bar follows playback once a second
		assertEquals(30000, ((SeekBar) screen.findViewById(R.id.seekbar)).getProgress(), 1000);
	}

	@Test
	public void pauseBlinksTheTimeAndPlayResumes() {
		tapRow(0);
		// Pausing at 60.5 s; from then on, each 500 ms the time view flips between invisible and
		// visible.
		play(60500);
		click(R.id.pause);
		assertEquals(View.VISIBLE, visibility(R.id.play));
		play(500);
		assertEquals(View.INVISIBLE, visibility(R.id.time_current));
		play(500);
		assertEquals(View.VISIBLE, visibility(R.id.time_current));
		play(10000);
		click(R.id.play);
		assertEquals(View.VISIBLE, visibility(R.id.pause));
		assertEquals(View.VISIBLE, visibility(R.id.time_current));
		// 60500 ms shows as 1:00: the half second is dropped, and the ten seconds spent paused add
		// nothing.
		assertEquals("1:00", text(R.id.time_current));
		assertEquals(FIRST, text(R.id.track_title));
	}

	@Test
	public void nextAndPreviousButtons() {
		tapRow(0);
		click(R.id.next);
		assertEquals(SECOND, text(R.id.track_title));
		click(R.id.next);
		assertEquals(THIRD, text(R.id.track_title));
		click(R.id.prev);
		assertEquals(SECOND, text(R.id.track_title));
	}

	@Test
	public void stopFromTheMenuThenPlayAgain() {
		tapRow(0);
		play(5000);
		// Stop clears the title, shows 0:00 and the play button, and ends the foreground
		// notification; play then starts again from the first row.
		menu(R.id.stop);
		assertEquals("", text(R.id.track_title));
		assertEquals(View.VISIBLE, visibility(R.id.play));
		assertEquals("0:00", text(R.id.time_current));
		assertNull(shadowOf(Host.service(AudioService.class)).getLastForegroundNotification());
		click(R.id.play);
		assertEquals(FIRST, text(R.id.track_title));
		assertEquals(View.VISIBLE, visibility(R.id.pause));
	}

	@Test
	public void draggingTheSeekBarSeeks() {
		tapRow(0);
		SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
		// Calls the listener as a user drag (fromUser true) to 90000 ms, which reads 1:30.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 90000, true);
		Host.run();
		assertEquals("1:30", text(R.id.time_current));
		//	Pause and play show the service's own position
		click(R.id.pause);
		click(R.id.play);
		assertEquals("1:30", text(R.id.time_current));
	}

	@Test
	public void aFinishedTrackMovesOnAndTheLastStops() {
		tapRow(1);
		// From row 1, one full duration ends on the third row, and the end of the last row stops
		// playback with an empty title.
		play(Host.DURATION);
		assertEquals(THIRD, text(R.id.track_title));
		play(Host.DURATION);
		assertEquals("", text(R.id.track_title));
		assertEquals(View.VISIBLE, visibility(R.id.play));
	}

	@Test
	public void repeatOneFromTheBoxReplaysTheTrack() {
		click(R.id.indicator_repeat_box);
		assertEquals("Repeating the current song", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_indicator_repeat_one, icon(R.id.indicator_repeat));
		tapRow(0);
		// Half a second past the end, the same track is playing again from under one second, shown
		// as 0:00.
		play(Host.DURATION + 500);
		assertEquals(FIRST, text(R.id.track_title));
		assertEquals("0:00", text(R.id.time_current));
		assertEquals(View.VISIBLE, visibility(R.id.pause));
	}

	@Test
	public void repeatAllFromTheMenuWraps() {
		menu(R.id.repeat_mode_all);
		assertEquals(R.drawable.ic_indicator_repeat_all, icon(R.id.indicator_repeat));
		tapRow(2);
		// The end of the last row wraps to the first, and prev from the first wraps back to the
		// last.
		play(Host.DURATION);
		assertEquals(FIRST, text(R.id.track_title));
		click(R.id.prev);
		assertEquals(THIRD, text(R.id.track_title));
	}

	@Test
	public void shuffleChangesTheOrder() {
		click(R.id.indicator_shuffle_box);
		assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_indicator_shuffle_on, icon(R.id.indicator_shuffle));
		tapRow(0);
		click(R.id.next);
		String afterFirst = text(R.id.track_title);
		tapRow(1);
		click(R.id.next);
		String afterSecond = text(R.id.track_title);
		//	A new order differs from the list's in at least one of its two steps
		assertFalse(SECOND.equals(afterFirst) && THIRD.equals(afterSecond));
	}

	@Test
	public void goToCurrentTrackSelectsThePlayingRowOrSaysThereIsNone() {
		menu(R.id.goto_current_track);
		assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
		tapRow(2);
		menu(R.id.goto_current_track);
		assertEquals(2, screen.getListView().getSelectedItemPosition());
		// Only the first menu use toasts; with row 2 playing, the list selects row 2 instead.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void aRestartedScreenCatchesUpWithTheService() {
		menu(R.id.repeat_mode_all);
		tapRow(1);
		controller.pause().stop();
		// While the screen is stopped, the service finishes row 1, moves to row 2 under repeat all
		// and is 30.5 s in, so the recreated screen shows the third title, 0:30, the pause button
		// and the repeat-all icon.
		play(Host.DURATION + 30500);
		controller.recreate();
		screen = controller.get();
		Host.run();
		assertEquals(THIRD, text(R.id.track_title));
		assertEquals(View.VISIBLE, visibility(R.id.pause));
		assertEquals("0:30", text(R.id.time_current));
		assertEquals(R.drawable.ic_indicator_repeat_all, icon(R.id.indicator_repeat));
	}

	@Test
	public void aPlayerErrorShowsItsMessage() {
		ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(Host.DURATION, 0);
		// The error is scheduled 1 s into playback and play(1500) passes it; the message shows
		// what and extra, MEDIA_ERROR_UNKNOWN as 1 and MEDIA_ERROR_IO as -1004.
		broken.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> broken);
		tapRow(0);
		play(1500);
		assertEquals("Unable to play Galbi Majrouh (error 1, -1004)", text(R.id.track_title));
		assertEquals(View.VISIBLE, visibility(R.id.play));
	}

	@Test
	public void aRemoteTrackStreamsUnlessADownloadedCopyExists() throws Exception {
		String url = "http://127.0.0.1:9/remote.mp3";
		AudioService service = Host.service(AudioService.class);
		// The playlist and the play intent go straight to the service, with the track index in an
		// extra, bypassing the screen.
		service.setPlaylist(new Playlist("remote", "remote", "", PlaylistSource.AUTOMATIC, Audio77664.class.getName(),
				Arrays.asList(new AudioItem(url, "Remote", null, TrackType.URL))));
		Intent intent = new Intent(service.getPlayAction(), null, Host.app(), AudioService.class)
				.putExtra("com.teldelor.cheb.bilal.extra.TRACK_INDEX", 0);
		Host.app().startService(intent);
		Host.run();
		assertTrue(service.isPlaying() && service.isStreaming());
		File copy = new File(AudioCacheMap.cachedFilePath(Host.app(), url));
		copy.getParentFile().mkdirs();
		// A one-byte file at the cache path is enough for the same play intent to use the
		// downloaded copy instead of streaming.
		Files.write(copy.toPath(), new byte[] { 0 });
		Host.app().startService(intent);
		Host.run();
		assertTrue(service.isPlaying() && !service.isStreaming());
	}

	@Test
	public void theNotificationReturnsToTheOwnerScreen() throws Exception {
		tapRow(0);
		Notification notification = shadowOf(Host.service(AudioService.class)).getLastForegroundNotification();
		// Sending the notification's content intent starts Audio77664, the screen that began
		// playback.
		notification.contentIntent.send();
		Intent started = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Audio77664.class.getName(), started.getComponent().getClassName());
	}

	//	A reloaded list in another order keeps the playing track current in the service, not its old index
	@Test
	public void aReloadedPlaylistInAnotherOrderKeepsThePlayingTrack() throws Exception {
		shadowOf(screen.getListView()).performItemClick(0);
		// Host.loadReversed reloads the list in reverse order; the service's current index follows
		// the playing track from 0 to 2.
		Host.loadReversed("Audio77664", screen.playlist);
		Playlist playing = Host.service(AudioService.class).getPlaylist();
		assertEquals(2, playing.getCurrentIndex());
		assertEquals("Galbi Majrouh", playing.getCurrentItem().getTitle());
	}
}
