/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a broadcast. onHandleIntent picks a branch by action. loadPlaylist
 * and savePlaylist do the file work through PlaylistLoader, and the expand branch rebuilds the
 * current playlist from four string-array resources through PlaylistExpander. The static
 * currentPlaylist is the hand-off point: a successful load or expand stores its result there
 * before broadcasting, and both expand and save read from it, so a playlist has to be loaded
 * first. Progress is kept as a PlaylistStatus persisted in shared preferences, which other
 * components read through the static isLoading, isSaving and isExpanding helpers.
 */
package com.teldelor.cheb.bilal;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio77664_PlaylistManager extends IntentService {
	
	/**
	 * Preferences file for the persisted status; setStatus writes it and getStatus reads it, so
	 * both must keep using this one name.
	 */
	private static final String PREFS_FILENAME = "com.teldelor.cheb.bilal.Audio77664.PlaylistManager";
	private static final String PREFS_KEY_STATUS = "STATUS";
	
	// actions
	public static final String ACTION_LOAD_PLAYLIST =
			"com.teldelor.cheb.bilal.Audio77664.PlaylistManager.action.LOAD";
	
	public static final String ACTION_SAVE_PLAYLIST =
			"com.teldelor.cheb.bilal.Audio77664.PlaylistManager.action.SAVE";

	public static final String ACTION_EXPAND_PLAYLIST = 
			"com.teldelor.cheb.bilal.Audio77664.PlaylistManager.action.EXPAND";
		
	public static final String ACTION_CANCEL =
			"com.teldelor.cheb.bilal.Audio77664.PlaylistManager.action.CANCEL";
	
	
	// broadcasts
	public static final String BROADCAST_PLAYLIST_LOADED =
			"com.teldelor.cheb.bilal.Audio77664.PlaylistManager.broadcast.PLAYLIST_LOADED";
	
	public static final String BROADCAST_PLAYLIST_NOT_LOADED =
			"com.teldelor.cheb.bilal.Audio77664.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	
	public static final String BROADCAST_PLAYLIST_EXPANDED =
			"com.teldelor.cheb.bilal.Audio77664.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	
	public static final String BROADCAST_PLAYLIST_SAVED =
			"com.teldelor.cheb.bilal.Audio77664.PlaylistManager.broadcast.PLAYLIST_SAVED";
	
	public static final String BROADCAST_ERROR =
			"com.teldelor.cheb.bilal.Audio77664.PlaylistManager.broadcast.ERROR";
	
	
	// extras
	public static final String EXTRA_FILENAME =
			"com.teldelor.cheb.bilal.PlaylistManager.extra.FILENAME";

	public static final String EXTRA_PLAYLIST_ID =
			"com.teldelor.cheb.bilal.PlaylistManager.extra.PLAYLIST_ID";
	
	public static final String EXTRA_MAX_AGE =
			"com.teldelor.cheb.bilal.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	public static final String EXTRA_FILES_RES_ID = 
			"com.teldelor.cheb.bilal.PlaylistManager.extra.FILES_RES_ID";
	
	public static final String EXTRA_TITLES_RES_ID =
			"com.teldelor.cheb.bilal.PlaylistManager.extra.TITLES_RES_ID";

	public static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.teldelor.cheb.bilal.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	
	public static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.teldelor.cheb.bilal.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	public static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.teldelor.cheb.bilal.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	public static final String EXTRA_STATUS =
			"com.teldelor.cheb.bilal.PlaylistManager.extra.STATUS";
	
	
	
	/**
	 * Static, so the receivers and later intents see the playlist that the last successful load or
	 * expand produced, even after this service instance is destroyed.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Written by onStartCommand on the main thread and read by onHandleIntent on the worker
	 * thread, hence volatile; cache, expander and status are shared across the same two threads.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistLoader cache;
	private volatile PlaylistExpander expander;
	
	/**
	 * In-memory copy of the persisted status; broadcastError and the NOT_LOADED broadcast read it,
	 * so setStatus must run before either is sent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	

	public Audio77664_PlaylistManager() {
		// Name given to the worker thread that runs onHandleIntent.
		super("Audio77664_PlaylistManager");
	}
	
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	
	// ----- Task implementations --------------------------------------------
	
	private Playlist loadPlaylist(String filename, long maxAge){
        
		Playlist playlist = null;
		
		cache = new PlaylistLoader();
        if (cache != null){
        	try {
        		// Taken before loading, so the time spent reading the file does not count toward
        		// its age.
        		long timeStamp = System.currentTimeMillis();
        		cache.load(this, filename);
				// A cancelled load sets no status here; onHandleIntent sees the cancel afterwards
				// and reports CANCELLED_LOADING.
				if (!(cache.hasFailed() || cache.isCancelled())){
					// Example: a file stamped 90,000,000 ms before timeStamp, with the default
					// maxAge of 86,400,000 ms, gives an age over the limit and is treated as
					// stale.
					long age = timeStamp - cache.timestamp;
	        		// A maxAge of zero or less turns the age check off; with a limit set, a
	        		// negative age (a stamp later than now) also counts as stale.
	        		if ((maxAge > 0) && ((age < 0) || (age > maxAge))){
    					// cached file is stale
    					setStatus(PlaylistStatus.STALE);
    				}
    				else {
    					// cached file is not stale, read it
    					playlist = cache.createPlaylist(this);
    					setStatus(PlaylistStatus.FRESH);
    				}
	        	}
				else if (cache.hasFailed()){
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
	        }
	        catch (FileNotFoundException ex){
	        	// A missing file leaves playlist null, so the caller sends NOT_LOADED with
	        	// NOT_FOUND in its status extra.
	        	setStatus(PlaylistStatus.NOT_FOUND);
	        }
	        catch (IOException ex){
	        	ex.printStackTrace();
	        	setStatus(PlaylistStatus.ERROR_LOADING);
	        }
        }
        
        return playlist;
	}
	
	
	// ----- Helper methods --------------------------------------------------
	
	static PlaylistStatus getStatus(ContextWrapper contextWrapper){
		// Stays UNKNOWN when no status has been stored yet.
		PlaylistStatus prefsStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = 
				contextWrapper.getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE);
		if ((prefs != null) && prefs.contains(PREFS_KEY_STATUS)){
			String statusName = prefs.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
			// Enum.valueOf throws IllegalArgumentException if the stored name matches no current
			// PlaylistStatus constant.
			prefsStatus = PlaylistStatus.valueOf(statusName);
		}
		return prefsStatus;	
	}
	
	static void setCurrentPlaylist(Playlist playlist){
		currentPlaylist = playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename){
		// A null playlist reaches here when a save is asked for before any load or expand has set
		// the current playlist.
		if ((playlist == null) || (filename == null) || ("".equals(filename))){
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		
		// save it
		cache = new PlaylistLoader(playlist);
		if (cache == null){
			// cache failed to initialize
			return;
		}
		try {
			// On success the status moves SAVING to SAVED before the broadcast, so a receiver that
			// queries getStatus sees SAVED.
			cache.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			
			// BROADCAST_PLAYLIST_SAVED
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_SAVED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_FILENAME, filename);
			sendBroadcast(intent);
		}
		catch (IOException ex){
			ex.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * commit() writes synchronously, so a getStatus call made from another component right after
	 * this returns already sees the new value.
	 */
	private void setStatus(PlaylistStatus status_){
		status = status_;
		// persist the status
		SharedPreferences prefs =
				getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE);
		if (prefs != null){
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null){
				editor.putString(PREFS_KEY_STATUS, status_.name());
				editor.commit();
			}
		}
	}
	
	private void broadcastError(String filename, String playlistId){
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries whatever status was set last, which is why each caller sets the error status
		// first.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null){
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null){
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);
	}
	
	
	// ----- Service-related methods -----------------------------------------


	static boolean isExpanding(ContextWrapper contextWrapper){
		return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoading(ContextWrapper contextWrapper){
		PlaylistStatus status = getStatus(contextWrapper);
		// EXPANDING counts as loading here, and as saving in isSaving, because an expand can end
		// by saving the expanded playlist.
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}
	
	
	static boolean isSaving(ContextWrapper contextWrapper){
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}
	

	@Override
	public void onCreate() {
		super.onCreate();
	}


	@Override
	public void onDestroy() {
		// The loader is left alone while SAVING so that a write in progress is not marked
		// cancelled; the expander is cancelled in any state.
		if ((status != PlaylistStatus.SAVING) && (cache != null) &&
				(cache.isPending() || cache.isRunning())){
			cache.state = TaskState.CANCELLED;
		}
		if ((expander != null) && (expander.isRunning() || expander.isPending())){
			expander.cancel();
		}
		super.onDestroy();
	}

	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null){
			final String action = intent.getAction();
			if (ACTION_LOAD_PLAYLIST.equals(action)){
				// LOAD
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// default maximum age: one day
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, 
						DateUtils.DAY_IN_MILLIS);
				// validate filename
				if ((filename == null) || ("".equals(filename))){
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
			
				Playlist playlist = loadPlaylist(filename, maxAge);
				// A cancel from onStartCommand can arrive while loadPlaylist runs; checking
				// afterwards lets it override any result, including a playlist that did load.
				if (cancelled || (cache != null && cache.isCancelled()) || 
						(expander != null && expander.isCancelled())){
				
					// CANCELLED_LOADING
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				if (playlist != null) {
					// BROADCAST_PLAYLIST_LOADED
					if (playlist != null){
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Stored before sending, so a receiver that reads the current playlist on
						// this broadcast gets the new one.
						setCurrentPlaylist(playlist);
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcastIntent);
					}
				} else {
					// BROADCAST_PLAYLIST_NOT_LOADED
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The status extra gives the reason the load failed, such as STALE, NOT_FOUND
					// or ERROR_LOADING.
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(broadcastIntent);
				}
			
			}
			else if (ACTION_EXPAND_PLAYLIST.equals(action)){
				// EXPAND
				setStatus(PlaylistStatus.EXPANDING);
				
				// get current playlist
				Playlist playlist = getCurrentPlaylist();
				String playlistId = null;
				if (playlist != null){

					playlistId = playlist.getId();
					
					// The ids default to 0, and Resources.getStringArray(0) throws
					// Resources.NotFoundException, so the caller must pass all four ids.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int recordingTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Example: filename "" with the flag set gives false; a missing (null)
					// filename with the flag set gives true, and savePlaylist then reports
					// ERROR_SAVING.
					boolean saveAfterExpanding = 
							(!"".equals(filename)) &&
							(intent.getBooleanExtra(
							    EXTRA_SAVE_AFTER_EXPANDING, false));
					
					Playlist expandedPlaylist = null;
					
					if (cancelled){
						// CANCELLED_EXPANDING
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
					}
					else if (playlist != null){
						Resources res = getResources();
						if (res != null){
							expander = new PlaylistExpander(playlist.getId(), playlist.getName());
							if (expander != null){
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] recordingTypes = res.getStringArray(recordingTypesResId);
								// Folder, source, play order, repeat mode and owner are copied
								// from the current playlist; only the track list is taken from the
								// four resource arrays.
								expandedPlaylist = expander.setPath(playlist.getFolder())
										.setSource(playlist.getSource())
										.setPlayOrder(playlist.getPlayOrder())
										.setRepeatMode(playlist.getRepeatMode())
										.setOwner(playlist.getOwner())
										.setTracks(files, titles, descriptions, recordingTypes)
									    .build();
							}	
						}
					}
					
					// A cancel during build overrides the result, so no EXPANDED broadcast is sent
					// even if a playlist was built.
					if ((expander != null) && expander.isCancelled()){
						// CANCELLED_EXPANDING
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
					
					if (expandedPlaylist != null){
						
						setStatus(PlaylistStatus.EXPANDED);
						// BROADCAST_PLAYLIST_EXPANDED
						if (expandedPlaylist != null){
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Becomes the current playlist before the broadcast, for the same
							// reason as after a load.
							setCurrentPlaylist(expandedPlaylist);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
							sendBroadcast(broadcastIntent);
						}
						
						// The save runs after the EXPANDED broadcast, so the status then moves
						// EXPANDED, SAVING, then SAVED or ERROR_SAVING.
						if (saveAfterExpanding){
							savePlaylist(expandedPlaylist, filename);
						}
					}
					else if (!cancelled) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					// With no current playlist there is no id to report, so both error extras are
					// left out.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE_PLAYLIST.equals(action)){
				// Saves the static current playlist; if none exists, savePlaylist reports
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(getCurrentPlaylist(),
						intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action)){
				// cancelling is handled in onStartCommand()
			}
		}
	} // onHandleIntent

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		if (intent != null){
			String action = intent.getAction();
			// onStartCommand runs on the main thread as soon as the intent arrives, so the cancel
			// reaches a request already running instead of waiting in the worker queue behind it.
			if (ACTION_CANCEL.equals(action)){
				cancelled = true;
				if (cache != null){
					// The loader is flagged through its state field directly, the same way
					// onDestroy does it.
					cache.state = TaskState.CANCELLED;
				}
				if (expander != null){
					expander.cancel();
				}
				stopSelf();
			}
		}
		// The super call still queues the cancel intent; its branch in onHandleIntent does
		// nothing.
		return super.onStartCommand(intent, flags, startId);
	}
	
	
} // Audio77664_PlaylistManager
