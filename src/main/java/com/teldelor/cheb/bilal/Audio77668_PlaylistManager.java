package com.teldelor.cheb.bilal;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that loads, expands and saves playlists one intent at a time on a worker thread.
 * Progress is kept in shared preferences and announced by broadcasts.
 */
public class Audio77668_PlaylistManager
extends IntentService
{
    // Members
    private static Playlist currentPlaylist;
    /**
     * Set from onStartCommand on the main thread and read by the worker thread, so it has to be
     * volatile. Nothing in this class resets it, so later intents handled by the same instance see
     * it too.
     */
    private volatile boolean cancelled;
    /**
     * Last status this instance set. setStatus also persists it so other components can read it
     * through readStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced on every load and save; onStartCommand and onDestroy reach the running task through
     * this field.
     */
    private volatile PlaylistLoader playlistStorage;
    private volatile PlaylistExpander playlistExpander;

    // Constructor
    public Audio77668_PlaylistManager() {

        // The name given here is used for the worker thread.
        super("Audio77668_PlaylistManager"); // Have to call this for IntentService
    }

    ///////////////////////////////
    // Getters for local class members
    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    ///////////////////////////////
    // Setters for local class members
    static void setCurrentPlaylist(Playlist currentPlaylist) {

        // Keep a reference in a static field so other components can get it
        Audio77668_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    // Call this to load a saved playlist instead of creating a new one.
    private Playlist loadPlaylist(String playlistFilename, long maxMillisecsOld) {

        // Instantiate PlaylistLoader for storing/retrieving the playlist file
        playlistStorage = new PlaylistLoader();
        if (playlistStorage != null) {

            try {
                // Taken before the read, so the age is measured from when loading started rather
                // than after a slow read.
                long currentTime = System.currentTimeMillis();
                playlistStorage.load(this, playlistFilename); // Will throw IOException if there is an error reading the playlist file

                // It might be cancelled or have failed
                if (playlistStorage.hasFailed())
                    setStatus(PlaylistStatus.ERROR_LOADING);
                // Returns null for both a cancelled and a failed load. Only failure sets
                // ERROR_LOADING; the caller detects cancellation through isCancelled.
                if (playlistStorage.isCancelled() || playlistStorage.hasFailed())
                    return null; // Nothing to do at this point

                // Check whether playlist is older than maxMillisecsOld ms
                long fileTimestamp = playlistStorage.timestamp;
                // A negative difference means the file timestamp lies in the future; such a file
                // counts as stale unless the age check is off.
                long timeDiff = currentTime - fileTimestamp;
                // A maxMillisecsOld of zero or less disables the age check. With the default of
                // one day (86,400,000 ms), a file saved 90,000,000 ms ago is STALE.
                if (maxMillisecsOld <= 0 || (timeDiff >= 0 && timeDiff <= maxMillisecsOld)) {

                    // Load the playlist
                    Playlist playlist = playlistStorage.createPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    return playlist; // The playlist is less than maxMillisecsOld ms old so return it
                }

                // Playlist is too old so return null
                setStatus(PlaylistStatus.STALE);
            }
            catch (FileNotFoundException e) { // Happens when there is no playlist file
                // This catch has to stay before the IOException one, because FileNotFoundException
                // is a subclass and the other order does not compile.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) { // Happens when there is a problem reading from the playlist file which might be corrupt
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        // Reached for stale, missing or unreadable files; the status set above tells them apart.
        return null;
    }

    // Reads the last status persisted in shared preferences
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {

        // Returned when no status has been stored yet.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // Same preferences file and key that setStatus writes, so the status is visible across
        // instances and restarts.
        SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences("com.teldelor.cheb.bilal.Audio77668.PlaylistManager", contextWrapper.MODE_PRIVATE);
        // valueOf throws IllegalArgumentException if the stored string names no PlaylistStatus
        // constant.
        if (sharedPrefs != null && sharedPrefs.contains("STATUS"))
            status = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

        return status;
    }

    /**
     * Writes the playlist to a file and broadcasts PLAYLIST_SAVED, or ERROR with ERROR_SAVING. A
     * null or empty filename is rejected before any write.
     */
    private void savePlaylist(Playlist playlist, String playlistFilename) {

        if (playlist == null || playlistFilename == null || "".equals(playlistFilename)) {

            // Status must be set before broadcastError, which copies the current status into the
            // error broadcast.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFilename, null);
            return;
        }
        else setStatus(PlaylistStatus.SAVING);

        // Instantiate PlaylistLoader for storing the playlist file
        playlistStorage = new PlaylistLoader(playlist);
        if (playlistStorage == null)
            return;

        try { playlistStorage.save(this, playlistFilename); // Will throw IOException if there is an error saving to the playlist file

            // Reached only when save returned without throwing.
            setStatus(PlaylistStatus.SAVED);

            // broadcast a message to let the activity know that the playlist has been saved
            Intent broadcast = new Intent();
            broadcast.setAction("com.teldelor.cheb.bilal.Audio77668.PlaylistManager.broadcast.PLAYLIST_SAVED");
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            broadcast.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILENAME", playlistFilename);
            sendBroadcast(broadcast);
        }
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFilename, null);
        }
    }

    // write to shared prefs so it persists across app restarts, activities etc
    private void setStatus(PlaylistStatus status) {

        // The field is updated first so broadcastError and PLAYLIST_NOT_LOADED report the new
        // value.
        this.status = status;
        SharedPreferences sharedPrefs = getSharedPreferences("com.teldelor.cheb.bilal.Audio77668.PlaylistManager", MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit writes synchronously, so a readStatus call right after sees the new
                // value.
                editor.commit();
            }
        }
    }

    /**
     * Sends ERROR with the current status; filename and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {

        Intent broadcast = new Intent();
        broadcast.setAction("com.teldelor.cheb.bilal.Audio77668.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            broadcast.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null)
            broadcast.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(broadcast);
    }

    /**
     * These read the persisted status, so callers need no reference to the service instance.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) { return readStatus(contextWrapper) == PlaylistStatus.EXPANDING; }
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {

        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {

        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {

        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // Cancel any running load or expand operations before the service is stopped
        if (status != PlaylistStatus.SAVING && playlistStorage != null &&
                (playlistStorage.isPending() || playlistStorage.isRunning()))
            playlistStorage.state = TaskState.CANCELLED;

        // A running save is left alone above; only non-saving storage tasks and the expander are
        // cancelled.
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
            playlistExpander.cancel();

        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a worker
     * thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     *
     * @param intent The value passed to {@link Context#startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            final String action = intent.getAction();
            if ("com.teldelor.cheb.bilal.Audio77668.PlaylistManager.action.LOAD".equals(action)) {

                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILENAME");
                // Without this extra, playlists up to one day old are accepted.
                long maxMillisecsOld = intent.getLongExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);

                // Check we have a valid filename
                if ((filename == null) || "".equals(filename)) {

                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // Load the playlist, unless the user wants to cancel the loading
                Playlist playlist = loadPlaylist(filename, maxMillisecsOld);
                // A CANCEL may arrive while loadPlaylist runs. Any of these flags turns the
                // outcome into CANCELLED_LOADING, even if a playlist was returned.
                if (cancelled
                        || (playlistStorage != null && playlistStorage.isCancelled())
                        || (playlistExpander != null && playlistExpander.isCancelled())) {

                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if (playlist != null) {

                    // Only announce that a new playlist has been loaded if playlist is not null
                    if (playlist != null) {

                        // Tell the activity via a broadcast that a new playlist has been loaded
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.teldelor.cheb.bilal.Audio77668.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Set before the broadcast is sent so receivers calling getCurrentPlaylist
                        // find the new playlist.
                        Audio77668_PlaylistManager.setCurrentPlaylist(playlist);
                        broadcast.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcast);
                    }
                }
                else { // Announce that the new playlist wasn't loaded

                    Intent broadcast = new Intent();
                    broadcast.setAction("com.teldelor.cheb.bilal.Audio77668.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // Carries the status left by loadPlaylist, e.g. NOT_FOUND or STALE, so
                    // receivers can tell why nothing was loaded.
                    broadcast.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.STATUS", status.name());
                    broadcast.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcast);
                }
            }
            else {

                if ("com.teldelor.cheb.bilal.Audio77668.PlaylistManager.action.EXPAND".equals(action)) {

                    setStatus(PlaylistStatus.EXPANDING);

                    // Local reference to the playlist being expanded
                    Playlist currentPlaylist = Audio77668_PlaylistManager.currentPlaylist;

                    // Check we have the data to create a playlist
                    if (currentPlaylist == null) {

                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, null);
                        return;
                    }

                    String playlistId = currentPlaylist.getId();

                    // Get the extras
                    int fileResId = intent.getIntExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titleResId = intent.getIntExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionResId = intent.getIntExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypeResId = intent.getIntExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String playlistFilename = intent.getStringExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILENAME");
                    boolean savePlaylist = false;

                    // A null filename passes this check; savePlaylist later rejects it with
                    // ERROR_SAVING.
                    if (!"".equals(playlistFilename))
                        savePlaylist = intent.getBooleanExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    Playlist playlist = null;
                    // Create a new playlist, unless the user wants to cancel the expanding
                    if (cancelled) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                    }
                    else if (currentPlaylist != null) {

                        // Look up the string arrays whose resource ids were passed in the intent
                        Resources resources = getResources();
                        if (resources != null) {

                            // Kept in a field so a CANCEL handled in onStartCommand can reach it.
                            playlistExpander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());
                            if (playlistExpander != null) {

                                String[] playlistItemFilenames = resources.getStringArray(fileResId);
                                String[] playlistItemTitles = resources.getStringArray(titleResId);
                                String[] playlistItemDescriptions = resources.getStringArray(descriptionResId);
                                String[] playlistItemTrackTypes = resources.getStringArray(trackTypeResId);

                                // The new playlist keeps the id, name, folder, source, modes and
                                // owner of the current one; only its tracks come from the arrays.
                                playlist = playlistExpander.setPath(currentPlaylist.getFolder()).setSource(currentPlaylist.getSource())
                                        .setRepeatMode(currentPlaylist.getRepeatMode())
                                        .setPlayOrder(currentPlaylist.getPlayOrder())
                                        .setOwner(currentPlaylist.getOwner())
                                        .setTracks(playlistItemFilenames, playlistItemTitles, playlistItemDescriptions, playlistItemTrackTypes)
                                        .build();
                            }
                        }
                    }

                    // Checked before the result, so a cancelled expansion reports
                    // CANCELLED_EXPANDING even if build returned a playlist.
                    if ((playlistExpander != null) && playlistExpander.isCancelled()) { // Playlist expansion was cancelled

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (playlist != null) {

                        setStatus(PlaylistStatus.EXPANDED);

                        // Only announce that a new playlist has been expanded if playlist was created
                        if (playlist != null) {

                            // Tell the activity via a broadcast that a new playlist has been expanded
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.teldelor.cheb.bilal.Audio77668.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before broadcasting so receivers read the expanded playlist.
                            Audio77668_PlaylistManager.setCurrentPlaylist(playlist);
                            broadcast.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcast);
                        }

                        // Save the playlist
                        if (savePlaylist)
                            savePlaylist(playlist, playlistFilename);
                    }
                    else if (!cancelled) {

                        // Guarded by !cancelled because that case already reported
                        // CANCELLED_EXPANDING above.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {

                    if ("com.teldelor.cheb.bilal.Audio77668.PlaylistManager.action.SAVE".equals(action)) {

                        setStatus(PlaylistStatus.SAVING);
                        // Saves the static current playlist; a null playlist or filename ends in
                        // ERROR_SAVING.
                        savePlaylist(currentPlaylist, intent.getStringExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILENAME")); // Take the filename from the intent
                    }
                    else {

                        if ("com.teldelor.cheb.bilal.Audio77668.PlaylistManager.action.CANCEL".equals(action)) {

                            // Cancelling is handled in onStartCommand
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so CANCEL takes effect while the worker
     * is still busy instead of waiting behind it.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {

        if (intent != null) {

            final String action = intent.getAction();
            if ("com.teldelor.cheb.bilal.Audio77668.PlaylistManager.action.CANCEL".equals(action)) {

                cancelled = true; // Flag so the worker thread stops what it is doing
                if (playlistStorage != null)
                    playlistStorage.state = TaskState.CANCELLED;

                if (playlistExpander != null)
                    playlistExpander.cancel();

                // Stopping the service leads to onDestroy, which also cancels running tasks.
                stopSelf();
            }
        }

        // Passing on to IntentService queues every intent, CANCEL included, for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
