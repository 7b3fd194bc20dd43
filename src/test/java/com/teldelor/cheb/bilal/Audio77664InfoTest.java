/*
 * Robolectric tests of Audio77664's track info dialog, ringtone setting, sharing and about box,
 * driven through its context menu, options menu and action bar. Each test starts from the screen
 * built in launch, with Host set up and a chat app registered as a share target. Each calls
 * Host.run after an action before it checks dialogs, toasts, broadcasts, started activities or
 * MediaStore rows. Dialog text is read through text, where a view that is not visible counts as
 * null, so a hidden row is asserted with assertNull.
 */
package com.teldelor.cheb.bilal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class Audio77664InfoTest {
	/**
	 * The screen under test, built fresh for each test; useTrack swaps its playlist.
	 */
	private Audio77664 screen;

	@Before
	public void launch() {
		Host.setUp();
		//	a chat app that takes shared text is installed
		ResolveInfo chat = new ResolveInfo();
		// A share target for plain text, registered before the screen is built so the action bar's
		// chooser in shareFromTheActionBar has an entry to pick; the package name is set on both
		// the activity and its application info.
		chat.activityInfo = new ActivityInfo();
		chat.activityInfo.name = "org.example.chat.ShareActivity";
		chat.activityInfo.packageName = "org.example.chat";
		chat.activityInfo.applicationInfo = new ApplicationInfo();
		chat.activityInfo.applicationInfo.packageName = "org.example.chat";
		shadowOf(Host.app().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), chat);
		// setup() takes the activity through create, start, resume and visible before Host.run.
		screen = Robolectric.buildActivity(Audio77664.class).setup().get();
		Host.run();
	}

	/** Long-presses the row and picks the context menu entry. */
	private void contextMenu(int row, int entry) {
		// Entry indexes as the tests use them: 0 track info, 1 ringtone, 2 notification, 3 alarm,
		// 4 share.
		Host.contextMenu(screen.getListView(), row, entry);
	}

	/**
	 * Depth-first, pre-order search for the first view whose class name matches exactly, so a
	 * subclass does not match; null when none does.
	 */
	private static View find(View view, String className) {
		if (view.getClass().getName().equals(className)) {
			return view;
		}
		// The instanceof test sits in the loop condition, so a view that is not a group ends the
		// loop at once.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), className);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private String text(Dialog dialog, int id) {
		TextView view = (TextView) dialog.findViewById(id);
		// Views that are not VISIBLE, whether GONE or INVISIBLE, give null; an id missing from the
		// dialog ends in a NullPointerException rather than null.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	@Test
	public void trackInfoOfAnAssetShowsItsTags() throws Exception {
		AssetFileDescriptor afd = screen.getAssets().openFd("Audio77664/playlist_511975_532887_77664/track1.mp3");
		// The shadow retriever answers by data source, so the tags are keyed by this asset's
		// descriptor, start offset and length; closing the descriptor afterwards leaves the
		// registered source in place.
		DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Cheb Bilal");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Layali Wahran");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2005");
		afd.close();

		contextMenu(0, 0);
		// Before Host.run the waiting ProgressDialog is the latest dialog; after it, the info
		// dialog has replaced it.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Host.run();

		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		// No title tag is registered, so title and description come from the playlist entry while
		// artist, album and year come from the tags.
		assertEquals("Galbi Majrouh", text(info, R.id.title_text));
		assertEquals("Cheb Bilal", text(info, R.id.artist_text));
		assertEquals("Layali Wahran", text(info, R.id.album_text));
		assertEquals("2005", text(info, R.id.year_text));
		assertEquals("A slow raï lament for a wounded heart.", text(info, R.id.description_text));
	}

	/** Puts one track of the type into the screen's playlist, as its list shows it. */
	private void useTrack(String uri, String type) {
		// A one-track playlist under the same asset folder with title Radio Wahran, description
		// Rai around the clock and the given type; refreshing the adapter makes it row 0.
		screen.playlist = new PlaylistExpander("test", "Test").setPath("Audio77664/playlist_511975_532887_77664")
				.setTracks(new String[] { uri }, new String[] { "Radio Wahran" },
						new String[] { "Rai around the clock" }, new String[] { type })
				.build();
		screen.refreshListAdapter(screen.getListView());
		Host.run();
	}

	@Test
	public void trackInfoOfALiveStreamShowsItsStatistics() throws Exception {
		// The page's comma-separated body fills StreamMetadata in its constructor's order: 5
		// current listeners, status 1, peak 12, max 100, 9 unique, bitrate 128, and the
		// now-playing title Ya Lmima (live). Only /7.html is served, so the statistics come from
		// that page on the stream's host.
		HttpServer server = Host.serve("/7.html", "text/html",
				"<html><body>5,1,12,100,9,128,Ya Lmima (live)</body></html>".getBytes("UTF-8"));
		try {
			useTrack(Host.url(server, "/stream"), "LIVE_STREAM");
			contextMenu(0, 0);
			Host.run();
		} finally {
			// Stopped only after Host.run, so the page is read while the server still answers.
			server.stop(0);
		}
		Dialog info = ShadowDialog.getLatestDialog();
		String nl = System.lineSeparator();
		// The title joins the entry title and the now-playing title with a blank line between;
		// status 1 reads as online, and current and unique pair up as 5 (9 unique).
		assertEquals("Radio Wahran" + nl + nl + "Ya Lmima (live)", text(info, R.id.title_text));
		assertEquals("Stream is online" + nl + "Listeners: 5 (9 unique)" + nl + "Peak listeners: 12" + nl
				+ "Max listeners: 100" + nl + "Bitrate: 128 kbps", text(info, R.id.shoutcast_text));
		assertEquals("Rai around the clock", text(info, R.id.description_text));
	}

	@Test
	public void setsTracksAsRingtoneNotificationAndAlarm() {
		// Parallel arrays by i: the ringtone type, the public folder the copy must land in, and
		// the MediaStore flag that must be 1 on its row.
		int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
		String[] folders = { Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_ALARMS };
		String[] flags = { MediaStore.Audio.AudioColumns.IS_RINGTONE, MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
				MediaStore.Audio.AudioColumns.IS_ALARM };
		for (int i = 0; i < 3; i++) {
			contextMenu(i, 1 + i);	//	track i + 1 as ringtone, notification, alarm
			Host.run();

			Uri sound = RingtoneManager.getActualDefaultRingtoneUri(screen, types[i]);
			// The row behind the new default sound must point at a file in the matching folder
			// with the expected size and carry the matching flag.
			try (Cursor row = screen.getContentResolver().query(sound, null, null, null, null)) {
				assertTrue(row.moveToFirst());
				File copy = new File(row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
				assertEquals(folders[i], copy.getParentFile().getName());
				assertEquals(16680, copy.length());
				assertEquals(1, row.getInt(row.getColumnIndexOrThrow(flags[i])));
			}
			// Broadcasts pile up across the loop, so only the last one belongs to this pass.
			List<Intent> sent = shadowOf(Host.app()).getBroadcastIntents();
			assertEquals(SetRingtoneService.BROADCAST_RINGTONE_SET, sent.get(sent.size() - 1).getAction());
		}
	}

	@Test
	public void shareFromTheContextMenu() {
		contextMenu(0, 4);
		// Entry 4 starts the share intent at once, with no Host.run, and its text is Listening to
		// plus the row's title.
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Listening to Galbi Majrouh", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Picks the chat app from the share button's list (the ShareActionProvider's chooser in the action bar). */
	@Test
	public void shareFromTheActionBar() {
		// The chooser is found by class name, then opened by its expand button; its popup's list
		// holds the share targets, and item 0 is the chat app registered in launch.
		View chooser = find(screen.getWindow().getDecorView(), "com.actionbarsherlock.widget.ActivityChooserView");
		chooser.findViewById(R.id.abs__expand_activities_button).performClick();
		ListView targets = (ListView) shadowOf(Host.app()).getLatestPopupWindow().getContentView();
		shadowOf(targets).performItemClick(0);
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("org.example.chat.ShareActivity", share.getComponent().getClassName());
		// The action bar shares a different text from the context menu entry, which shared the
		// row's title.
		assertEquals("Listening to Layali Wahran", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aboutFromTheOptionsMenu() {
		// Runs the About options item directly, without opening the menu first.
		screen.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.about, 0);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals("About Cheb Bilal", shadowOf((AlertDialog) about).getTitle().toString());
		assertEquals("Version 1.0", text(about, R.id.app_version));
	}

	@Test
	public void trackInfoWithoutTagsShowsTheEntryAlone() {
		// Row 1 has no tags registered, so the artist, album and year views are hidden and only
		// the title and description remain.
		contextMenu(1, 0);
		Host.run();
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("Sahra fi Wahran", text(info, R.id.title_text));
		assertNull(text(info, R.id.artist_text));
		assertNull(text(info, R.id.album_text));
		assertNull(text(info, R.id.year_text));
		assertEquals("Festive wedding song from the nights of Oran.", text(info, R.id.description_text));
	}

	@Test
	public void trackInfoOfAMissingAssetShowsTheEntryAlone() {
		// missing.mp3 is not in the asset folder; the dialog still shows the entry rather than an
		// error toast.
		useTrack("missing.mp3", "ASSET");
		contextMenu(0, 0);
		Host.run();
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("Radio Wahran", text(info, R.id.title_text));
		assertNull(text(info, R.id.artist_text));
		assertEquals("Rai around the clock", text(info, R.id.description_text));
	}

	@Test
	public void unreachableStatisticsPageLeavesThemOut() throws Exception {
		HttpServer server = Host.serve("/7.html", "text/html", "5,1,12,100,9,128,x".getBytes("UTF-8"));
		// Stopping the server before the track is used leaves its URL pointing at a port nobody
		// answers, so the statistics view is hidden while the entry title stays.
		server.stop(0);
		useTrack(Host.url(server, "/stream"), "LIVE_STREAM");
		contextMenu(0, 0);
		Host.run();
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("Radio Wahran", text(info, R.id.title_text));
		assertNull(text(info, R.id.shoutcast_text));
	}

	@Test
	public void trackInfoWithNoTrackToLookUpToastsTheError() {
		// Showing dialog 3 with no track picked gives the error toast, and the dialog is removed
		// rather than left behind.
		screen.showDialog(3);
		Host.run();
		assertEquals("Unable to get the track info.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getDialogById(3));
	}

	@Test
	public void noExternalStorageRefusesTheRingtone() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// No Host.run is needed: the storage check and its toast happen on the menu click, and no
		// service is started.
		contextMenu(0, 1);
		assertEquals("Can't set the ringtone: no external storage.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(Host.app()).peekNextStartedService());
	}

	@Test
	public void failedCopyBroadcastsTheErrorAndSetsNothing() throws Exception {
		// Only /other.mp3 is served, so the copy of /track.mp3 gets HTTP 404; entry 2 asks for it
		// as the notification sound.
		HttpServer server = Host.serve("/other.mp3", "audio/mpeg", new byte[16]);
		try {
			useTrack(Host.url(server, "/track.mp3"), "URL");
			contextMenu(0, 2);
			Host.run();
		} finally {
			server.stop(0);
		}
		List<Intent> sent = shadowOf(Host.app()).getBroadcastIntents();
		Intent error = sent.get(sent.size() - 1);
		assertEquals(SetRingtoneService.BROADCAST_ERROR, error.getAction());
		assertTrue(error.getStringExtra(SetRingtoneService.EXTRA_ERROR_MESSAGE).startsWith("HTTP 404"));
		// After the failure no notification default is set and MediaStore holds no audio row.
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_NOTIFICATION));
		try (Cursor rows = screen.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
			assertEquals(0, rows.getCount());
		}
	}

	//	Recreated while a track's info loads and its list, now a remote playlist, still loads: the info comes back
	@Test
	@Config(shadows = TrackArrays.class)
	public void recreatedWhileItsListLoadsShowsTheTrackInfo() {
		// TrackArrays is installed as a shadow for this test only; the helper returns the title
		// the info dialog shows after the recreation, here row 0's.
		assertEquals("Galbi Majrouh", Host.trackInfoTitleOnRecreating(screen, R.array.Audio77664_track_types));
	}
}
