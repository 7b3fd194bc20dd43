package com.teldelor.cheb.bilal;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/** An ad network in FallbackManager's chain. No network here ever shows an ad. */
abstract class FallbackNetwork {

	FallbackCallback fallbackCallback;
	boolean usedAsFallback;

	protected abstract boolean isAvailable();

	protected abstract boolean tryShow(Activity activity, View bannerCont);

	public abstract boolean tryShowInGroup(Activity activity, ViewGroup bannerCont, FallbackConfig fallbackConfig);

	protected abstract int getPriority();

	void onActivityStart(Activity activity) { }

	void onActivityResume(Activity activity) { }

	void onActivityPause(Activity activity) { }
}
