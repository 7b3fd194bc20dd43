/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a broadcast carrying the filename, playlist id or status. A
 * successful load or expand replaces the static current playlist, which later expand and save
 * requests and the static accessors read, so an expand needs a prior load or setCurrentPlaylist.
 * Each step writes its status both to a field and to private shared preferences, so readStatus and
 * the isLoading, isExpanding and isSaving helpers can query progress from any context. A cancel
 * intent is acted on in onStartCommand on the main thread, flagging the running loader or expander
 * while the worker is still busy.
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

public class Audio77685_PlaylistManager extends IntentService {

    /**
     * Static, so it outlives a single service instance; a null value makes expand report
     * ERROR_EXPANDING and save report ERROR_SAVING.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Volatile because the main thread (cancel, onDestroy) changes its state while the worker
     * thread is loading or saving with it.
     */
    private volatile PlaylistLoader playlistStore;
    private volatile PlaylistExpander playlistExpander;
    /**
     * Read by sendErrorBroadcast and the not-loaded broadcast, so it must be set before they are
     * sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Nothing here resets it to false, so it stays set for the rest of this service instance.
     */
    private volatile boolean cancelled;

    /**
     * The name is passed to IntentService, which uses it for its worker thread.
     */
    public Audio77685_PlaylistManager() {
        super("Audio77685_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel reaches work that
     * onHandleIntent is already doing; the cancel intent is still queued by super and later hits
     * the empty branch.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistStore != null) {
                    // Later isCancelled() checks in loadPlaylist and onHandleIntent see this
                    // state.
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // Stopping leads to onDestroy, which cancels any loader or expander still pending
                // or running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored.
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // Set first so isLoading() reports true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                // A missing or empty filename skips loading and goes to the ERROR_LOADING branch.
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Default maximum age is one day
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                Playlist playlist = null;

                if (filename != null && !("".equals(filename))) {
                    // Leaves status FRESH, STALE, NOT_FOUND or ERROR_LOADING, or LOADING if the
                    // loader was cancelled.
                    playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // If the load task was cancelled, set the status to cancelled
                    if (cancelled ||
                            (playlistStore != null && playlistStore.isCancelled()) ||
                            (playlistExpander != null && playlistExpander.isCancelled())) {
                        // Cancellation is checked before the result, so a playlist returned by a
                        // cancelled load is discarded and never becomes current.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendErrorBroadcast(filename, null);
                    }
                    // If the load was successful
                    else if (playlist != null) {
                        // Broadcast a playlist loaded message
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before sending so receivers that call getCurrentPlaylist see the
                            // new playlist; status stays FRESH from loadPlaylist.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                    // The playlist was not loaded.
                    else {
                        // Broadcast a failure message
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status lets a listener tell STALE, NOT_FOUND and ERROR_LOADING
                        // apart.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    }
                }
                else {
                    // The filename extra is left out of the broadcast when it is null.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                // Both isLoading() and isSaving() also report true while this status holds.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist newPlaylist = null;

                if (currentPlaylist != null) {
                    // Captured before expansion because currentPlaylist may be replaced; error
                    // broadcasts use this id.
                    String playlistID = currentPlaylist.getId();
                    // Each of the four ids must name a string-array resource; a missing extra
                    // gives 0, for which Resources.getStringArray throws
                    // Resources.NotFoundException.
                    int filesResID =
                            intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResID =
                            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResID =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResID =
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);

                    // A null filename passes this test, since "".equals(null) is false, and then
                    // savePlaylist reports ERROR_SAVING.
                    boolean saveAfterExpanding =
                            !("".equals(filename)) &&
                                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // If the expand task was cancelled, report it
                    if (cancelled) {
                        // Checked before any work, so no expander is built for a request that
                        // arrives after a cancel.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, currentPlaylist.getId());
                    }
                    // If the current playlist is not null, expand it
                    else if (currentPlaylist != null) {
                        Resources resources = this.getResources();
                        if (resources != null) {
                            // A fresh expander per request, stored in the field so cancel and
                            // onDestroy reach the one now running.
                            playlistExpander =
                                    new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());
                            if (playlistExpander != null) {
                                // Folder, play order, repeat mode, source and owner are copied
                                // from the current playlist; only the tracks come from these
                                // arrays.
                                String[] files = resources.getStringArray(filesResID);
                                String[] titles = resources.getStringArray(titlesResID);
                                String[] descriptions = resources.getStringArray(descriptionsResID);
                                String[] trackTypes = resources.getStringArray(trackTypesResID);

                                // Expand the playlist with the resource data
                                newPlaylist = playlistExpander.
                                        setPath(currentPlaylist.getFolder()).
                                        setPlayOrder(currentPlaylist.getPlayOrder()).
                                        setRepeatMode(currentPlaylist.getRepeatMode()).
                                        setSource(currentPlaylist.getSource()).setOwner(currentPlaylist.getOwner()).
                                        setTracks(files, titles, descriptions, trackTypes).
                                        build();
                            }
                        }
                    }

                    // A playlist built by an expander that was cancelled meanwhile is dropped
                    // without becoming current.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, playlistID);
                    }
                    // If the expansion was successful
                    else if (newPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // Broadcast a playlist expanded message
                        if (newPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before sending so receivers read the expanded playlist.
                            currentPlaylist = newPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        // If the playlist should be saved, save it
                        if (saveAfterExpanding) {
                            // Runs after the expanded broadcast and moves status on to SAVED or
                            // ERROR_SAVING with its own broadcast.
                            savePlaylist(newPlaylist, filename);
                        }
                    }
                    else if (!cancelled) {
                        // A null result while the cancel flag is set sends no broadcast from here.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendErrorBroadcast(null, playlistID);
                    }
                }
                else {
                    // Sent with neither filename nor id, since there is no playlist to name.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever is current; a null playlist or filename ends in ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand()
            }
        }
    }

    /**
     * Sends exactly one broadcast: PLAYLIST_SAVED on success, otherwise an error with status
     * ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean success = false;

        // If the playlist and filename are valid, save the playlist
        if (playlist != null && filename != null && !("".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            // Kept in the field so onDestroy can see it; onDestroy leaves it alone while status is
            // SAVING.
            playlistStore = new PlaylistLoader(playlist);
            if (playlistStore != null) {
                try {
                    // An IOException skips the success steps and falls through to the error
                    // broadcast below.
                    playlistStore.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    success = true;

                    // Broadcast a playlist saved message
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcastIntent);
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Send a broadcast message if unsuccessful
        if (!success) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
        }
    }

    /**
     * Returns a playlist only when the stored copy is fresh; every other outcome returns null and
     * records why in the status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        playlistStore = new PlaylistLoader();
        if (playlistStore != null) {
            try {
                // Get the current time
                long now = System.currentTimeMillis();
                playlistStore.load(this, filename);
                if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
                    // Determine the age of the playlist in milliseconds
                    long age = now - playlistStore.timestamp;

                    // If it is not too old, extract it
                    if (maxAgeMillisecs <= 0L || (age >= 0L && age <= maxAgeMillisecs)) {
                        // Reached when the age limit is off (zero or less) or the age lies within
                        // it, e.g. saved at 1,000, now 5,000 gives age 4,000, well under one day's
                        // 86,400,000; a timestamp in the future gives a negative age and falls to
                        // STALE.
                        playlist = playlistStore.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else {
                        // The playlist stays null, so onHandleIntent sends PLAYLIST_NOT_LOADED
                        // with status STALE.
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (playlistStore.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException fnfe1) {
                // Must come before the IOException catch, since FileNotFoundException is its
                // subclass.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e1) {
                e1.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    @Override
    public void onDestroy() {
        // A save in progress is not cancelled, so the file write can finish.
        if (status != PlaylistStatus.SAVING &&
                playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
            playlistStore.state = TaskState.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * commit() writes synchronously, so a readStatus call right after sees the new value.
     */
    private void setStatus(PlaylistStatus stat) {
        status = stat;
        // Write it to the preferences
        SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_ID, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(STATUS_KEY, stat.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status was ever stored; a stored name not in PlaylistStatus makes
     * valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus stat = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_MANAGER_ID,
                Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS_KEY)) {
            String statusName = prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
            stat = PlaylistStatus.valueOf(statusName);
        }

        return stat;
    }

