/*
 * Lists the per-url reads and writes of a cache of remote tracks, plus a listener for state
 * changes; AudioCacheMap implements it over a HashMap.
 */
package com.teldelor.cheb.bilal;

// What a cache of remote tracks offers: one entry per url.
interface AudioCacheStore {
	CacheItem getItem(String url);

	String getCacheFolder();

	void setListener(CacheListener who);

	void setItemPosition(String url, int pos);

	void setItemPosition(String url, int pos, CacheState status);

	void setItemStatus(String url, CacheState status);

	void setFilePath(String url, String filePath);

	void setItemFlag(String url, boolean flag);

	boolean hasItem(String url);

	boolean isCached(String url);

	CacheState getStatus(String url);

	String getFilePath(String url);

	String getItemData(String url);

	String generateFilePath(String url);
}
