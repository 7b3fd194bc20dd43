// Stand-in for an ad network SDK in FallbackManager's chain: never available, shows no ad.
package com.teldelor.cheb.bilal;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

final class NetworkAdapterFive extends FallbackNetwork {

	@Override
	protected final boolean isAvailable() {
		return false;
	}

	@Override
	protected final boolean tryShow(Activity activity, View bannerCont) {
		return false;
	}

	@Override
	public final boolean tryShowInGroup(Activity activity, ViewGroup bannerCont, FallbackConfig fallbackConfig) {
		return false;
	}

	@Override
	protected final int getPriority() {
		return 0;
	}
}
