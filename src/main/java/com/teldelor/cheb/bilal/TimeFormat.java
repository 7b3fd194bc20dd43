package com.teldelor.cheb.bilal;

final class TimeFormat {

	/** Milliseconds as "m:ss" ("0:00" for nothing or less). */
	static String format(int ms) {
		if (ms <= 0) {
			return "0:00";
		}
		int seconds = ms / 1000;
		int minutes = seconds / 60;
		seconds = seconds % 60;
		return minutes + (seconds < 10 ? ":0" : ":") + seconds;
	}
}
