/*
 * Runs playlist jobs one intent at a time on the IntentService worker thread: loading a saved
 * playlist from a file with an age limit, building (expanding) a playlist from four string-array
 * resources, and saving the current playlist to a file. A finished playlist is put in the static
 * currentPlaylist rather than inside an intent, and LOADED/EXPANDED broadcasts tell clients to
 * fetch it from there. Each step writes its PlaylistStatus both to an instance field and to
 * SharedPreferences, so the static status checks work from any context even when no service
 * instance exists. Cancel intents are handled in onStartCommand on the main thread, where they set
 * flags that the worker checks after its load or build returns.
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

/**
 * 			THIS SERVICE OPERATES IN A SEPARATE THREAD.<br /><br />
 * 
 * 	1) Load or expand a playlist.<br /><br />
 * 
 *	2) Write playlist to a file so it can be reloaded/played later.<br /><br />
 * 
 *  Tasks are initiated by sending a Service Command (Intent) to it with the appropriate Action.<br />
 * (Where the subsequent Intent is set to one of action ".LOAD", ".EXPAND", ".SAVE" or ".CANCEL",
 * the various PlaylistManager methods are invoked to access/operate on the data.) 
 * 
 */
public class Audio77669_PlaylistManager 
extends IntentService {
    
    static final String PKG = "com.teldelor.cheb.bilal";

    /**
     * SharedPreferences file holding the status under the key "STATUS"; setStatus writes it and
     * getStatus reads it.
     */
    static final String PREFS = "com.teldelor.cheb.bilal.Audio77669.PlaylistManager";
    
    /**
     * Holds a PlaylistStatus name() string, because the enum itself is not put in the intent; used
     * by the NOT_LOADED and ERROR broadcasts.
     */
    public static final String EXTRA_STATUS = PKG + ".PlaylistManager.extra.STATUS";

    public static final String EXTRA_FILENAME = PKG + ".PlaylistManager.extra.FILENAME";
    
    public static final String EXTRA_PLAYLIST_ID = PKG + ".PlaylistManager.extra.PLAYLIST_ID";
    
    public static final String EXTRA_FILES_RES_ID = PKG + ".PlaylistManager.extra.FILES_RES_ID";
    
    public static final String EXTRA_TITLES_RES_ID = PKG + ".PlaylistManager.extra.TITLES_RES_ID";
    
    public static final String EXTRA_DESCRIPTIONS_RES_ID = PKG + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";    

    public static final String EXTRA_TRACK_TYPES_RES_ID = PKG + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * A value of zero or less turns the age check in loadPlaylist off; when absent, one day is
     * used.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = PKG + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
    
    /**
     * Only honoured together with EXTRA_FILENAME; with a null file name the save is still tried
     * and ends in ERROR_SAVING.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = PKG + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";

        
    public static final String ACTION_LOAD = PKG + ".Audio77669.PlaylistManager.action.LOAD";

    public static final String ACTION_EXPAND = PKG + ".Audio77669.PlaylistManager.action.EXPAND";

    public static final String ACTION_SAVE = PKG + ".Audio77669.PlaylistManager.action.SAVE";

    public static final String ACTION_CANCEL = PKG + ".Audio77669.PlaylistManager.action.CANCEL";
        
    public static final String BROADCAST_PLAYLIST_LOADED = PKG + ".Audio77669.PlaylistManager.broadcast.PLAYLIST_LOADED";

    public static final String BROADCAST_PLAYLIST_NOT_LOADED = PKG + ".Audio77669.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    
    public static final String BROADCAST_PLAYLIST_EXPANDED = PKG + ".Audio77669.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    public static final String BROADCAST_PLAYLIST_SAVED = PKG + ".Audio77669.PlaylistManager.broadcast.PLAYLIST_SAVED";    

    public static final String BROADCAST_ERROR = PKG + ".Audio77669.PlaylistManager.broadcast.ERROR";





// Static
	
	private static Playlist currentPlaylist;
	
	/**
	 * Static so the playlist outlives the service instance; receivers read it after a LOADED or
	 * EXPANDED broadcast, since those broadcasts carry only a file name or an id.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Reads the persisted status, not the instance field, so it reflects the last status written
	 * even after the service has been destroyed.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Returns UNKNOWN when no status has ever been written; otherwise it maps the stored name back
	 * to the enum with valueOf.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			if (sharedPrefs.contains("STATUS")) {
				String statusName = sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(statusName);
			}
		}
		return status;
	}
	
    

// Instance
	
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
        
    /**
     * Volatile because onStartCommand sets it on the main thread while the worker thread reads it;
     * nothing shown here resets it for this instance.
     */
    private volatile boolean cancelled;

    /**
     * Replaced by every load and save; volatile because onDestroy and onStartCommand change its
     * state from the main thread.
     */
    private volatile PlaylistLoader store;
    
    private volatile PlaylistExpander expander;
    
    public Audio77669_PlaylistManager() {
        super("Audio77669_PlaylistManager"); // SHOULDN'T REALLY USE A HARDCODED NAME HERE!
    }
    
            
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    /**
     * A save in progress is not cancelled, so the file write can finish; a pending or running
     * loader and expander are flagged as cancelled.
     */
    @Override
    public void onDestroy() {
    	if (status != PlaylistStatus.SAVING) {
			if (store != null && (store.isPending() || store.isRunning())) {
				store.state = TaskState.CANCELLED;
			}
    	}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
        super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;
        final String action = intent.getAction();     
               
        if (ACTION_LOAD.equals(action)) {
        	// Attempt to load playlist
        	setStatus(PlaylistStatus.LOADING);            	
        	final String INPUTFILE = intent.getStringExtra(EXTRA_FILENAME);
			final long MAXAGE = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
            if (INPUTFILE != null && !"".equals(INPUTFILE)) {
				Playlist playlist = loadPlaylist(INPUTFILE, MAXAGE);
				// Cancellation is checked only after the load returns; the flag, the loader's
				// state, or an expander left from an earlier expand all count.
				if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(INPUTFILE, null);
				} else {
					if (playlist != null) {
						if (playlist != null) {
							final Intent PLAYLIST_LOADED_INTENT = new Intent();
							PLAYLIST_LOADED_INTENT.setAction(BROADCAST_PLAYLIST_LOADED);
							PLAYLIST_LOADED_INTENT.addCategory(Intent.CATEGORY_DEFAULT);
							// Set the static playlist instance to be retrieved by the client activity
							currentPlaylist = playlist;
							PLAYLIST_LOADED_INTENT.putExtra(EXTRA_FILENAME, INPUTFILE);
							sendBroadcast(PLAYLIST_LOADED_INTENT);
						}
					} else {
						// Reached for STALE, NOT_FOUND or ERROR_LOADING, and also with status
						// FRESH if createPlaylist returned null; EXTRA_STATUS tells the client
						// which case it was.
						final Intent PLAYLIST_NOT_LOADED_INTENT = new Intent();
						PLAYLIST_NOT_LOADED_INTENT.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						PLAYLIST_NOT_LOADED_INTENT.addCategory(Intent.CATEGORY_DEFAULT);
						PLAYLIST_NOT_LOADED_INTENT.putExtra(EXTRA_STATUS, status.name());
						PLAYLIST_NOT_LOADED_INTENT.putExtra(EXTRA_FILENAME, INPUTFILE);
						sendBroadcast(PLAYLIST_NOT_LOADED_INTENT);
					}
				}
            } else {
            	// A null or empty file name is reported as an error without touching the loader.
            	setStatus(PlaylistStatus.ERROR_LOADING);
            	broadcastError(INPUTFILE, null);
            }
            
        } else if (ACTION_EXPAND.equals(action)) {
        	// Expand the current playlist
        	setStatus(PlaylistStatus.EXPANDING);
        	// Snapshot of the static playlist, so a later reassignment cannot change the source
        	// while it is being expanded.
        	Playlist expandablePlaylist = currentPlaylist;
        	String playlistId = null;
        	boolean shouldSave = false;
			Playlist playlist = null;
        	if (expandablePlaylist != null) {       	
	        	playlistId = expandablePlaylist.getId();
	        	final int FILES_RES_ID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	        	final int TITLES_RES_ID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	        	final int DESCRIPTIONS_RES_ID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	        	final int TYPES_RES_ID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	        	final String OUTPUTFILE = intent.getStringExtra(EXTRA_FILENAME);
	        	// For example, a null file name with the flag set gives true, because only the
	        	// empty string is excluded here; an empty name gives false.
	        	shouldSave = !"".equals(OUTPUTFILE) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
	        	if (cancelled) {
	        		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	        		broadcastError(null, expandablePlaylist.getId()); 
	        	} else if (expandablePlaylist != null) {
					// Could be null
					final Resources RESOURCES = getResources();
					if (RESOURCES != null) {						
						// Kept in a field so onStartCommand and onDestroy can cancel it while
						// build runs; folder, modes, source and owner come from the current
						// playlist, and the tracks come from the four parallel arrays.
						expander = new PlaylistExpander(expandablePlaylist.getId(), expandablePlaylist.getName());
						if (expander != null) {
							final String[] FILES_ARRAY = RESOURCES.getStringArray(FILES_RES_ID);
							final String[] TITLES_ARRAY = RESOURCES.getStringArray(TITLES_RES_ID);
							final String[] DESCRIPTIONS_ARRAY = RESOURCES.getStringArray(DESCRIPTIONS_RES_ID);
							final String[] TYPES_ARRAY = RESOURCES.getStringArray(TYPES_RES_ID);
							playlist = expander.setPath(expandablePlaylist.getFolder())
												.setRepeatMode(expandablePlaylist.getRepeatMode())
												.setPlayOrder(expandablePlaylist.getPlayOrder())
												.setSource(expandablePlaylist.getSource()).setOwner(expandablePlaylist.getOwner())									
												.setTracks(FILES_ARRAY, TITLES_ARRAY, DESCRIPTIONS_ARRAY, TYPES_ARRAY)
												.build();
												
						}
					}
				}
        		// Catches a cancel that arrived while build was running; this is checked before
        		// the result is used.
        		if (expander != null && expander.isCancelled()) {
        			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        			broadcastError(null, playlistId);
        		} else if (playlist != null) {
        			setStatus(PlaylistStatus.EXPANDED);
					if (playlist != null) {
						final Intent PLAYLIST_EXPANDED_INTENT = new Intent();
						PLAYLIST_EXPANDED_INTENT.setAction(BROADCAST_PLAYLIST_EXPANDED);
						PLAYLIST_EXPANDED_INTENT.addCategory(Intent.CATEGORY_DEFAULT);
						// Set the static playlist instance to be retrieved by the client activity
						currentPlaylist = playlist;
						PLAYLIST_EXPANDED_INTENT.putExtra(EXTRA_PLAYLIST_ID, playlist.getId()); // Incase client activity needs to know
						sendBroadcast(PLAYLIST_EXPANDED_INTENT);
					}
					// Runs after the EXPANDED broadcast in the same worker call, so the status
					// goes from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
					if (shouldSave) {
						savePlaylist(playlist, OUTPUTFILE);
					}
            	} else if (!cancelled) {
		        	// The error is only reported when the cancel flag is not set.
		        	setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, playlistId);
            	}
        	} else {
        		// There was no current playlist to expand.
        		setStatus(PlaylistStatus.ERROR_EXPANDING);
        		broadcastError(null, null);
        	}
        } else if (ACTION_SAVE.equals(action)) {
        	// Save current playlist to file
        	setStatus(PlaylistStatus.SAVING);
        	// Saves whatever the static holds; if it is null, savePlaylist reports ERROR_SAVING.
        	final Playlist SAVEABLE_PLAYLIST = currentPlaylist;
        	final String OUTPUTFILE = intent.getStringExtra(EXTRA_FILENAME);
        	savePlaylist(SAVEABLE_PLAYLIST, OUTPUTFILE);
        } else if (ACTION_CANCEL.equals(action)) {
        	// Cancelling is handled in onStartCommand
        }
    }
      
	   
    /**
     * Runs on the main thread before the intent is queued, so a cancel takes effect on work
     * already running instead of waiting behind it; the intent is still queued, and onHandleIntent
     * ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	if (intent != null) {
	        final String action = intent.getAction();
	        if (ACTION_CANCEL.equals(action)) {
	        	// Cancel any task that is currently running
	        	cancelled = true;
	    		if (store != null) {
	    			store.state = TaskState.CANCELLED;
	    		}
	    		if (expander != null) {
	    			expander.cancel();
	    		}
	        	stopSelf();
	        }
    	}
        return super.onStartCommand(intent, flags, startId);
    }
    

    private Playlist loadPlaylist(final String INPUTFILE, final long MAXAGE) {
		Playlist loadedPlaylist = null;
        store = new PlaylistLoader();
        if (store != null) {
            try {
    			long currentTimemillisecs;
    	    	// The time is taken before the load, so a slow read does not add to the measured
    	    	// age.
    	    	currentTimemillisecs = System.currentTimeMillis();              
    			store.load(this, INPUTFILE);
    			// A cancelled load that has not failed returns null and leaves the status at
    			// LOADING; onHandleIntent then reports the cancel.
    			if (!store.isCancelled() && !store.hasFailed()) {
	    			long ageInMilliSecs = currentTimemillisecs - store.timestamp;
					// Example: MAXAGE 86,400,000 with a timestamp 90,000,000 ms before now gives
					// an age of 90,000,000, which is STALE, so null is returned; a timestamp in
					// the future gives a negative age, which is also STALE.
					if (MAXAGE > 0 && (ageInMilliSecs < 0 || ageInMilliSecs > MAXAGE)) {
						// Too old!
						setStatus (PlaylistStatus.STALE);
					} else {
	    				loadedPlaylist = store.createPlaylist(this);
	    				setStatus(PlaylistStatus.FRESH);               				
					}
    			} else if (store.hasFailed()) {
    				setStatus(PlaylistStatus.ERROR_LOADING);
    			}
            } catch (FileNotFoundException e) {
            	// Must be caught before IOException, since FileNotFoundException is its subclass.
            	setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
            	setStatus(PlaylistStatus.ERROR_LOADING);
			}
        }
        return loadedPlaylist;
    }

    
    /**
     * A successful save returns early; a null playlist, a null or empty name, or an IOException
     * all fall through to ERROR_SAVING and an error broadcast carrying the file name.
     */
    private void savePlaylist(final Playlist SAVEABLE_PLAYLIST, final String OUTPUTFILE) {
    	if (SAVEABLE_PLAYLIST != null && OUTPUTFILE != null && !"".equals(OUTPUTFILE)) {
	    	setStatus(PlaylistStatus.SAVING);
	    	// Replaces the loader in store, and because the status is SAVING, onDestroy leaves
	    	// this one running.
	    	store = new PlaylistLoader(SAVEABLE_PLAYLIST);
	    	if (store == null) {
	    		return;
	    	}
			try {
				store.save(this, OUTPUTFILE);
		    	setStatus(PlaylistStatus.SAVED);
				final Intent PLAYLIST_SAVED_INTENT = new Intent();
				PLAYLIST_SAVED_INTENT.setAction(BROADCAST_PLAYLIST_SAVED);
				PLAYLIST_SAVED_INTENT.addCategory(Intent.CATEGORY_DEFAULT);
				PLAYLIST_SAVED_INTENT.putExtra(EXTRA_FILENAME, OUTPUTFILE);
				sendBroadcast(PLAYLIST_SAVED_INTENT);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    	setStatus(PlaylistStatus.ERROR_SAVING);
    	broadcastError(OUTPUTFILE, null);
    }

    
    /**
     * Store the new status so it can be picked up.
     * @param NEW_STATUS
     */
    private void setStatus(final PlaylistStatus NEW_STATUS) {
    	// The field is set first because broadcastError reads it.
    	status = NEW_STATUS;
    	// Also kept in the shared prefs so any client activity can check it directly
		SharedPreferences sharedPrefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString("STATUS", NEW_STATUS.name());
				// commit writes synchronously, so the status is on disk before any broadcast that
				// follows; this is acceptable here on the worker thread.
				editor.commit();
			}
		}
    }
    
    
    /**
     * The status in the broadcast is whatever the last setStatus stored; the file name and
     * playlist id are added only when they are non-null.
     */
    private void broadcastError(final String FILENAME, final String PLAYLIST_ID) {
		final Intent ERROR_INTENT = new Intent();
		ERROR_INTENT.setAction(BROADCAST_ERROR);
		ERROR_INTENT.addCategory(Intent.CATEGORY_DEFAULT);
		// Can't pass status as enum so convert to string
		ERROR_INTENT.putExtra(EXTRA_STATUS, status.name()); // status should be an error-type
		if (FILENAME != null) {
			ERROR_INTENT.putExtra(EXTRA_FILENAME, FILENAME); // Incase client activity needs to know
		}
		if (PLAYLIST_ID != null) {
			ERROR_INTENT.putExtra(EXTRA_PLAYLIST_ID, PLAYLIST_ID); // Incase client activity needs to know
		}
		sendBroadcast(ERROR_INTENT);
    }
}
