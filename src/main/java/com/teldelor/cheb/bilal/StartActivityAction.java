package com.teldelor.cheb.bilal;

import android.app.Activity;
import android.content.Intent;

/** Starts an intent from an activity, when posted through LifecycleHelper. */
final class StartActivityAction implements Runnable {

	private final Activity activity;
	private final Intent intent;

	StartActivityAction(Activity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	@Override
	public final void run() {
		activity.startActivity(intent);
	}
}
