/*
 * Runs as an IntentService that handles LOAD, EXPAND and SAVE intents one at a time on its worker
 * thread, leaving the resulting playlist in a static field that receivers read after the matching
 * broadcast. Every step records a PlaylistStatus both in the Status field and in private shared
 * preferences under "STATUS", so the static helpers can report progress from any context. LOAD
 * reads a saved file through PlaylistLoader and keeps it only if it is young enough. EXPAND builds
 * a full playlist from the current one plus four string-array resources through PlaylistExpander
 * and may then save it, and SAVE writes the current playlist. A CANCEL intent is acted on in
 * onStartCommand, on the main thread, by flagging the loader and expander the worker is using.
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

  /*
	* Loads / saves playlists
	* Expands partial playlists to full Playlist objects
	*/
public class Audio77684_PlaylistManager extends IntentService
{
	/**
	 * Shared across all instances. A successful LOAD or EXPAND replaces it just before
	 * broadcasting, and EXPAND and SAVE use it as input, so either of those sent before any
	 * playlist is set ends in ERROR_EXPANDING or ERROR_SAVING.
	 */
	private static Playlist CurrentPlaylist = null;
	
	/**
	 * Last status passed to setStatus; volatile because onDestroy reads it on the main thread
	 * while onHandleIntent writes it on the worker thread.
	 */
	private volatile PlaylistStatus Status = PlaylistStatus.UNKNOWN;


	/**
	 * Set by a CANCEL intent and never cleared in this instance, so every later LOAD or EXPAND
	 * handled by the same instance is reported as cancelled.
	 */
	private volatile boolean Cancelled;
	/**
	 * Loader of the current load or save, replaced on each one and kept so CANCEL and onDestroy
	 * can flag it.
	 */
	private volatile PlaylistLoader Loader;
	/**
	 * Expander of the latest EXPAND; it stays set afterwards, so its cancelled state also counts
	 * in later LOAD and EXPAND checks.
	 */
	private volatile PlaylistExpander Expander;

        static Playlist GetCurrentPlaylist() { return CurrentPlaylist; }
        /**
         * Replaces the shared playlist directly, with no status change and no broadcast.
         */
        static void SetCurrentPlaylist(Playlist newPlaylist) {
                CurrentPlaylist = newPlaylist;
        }

