package com.teldelor.cheb.bilal;

import android.app.Activity;
import android.widget.LinearLayout;

/** The screens' lifecycle glue: passes start / resume / pause to the ad fallback hooks, runs posted actions. */
final class LifecycleHelper {

	static void onCreate(Activity activity, LinearLayout contentLayout) { }

	static void onStart(Activity activity) {
		FallbackManager.onActivityStart(activity);
		FallbackManager.checkNetworksOnStart();
	}

	static void onResume(Activity activity) {
		FallbackManager.onActivityResume(activity);
	}

	static void onPause(Activity activity) {
		FallbackManager.checkNetworksOnPause();
		FallbackManager.onActivityPause(activity);
	}

	static void onStop(Activity activity) { }

	static void onDestroy(Activity activity) { }

	static void onRestart() { }

	static void onBackPressed(Activity activity) { }

	static void prepare() { }

	/** Runs the action on the activity's UI thread. */
	static void post(Activity activity, Runnable action) {
		activity.runOnUiThread(action);
	}
}
