package com.teldelor.cheb.bilal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * The host's part under Robolectric, which runs no service by itself: hands the screens the real bound
 * services, runs each started intent through its real service, and gives the shadow media player its media.
 */
final class Host {
	static final int DURATION = 180000;
	private static final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();
	private static int startId;

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Readies the host for a new run: storage, media for every data source, AsyncTasks inline, the bound services. */
	static void setUp() {
		services.clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
		//	An asset's descriptor differs at each openFd; its offset in the apk does not
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), AudioService.class),
				service(AudioService.class).onBind(new Intent()));
		Intent cacheIntent = new Intent("com.teldelor.cheb.bilal.AudioCache.action.START", null, app(), AudioCacheService.class);
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(cacheIntent,
				new ComponentName(app(), AudioCacheService.class), service(AudioCacheService.class).onBind(cacheIntent));
	}

	@SuppressWarnings("unchecked")
	static <T extends Service> T service(Class<T> cls) {
		Service service = services.get(cls);
		if (service == null) {
			service = Robolectric.buildService(cls).create().get();
			services.put(cls, service);
		}
		return (T) service;
	}

	/** Runs the started intents through their services, and what they post and broadcast, until all is done. */
	static void run() {
		for (;;) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(app()).getNextStartedService();
			if (intent == null) {
				return;
			}
			try {
				Service service = service(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class));
				service.onStartCommand(intent, 0, ++startId);
				if (service instanceof IntentService) {
					Field looper = IntentService.class.getDeclaredField("mServiceLooper");
					looper.setAccessible(true);
					shadowOf((Looper) looper.get(service)).idle();
				}
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Serves body at path on 127.0.0.1 (a free port); the test adds other contexts and stops the server. */
	static HttpServer serve(String path, String contentType, byte[] body) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(path, exchange -> {
			exchange.getResponseHeaders().set("Content-Type", contentType);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	static String url(HttpServer server, String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}
}