        /**
         * Reads the status that setStatus persisted, so it works from any context even after the
         * service is destroyed; a missing key or missing preferences give UNKNOWN. The preferences
         * name must match the one in setStatus, and a stored name that is not a PlaylistStatus
         * constant makes valueOf throw IllegalArgumentException.
         */
        static PlaylistStatus GetStatus(ContextWrapper context) {
                PlaylistStatus status = null;

                final SharedPreferences playlistManagerPrefs = context.getSharedPreferences("com.teldelor.cheb.bilal.Audio77684.PlaylistManager", Context.MODE_PRIVATE);
                if (playlistManagerPrefs != null) {
                        if (playlistManagerPrefs.contains("STATUS")) {
                                status = PlaylistStatus.valueOf(playlistManagerPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
                        }
                        else {
                                status = PlaylistStatus.UNKNOWN;
                        }
                }
                else {
                        status = PlaylistStatus.UNKNOWN;
                }

                return status;
        }

        static boolean IsExpanding(ContextWrapper context) {
                return GetStatus(context) == PlaylistStatus.EXPANDING;
        }

        static boolean IsLoading(ContextWrapper context) {
                PlaylistStatus playlistStatus = GetStatus(context);
                return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
        }
        
        /**
         * EXPANDING also counts as saving because an expand can end in a save when
         * SAVE_AFTER_EXPANDING is set.
         */
        static boolean IsSaving(ContextWrapper context) {
                PlaylistStatus playlistStatus = GetStatus(context);
                return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
        }

        /**
         * Builds a Playlist only when the load was neither cancelled nor failed and the saved
         * timestamp is young enough; otherwise it returns null. With the one-day default of
         * 86,400,000 ms, a file saved 90,000,000 ms ago is over the limit, so the status becomes
         * STALE and null is returned; a future timestamp gives a negative age and is also STALE. A
         * cancelled load leaves the status unchanged for the caller to detect.
         */
        private Playlist LoadPlaylist(String filename, long maxAgeMillisecs) {
                Playlist playlist = null;

                this.Loader = new PlaylistLoader();

                if (Loader != null) {
                        try {
                                // Taken before load so the time spent reading the file does not
                                // count toward the playlist's age.
                                long now = System.currentTimeMillis();

                                this.Loader.load(this, filename);

                                if (!Loader.isCancelled() && !Loader.hasFailed()) {
                                        long age = now - Loader.timestamp;

                                        // A non-positive maximum age accepts any saved playlist
                                        if (maxAgeMillisecs <= 0 || ((age >= 0) && (age <= maxAgeMillisecs))) {
                                                playlist = this.Loader.createPlaylist(this);

                                                this.setStatus(PlaylistStatus.FRESH);
                                        }
                                        else {
                                                this.setStatus(PlaylistStatus.STALE);
                                        }
                                }
                                else if (Loader.hasFailed()) {
                                        this.setStatus(PlaylistStatus.ERROR_LOADING);
                                }
                        }
                        catch(FileNotFoundException e) {
                                // Java rejects a subclass catch placed after its superclass, so
                                // this one must stay first; it gives a missing file its own
                                // NOT_FOUND status rather than ERROR_LOADING.
                                this.setStatus(PlaylistStatus.NOT_FOUND);
                        }
                        catch (IOException cause) {
                                cause.printStackTrace();
                                this.setStatus(PlaylistStatus.ERROR_LOADING);
                        }
                }

                return playlist;
        }
        
        /**
         * A null playlist or a null or empty filename skips the write and sets ERROR_SAVING.
         * Success sets SAVED and broadcasts PLAYLIST_SAVED with the filename. An IOException sets
         * ERROR_SAVING and broadcasts ERROR with the filename, while other exceptions propagate
         * out of onHandleIntent.
         */
        private void savePlaylist(Playlist playlistToSave, String filename) {   
        	boolean saveSucceeded = false;    	

                if (playlistToSave != null && filename != null && !"".equals(filename)) {
                        this.setStatus(PlaylistStatus.SAVING);

                        this.Loader = new PlaylistLoader(playlistToSave);

                        if (Loader != null) {
                                try {
                                        Loader.save(this, filename);

                                        // Set before the broadcast so a receiver that calls
                                        // GetStatus already sees SAVED.
                                        this.setStatus(PlaylistStatus.SAVED);

                                        Intent playlistSavedCompleteIntent = new Intent();
                                        playlistSavedCompleteIntent.setAction("com.teldelor.cheb.bilal.Audio77684.PlaylistManager.broadcast.PLAYLIST_SAVED");
                                        playlistSavedCompleteIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                        playlistSavedCompleteIntent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILENAME", filename);
                                        this.sendBroadcast(playlistSavedCompleteIntent);
                                        // Set only after the broadcast, so an IOException from
                                        // save skips it and reaches the error branch below.
                                        saveSucceeded = true;
                                }
                                catch (IOException cause) {
                                        cause.printStackTrace();
                                }
                                
                                if (!saveSucceeded) {
                                	this.setStatus(PlaylistStatus.ERROR_SAVING);
                                	this.broadcastError(filename, null);
                                }
                        }
                }
                else {
                	this.setStatus(PlaylistStatus.ERROR_SAVING);
                	this.broadcastError(filename, null);
                }
        }        
        
        /**
         * Updates both the field and the preferences read by GetStatus; commit writes
         * synchronously, so the new status is stored before any broadcast the caller sends next.
         */
        private void setStatus(PlaylistStatus newPlaylistStatus) {
                this.Status = newPlaylistStatus;
                
                final SharedPreferences playlistManagerPrefs = this.getSharedPreferences("com.teldelor.cheb.bilal.Audio77684.PlaylistManager", Context.MODE_PRIVATE);
                if (playlistManagerPrefs != null) {
                        final SharedPreferences.Editor playlistManagerPrefsEditor = playlistManagerPrefs.edit();

                        if (playlistManagerPrefsEditor != null) {
                                playlistManagerPrefsEditor.putString("STATUS", this.Status.name());
                                playlistManagerPrefsEditor.commit();
                        }
                }
        }
        
        /**
         * Sends ERROR carrying the current Status name, so callers must set the failure status
         * first; filename and playlist id extras are added only when non-null.
         */
        private void broadcastError(String filename, String playlistId) {
    		// Broadcast error
    		Intent playlistErrorIntent = new Intent();
    		playlistErrorIntent.setAction("com.teldelor.cheb.bilal.Audio77684.PlaylistManager.broadcast.ERROR");
    		playlistErrorIntent.addCategory(Intent.CATEGORY_DEFAULT);
    		playlistErrorIntent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.STATUS", this.Status.name());
    		
    		if (filename != null) 
    			playlistErrorIntent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILENAME", filename);
    		
    		if (playlistId != null)
    			playlistErrorIntent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    		
    		this.sendBroadcast(playlistErrorIntent);
        }
        
        @Override
        public void onCreate() {
                super.onCreate();
        }

        /**
         * Runs on the main thread when the intent arrives, before it is queued, so a CANCEL takes
         * effect while the worker is still busy with an earlier intent. Every intent, CANCEL
         * included, is then handed to super and queued; onHandleIntent matches no branch for
         * CANCEL, so it does nothing there.
         */
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
                if (intent != null) {
                        String action = intent.getAction();

                        if ("com.teldelor.cheb.bilal.Audio77684.PlaylistManager.action.CANCEL".equals(action)) {
                                this.Cancelled = true;

                                if (this.Loader != null) {
                                        // The loader's state is set directly; the LOAD branch
                                        // reads Loader.isCancelled() once LoadPlaylist returns.
                                        this.Loader.state = TaskState.CANCELLED;
                                }

                                if (this.Expander != null) {
                                        this.Expander.cancel();
                                }

                                this.stopSelf();
                        }
                }

                return super.onStartCommand(intent, flags, startId);
        }

