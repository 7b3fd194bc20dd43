/*
 * Keeps one CacheItem per url in a HashMap, guarded by the object's monitor, together with the
 * folder the cached files go in. Setters create an entry on first use through obtain; getters
 * never create one and return defaults for unknown urls. A status change that differs from the
 * stored one is passed to the listener outside the lock. The entries travel through write and read
 * as a data file, and through a Parcel that also carries the folder, which is how the loader and
 * saver hand the map around.
 */
package com.teldelor.cheb.bilal;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

// The cache index: url -> CacheItem, plus the folder the cached files live in.
public class AudioCacheMap implements AudioCacheStore, Parcelable {
	static final AudioCacheMap EMPTY = new AudioCacheMap();

	private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	private String cacheFolder = "";
	private CacheListener listener;

	public AudioCacheMap() {
	}

	//	The folder of the cached files of this app
	static String cacheFolder(Context context) {
		// getExternalFilesDir returns null when external storage is unavailable, so private
		// internal storage is used then; either way the files go in its audio_cache subfolder.
		File base = context.getExternalFilesDir(null);
		if (base == null) {
			base = context.getFilesDir();
		}
		return new File(base, "audio_cache").getPath();
	}

	//	Where a finished download of the url lives
	static String cachedFilePath(Context context, String url) {
		return new File(cacheFolder(context), fileName(url)).getPath();
	}

