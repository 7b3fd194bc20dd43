package com.teldelor.cheb.bilal;

import android.app.Activity;
import android.view.View;

/** What an ad network tells the fallback chain when it cannot fill its banner. */
interface FallbackCallback {

	void resetFallbackIndex();

	void getNextFallbackNetwork(Activity activity, View bannerCont);
}
