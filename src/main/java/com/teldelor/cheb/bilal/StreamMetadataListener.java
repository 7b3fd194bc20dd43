package com.teldelor.cheb.bilal;

/** Receives the result of a RingtoneTask, on the main thread. */
interface StreamMetadataListener {
	void onStreamMetadata(StreamMetadata metadata);
}
