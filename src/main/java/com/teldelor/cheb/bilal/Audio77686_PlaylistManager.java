/*
 * Runs playlist load, expand and save jobs on the worker thread of an IntentService, one queued
 * intent at a time, and reports each outcome by broadcast. The playlist being worked on lives in a
 * static field that LOAD and EXPAND replace and SAVE writes out. The current status is kept both
 * in a volatile field and in private shared preferences, so the static
 * isLoading/isSaving/isExpanding helpers can read it from other components. CANCEL is caught in
 * onStartCommand on the main thread, so it can flag the loader or expander while a job is still
 * running.
 */
package com.teldelor.cheb.bilal;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio77686_PlaylistManager extends IntentService {

	private static final String PLAYLIST_MANAGER_PREFS = "com.teldelor.cheb.bilal.Audio77686.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";

	/**
	 * Written by the worker thread after a successful load or expand; EXPAND and SAVE read it as
	 * their input, so one of those must come after a load or setPlaylist.
	 */
	private static Playlist playlist;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only from onStartCommand and never reset, so once this instance gets CANCEL, later LOAD
	 * and EXPAND intents it handles end as cancelled.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistLoader loader;
	private volatile PlaylistExpander expander;

	static boolean isExpanding(ContextWrapper context) {
		return (loadStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = loadStatus(context);
		return (status == PlaylistStatus.LOADING 
		|| status == PlaylistStatus.EXPANDING);
	}

	/**
	 * EXPANDING counts as both loading and saving, because an expand may end with a save.
	 */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = loadStatus(context);
		return (status == PlaylistStatus.SAVING 
		|| status == PlaylistStatus.EXPANDING);
	}

	static Playlist getPlaylist() {
		return playlist;
	}

	static void setPlaylist(Playlist pl) {
		playlist = pl;
	}

	/**
	 * Returns UNKNOWN when nothing has been stored yet; a stored string that is not a constant
	 * name makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus loadStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context
				.getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_STATUS)) {
			status = PlaylistStatus.valueOf(
					prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	public Audio77686_PlaylistManager() {
		super("Audio77686_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A loader that is saving is left alone, so destroying the service does not mark an
		// in-progress write as cancelled.
		if (this.status != PlaylistStatus.SAVING
		&& this.loader != null
		&& (this.loader.isPending() || this.loader.isRunning())) {
			this.loader.state = TaskState.CANCELLED;
		}
		if (this.expander != null
		&& (this.expander.isPending() || this.expander.isRunning())) {
			this.expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// This runs before the intent is queued, so it reaches the task onHandleIntent is busy
			// with; the intent still goes to super and is ignored when it is dequeued.
			if ("com.teldelor.cheb.bilal.Audio77686.PlaylistManager.action.CANCEL".equals(action)) {
				this.cancelled = true;
				if (this.loader != null) {
					this.loader.state = TaskState.CANCELLED;
				}
				if (this.expander != null) {
					this.expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Playlist pl = null;
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.teldelor.cheb.bilal.Audio77686.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILENAME");
				// Defaults to one day; a value of zero or less turns off the age check in
				// loadPlaylist.
				final long maxAge = intent.getLongExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.MAX_AGE_MILLISECS", 
						DateUtils.DAY_IN_MILLIS);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					pl =  loadPlaylist(filename, maxAge);
					// Cancellation is checked before the result, so a playlist that finished
					// loading is still discarded if cancel arrived meanwhile.
					if (this.cancelled
					|| (this.loader != null && this.loader.isCancelled())
					|| (this.expander != null && this.expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (pl != null) {
						if (pl != null) {
							Intent i = new Intent();
							i.setAction("com.teldelor.cheb.bilal.Audio77686.PlaylistManager.broadcast.PLAYLIST_LOADED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// On success the status stays FRESH, as set inside loadPlaylist.
							Audio77686_PlaylistManager.playlist = pl;
							i.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(i);
						}
					} else {
						Intent i = new Intent();
						i.setAction("com.teldelor.cheb.bilal.Audio77686.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						i.addCategory(Intent.CATEGORY_DEFAULT);
						// The status here is whatever loadPlaylist left, e.g. STALE, NOT_FOUND or
						// ERROR_LOADING.
						i.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.STATUS", this.status.name());
						i.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(i);
					}
				}
			} else if ("com.teldelor.cheb.bilal.Audio77686.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist plToExpand = Audio77686_PlaylistManager.playlist;
				int filesResId = 0;
				int titlesResId = 0;
				int descriptionsResId = 0;
				int typesResId = 0;
				String[] files = null;
				String[] titles = null;
				String[] descriptions = null;
				String[] types = null;
				String filename = null;
				boolean doSave = false;
				String plId = null;
				if (plToExpand != null) {
					plId = plToExpand.getId();
					filesResId = intent.getIntExtra(
							"com.teldelor.cheb.bilal.PlaylistManager.extra.FILES_RES_ID", 0);
					titlesResId = intent.getIntExtra(
							"com.teldelor.cheb.bilal.PlaylistManager.extra.TITLES_RES_ID", 0);
					descriptionsResId = intent.getIntExtra(
							"com.teldelor.cheb.bilal.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					typesResId = intent.getIntExtra(
							"com.teldelor.cheb.bilal.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					filename = intent.getStringExtra(
							"com.teldelor.cheb.bilal.PlaylistManager.extra.FILENAME");
					// A null filename passes the empty-string test; savePlaylist then rejects it
					// with ERROR_SAVING.
					doSave = (!"".equals(filename)
							&& intent.getBooleanExtra(
									"com.teldelor.cheb.bilal.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
									false));
					if (this.cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, plToExpand.getId());
					} else if (plToExpand != null) {
						Resources r = getResources();
						if (r != null) {
							this.expander = new PlaylistExpander(
									plToExpand.getId(), plToExpand.getName());
							if (this.expander != null) {
								files = r.getStringArray(filesResId);
								titles = r.getStringArray(titlesResId);
								descriptions = r.getStringArray(descriptionsResId);
								types = r.getStringArray(typesResId);
								// The new playlist keeps the current one's folder, source, play
								// order, repeat mode and owner, and takes its tracks from four
								// parallel string-array resources.
								pl = this.expander
										.setPath(plToExpand.getFolder())
										.setSource(plToExpand.getSource())
										.setPlayOrder(plToExpand.getPlayOrder())
										.setRepeatMode(plToExpand.getRepeatMode())
										.setOwner(plToExpand.getOwner())
										.setTracks(files, titles, descriptions, types)
										.build();
							}
						}
					}
					if (this.expander != null && this.expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, plId);
					} else if (pl != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (pl != null) {
							Intent i = new Intent();
							i.setAction("com.teldelor.cheb.bilal.Audio77686.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							Audio77686_PlaylistManager.playlist = pl;
							i.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.PLAYLIST_ID", pl.getId());
							sendBroadcast(i);
						}
						if (doSave) {
							// Saving moves the status on from EXPANDED to SAVING and then SAVED or
							// ERROR_SAVING.
							savePlaylist(pl, filename);
						}
					} else if (!this.cancelled) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, plId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.teldelor.cheb.bilal.Audio77686.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				Playlist plToSave = Audio77686_PlaylistManager.playlist;
				String filename = 
						intent.getStringExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILENAME");
				// Saves whatever playlist was last loaded, expanded or set.
				savePlaylist(plToSave, filename);
			} else if ("com.teldelor.cheb.bilal.Audio77686.PlaylistManager.action.CANCEL".equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist pl = null;
		long start, end, diff;
		this.loader = new PlaylistLoader();
		if (this.loader != null) {
			try {
				start = System.currentTimeMillis();
				this.loader.load(this, filename);
				// Age is measured from the time before loading, not after. Example: maxAge
				// 86,400,000 and a file stamped two days earlier gives diff 172,800,000, which is
				// over the limit, so STALE and no playlist.
				end = start;
				if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
					diff = end - this.loader.timestamp;
					// A negative diff means the stored timestamp is in the future; that also
					// counts as stale.
					if (maxAgeMillis > 0L && (diff < 0L || diff > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						pl = this.loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (this.loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return pl;
	}

	private void savePlaylist(Playlist plToSave, String filename) {
		if (plToSave == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the loader field, so onDestroy and CANCEL now see this save task.
			this.loader = new PlaylistLoader(plToSave);
			if (this.loader != null) {
				try {
					this.loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent i = new Intent();
					i.setAction("com.teldelor.cheb.bilal.Audio77686.PlaylistManager.broadcast.PLAYLIST_SAVED");
					i.addCategory(Intent.CATEGORY_DEFAULT);
					i.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(i);
				} catch (IOException ioe) {
					ioe.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * commit writes synchronously on the worker thread, so the stored value is updated before the
	 * broadcast that usually follows.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(
				PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString(PREF_STATUS, status.name());
				ed.commit();
			}
		}
	}

	/**
	 * STATUS comes from the current field, so callers set the error status before calling this;
	 * filename and playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String plId) {
		Intent i = new Intent();
		i.setAction("com.teldelor.cheb.bilal.Audio77686.PlaylistManager.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.STATUS", this.status.name());
		if (filename != null) {
			i.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILENAME", filename);
		}
		if (plId != null) {
			i.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.PLAYLIST_ID", plId);
		}
		sendBroadcast(i);
	}

}
