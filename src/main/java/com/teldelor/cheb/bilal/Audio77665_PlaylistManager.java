package com.teldelor.cheb.bilal;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

import static android.content.Intent.CATEGORY_DEFAULT;

///////////////////////////////////////////////////////////////////////////

public class Audio77665_PlaylistManager extends IntentService{


    //////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////
    //  FIELDS
    //////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////

    ///////////////////
    //  CONSTANTS
    ///////////////////

    private static final String PREFS_NAME = "com.teldelor.cheb.bilal.Audio77665.PlaylistManager";
    /**
     * setStatus writes the status name under this key and getStatus reads it back. Both must keep
     * the same key and preferences file.
     */
    private static final String STATUS_PREF = "STATUS";

    /**
     * onHandleIntent and onStartCommand compare actions with equals. An Intent whose action
     * matches none of these is ignored.
     */
    private static final String ACTION_LOAD = "com.teldelor.cheb.bilal.Audio77665.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.teldelor.cheb.bilal.Audio77665.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.teldelor.cheb.bilal.Audio77665.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.teldelor.cheb.bilal.Audio77665.PlaylistManager.action.CANCEL";

    /**
     * Receivers match on these exact strings, so a change here has to be made on the receiving
     * side as well.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.teldelor.cheb.bilal.Audio77665.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.teldelor.cheb.bilal.Audio77665.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.teldelor.cheb.bilal.Audio77665.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.teldelor.cheb.bilal.Audio77665.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.teldelor.cheb.bilal.Audio77665.PlaylistManager.broadcast.ERROR";

    private static final String EXTRA_FILENAME = "com.teldelor.cheb.bilal.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.teldelor.cheb.bilal.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.teldelor.cheb.bilal.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.teldelor.cheb.bilal.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.teldelor.cheb.bilal.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.teldelor.cheb.bilal.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.teldelor.cheb.bilal.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.teldelor.cheb.bilal.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.teldelor.cheb.bilal.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * One day: 24 h * 60 min * 60 s * 1000 ms = 86,400,000 ms. Used when a LOAD Intent carries no
     * max-age extra.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    ///////////////////
    //  VOLATILE FIELDS    These are read or written by both async and non-async code
    ///////////////////

    private volatile boolean cancelled;    //  True if the PlaylistManager has been directed to stop loading, expanding, or saving; otherwise false

    /**
     * Holds the value last written by setStatus. broadcastError and the NOT_LOADED broadcast read
     * this field, not the preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;   //  The PlaylistStatus

    /**
     * Holds the loader for whichever load or save ran last, so onDestroy and onStartCommand can
     * mark it cancelled from the main thread.
     */
    private volatile PlaylistLoader store;

    private volatile PlaylistExpander expander;   //  Used to expand a Playlist, creating a new Playlist

    /**
     * Static, so it outlives this service instance and is shared with getPlaylist callers. It is
     * replaced only by setSharedPlaylist or after a successful load or expansion.
     */
    private static Playlist sharedPlaylist;

    //////////////////////////////////////////////////////////////////////
    //  CONSTRUCTOR
    //////////////////////////////////////////////////////////////////////

