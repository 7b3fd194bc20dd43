package com.teldelor.cheb.bilal;

import android.view.View;

final class BannerViews {

	/** The banner slot for a network of the given priority; the layouts have none. */
	static View findChild(View bannerCont, int priority) {
		return null;
	}
}