    /**
     * EXPANDING also counts as loading.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as saving, because an expand may end in a save.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Reads the status field, so callers set the status first.
     */
    private void sendErrorBroadcast(String filename, String playlistID) {
        // Broadcast an error message
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistID != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * Lets other code supply the playlist that EXPAND uses as a template and that SAVE writes.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audio77685_PlaylistManager.currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return Audio77685_PlaylistManager.currentPlaylist;
    }

    /**
     * Name of the shared preferences file that holds the status under STATUS_KEY.
     */
    private final static String PLAYLIST_MANAGER_ID =
            "com.teldelor.cheb.bilal.Audio77685.PlaylistManager";
    /**
     * Compared against the intent action in onStartCommand and onHandleIntent.
     */
    private static final String ACTION_LOAD =
            "com.teldelor.cheb.bilal.Audio77685.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND =
            "com.teldelor.cheb.bilal.Audio77685.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE =
            "com.teldelor.cheb.bilal.Audio77685.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
            "com.teldelor.cheb.bilal.Audio77685.PlaylistManager.action.CANCEL";

    /**
     * Actions of the result broadcasts; each is sent with CATEGORY_DEFAULT.
     */
    private static final String BROADCAST_PLAYLIST_LOADED =
            "com.teldelor.cheb.bilal.Audio77685.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.teldelor.cheb.bilal.Audio77685.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.teldelor.cheb.bilal.Audio77685.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED =
            "com.teldelor.cheb.bilal.Audio77685.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR =
            "com.teldelor.cheb.bilal.Audio77685.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys read from request intents and written into result broadcasts.
     */
    private final static String EXTRA_FILENAME =
            "com.teldelor.cheb.bilal.PlaylistManager.extra.FILENAME";
    private final static String EXTRA_MAX_AGE_MILLISECS =
            "com.teldelor.cheb.bilal.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private final static String EXTRA_FILES_RES_ID =
            "com.teldelor.cheb.bilal.PlaylistManager.extra.FILES_RES_ID";
    private final static String EXTRA_TITLES_RES_ID =
            "com.teldelor.cheb.bilal.PlaylistManager.extra.TITLES_RES_ID";
    private final static String EXTRA_DESCRIPTIONS_RES_ID =
            "com.teldelor.cheb.bilal.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private final static String EXTRA_TRACK_TYPES_RES_ID =
            "com.teldelor.cheb.bilal.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private final static String EXTRA_SAVE_AFTER_EXPANDING =
            "com.teldelor.cheb.bilal.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private final static String EXTRA_PLAYLIST_ID =
            "com.teldelor.cheb.bilal.PlaylistManager.extra.PLAYLIST_ID";
    private final static String EXTRA_STATUS =
            "com.teldelor.cheb.bilal.PlaylistManager.extra.STATUS";

    private final static String STATUS_KEY = "STATUS";
}