    public Audio77665_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio77665_PlaylistManager");
    }


    //////////////////////////////////////////////////////////////////////
    //  getPlaylist()    Return the shared Playlist
    //////////////////////////////////////////////////////////////////////

    static Playlist getPlaylist(){
        return sharedPlaylist;
    }


    //////////////////////////////////////////////////////////////////////
    //  loadPlaylist()    Read the Playlist file and return the Playlist object
    //  note  :  called on an IntentService worker thread
    //  maxAge  :  in milliseconds; a saved Playlist that is older than this, or dated in the future, isn't used (zero or less accepts a Playlist of any age)
    //////////////////////////////////////////////////////////////////////

    private Playlist loadPlaylist(String fileName, long maxAge){

        // Stays null for a stale, missing, failed or cancelled read.
        Playlist result = null;

        long now;

        store = new PlaylistLoader();

        if(store != null){

            try {
                // Taken before the read, so time spent reading doesn't count toward the Playlist's
                // age.
                now = System.currentTimeMillis();

                store.load(this, fileName);  //  Read in the Playlist

                // If the read was cancelled without failing, no status is set here and the
                // caller's LOADING status remains.
                if(!store.isCancelled() && !store.hasFailed()){
                    //  The data might be too stale to use, so see how long it's been since it was written
                    long age = now - store.timestamp;
                    // Example: maxAge 86,400,000 and a file written 3,600,000 ms before now gives
                    // age 3,600,000, so the Playlist is used. A timestamp after now gives a
                    // negative age and counts as STALE.
                    if(maxAge <= 0  ||  (age >= 0  &&  age <= maxAge)){  //  The Playlist can be used - it's not stale
                        result = store.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else{
                        setStatus(PlaylistStatus.STALE);  //  The Playlist is stale
                    }
                }
                else if(store.hasFailed()){
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }


    //////////////////////////////////////////////////////////////////////
    //  getStatus()    Returns the PlaylistStatus
    //////////////////////////////////////////////////////////////////////

    static PlaylistStatus getStatus(ContextWrapper ctx){
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // Reads the persisted value, so it works from any component without a running service
        // instance. Returns UNKNOWN when nothing has been stored yet.
        SharedPreferences pref = ctx.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if(pref != null){
            if(pref.contains(STATUS_PREF)){
                // valueOf throws IllegalArgumentException if the stored name is not a
                // PlaylistStatus constant.
                result = PlaylistStatus.valueOf(pref.getString(STATUS_PREF, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return result;
    }


    //////////////////////////////////////////////////////////////////////
    //  setSharedPlaylist()    Sets a reference to this IntentService's Playlist
    //////////////////////////////////////////////////////////////////////

    static void setSharedPlaylist(Playlist playlist){
        sharedPlaylist = playlist;
    }


    //////////////////////////////////////////////////////////////////////
    //  savePlaylist()    Save a Playlist to internal storage
    //  note  :  this is called on a worker thread
    //////////////////////////////////////////////////////////////////////

    private void savePlaylist(Playlist playlist, String fileName) {

        if(playlist != null  &&  fileName != null  &&  !"".equals(fileName)){

            // SAVING is written before the store is created. onDestroy checks for it and leaves
            // the save running.
            setStatus(PlaylistStatus.SAVING);

            store = new PlaylistLoader(playlist);

            if(store != null){
                //  Save the Playlist to internal storage
                try {
                    store.save(this, fileName);
                    // The status is SAVED before the broadcast goes out, so a receiver that calls
                    // getStatus sees the finished state.
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcastIntent = new Intent();  //  Broadcast Intent that the save succeeded
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcastIntent.addCategory(CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                    sendBroadcast(broadcastIntent);
                }
                catch(IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    // A null file name is left out of the error broadcast.
                    broadcastError(fileName, null);
                }
            }
        }
        else{
            // Reached for a null playlist (nothing loaded or expanded yet), a null file name or an
            // empty one.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }


    //////////////////////////////////////////////////////////////////////
    //  setStatus()    Set the status of the PlaylistManager and store it in the shared preferences
    //////////////////////////////////////////////////////////////////////

    private void setStatus(PlaylistStatus status){
        // broadcastError reports this field, so it must be set before any error broadcast that
        // follows.
        this.status = status;

        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if(preferences != null){
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null){
                editor.putString(STATUS_PREF, status.name());
                // commit blocks until the status is stored. Every call to setStatus in this class
                // comes from onHandleIntent or methods it calls, on the worker thread.
                editor.commit();
            }
        }
    }


    //////////////////////////////////////////////////////////////////////
    //  broadcastError()    Broadcasts an error message carrying the current status
    //////////////////////////////////////////////////////////////////////

    private void broadcastError(String playlistFileName, String playlistId){
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(CATEGORY_DEFAULT);
        // Carries whatever status was set last, so callers must call setStatus before
        // broadcastError.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if(playlistFileName != null){
            broadcastIntent.putExtra(EXTRA_FILENAME, playlistFileName);
        }
        if(playlistId != null){
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastIntent);
    }


    ////////////////////////////////////////////////////////////////////////////////////
    //  isExpanding()    Return true if the Playlist has been loaded and is being expanded
    ////////////////////////////////////////////////////////////////////////////////////

    static boolean isExpanding(ContextWrapper ctx) {
        // These checks use the persisted status, not any running task.
        PlaylistStatus status = getStatus(ctx);
        return status == PlaylistStatus.EXPANDING;
    }


    ////////////////////////////////////////////////////////////////////////////////////
    //  isLoadingOrExpanding()    Return true if the PlaylistManager is loading or expanding a playlist
    ////////////////////////////////////////////////////////////////////////////////////

    static boolean isLoadingOrExpanding(ContextWrapper ctx){
        PlaylistStatus status = getStatus(ctx);
        return(status == PlaylistStatus.LOADING  ||  status == PlaylistStatus.EXPANDING);
    }


    ////////////////////////////////////////////////////////////////////////////////////
    //  isSavingOrExpanding()    Return true if the PlaylistManager is saving or expanding a playlist
    ////////////////////////////////////////////////////////////////////////////////////

    static boolean isSavingOrExpanding(ContextWrapper ctx){
        PlaylistStatus status = getStatus(ctx);
        return(status == PlaylistStatus.SAVING  ||  status == PlaylistStatus.EXPANDING);
    }


    //////////////////////////////////////////////////////////////////////
    //  onCreate()    Runs when the IntentService is created
    //////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(){
        super.onCreate();
    }


    //////////////////////////////////////////////////////////////////////
    //  onDestroy()    Runs when the IntentService is stopped
    //////////////////////////////////////////////////////////////////////

    @Override
    public void onDestroy(){
        //  Cancel I/O, unless a save is in progress
        if(status != PlaylistStatus.SAVING){
            // The same field also holds the loader used for saving, so the status decides whether
            // to cancel.
            if(store != null) {
                if (store.isPending() || store.isRunning()) {
                    store.state = TaskState.CANCELLED;
                }
            }
        }
        //  Cancel the expansion
        if(expander != null) {
            if(expander.isRunning()  ||  expander.isPending()){
                expander.cancel();
            }
        }
        super.onDestroy();
    }


    //////////////////////////////////////////////////////////////////////
    //  onHandleIntent()    Handle the Intent.  Required override method.  Don't call this method directly
    //      it is called by IntentService on a worker thread when the IntentService is running
    //////////////////////////////////////////////////////////////////////

    @Override
    protected void onHandleIntent(Intent intent) {

        String action;

        Playlist playlist;

        String fileName;

        long maxAge;

        int filesResId, titlesResId, descriptsResId, typesResId;

        Resources resources;

        boolean postExpand = false;

        String[] files, titles, descripts, types;

        // IntentService can deliver a null Intent; it is ignored.
        if(intent != null) {

            action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is written before the extras are checked, so even an invalid request
                // replaces the previous status.
                setStatus(PlaylistStatus.LOADING);
                //  ACTION_LOAD was requested.  Load a Playlist from internal storage
                fileName = intent.getStringExtra(EXTRA_FILENAME);
                // A max age of zero or less accepts a saved Playlist of any age.
                maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                if (fileName != null  &&  !"".equals(fileName)) {
                    playlist = loadPlaylist(fileName, maxAge);  //  Returns NULL if the loading fails
                    //  If loading was not cancelled, broadcast the results
                    if (!cancelled  &&  (store == null  ||  !store.isCancelled())  &&  (expander == null  ||  !expander.isCancelled())) {
                        Intent broadcastIntent = new Intent();
                        if(playlist != null){  //  The loading succeeded
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(CATEGORY_DEFAULT);
                            sharedPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                            sendBroadcast(broadcastIntent);
                        }
                        else{  //  The loading failed
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(CATEGORY_DEFAULT);
                            // loadPlaylist set this status (STALE, NOT_FOUND or ERROR_LOADING), so
                            // receivers can tell why no Playlist came back.
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                    //  the loading was cancelled
                    else{
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                }
                else{
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                //  ACTION_EXPAND was requested.  Expand the shared Playlist into a new Playlist
                //  NOTE  :  saving is requested by the caller
                playlist = sharedPlaylist;
                if(playlist != null) {
                    // Kept separately because playlist is reassigned below and may become null,
                    // yet the broadcasts after expansion still need the ID.
                    String playlistId = playlist.getId();   //  The unique ID of the playlist
                    //  Resource ids of the string arrays used for the expansion
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    //  The playlist's file name - used to save the playlist, if postExpand is true
                    fileName = intent.getStringExtra(EXTRA_FILENAME);
                    //  True if it should be saved after it completes expanding
                    postExpand = !"".equals(fileName)
                            &&  intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)
                    ;

                    //  If cancelled, don't expand anything
                    if(cancelled){
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                    }
                    //  Expand the Playlist
                    else if(playlist != null){
                        resources = getResources();  //  If resources is null, the playlist can't be expanded
                        if(resources != null){
                            //  Expand the playlist
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if(expander != null) {
                                files = resources.getStringArray(filesResId);
                                titles = resources.getStringArray(titlesResId);
                                descripts = resources.getStringArray(descriptsResId);
                                types = resources.getStringArray(typesResId);
                                playlist = expander
                                        .setPath(playlist.getFolder()).setSource(playlist.getSource())
                                        .setRepeatMode(playlist.getRepeatMode())
                                        .setPlayOrder(playlist.getPlayOrder())
                                        .setOwner(playlist.getOwner())
                                        .setTracks(
                                                files,
                                                titles,
                                                descripts,
                                                types
                                        )
                                        .build()
                                ;
                            }
                            //  The expander is null if there was a fatal error
                            else{
                                playlist = null;
                            }
                        }
                        //  The playlist is null if there was a fatal error
                        else{
                            playlist = null;
                        }
                    }


                    //  If the expansion was cancelled, broadcast an error
                    if(expander != null  &&  expander.isCancelled()){
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    //  broadcast success
                    else if(playlist != null){
                        setStatus(PlaylistStatus.EXPANDED);
                        Intent broadcastIntent = new Intent();
                        if(playlist != null){  //  The expansion succeeded
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(CATEGORY_DEFAULT);
                            // Replaced before the broadcast, so a receiver that reads the shared
                            // Playlist gets the expanded one.
                            sharedPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // Runs after the EXPANDED broadcast. savePlaylist sends its own SAVED or
                        // ERROR broadcast and moves the status to SAVING, then to SAVED or
                        // ERROR_SAVING.
                        if(postExpand){  //  Save the expanded playlist if requested
                            //  This too runs on the worker thread
                            savePlaylist(playlist, fileName);
                        }
                    }
                    else if(!cancelled){
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else{  //  No playlist to process
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                //  ACTION_SAVE was requested.  Save the playlist to internal storage
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever is shared at this moment. With nothing loaded yet the playlist is
                // null and the result is ERROR_SAVING.
                savePlaylist(sharedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) {
                //  Cancelling is handled in onStartCommand()
            }
        }
    }


    //////////////////////////////////////////////////////////////////////
    //  onStartCommand()    Executes every time the service is started.  Required override method.
    //////////////////////////////////////////////////////////////////////

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String action;

        if(intent != null){
            action = intent.getAction();
            // Handled here because onStartCommand runs on the main thread as soon as the Intent
            // arrives. onHandleIntent would only see it after the Intent in progress finishes.
            if(ACTION_CANCEL.equals(action)){
                //  Mark the Service as having been cancelled, so pending work isn't started
                cancelled = true;
                if(store != null) {
                    store.state = TaskState.CANCELLED;  //  Cancels the loading or saving operation
                }
                if(expander != null){
                    expander.cancel();  //  Cancel the expansion
                }
                // stopSelf() without a start id stops the service even with Intents still queued.
                stopSelf();
            }
        }

        // The super call queues the Intent for onHandleIntent, including CANCEL, which does
        // nothing there.
        return super.onStartCommand(intent, flags, startId);
    }
}
////////////////////////////////////////////////////////////////////////////////////////////////////////////////
