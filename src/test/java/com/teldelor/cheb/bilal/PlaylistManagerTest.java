/*
 * Tests the playlist manager service behind the Audio77664 screen. It covers saving the shown list
 * to Audio77664_playlist.json and loading it back, expanding a remote M3U playlist into tracks,
 * the unreachable and cancelled expansions, and the max-age rule for loading a saved list. Remote
 * lists come from a local HttpServer whose URL TrackArrays puts in the screen's track row with
 * type PLAYLIST. Saved files are read as JSON and rewritten to fake their timestamp. Results are
 * checked through the screen's rows, the files dir and the manager's broadcasts, which are picked
 * out by action prefix.
 */
package com.teldelor.cheb.bilal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrackArrays.class)
public class PlaylistManagerTest {
	private static final String FILE = "Audio77664_playlist.json";
	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86400000.
	 */
	private static final long DAY = 86400000L;
	private HttpServer server;
	/**
	 * Volatile because the server's handler thread reads it on each request while the test thread
	 * replaces it before refreshing.
	 */
	private volatile String m3u;

	@Before
	public void setUp() {
		Host.setUp();
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void savedPlaylistLoadsBackWithTheSameTracks() throws Exception {
		Audio77664 screen = launch();
		Playlist shown = screen.playlist;
		screen.savePlaylist();
		Host.run();
		JSONArray items = saved(screen).getJSONArray("items");
		assertEquals(3, items.length());
		// The third item's URI is saved as the bare file name.
		assertEquals("track3.mp3", items.getJSONObject(2).getString("uri"));

		// The file was just saved, so it is well inside the one-day limit and loads.
		screen.loadPlaylist(DAY);
		Host.run();
		assertNotSame(shown, screen.playlist);
		// A new Playlist object is expected, not the shown one, but with the same content.
		assertTrue(shown.contentEquals(screen.playlist));
		assertEquals("Ya Lmima", rowTitle(screen, 2));
	}

	@Test
	public void refreshExpandsTheRemotePlaylistIntoItsTracks() throws Exception {
		serveM3u("#EXTM3U\n#EXTINF:200,Wahran Wahran\nwahran.mp3\n");
		TrackArrays.set(Host.url(server, "/album.m3u"), "Layali online", "From the album's site", "PLAYLIST");
		Audio77664 screen = launch();	//	no saved list: not loaded, so expanded
		assertEquals("Wahran Wahran", rowTitle(screen, 0));

		// The new body adds a second entry with a root-relative path; refresh must fetch the list
		// again to see it.
		m3u = "#EXTM3U\n#EXTINF:200,Wahran Wahran\nwahran.mp3\n#EXTINF:180,Rani Mourak\n/live/mourak.mp3\n";
		refresh(screen);
		// While the refresh runs, the refresh item shows an action view, which is cleared once it
		// ends.
		assertNotNull(screen.refreshItem.getActionView());
		Host.run();
		assertNull(screen.refreshItem.getActionView());
		assertEquals(2, screen.getListAdapter().getCount());
		assertEquals("Rani Mourak", rowTitle(screen, 1));
		assertEquals(Host.url(server, "/live/mourak.mp3"), screen.playlist.getUri(1));
		assertEquals(TrackType.URL, screen.playlist.getItem(1).getType());
		// Expanding also saves the list, now with two items.
		assertEquals(2, saved(screen).getJSONArray("items").length());
	}

	@Test
	public void unreachablePlaylistEndsInTheErrorWithTheProgressHidden() throws Exception {
		int port;
		// Binds a free local port and closes it at once, so a connection to that port is refused.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			port = closed.getLocalPort();
		}
		TrackArrays.set("http://127.0.0.1:" + port + "/album.m3u", "Layali online", "From the album's site", "PLAYLIST");
		Audio77664 screen = launch();

		refresh(screen);
		assertNotNull(screen.refreshItem.getActionView());
		Host.run();
		assertNull(screen.refreshItem.getActionView());
		assertEquals(PlaylistStatus.ERROR_EXPANDING, Audio77664_PlaylistManager.getStatus(screen));
		// After the failed expansion, the list shows no rows.
		assertEquals(0, screen.getListView().getCount());
	}

	@Test
	public void maxAgeDecidesWhetherTheSavedListIsLoaded() throws Exception {
		Audio77664 screen = launch();
		screen.savePlaylist();
		Host.run();
		dateSavedList(screen, System.currentTimeMillis() - 2 * DAY);

		screen.loadPlaylist(0L);	//	no limit
		Host.run();
		// With no limit, the list dated two days back still loads.
		assertEquals(Audio77664_PlaylistManager.BROADCAST_PLAYLIST_LOADED, lastPlaylistBroadcast().getAction());

		dateSavedList(screen, System.currentTimeMillis() - 2 * DAY);
		// Two days old against a one-day limit: 2 × 86400000 exceeds 86400000, so the list is
		// stale.
		screen.loadPlaylist(DAY);
		Host.run();
		assertNotLoadedAsStaleThenExpandedAndSaved(screen);
	}

	@Test
	public void listDatedInTheFutureIsStale() throws Exception {
		Audio77664 screen = launch();
		screen.savePlaylist();
		Host.run();
		// Dated one hour ahead, the age is negative, and the helper expects that to count as stale
		// as well.
		dateSavedList(screen, System.currentTimeMillis() + 3600000L);

		screen.loadPlaylist(DAY);
		Host.run();
		assertNotLoadedAsStaleThenExpandedAndSaved(screen);
	}

