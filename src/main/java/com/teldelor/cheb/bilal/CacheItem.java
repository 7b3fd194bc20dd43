package com.teldelor.cheb.bilal;

// One cache entry: the cached file, the saved play position, the state, and whether the file is complete.
final class CacheItem {
	private volatile String filePath = "";
	private volatile int position;
	private volatile boolean complete;
	private volatile CacheState state = CacheState.NONE;

	static CacheItem empty() {
		return new CacheItem();
	}

	CacheState getState() {
		return state;
	}

	void setState(CacheState state) {
		this.state = state;
	}

	String getFilePath() {
		return filePath;
	}

	void setFilePath(String filePath) {
		this.filePath = (filePath != null) ? filePath : "";
	}

	int getPosition() {
		return position;
	}

	void setPosition(int position) {
		this.position = position;
	}

	//	Whether the cached file is complete
	boolean isComplete() {
		return complete;
	}

	void setComplete(boolean complete) {
		this.complete = complete;
	}
}
