/*
 * Tests downloading a remote track into the cache, cancelling a running download, rejecting a
 * response that is not audio, and saving the cache index, all against a local HttpServer on
 * 127.0.0.1. TrackArrays, installed as a shadow for each test, puts the served URL into the
 * launcher's first track row. Each test works that row's context menu by entry title through
 * choose and contextMenu. Host.run drives the started service intents to the end, so most
 * downloads finish within one call; the cancel test instead starts the downloader by hand and
 * polls until it reports DOWNLOADING. tearDown stops whichever server the test kept in the field.
 */
package com.teldelor.cheb.bilal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TrackArrays.class)
public class AudioCacheTest {
	/**
	 * 40000 bytes of the same value, served as the audio body and compared byte for byte with the
	 * cached copy.
	 */
	private static final byte[] AUDIO = new byte[40000];
	private HttpServer server;
	private String url;

	static {
		Arrays.fill(AUDIO, (byte) 0x55);
	}

	@Before
	public void setUp() {
		Host.setUp();
	}

	@After
	public void tearDown() {
		// A test can fail before it starts a server, leaving the field null.
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void downloadedTrackPlaysFromTheCacheUntilItsCopyIsDeleted() throws Exception {
		Audio77664 screen = launchWithRemoteTrack("audio/mpeg");
		// Host.run then completes the cache service's download and the player's start in one pass.
		choose(screen, "Download and play");
		Host.run();
		// cachedFilePath derives the copy's location from the URL, the same lookup the later tests
		// use to check the file.
		File copy = new File(AudioCacheMap.cachedFilePath(screen, url));
		assertArrayEquals(AUDIO, Files.readAllBytes(copy.toPath()));
		assertTrue(contextMenu(screen).contains("Delete downloaded copy"));
		// The item keeps the remote URL as its URI, yet isStreaming is false because it plays from
		// the copy.
		assertEquals(url, screen.audioService.getCurrentItem().getUri());
		assertTrue(screen.audioService.isPlaying());
		assertFalse(screen.audioService.isStreaming());

		choose(screen, "Delete downloaded copy");
		Host.run();
		assertFalse(copy.exists());
		assertFalse(screen.cacheService.isCached(url));
		// Once the copy is gone, the menu offers Download again in place of the delete entry.
		assertTrue(contextMenu(screen).contains("Download"));
	}

	@Test
	public void cancelStopsTheRunningDownload() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/oran.mp3", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
			// A length of 0 makes the server send a chunked body of unknown length, so the client
			// keeps reading until the handler stops writing or the client hangs up.
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				//	1 KB every 20 ms, for 10 s at most
				for (int i = 0; i < 500; i++) {
					out.write(AUDIO, 0, 1024);
					out.flush();
					Thread.sleep(20);
				}
			} catch (IOException | InterruptedException e) {
				//	the downloader hung up
			}
		});
		server.start();
		Audio77664 screen = launch(Host.url(server, "/oran.mp3"));
		choose(screen, "Download");
		//	The download runs on the downloader's own thread while the screen goes on
		Intent download = shadowOf(Host.app()).getNextStartedService();
		// Called directly with start id 1; the intent was already taken off the started-services
		// queue, so Host.run will not run it again.
		Host.service(FileDownloader.class).onStartCommand(download, 0, 1);
		long deadline = System.currentTimeMillis() + 10000;
		// Waits up to 10 s, idling the main looper every 10 ms so what the downloader posts to the
		// main thread is handled, until the cache service sees DOWNLOADING.
		while (screen.cacheService.getStatus(url) != CacheState.DOWNLOADING && System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}

		choose(screen, "Cancel download");
		Host.run();
		assertEquals(CacheState.CANCELLED, screen.cacheService.getStatus(url));
		String path = AudioCacheMap.cachedFilePath(screen, url);
		assertFalse(new File(path).exists());
		// Neither the finished file nor the partial ".part" file may be left behind.
		assertFalse(new File(path + ".part").exists());
		assertTrue(contextMenu(screen).contains("Download"));
	}

	@Test
	public void downloadThatGetsAPageInsteadOfAudioFails() throws Exception {
		// The server answers with text/html and an HTML page, so the content type check must
		// reject it.
		Audio77664 screen = launchWithRemoteTrack("text/html");
		choose(screen, "Download");
		Host.run();
		assertEquals(CacheState.ERROR, screen.cacheService.getStatus(url));
		assertFalse(new File(AudioCacheMap.cachedFilePath(screen, url)).exists());
		assertTrue(contextMenu(screen).contains("Download"));
	}

	@Test
	public void indexIsSavedAndLoadedBack() throws Exception {
		Audio77664 screen = launchWithRemoteTrack("audio/mpeg");
		choose(screen, "Download");
		Host.run();
		screen.cacheService.onDestroy();	//	the service saves its index when it ends
		Host.run();
		// The index is written to the app's files dir under this name.
		assertTrue(new File(screen.getFilesDir(), "Audio77664_cache.dat").exists());

		// A freshly built service, not the one Host.setUp bound, so whatever it knows comes only
		// from the loaded file.
		AudioCacheService next = Robolectric.buildService(AudioCacheService.class).create().get();
		next.queueLoad("Audio77664_cache.dat");
		Host.run();
		assertTrue(next.isCached(url));
		assertEquals(CacheState.DOWNLOADED, next.getStatus(url));
		assertEquals(AudioCacheMap.cachedFilePath(screen, url), next.getFilePath(url));
	}

	private Audio77664 launchWithRemoteTrack(String contentType) throws IOException {
		server = Host.serve("/oran.mp3", contentType,
				contentType.startsWith("audio/") ? AUDIO : "<html>Not here</html>".getBytes(StandardCharsets.UTF_8));
		return launch(Host.url(server, "/oran.mp3"));
	}

	private Audio77664 launch(String trackUrl) {
		url = trackUrl;
		// Runs before the activity is built, so the screen's list shows this one URL-type track
		// with its title and description.
		TrackArrays.set(url, "Wahran Live", "Recorded in Oran", "URL");
		Audio77664 screen = Robolectric.buildActivity(Audio77664.class).setup().get();
		Host.run();
		return screen;
	}

	private static AlertDialog showContextMenu(Audio77664 screen) {
		ListView list = screen.getListView();
		// Under Robolectric the context menu appears as an AlertDialog, which is fetched as the
		// latest dialog.
		list.showContextMenuForChild(list.getChildAt(0));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static List<String> titles(AlertDialog menu) {
		String[] titles = new String[menu.getListView().getAdapter().getCount()];
		for (int i = 0; i < titles.length; i++) {
			// The dialog's adapter holds the menu's MenuItems, so their titles give the entries in
			// order.
			titles[i] = ((MenuItem) menu.getListView().getAdapter().getItem(i)).getTitle().toString();
		}
		return Arrays.asList(titles);
	}

	private static List<String> contextMenu(Audio77664 screen) {
		AlertDialog menu = showContextMenu(screen);
		List<String> titles = titles(menu);
		// Dismissed so that the next showContextMenu finds a new dialog and not this one.
		menu.dismiss();
		return titles;
	}

	private static void choose(Audio77664 screen, String title) {
		AlertDialog menu = showContextMenu(screen);
		int item = titles(menu).indexOf(title);
		// On failure, the message lists the titles that were offered.
		assertTrue(title + " in " + titles(menu), item >= 0);
		shadowOf(menu).clickOnItem(item);
	}
}
