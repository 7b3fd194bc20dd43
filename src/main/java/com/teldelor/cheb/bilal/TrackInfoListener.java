package com.teldelor.cheb.bilal;

/** Receives the result of an AssetInfoTask or UrlInfoTask, on the main thread. */
interface TrackInfoListener {
	void onTrackInfo(TrackInfo info);
}
