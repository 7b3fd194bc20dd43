package com.teldelor.cheb.bilal;

import android.content.Context;

final class PodcastPreferences {

	/** The screens only play streams of their own tracks. */
	static PlayerType getPlayerType(Context context) {
		return PlayerType.STREAM;
	}
}
