package com.teldelor.cheb.bilal;

import android.app.Activity;

/** Called after a screen's content is set; the screens need nothing more. */
final class UiHelper {

	static void init(Activity activity) { }
}
