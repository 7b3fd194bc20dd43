package com.teldelor.cheb.bilal;

import android.graphics.Color;

final class ColorParser {

	/** Parses "#rrggbb" and the other forms Color knows; IllegalArgumentException when it cannot. */
	static int parse(String color) {
		return Color.parseColor(color);
	}
}
