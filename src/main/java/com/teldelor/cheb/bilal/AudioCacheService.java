/*
 * Keeps an in-memory audio cache and runs its persistence and downloads through separate started
 * services, tracking their progress from broadcasts. The AudioCacheStore methods delegate to the
 * cache field and return empty defaults while it is null. Saving and loading go out as intents to
 * AudioCacheSaver and AudioCacheLoader. The saving and loading flags and file names are shared
 * with the receivers, which match each result and republish it as an AudioCache broadcast.
 * onCreate must register those receivers for any result to be seen, and onDestroy saves the cache
 * under its last loaded name before dropping it.
 */
package com.teldelor.cheb.bilal;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCacheStore {

    private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
    private final Handler handler = new Handler();

    /**
     * This is null only after onDestroy; every delegating and request method checks for it, and
     * saving casts it to AudioCacheMap.
     */
    AudioCacheStore cache;
    CacheListener listener;

    /**
     * True from the moment the saver is started until the saver receiver handles its matching
     * result; savingFile names that file and is the key the receiver compares against.
     */
    boolean saving;
    boolean loading;
    String savingFile;
    String loadingFile;
    /**
     * Names the file the current cache came from and is set only when a matching LOADED broadcast
     * arrives. Empty means no file has been loaded yet, which makes queueLoad load directly and
     * onDestroy skip saving.
     */
    String cacheFileName = "";
    /**
     * Holds the file to load once the current save finishes; it is empty when no load is waiting.
     */
    String pendingLoadFile = "";

    private void registerAppReceiver(final BroadcastReceiver receiver,
                                     final IntentFilter filter) {
        // From API 33 a dynamically registered receiver must declare whether other apps may send
        // to it; RECEIVER_NOT_EXPORTED limits it to broadcasts from this app, and older versions
        // use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    private void saveCacheFile(final String filename) {
        // Skips a null or empty name, a null cache and a file already being saved, so a repeated
        // request for the same name starts no second save. A different name while a save runs does
        // start one and replaces savingFile, so the saver receiver matches only that newest save's
        // result.
        if ((filename != null)
                && (filename.length() > 0)
                && (cache != null)
                && (!filename.equals(savingFile))) {
            final Intent saveCacheIntent =
                    new Intent(this, AudioCacheSaver.class);
            // The cache travels as a Parcelable extra, which requires its runtime type to be
            // AudioCacheMap.
            saveCacheIntent.putExtra("com.teldelor.cheb.bilal.extra.AUDIO_CACHE",
                    (AudioCacheMap) cache);
            saveCacheIntent.putExtra("com.teldelor.cheb.bilal.extra.FILENAME", filename);
            saving = true;
            savingFile = filename;
            startService(saveCacheIntent);
        }
    }

    /**
     * Store accessors return neutral values while cache is null: an empty item, empty strings,
     * NONE or false.
     */
    @Override
    public final CacheItem getItem(final String url) {
        return (cache != null) ?
                cache.getItem(url) :
                CacheItem.empty();
    }

    @Override
    public final String getCacheFolder() {
        return (cache != null) ?
                cache.getCacheFolder() :
                "";
    }

    @Override
    public final void setListener(final CacheListener who) {
        listener = who;
    }

    /**
     * Setters do nothing while cache is null.
     */
    @Override
    public final void setItemPosition(final String fromUrl,
                                      final int pos) {
        if (cache != null) {
            cache.setItemPosition(fromUrl, pos);
        }
    }

    @Override
    public final void setItemPosition(final String fromUrl,
                                      final int pos,
                                      final CacheState status) {
        if (cache != null) {
            cache.setItemPosition(fromUrl, pos, status);
        }
    }

    @Override
    public final void setItemStatus(final String fromUrl,
                                    final CacheState status) {
        if (cache != null) {
            cache.setItemStatus(fromUrl, status);
        }
    }

    @Override
    public final void setFilePath(final String fromUrl,
                                  final String filePath) {
        if (cache != null) {
            cache.setFilePath(fromUrl, filePath);
        }
    }

    @Override
    public final void setItemFlag(final String fromUrl,
                                  final boolean flag) {
        if (cache != null) {
            cache.setItemFlag(fromUrl, flag);
        }
    }

    @Override
    public final boolean hasItem(final String fromUrl) {
        boolean hasItem = false;

        if (cache != null) {
            hasItem = cache.hasItem(fromUrl);
        }

        return hasItem;
    }

    @Override
    public final boolean isCached(final String fromUrl) {
        return (cache != null) && cache.isCached(fromUrl);
    }

    @Override
    public final CacheState getStatus(final String fromUrl) {
        return (cache != null) ?
                cache.getStatus(fromUrl) :
                CacheState.NONE;
    }

    @Override
    public final String getFilePath(final String fromUrl) {
        return (cache != null) ?
                cache.getFilePath(fromUrl) :
                "";
    }

    @Override
    public final String getItemData(final String fromUrl) {
        return (cache != null) ?
                cache.getItemData(fromUrl) :
                "";
    }

    @Override
    public final String generateFilePath(final String fromUrl) {
        return (cache != null) ?
                cache.generateFilePath(fromUrl) :
                "";
    }

    /**
     * Shares its action with broadcastFileError and broadcastErrorMessage; this generic form sends
     * an empty FILE extra.
     */
    final void broadcastError() {
        final Intent intent = new Intent();
        intent.setAction("com.teldelor.cheb.bilal.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.teldelor.cheb.bilal.extra.FILE", "");
        sendBroadcast(intent);
    }

    final void broadcastStatusChange(final String url,
                                     final CacheState state) {
        final Intent intent = new Intent();
        intent.setAction("com.teldelor.cheb.bilal.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The state goes out as its enum name, so CacheState.QUEUED becomes the string QUEUED.
        intent.putExtra("com.teldelor.cheb.bilal.extra.STATUS", state.name());
        intent.putExtra("com.teldelor.cheb.bilal.extra.FILE", url);
        sendBroadcast(intent);
    }

    final void broadcastSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.teldelor.cheb.bilal.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.teldelor.cheb.bilal.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    final void broadcastLoaded(final String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.teldelor.cheb.bilal.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.teldelor.cheb.bilal.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    final void broadcastCancelled(final String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.teldelor.cheb.bilal.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.teldelor.cheb.bilal.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    final void broadcastDownloading(final String fromUrl,
                                    final String filePath) {
        final Intent intent = new Intent();
        intent.setAction("com.teldelor.cheb.bilal.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.teldelor.cheb.bilal.extra.FROM_URI", fromUrl);
        intent.putExtra("com.teldelor.cheb.bilal.extra.TO_PATH", filePath);
        sendBroadcast(intent);
    }

    final void broadcastDownloaded(final String fromUrl,
                                   final String filePath,
                                   final boolean isAutoplay) {
        final Intent intent = new Intent();
        intent.setAction("com.teldelor.cheb.bilal.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.teldelor.cheb.bilal.extra.FROM_URI", fromUrl);
        intent.putExtra("com.teldelor.cheb.bilal.extra.TO_PATH", filePath);
        intent.putExtra("com.teldelor.cheb.bilal.extra.AUTOPLAY", isAutoplay);
        sendBroadcast(intent);
    }

    final void broadcastDeleted(final String url,
                                final String filePath) {
        final Intent intent = new Intent();
        intent.setAction("com.teldelor.cheb.bilal.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.teldelor.cheb.bilal.extra.FROM_URI", url);
        intent.putExtra("com.teldelor.cheb.bilal.extra.TO_PATH", filePath);
        sendBroadcast(intent);
    }

    /**
     * Carries the downloader's error text in the FILE extra, the same extra that broadcastError
     * leaves empty.
     */
    final void broadcastFileError(final String errorMessage) {
        final Intent intent = new Intent();
        intent.setAction("com.teldelor.cheb.bilal.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.teldelor.cheb.bilal.extra.FILE", errorMessage);
        sendBroadcast(intent);
    }

    /**
     * Unlike the other ERROR senders, it keeps the message and the URL in separate extras.
     */
    final void broadcastErrorMessage(final String url,
                                     final String errorMessage) {
        final Intent intent = new Intent();
        intent.setAction("com.teldelor.cheb.bilal.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.teldelor.cheb.bilal.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("com.teldelor.cheb.bilal.extra.FILE", url);
        sendBroadcast(intent);
    }

    /**
     * A cache is created before onCreate so the store methods have a target from construction on;
     * cacheFileName and pendingLoadFile start empty.
     */
    public AudioCacheService() {
        super();
        cacheFileName = "";
        pendingLoadFile = "";
        cache = new AudioCacheMap();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // A new binder wrapping this service is returned on each bind.
        final IBinder binder = new ServiceBinder(this);
        return binder;
    }

    @Override
    public void onCreate() {
        // A null cache or the shared EMPTY instance is replaced, so setCacheFolder and setListener
        // never act on EMPTY itself.
        if ((cache == null) || (cache == AudioCacheMap.EMPTY)) {
            cache = new AudioCacheMap();
        }
        ((AudioCacheMap) cache).setCacheFolder(AudioCacheMap.cacheFolder(this));

        // CacheChangeListener is attached here; a later load replaces the cache and, with it, this
        // listener.
        cache.setListener(new CacheChangeListener(this));

        // --- file downloader receiver.
        if (downloaderReceiver == null) {
            // Each receiver is created and registered only while its field is null, so
            // registration happens once per create and destroy cycle.
            final IntentFilter intentFilter =
                    new IntentFilter("com.teldelor.cheb.bilal.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.teldelor.cheb.bilal.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.teldelor.cheb.bilal.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.teldelor.cheb.bilal.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerAppReceiver(downloaderReceiver, intentFilter);
            }
        }

        // --- cache saver receiver.
        if (saverReceiver == null) {
            final IntentFilter intentFilter =
                    new IntentFilter("com.teldelor.cheb.bilal.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("com.teldelor.cheb.bilal.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.teldelor.cheb.bilal.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, intentFilter);
                saving = false;
                savingFile = "";
            }
        }

        // --- cache loader receiver.
        if (loaderReceiver == null) {
            final IntentFilter intentFilter =
                    new IntentFilter("com.teldelor.cheb.bilal.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction("com.teldelor.cheb.bilal.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.teldelor.cheb.bilal.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, intentFilter);
                loading = false;
                loadingFile = "";
            }
        }
    }

    @Override
    public void onDestroy() {
        // --- file downloader receiver
        if (downloaderReceiver != null) {
            // Receivers are unregistered first so no result broadcast changes the fields while
            // they are reset below.
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        // --- cache saver receiver
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFile = "";
        }

        // --- cache loader receiver
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFile = "";
        }

        // This runs after savingFile was just emptied, so the duplicate check in saveCacheFile
        // cannot block it. It also runs before cache is nulled, since saveCacheFile refuses a null
        // cache. With no loaded file name, nothing is saved.
        saveCacheFile(cacheFileName);

        if (cache != null) {
            // The listener is cleared before the reference is dropped; afterwards every store
            // method falls back to its default.
            cache.setListener(null);
        }
        cache = null;
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        // Returning true asks the system to call onRebind when clients bind again after all of
        // them have unbound.
        return true;
    }

    final void loadCache(final String filename) {
        // Ignores a null or empty name, a null cache and a repeat of the load already in progress.
        if ((filename != null)
                && (filename.length() > 0)
                && (cache != null)
                && (!filename.equals(this.loadingFile))) {

            final Intent loadCacheIntent = new Intent(this,
                    AudioCacheLoader.class);
            loadCacheIntent.putExtra("com.teldelor.cheb.bilal.extra.FILENAME", filename);
            this.loading = true;
            this.loadingFile = filename;
            startService(loadCacheIntent);

            // A load that was waiting on a save is consumed here once it has been started
            // directly.
            if (filename.equals(this.pendingLoadFile)) {
                this.pendingLoadFile = "";
            }
        }
    }

    /**
     * Loads a cache file, saving the current one first if a different file is loaded. For example,
     * with cacheFileName "a.dat", queueLoad("b.dat") sets pendingLoadFile to "b.dat" and saves
     * "a.dat". The saver receiver then starts loading "b.dat" once that save ends, whatever its
     * outcome.
     */
    public final void queueLoad(final String filename) {
        if ((filename != null) && (filename.length() > 0)) {

            if ((cacheFileName == null) || (cacheFileName.length() == 0)) {
                loadCache(filename);

            } else if (!filename.equals(cacheFileName)) {
                // --- save the current cache first; the new one loads once it is saved.
                pendingLoadFile = filename;
                saveCacheFile(cacheFileName);
            } else {
                // Asking for the file that is already loaded just drops any waiting load.
                pendingLoadFile = "";
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent,
                              final int flags,
                              final int startId) {
        String filename;
        String fromUrl;

        // START and SET_ITEM are accepted and do nothing, and unknown actions also fall through to
        // the return.
        final String action = intent.getAction();

        // --- service start: nothing to do.
        if (action.equals("com.teldelor.cheb.bilal.AudioCache.action.START")) {

        // --- save cache to a file.
        } else if (action.equals("com.teldelor.cheb.bilal.AudioCache.action.SAVE_CACHE")) {
            filename = intent.getStringExtra("com.teldelor.cheb.bilal.extra.FILENAME");
            if ((filename == null) || (filename.length() == 0)) {
                // A missing or empty FILENAME falls back to the fixed default cache file name, the
                // same one for save and load.
                filename = "com.teldelor.cheb.bilal_cache.dat";
            }
            saveCacheFile(filename);

        // --- load cache from a file.
        } else if (action.equals("com.teldelor.cheb.bilal.AudioCache.action.LOAD_CACHE")) {
            filename = intent.getStringExtra("com.teldelor.cheb.bilal.extra.FILENAME");
            if ((filename == null) || (filename.length() == 0)) {
                filename = "com.teldelor.cheb.bilal_cache.dat";
            }
            loadCache(filename);

        // --- set item: not handled.
        } else if (action.equals("com.teldelor.cheb.bilal.AudioCache.action.SET_ITEM")) {

        // --- request to download audio file.
        } else if (action.equals("com.teldelor.cheb.bilal.AudioCache.action.DOWNLOAD")) {
            fromUrl = intent.getStringExtra("com.teldelor.cheb.bilal.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.teldelor.cheb.bilal.extra.OVERWRITE", false);
            boolean isAutoplay = intent.getBooleanExtra("com.teldelor.cheb.bilal.extra.AUTOPLAY", false);
            requestDownload(fromUrl, overwrite, isAutoplay);

        // --- delete audio file.
        } else if (action.equals("com.teldelor.cheb.bilal.AudioCache.action.DELETE")) {
            fromUrl = intent.getStringExtra("com.teldelor.cheb.bilal.extra.FROM_URI");
            deleteItem(fromUrl);
        }

        // With START_NOT_STICKY, if the process is killed the system does not recreate the service
        // just to deliver a null intent.
        return START_NOT_STICKY;
    }

    /**
     * Returns true when the file is already present or a download was started, and false on a null
     * cache, an empty URL or no fast connection.
     */
    public final boolean requestDownload(final String fromUrl,
                                         boolean overwrite,
                                         boolean isAutoplay) {
        String audioFilename;

        if ((cache == null)
                || (fromUrl == null)
                || (fromUrl.length() == 0)) {
            return false;
        }

        // --- ignore if already cached (file is intact).
        if ((!overwrite) && cache.isCached(fromUrl)) {
            // With overwrite false, a cached item whose file still exists is reported as
            // ALREADY_IN_CACHE and marked READY without any network check; if the file is missing,
            // the request falls through and downloads it again.
            audioFilename = cache.getFilePath(fromUrl);
            if (new File(audioFilename).exists()) {
                cache.setItemStatus(fromUrl, CacheState.READY);
                // --- custom broadcast.
                final Intent intent = new Intent();
                intent.setAction("com.teldelor.cheb.bilal.AudioCache.broadcast.ALREADY_IN_CACHE");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.teldelor.cheb.bilal.extra.FROM_URI", fromUrl);
                intent.putExtra("com.teldelor.cheb.bilal.extra.TO_PATH", audioFilename);
                intent.putExtra("com.teldelor.cheb.bilal.extra.AUTOPLAY", isAutoplay);
                sendBroadcast(intent);
                return true;
            }
        }

        // The connection check comes after the cache check so a file already on disk is still
        // reported when the connection is not fast.
        if (!NetworkChecker.isFastConnection()) {
            return false;
        }

        // --- update audio cache item and set it's status to queued.
        cache.setItemStatus(fromUrl, CacheState.QUEUED);

        // --- make sure the cache directory exists and assign a target file.
        new File(cache.getCacheFolder()).mkdirs();
        // The target path is generated and stored on the item before the intent is built, since
        // TO_PATH is read back from the cache. The mkdirs call above makes sure its folder exists.
        // The item is already QUEUED, so cancelDownload leaves it alone until a DOWNLOADING
        // broadcast moves it on.
        audioFilename = cache.generateFilePath(fromUrl);
        cache.setFilePath(fromUrl, audioFilename);

        // --- initiate download task.
        final Intent requestDownloadIntent = new Intent(this, FileDownloader.class);
        requestDownloadIntent.putExtra("com.teldelor.cheb.bilal.extra.FROM_URI", fromUrl);
        requestDownloadIntent.putExtra("com.teldelor.cheb.bilal.extra.TO_PATH", cache.getFilePath(fromUrl));
        requestDownloadIntent.putExtra("com.teldelor.cheb.bilal.extra.ACCEPT_HEADER", "audio/*");
        requestDownloadIntent.putExtra("com.teldelor.cheb.bilal.extra.AUTOPLAY", isAutoplay);
        // The downloader is always told not to overwrite, whatever the caller's overwrite flag;
        // that flag only controls the cached-file check above.
        requestDownloadIntent.putExtra("com.teldelor.cheb.bilal.extra.OVERWRITE", false);
        final ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
        unacceptableMimeTypes.add("text/html");
        requestDownloadIntent.putStringArrayListExtra("com.teldelor.cheb.bilal.extra.UNACCEPTABLE_MIME_TYPES",
                unacceptableMimeTypes);
        startService(requestDownloadIntent);
        return true;
    }

    /**
     * Only an item in DOWNLOADING gets a cancel intent to FileDownloader; QUEUED and every other
     * status, a null cache and an empty URL do nothing.
     */
    public final void cancelDownload(final String fromUrl) {

        // --- if the item is in queue, do nothing.
        CacheState status;
        if ((cache != null)
                && (fromUrl != null)
                && (fromUrl.length() > 0)) {
            status = cache.getStatus(fromUrl);
            if ((status == CacheState.QUEUED)) {
                return;
            }
            // --- cancel download only if it is in progress.
            if (status == CacheState.DOWNLOADING) {
                final Intent cancelDownloadIntent =
                        new Intent("com.teldelor.cheb.bilal.FileDownloader.action.CANCEL",
                                null,
                                getApplicationContext(),
                                FileDownloader.class);
                cancelDownloadIntent.putExtra("com.teldelor.cheb.bilal.extra.FROM_URI", fromUrl);
                startService(cancelDownloadIntent);
            }
        }
    }

    public final boolean deleteItem(final String fromUrl) {
        String audioFilename;

        // Returns false without touching anything when the cache is null, the URL is empty, the
        // connection is not fast or the item is not cached.
        if ((cache == null)
                || (fromUrl == null)
                || (fromUrl.length() == 0)
                || (!NetworkChecker.isFastConnection())
                || (!cache.isCached(fromUrl))) {
            return false;
        }

        // --- hand an existing audio file to a background task.
        audioFilename = cache.getFilePath(fromUrl);
        if ((audioFilename != null) && (audioFilename.length() > 0)) {
            // An existing file is handed to FileExistsTask with a FileCheckCallback that holds
            // this service, the URL and the path; the outcome arrives through that callback.
            if (new File(audioFilename).exists()) {
                FileExistsTask fileExists;
                fileExists = new FileExistsTask(new FileCheckCallback(this,
                        fromUrl,
                        audioFilename));
                fileExists.execute(audioFilename);
            } else {
                // --- file is gone: mark the item as not cached.
                cache.setItemFlag(fromUrl, false);
                cache.setItemStatus(fromUrl, CacheState.READY);
            }
        }

        // Returns true even when the stored path is empty and nothing was done.
        return true;
    }
}
