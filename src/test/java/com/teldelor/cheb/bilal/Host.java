package com.teldelor.cheb.bilal;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.app.ListActivity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part under Robolectric, which runs no service by itself: hands the screens the real bound
 * services, runs each started intent through its real service, and gives the shadow media player its media.
 */
final class Host {
	/**
	 * 180000 ms, shown as 3:00, the length the shadow media player gives every data source.
	 */
	static final int DURATION = 180000;
	/**
	 * One instance per service class, shared by binding and started intents; setUp clears it so
	 * each test gets new services.
	 */
	private static final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();
	private static int startId;

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Readies the host for a new run: storage, media for every data source, AsyncTasks inline, the bound services. */
	static void setUp() {
		services.clear();
		TrackArrays.clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every data source gets DURATION and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
		//	An asset's descriptor differs at each openFd; its offset in the apk does not
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		// AsyncTasks run inline on the calling thread, so run() sees their results without
		// waiting.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		// The bound AudioService is the instance service() hands out, so tests read the state of
		// the one the screen uses.
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), AudioService.class),
				service(AudioService.class).onBind(new Intent()));
		// The cache service is bound for this action intent only; the screen must bind with the
		// same action and class.
		Intent cacheIntent = new Intent("com.teldelor.cheb.bilal.AudioCache.action.START", null, app(), AudioCacheService.class);
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(cacheIntent,
				new ComponentName(app(), AudioCacheService.class), service(AudioCacheService.class).onBind(cacheIntent));
	}

	@SuppressWarnings("unchecked")
	static <T extends Service> T service(Class<T> cls) {
		Service service = services.get(cls);
		if (service == null) {
			// Only created; run() delivers each onStartCommand.
			service = Robolectric.buildService(cls).create().get();
			services.put(cls, service);
		}
		return (T) service;
	}

	/** Runs the started intents through their services, and what they post and broadcast, until all is done. */
	static void run() {
		// Each pass idles the main looper, then runs one started intent; what that service starts
		// or posts is picked up by the next pass, until nothing is left.
		for (;;) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(app()).getNextStartedService();
			if (intent == null) {
				return;
			}
			try {
				Service service = service(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class));
				service.onStartCommand(intent, 0, ++startId);
				// An IntentService hands the intent to its own looper; idling that looper runs the
				// work now, through the private mServiceLooper field.
				if (service instanceof IntentService) {
					Field looper = IntentService.class.getDeclaredField("mServiceLooper");
					looper.setAccessible(true);
					shadowOf((Looper) looper.get(service)).idle();
				}
			} catch (ReflectiveOperationException e) {
				// A started class that cannot be found or read is a setup error, not a test
				// failure.
				throw new IllegalStateException(e);
			}
		}
	}

	/** Long-presses the row and picks the context menu entry. */
	static void contextMenu(ListView list, int row, int entry) {
		// The row must be laid out, since getChildAt counts only the views the list holds.
		list.showContextMenuForChild(list.getChildAt(row));
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(entry);
	}

	/**
	 * Opens the first row's track info and recreates the screen from the state saved meanwhile, its list now a remote
	 * playlist that loads in the background; shows the progress dialog again as the system would (Robolectric keeps
	 * no managed dialogs) and gives back the title of the info dialog that follows.
	 */
	static String trackInfoTitleOnRecreating(ListActivity screen, int typesId) {
		contextMenu(screen.getListView(), 0, 0);
		Bundle state = new Bundle();
		ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(screen, state);
		// Changed after saving, so the recreated screen treats its list as a remote playlist.
		TrackArrays.put(typesId, "PLAYLIST");
		Robolectric.buildActivity(screen.getClass(), screen.getIntent()).setup(state).get().showDialog(3);
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString();
	}

	/** Saves the screen's playlist in reverse order as its own file, then has the screen's playlist manager load it. */
	static void loadReversed(String screen, Playlist playlist) throws Exception {
		List<AudioItem> items = new ArrayList<AudioItem>();
		for (int i = 0; i < playlist.size(); i++) {
			items.add(playlist.getItem(i));
		}
		Collections.reverse(items);
		// e.g. "Audio77686" gives Audio77686_playlist.json, and the manager class
		// Audio77686_PlaylistManager below.
		String file = screen + "_playlist.json";
		new PlaylistLoader(new Playlist(playlist.getId(), playlist.getName(), playlist.getFolder(), playlist.getSource(),
				playlist.getOwner(), items)).save(app(), file);
		app().startService(new Intent("com.teldelor.cheb.bilal." + screen + ".PlaylistManager.action.LOAD", null, app(),
				Class.forName("com.teldelor.cheb.bilal." + screen + "_PlaylistManager"))
				.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILENAME", file));
		run();
	}

	/** Serves body at path on 127.0.0.1 (a free port); the test adds other contexts and stops the server. */
	static HttpServer serve(String path, String contentType, byte[] body) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(path, exchange -> {
			exchange.getResponseHeaders().set("Content-Type", contentType);
			// A known length, so the client gets a Content-Length.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	static String url(HttpServer server, String path) {
		// The port the server was given when it bound port 0.
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}
}
