package com.teldelor.cheb.bilal;

import android.content.Context;

/** Tells whether the named theme is the one the screens use. */
final class ThemeFactory {

	boolean create(Context context, String name) {
		return "classic".equals(name);
	}
}