        public Audio77684_PlaylistManager() {
                super("Audio77684_PlaylistManager");
        }

        @Override
        protected void onHandleIntent(Intent intent) {
                if (intent != null) {
                        String action = intent.getAction();

                        if ("com.teldelor.cheb.bilal.Audio77684.PlaylistManager.action.LOAD".equals(action)) {
                                Playlist playlist = null;

                                // LOADING is set before the filename check, so even a missing
                                // filename passes through LOADING before ending in ERROR_LOADING.
                                this.setStatus(PlaylistStatus.LOADING);
                                
                                String filename = intent.getStringExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILENAME");
                                long maxAgeMillisecs = intent.getLongExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
                                
                                if (filename != null && !"".equals(filename)) {
                                	playlist = this.LoadPlaylist(filename, maxAgeMillisecs);

                                        // Checked after the load because a CANCEL can arrive
                                        // meanwhile; an Expander left from an earlier EXPAND
                                        // counts too, and cancellation wins over any playlist that
                                        // was loaded.
                                        boolean cancelled = Cancelled || (Loader != null && Loader.isCancelled()) || (Expander != null && Expander.isCancelled());

                                        if (cancelled) {
                                                this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                                                this.broadcastError(filename, null);
                                        } else {
                                                // The status name is sent along so receivers can
                                                // tell a stale file from a missing or unreadable
                                                // one.
                                                if (playlist == null) {
                                                        Intent playlistNotLoadedIntent = new Intent();
                                                        playlistNotLoadedIntent.setAction("com.teldelor.cheb.bilal.Audio77684.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                                                        playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                                        playlistNotLoadedIntent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.STATUS", this.Status.name());
                                                        playlistNotLoadedIntent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILENAME", filename);
                                                        this.sendBroadcast(playlistNotLoadedIntent);
                                                }
                                                else {
                                                        if (playlist != null) {
                                                                // Broadcast loaded
                                                                Intent playlistLoadedIntent = new Intent();
                                                                playlistLoadedIntent.setAction("com.teldelor.cheb.bilal.Audio77684.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                                                playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                                                // Stored before the broadcast so receivers fetching
                                                                // the shared playlist on PLAYLIST_LOADED get this
                                                                // one.
                                                                CurrentPlaylist = playlist;
                                                                playlistLoadedIntent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILENAME", filename);
                                                                this.sendBroadcast(playlistLoadedIntent);
                                                        }
                                                }
                                        }
                                }
                                else {
                                        this.setStatus(PlaylistStatus.ERROR_LOADING);
                                        this.broadcastError(filename, null);
                                }
                        }
                        else if ("com.teldelor.cheb.bilal.Audio77684.PlaylistManager.action.EXPAND".equals(action)) {
                        	this.setStatus(PlaylistStatus.EXPANDING);
                        	
                        	Playlist expandedPlaylist = null;
                        	Playlist unexpandedPlaylist = CurrentPlaylist;                        	
                        	boolean broadcastExpanded = false;
                        	
                        	if (unexpandedPlaylist != null) {
                        		String unexpandedPlaylistId = unexpandedPlaylist.getId();                         		
                            	// Each id extra defaults to 0 when absent, and getStringArray then
                            	// throws Resources.NotFoundException, which nothing here catches.
                            	int filesResourceId = intent.getIntExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILES_RES_ID", 0); 
                            	int titlesResourceId = intent.getIntExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.TITLES_RES_ID", 0); 
                            	int descriptionsResourceId = intent.getIntExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0); 
                            	int trackTypesResourceId = intent.getIntExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                            	String filename = intent.getStringExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILENAME");
                            	// Saving needs the flag and a filename other than the empty
                            	// string; a null filename still passes here and is then rejected
                            	// by savePlaylist with ERROR_SAVING.
                            	boolean saveAfterExpanded = !"".equals(filename) && intent.getBooleanExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                        		
                        		// An earlier CANCEL skips building entirely and reports
                        		// CANCELLED_EXPANDING with the playlist id.
                        		if (this.Cancelled) {
                        			this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        			this.broadcastError(null, unexpandedPlaylist.getId());
                        		}
                            	else if (unexpandedPlaylist != null) {
                            		Resources resources = this.getResources();
                            		
                            		if (resources != null) {      
                            			this.Expander = new PlaylistExpander(unexpandedPlaylist.getId(), unexpandedPlaylist.getName());
                            			
                            			if (this.Expander != null) {
                            				String[] files = resources.getStringArray(filesResourceId);
                                			String[] titles = resources.getStringArray(titlesResourceId);
                                			String[] descriptions = resources.getStringArray(descriptionsResourceId);
                                			String[] trackTypes = resources.getStringArray(trackTypesResourceId);
                                			
                                			// Folder, source, repeat mode, play order and owner
                                			// are copied from the input playlist, then the four
                                			// arrays are passed as tracks, and build returns the
                                			// expanded playlist.
                                			expandedPlaylist = this.Expander.setPath(unexpandedPlaylist.getFolder()).setSource(unexpandedPlaylist.getSource()).setRepeatMode(unexpandedPlaylist.getRepeatMode()).setPlayOrder(unexpandedPlaylist.getPlayOrder()).setOwner(unexpandedPlaylist.getOwner())
                                					.setTracks(files, titles, descriptions, trackTypes).build();
                            			}
                                	}
                                }
                            	
                            	// A cancelled expander wins over any result, so a playlist built
                            	// before the cancel is discarded.
                            	if (this.Expander != null && this.Expander.isCancelled()) {
                        			this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        			this.broadcastError(null, unexpandedPlaylistId);  
                            	}
                            	else {
                                	if (expandedPlaylist != null) {
                                		this.setStatus(PlaylistStatus.EXPANDED);
                                		broadcastExpanded = true;
                                	}
                                	else if (!this.Cancelled) {
                                		this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                                		this.broadcastError(null, unexpandedPlaylistId);  
                                	}
                            	}
                            	
                            	// Broadcast expanded                            	
                            	if (broadcastExpanded && expandedPlaylist != null) {
                            		Intent playlistExpandedIntent = new Intent();
                            		playlistExpandedIntent.setAction("com.teldelor.cheb.bilal.Audio77684.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            		playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);                            		
                            		// Replaced before the broadcast so receivers reading the
                            		// shared playlist get the expanded one.
                            		CurrentPlaylist = expandedPlaylist;
                            		playlistExpandedIntent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            		this.sendBroadcast(playlistExpandedIntent);
                            	}         
                            	
                            	// The save runs after PLAYLIST_EXPANDED is sent, so receivers get
                            	// that broadcast first and PLAYLIST_SAVED or ERROR after it.
                            	if (broadcastExpanded && saveAfterExpanded) {
                                	this.savePlaylist(expandedPlaylist, filename);
                                }
                            	
                        	}
                        	else {
                        		this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        		this.broadcastError(null, null);  
                        	}
                        }
                        else if ("com.teldelor.cheb.bilal.Audio77684.PlaylistManager.action.SAVE".equals(action)){  
                        	// Set here too, so the stored status reads SAVING even when
                        	// savePlaylist rejects its arguments and goes straight to
                        	// ERROR_SAVING.
                        	this.setStatus(PlaylistStatus.SAVING);
                        	
                        	this.savePlaylist(CurrentPlaylist, intent.getStringExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILENAME"));
                        }
                }
        }
	
	/**
	 * While the status is SAVING the loader is left alone, so a save in progress is not cancelled;
	 * otherwise a pending or running loader is flagged. A pending or running expander is cancelled
	 * in every case.
	 */
	@Override
        public void onDestroy() {
                if (this.Status != PlaylistStatus.SAVING) {
                        if (this.Loader != null) {
                                if (this.Loader.isPending() || this.Loader.isRunning()) {
                                        this.Loader.state = TaskState.CANCELLED;
                                }
                        }
                }

                if (this.Expander != null) {
                        if (this.Expander.isPending() || this.Expander.isRunning()) {
                                this.Expander.cancel();
                        }
                }

                super.onDestroy();
        }
}
