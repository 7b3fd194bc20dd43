package com.teldelor.cheb.bilal;

/** Statistics of a live stream, as its server's status page reports them. */
final class StreamMetadata {
	private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

	private final int currentListeners;
	private final int status;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String description;

	StreamMetadata(int currentListeners, int status, int peakListeners, int maxListeners,
			int uniqueListeners, int bitrate, String description) {
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.description = description == null ? "" : description;
	}

	/** The one shared "no statistics" result: callers compare with ==. */
	static StreamMetadata empty() {
		return EMPTY;
	}

	int getCurrentListeners() {
		return currentListeners;
	}

	int getUniqueListeners() {
		return uniqueListeners;
	}

	int getPeakListeners() {
		return peakListeners;
	}

	int getMaxListeners() {
		return maxListeners;
	}

	/** Kilobits per second. */
	int getBitrate() {
		return bitrate;
	}

	/** Nonzero when the stream is online. */
	int getStatus() {
		return status;
	}

	/** The title of the song playing now, or "". */
	String getDescription() {
		return description;
	}
}