	@Test
	public void cancelWhileExpandingEndsCancelled() throws Exception {
		// Counted down once the handler starts writing, so the cancel is sent only after the
		// manager is reading the list.
		CountDownLatch requested = new CountDownLatch(1);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/album.m3u", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				requested.countDown();
				//	one entry every 20 ms, for 10 s at most
				for (int i = 0; i < 500; i++) {
					out.write(("#EXTINF:60,Track " + i + "\ntrack" + i + ".mp3\n").getBytes(StandardCharsets.UTF_8));
					out.flush();
					Thread.sleep(20);
				}
			} catch (IOException | InterruptedException e) {
				//	the manager hung up
			}
		});
		server.start();
		TrackArrays.set(Host.url(server, "/album.m3u"), "Layali online", "From the album's site", "PLAYLIST");
		Playlist unexpanded = new PlaylistExpander("Audio77664/playlist_511975_532887_77664", "Layali Wahran")
				.setPath("Audio77664/playlist_511975_532887_77664").build();
		// Sets a known unexpanded playlist as current, so the test can check that the cancel
		// leaves that very object in place.
		Audio77664_PlaylistManager.setCurrentPlaylist(unexpanded);

		Audio77664_PlaylistManager manager = Host.service(Audio77664_PlaylistManager.class);
		// Called directly, not through Host.run, so the test thread stays free to send the cancel
		// while the expansion runs.
		manager.onStartCommand(new Intent(Audio77664_PlaylistManager.ACTION_EXPAND_PLAYLIST)
				.putExtra(Audio77664_PlaylistManager.EXTRA_FILES_RES_ID, R.array.Audio77664_track_files)
				.putExtra(Audio77664_PlaylistManager.EXTRA_TITLES_RES_ID, R.array.Audio77664_track_titles)
				.putExtra(Audio77664_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, R.array.Audio77664_track_descriptions)
				.putExtra(Audio77664_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, R.array.Audio77664_track_types)
				.putExtra(Audio77664_PlaylistManager.EXTRA_FILENAME, FILE)
				.putExtra(Audio77664_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, true), 0, 1);
		assertTrue(requested.await(10, TimeUnit.SECONDS));	//	the manager's own thread is reading the list

		Host.app().startService(new Intent(Audio77664_PlaylistManager.ACTION_CANCEL, null, Host.app(),
				Audio77664_PlaylistManager.class));
		// Host.run delivers the cancel intent through the same manager instance from Host.service.
		Host.run();
		Intent error = lastPlaylistBroadcast();
		assertEquals(Audio77664_PlaylistManager.BROADCAST_ERROR, error.getAction());
		assertEquals("CANCELLED_EXPANDING", error.getStringExtra(Audio77664_PlaylistManager.EXTRA_STATUS));
		assertSame(unexpanded, Audio77664_PlaylistManager.getCurrentPlaylist());
		// Although EXTRA_SAVE_AFTER_EXPANDING was set, a cancelled expansion must leave no saved
		// file.
		assertFalse(new File(Host.app().getFilesDir(), FILE).exists());
	}

	private void assertNotLoadedAsStaleThenExpandedAndSaved(Audio77664 screen) throws Exception {
		Intent notLoaded = null;
		// Keeps the last NOT_LOADED broadcast, since an earlier load in the same test may have
		// sent one too.
		for (Intent intent : shadowOf(Host.app()).getBroadcastIntents()) {
			if (Audio77664_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED.equals(intent.getAction())) {
				notLoaded = intent;
			}
		}
		assertEquals("STALE", notLoaded.getStringExtra(Audio77664_PlaylistManager.EXTRA_STATUS));
		//	the screen answers by expanding its playlist anew, which is saved with the time of saving
		assertEquals(PlaylistStatus.SAVED, Audio77664_PlaylistManager.getStatus(screen));
		// An age between 0 and 60 s shows the timestamp was written by this save, not carried over
		// from the faked date.
		long age = System.currentTimeMillis() - saved(screen).getLong("timestamp");
		assertTrue(age >= 0 && age < 60000L);
		assertEquals(3, screen.getListAdapter().getCount());
	}

	private static Audio77664 launch() {
		Audio77664 screen = Robolectric.buildActivity(Audio77664.class).setup().get();
		Host.run();
		return screen;
	}

	private static Intent lastPlaylistBroadcast() {
		Intent last = null;
		for (Intent intent : shadowOf(Host.app()).getBroadcastIntents()) {
			// SAVED broadcasts are skipped, so a save after expansion does not hide the load or
			// error broadcast before it.
			if (intent.getAction().startsWith("com.teldelor.cheb.bilal.Audio77664.PlaylistManager.broadcast.")
					&& !Audio77664_PlaylistManager.BROADCAST_PLAYLIST_SAVED.equals(intent.getAction())) {
				last = intent;
			}
		}
		return last;
	}

	private static JSONObject saved(Audio77664 screen) throws Exception {
		return new JSONObject(new String(Files.readAllBytes(new File(screen.getFilesDir(), FILE).toPath()),
				StandardCharsets.UTF_8));
	}

	private static void dateSavedList(Audio77664 screen, long timestamp) throws Exception {
		JSONObject json = saved(screen).put("timestamp", timestamp);
		Files.write(new File(screen.getFilesDir(), FILE).toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void refresh(Audio77664 screen) {
		screen.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.refresh, 0);
	}

	private static String rowTitle(Audio77664 screen, int row) {
		ListView list = screen.getListView();
		// Measuring and laying out the list in a 480 by 800 frame creates its row views, so
		// getChildAt can reach the row.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		return ((TextView) list.getChildAt(row).findViewById(R.id.row_title)).getText().toString();
	}

	private void serveM3u(String body) throws IOException {
		m3u = body;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/album.m3u", exchange -> {
			// The body is read on each request, so a change to m3u shows on the next fetch.
			byte[] bytes = m3u.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "audio/x-mpegurl");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
	}
}
