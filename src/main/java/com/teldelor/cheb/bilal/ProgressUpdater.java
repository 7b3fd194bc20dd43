/*
 * Repeats a given tick on the main looper through one Handler, with a running flag deciding
 * whether each pass posts the next.
 */
package com.teldelor.cheb.bilal;

import android.os.Handler;
import android.os.Looper;

/** Runs a tick on the main thread every half second between start() and stop(). */
final class ProgressUpdater {

	private static final long INTERVAL_MS = 500;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable tick;
	private boolean running;

	private final Runnable loop = new Runnable() {
		@Override
		public void run() {
			tick.run();
			// The tick runs before this check, so a stop() called inside the tick ends the loop.
			if (running) {
				handler.postDelayed(this, INTERVAL_MS);
			}
		}
	};

	ProgressUpdater(Runnable tick) {
		this.tick = tick;
	}

	/**
	 * A second start() while running returns here and so posts no duplicate loop.
	 */
	void start() {
		if (running) {
			return;
		}
		// The first tick comes one interval after start, not at once.
		running = true;
		handler.postDelayed(loop, INTERVAL_MS);
	}

	void stop() {
		running = false;
		// Removing callbacks drops a tick that is already queued, so no tick runs after stop().
		handler.removeCallbacks(loop);
	}
}