	//	Hex of the url's MD5
	static String fileName(String url) {
		byte[] digest;
		try {
			// MD5 always yields 16 bytes, so the name is always 32 lowercase hex digits, and a
			// given url always maps to the same file; this lets AudioService find a finished
			// download without the index.
			digest = MessageDigest.getInstance("MD5").digest(url.getBytes(Charset.forName("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this path is not expected; the exception is
			// wrapped as unchecked so callers need no throws clause.
			throw new IllegalStateException(e);
		}
		StringBuilder name = new StringBuilder();
		for (byte b : digest) {
			// Each byte gives two digits, high nibble first, and the masks drop the sign: for byte
			// -1, (b >> 4) & 0xf is 15 and b & 0xf is 15, giving "ff".
			name.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return name.toString();
	}

	final synchronized void setCacheFolder(String folder) {
		cacheFolder = (folder != null) ? folder : "";
	}

	/**
	 * Callers hold the lock: obtain is called from synchronized setters, from setItemStatus's
	 * synchronized block, and from read and createFromParcel on a map no other thread can see yet.
	 */
	private CacheItem obtain(String url) {
		CacheItem item = items.get(url);
		if (item == null) {
			item = CacheItem.empty();
			items.put(url, item);
		}
		return item;
	}

	/**
	 * The listener is copied under the lock and called after the lock is released, so the callback
	 * runs without holding the map's monitor.
	 */
	private void notifyListener(String url, CacheState state) {
		CacheListener who;
		synchronized (this) {
			who = listener;
		}
		if (who != null) {
			who.onStatusChanged(url, state);
		}
	}

	@Override
	public final synchronized CacheItem getItem(String url) {
		CacheItem item = items.get(url);
		// An unknown url gets a fresh, detached item, so changing it does not add anything to the
		// map.
		return (item != null) ? item : CacheItem.empty();
	}

	@Override
	public final synchronized String getCacheFolder() {
		return cacheFolder;
	}

	@Override
	public final synchronized void setListener(CacheListener who) {
		listener = who;
	}

	@Override
	public final synchronized void setItemPosition(String url, int pos) {
		obtain(url).setPosition(pos);
	}

	@Override
	public final void setItemPosition(String url, int pos, CacheState status) {
		setItemPosition(url, pos);
		setItemStatus(url, status);
	}

	@Override
	public final void setItemStatus(String url, CacheState status) {
		boolean changed;
		synchronized (this) {
			CacheItem item = obtain(url);
			// Setting the state an entry already has notifies nobody; for example, setting NONE on
			// a new entry, whose state starts as NONE, creates the entry but sends no
			// notification.
			changed = item.getState() != status;
			item.setState(status);
		}
		if (changed) {
			notifyListener(url, status);
		}
	}

	@Override
	public final synchronized void setFilePath(String url, String filePath) {
		obtain(url).setFilePath(filePath);
	}

	@Override
	public final synchronized void setItemFlag(String url, boolean flag) {
		obtain(url).setComplete(flag);
	}

	@Override
	public final synchronized boolean hasItem(String url) {
		return items.containsKey(url);
	}

	@Override
	public final synchronized boolean isCached(String url) {
		CacheItem item = items.get(url);
		// An entry counts as cached only when its complete flag is set, whatever its state.
		return (item != null) && item.isComplete();
	}

	@Override
	public final synchronized CacheState getStatus(String url) {
		CacheItem item = items.get(url);
		return (item != null) ? item.getState() : CacheState.NONE;
	}

	@Override
	public final synchronized String getFilePath(String url) {
		CacheItem item = items.get(url);
		return (item != null) ? item.getFilePath() : "";
	}

	//	The entry as text: state, position, complete, file path
	@Override
	public final synchronized String getItemData(String url) {
		CacheItem item = items.get(url);
		if (item == null) {
			return "";
		}
		// A fresh entry with an empty path gives "NONE 0 false " here.
		return item.getState().name() + " " + item.getPosition() + " " + item.isComplete() + " " + item.getFilePath();
	}

	@Override
	public final synchronized String generateFilePath(String url) {
		// Unlike the static cachedFilePath, this uses the folder stored in the map, which the
		// loader or setCacheFolder supplies.
		return new File(cacheFolder, fileName(url)).getPath();
	}

	// --- file format (the folder is not stored: the loader sets it).
	final synchronized void write(OutputStream stream) throws IOException {
		DataOutputStream out = new DataOutputStream(stream);
		// Record layout: a count, then for each entry its url, file path, position, complete flag
		// and state name; read must consume the same fields in the same order. writeUTF fails on
		// any string longer than 65535 encoded bytes.
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			out.writeUTF(entry.getKey());
			out.writeUTF(item.getFilePath());
			out.writeInt(item.getPosition());
			out.writeBoolean(item.isComplete());
			out.writeUTF(item.getState().name());
		}
		// The stream is flushed but not closed, because the caller owns it.
		out.flush();
	}

	static AudioCacheMap read(InputStream stream) throws IOException {
		DataInputStream in = new DataInputStream(stream);
		AudioCacheMap map = new AudioCacheMap();
		// A truncated file ends in EOFException, an IOException, which the loader reports as
		// ERROR.
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			CacheItem item = map.obtain(in.readUTF());
			item.setFilePath(in.readUTF());
			item.setPosition(in.readInt());
			item.setComplete(in.readBoolean());
			// An unknown state name becomes an IOException, so the loader treats the file as
			// unreadable rather than crashing.
			try {
				item.setState(CacheState.valueOf(in.readUTF()));
			} catch (IllegalArgumentException e) {
				throw new IOException("Unknown cache state");
			}
		}
		return map;
	}

	// --- Parcelable.
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public synchronized void writeToParcel(Parcel dest, int flags) {
		// Unlike the file, the parcel starts with the folder and stores the complete flag as an
		// int; createFromParcel reads the fields back in exactly this order.
		dest.writeString(cacheFolder);
		dest.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			dest.writeString(entry.getKey());
			dest.writeString(item.getFilePath());
			dest.writeInt(item.getPosition());
			dest.writeInt(item.isComplete() ? 1 : 0);
			dest.writeString(item.getState().name());
		}
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel source) {
			AudioCacheMap map = new AudioCacheMap();
			// setCacheFolder turns a null folder string into "".
			map.setCacheFolder(source.readString());
			int count = source.readInt();
			for (int i = 0; i < count; i++) {
				CacheItem item = map.obtain(source.readString());
				item.setFilePath(source.readString());
				item.setPosition(source.readInt());
				item.setComplete(source.readInt() != 0);
				// Unlike read, an unknown state name here lets IllegalArgumentException escape
				// from the parcel read.
				item.setState(CacheState.valueOf(source.readString()));
			}
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}
