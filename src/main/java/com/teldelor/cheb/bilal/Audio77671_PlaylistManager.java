/*
 * Runs playlist jobs in the background, one intent at a time: LOAD reads a playlist file and
 * checks its age, EXPAND rebuilds the current playlist with tracks from string array resources,
 * and SAVE writes the current playlist to a file. Each step writes a PlaylistStatus both to a
 * field and to private shared preferences, so other components can poll progress through the
 * static getStatus and isX helpers without binding. Results leave as broadcasts, and a loaded or
 * expanded playlist is kept in the static currentPlaylist for receivers to fetch. CANCEL acts at
 * once in onStartCommand on the main thread, flagging the service and cancelling the loader or
 * expander that the worker thread may be using, which is why those fields are volatile.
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

public class Audio77671_PlaylistManager extends IntentService {
    /**
     * Loader for the current load or save; each loadPlaylist and savePlaylist call replaces it,
     * and onStartCommand and onDestroy read it from the main thread to cancel a running load.
     */
    private volatile PlaylistLoader fileStore;
    private volatile PlaylistExpander expander;

    /**
     * Set only by a CANCEL intent and never cleared here, so every intent handled afterwards by
     * this instance also sees it as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * In-memory copy of the last status passed to setStatus; broadcastError and onDestroy read
     * this, while the static helpers read the copy kept in preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Shared by every caller in the package; replaced after a successful load or expand, and read
     * by EXPAND and SAVE as their input.
     */
    private static Playlist currentPlaylist;

    public Audio77671_PlaylistManager() {
        super("Audio77671_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns a playlist only when the file loads without failure or cancellation and is young
     * enough; otherwise it returns null and leaves a status saying why (ERROR_LOADING, STALE or
     * NOT_FOUND), or leaves the caller's LOADING status untouched on cancellation. Example: with
     * the default maximum of 86,400,000 ms and a file stamped 90,000,000 ms before now, fileTime
     * exceeds the maximum, so the status becomes STALE and null is returned.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist playlist = null;

        fileStore = new PlaylistLoader();
        if (fileStore != null) {
            try {
                // Taken before the load, so time spent reading the file does not count toward the
                // file's age.
                long currentTime = System.currentTimeMillis();

                fileStore.load(this, filename);

                if (fileStore.isCancelled() || fileStore.hasFailed()) {
                    if (fileStore.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    // A timestamp later than the current time gives a negative age, which the
                    // check below treats as STALE unless the age limit is switched off.
                    long fileTime = currentTime - fileStore.timestamp;

                    // A maximum of zero or less turns the age check off and accepts any file that
                    // loads.
                    if ((maxAgeMilliSecs <= 0) || ((fileTime >= 0) && (fileTime <= maxAgeMilliSecs))) {
                        playlist = fileStore.createPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // This catch must stay ahead of the IOException one, since FileNotFoundException
                // is a subclass of IOException; it gives a missing file its own NOT_FOUND status.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the status that setStatus persisted, from the same preferences file and key, so any
     * context in the app can check it. Returns UNKNOWN when nothing has been stored yet; the
     * stored string must be the name of a PlaylistStatus constant for valueOf to accept it.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences pref = contextWrapper.getSharedPreferences("com.teldelor.cheb.bilal.Audio77671.PlaylistManager", Context.MODE_PRIVATE);

        if ((pref != null) && pref.contains("STATUS")) {
            status = PlaylistStatus.valueOf(pref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * error starts true, so a null playlist or a null or empty filename skips the save and falls
     * through to ERROR_SAVING plus an error broadcast. On success the status becomes SAVED and a
     * PLAYLIST_SAVED broadcast carries the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean error = true;

        if ((playlist == null) || (filename == null) || "".equals(filename)) {
        } else {
            setStatus(PlaylistStatus.SAVING);

            fileStore = new PlaylistLoader(playlist);
            if (fileStore != null) {
                try {
                    fileStore.save(this, filename);

                    // Cleared only after save returns, so an IOException from save leaves error
                    // set and reaches the error branch below.
                    error = false;

                    setStatus(PlaylistStatus.SAVED);

                    // Send a broadcast message to notify listeners that
                    // a playlist has been saved.
                    Intent intent = new Intent();

                    intent.setAction("com.teldelor.cheb.bilal.Audio77671.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILENAME", filename);

                    sendBroadcast(intent);
                } catch (IOException e) {
                    e.printStackTrace();

                    error = true;
                }
            }
        }
        if (error) {
            // The status is set before the broadcast because broadcastError copies the current
            // status into its STATUS extra.
            setStatus(PlaylistStatus.ERROR_SAVING);

            // Send a broadcast message to notify listeners that an error occurred
            // while saving a playlist.
            broadcastError(filename, null);
        }
    }

    /**
     * Writes with commit, which returns only once the value is stored, so a getStatus call made
     * right after this one already sees the new status.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences pref = getSharedPreferences("com.teldelor.cheb.bilal.Audio77671.PlaylistManager", Context.MODE_PRIVATE);

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();

            if (editor != null) {
                editor.putString("STATUS", status.name());

                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra is always present and comes from the current status field, so callers set
     * the status first; filename and playlistId are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();

        intent.setAction("com.teldelor.cheb.bilal.Audio77671.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        sendBroadcast(intent);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Both this helper and the two beside it read the persisted status, so they answer for
     * whichever job ran last in the service.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);

        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);

        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Cancel an unfinished load, but let a save run to its end.
        if ((status != PlaylistStatus.SAVING) &&
                (fileStore != null) && (fileStore.isPending() || fileStore.isRunning()))
        {
            fileStore.state = TaskState.CANCELLED;
        }

        // The expander is cancelled whatever the status is, unlike the loader above, which is
        // spared while a save is running.
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Playlist playlist = null;

        if (intent != null) {
            String action = intent.getAction();

            if ("com.teldelor.cheb.bilal.Audio77671.PlaylistManager.action.LOAD".equals(action)) {
                // Persisted before the extras are read, so pollers see LOADING for the whole job.
                setStatus(PlaylistStatus.LOADING);

                // Load the playlist from a file.
                String filename = intent.getStringExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILENAME");
                // With no MAX_AGE_MILLISECS extra, files older than one day count as stale.
                long maxAgeMilliSecs =
                        intent.getLongExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                        DateUtils.DAY_IN_MILLIS);

                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);

                    broadcastError(filename, null);
                } else {
                    playlist = loadPlaylist(filename, maxAgeMilliSecs);

                    // A cancellation from the flag, the loader or the expander wins over the
                    // result: even a playlist that loaded is dropped and CANCELLED_LOADING is
                    // broadcast instead.
                    if ((!cancelled) && ((fileStore == null) || !fileStore.isCancelled()) &&
                            ((expander == null) || !expander.isCancelled()))
                    {
                        if (playlist != null) {
                            if (playlist != null) {
                                // Send a broadcast message to notify listeners that a playlist has been loaded.
                                Intent broadcastIntent = new Intent();

                                broadcastIntent.setAction("com.teldelor.cheb.bilal.Audio77671.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // Set before the broadcast is sent, so a receiver that fetches the
                                // current playlist on PLAYLIST_LOADED gets this one.
                                setCurrentPlaylist(playlist);

                                broadcastIntent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILENAME", filename);

                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            Intent broadcastIntent = new Intent();

                            broadcastIntent.setAction("com.teldelor.cheb.bilal.Audio77671.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Here the status is STALE, NOT_FOUND or ERROR_LOADING, telling
                            // receivers why no playlist came back.
                            broadcastIntent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILENAME", filename);

                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);

                        broadcastError(filename, null);
                    }
                }
            } else if ("com.teldelor.cheb.bilal.Audio77671.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expand the current playlist with the file, title, description and track type
                // string arrays whose resource ids come with the intent.
                playlist = currentPlaylist;

                if (playlist != null) {
                    String playlistId = playlist.getId();
                    // Each extra defaults to 0, so callers must pass all four ids as string array
                    // resources for getStringArray below to find them.
                    int filesResId = intent.getIntExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descsResId = intent.getIntExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    boolean savePlaylist = false;
                    String filename = intent.getStringExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILENAME");

                    // A null filename passes this check, because "".equals(null) is false;
                    // savePlaylist then rejects it and the status ends as ERROR_SAVING.
                    if (!"".equals(filename) && intent.getBooleanExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) {
                        savePlaylist = true;
                    }

                    // Checked before any work; the error is broadcast here, and playlist is set to
                    // null so the later branches send no second message.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, playlist.getId());

                        playlist = null;
                    } else if (playlist != null) {
                        Resources resources = getResources();

                        if (resources != null) {
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());

                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);

                                String[] titles = resources.getStringArray(titlesResId);

                                String[] descs = resources.getStringArray(descsResId);

                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // The builder copies source, repeat mode, play order, folder and
                                // owner from the old playlist, adds the four arrays as tracks, and
                                // build returns a new playlist that replaces the local one.
                                playlist = expander
                                        .setSource(playlist.getSource())
                                        .setRepeatMode(playlist.getRepeatMode())
                                        .setPlayOrder(playlist.getPlayOrder())
                                        .setPath(playlist.getFolder()).setOwner(playlist.getOwner())
                                        .setTracks(files, titles, descs, trackTypes)
                                        .build();
                            } else {
                                // If I can't instantiate the expander.
                                playlist = null;
                            }
                        } else {
                            // If I can't get the resources.
                            playlist = null;
                        }
                    }
                    // A cancel that arrives while building beats a finished result; playlistId was
                    // captured before the build, so the error names the playlist as it was.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, playlistId);
                    } else {
                        if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);

                            if (playlist != null) {
                                // Send a broadcast message to notify listeners that a playlist has been expanded.
                                Intent broadcastIntent = new Intent();

                                broadcastIntent.setAction("com.teldelor.cheb.bilal.Audio77671.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // Set the new current playlist before sending the broadcast.
                                setCurrentPlaylist(playlist);

                                broadcastIntent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());

                                sendBroadcast(broadcastIntent);
                            }

                            // Runs after the EXPANDED broadcast and moves the status on to SAVING,
                            // then SAVED or ERROR_SAVING.
                            if (savePlaylist) {
                                savePlaylist(playlist,
                                        filename);
                            }
                        } else if (!cancelled) {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);

                            // Send a broadcast message to notify listeners that an error occurred
                            // while expanding the current playlist.
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, null);
                }
            } else if ("com.teldelor.cheb.bilal.Audio77671.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                String filename = intent.getStringExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILENAME");

                // Saves whatever the static current playlist is; with none, or with no filename,
                // the job ends as ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if ("com.teldelor.cheb.bilal.Audio77671.PlaylistManager.action.CANCEL".equals(action)) {
                // Do nothing - handled in 'onStartCommand'.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ((intent != null) && "com.teldelor.cheb.bilal.Audio77671.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;

            if (fileStore != null) {
                fileStore.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }

            // Stopping the service also triggers onDestroy, which checks the loader and expander
            // again.
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
