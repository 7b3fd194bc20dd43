/*
 * Drives a playlist screen for one audio collection: it builds or loads the playlist, shows it in
 * a list with transport controls, and forwards play, pause, stop, skip, shuffle and repeat
 * requests to a bound AudioService through intents. Non-expandable playlists are built at once
 * from resource arrays, while expandable ones are loaded, expanded and saved by
 * Audio77686_PlaylistManager, whose results arrive as broadcasts to receivers registered in
 * onStart and removed in onStop. This screen's playlist and the service's playlist are separate
 * objects compared with isSamePlaylist, so play-state UI reacts only while the service plays this
 * screen's playlist. Shuffle and repeat modes, list scroll position and track-info dialog state
 * are kept in shared preferences or the instance bundle and read back on the next start.
 */
package com.teldelor.cheb.bilal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio77686 extends SherlockListActivity implements View.OnClickListener {
    private static boolean DEBUG_ENABLED = true;

    /**
     * Static, so one factory is shared by every instance of this activity; onCreate passes it to
     * the action bar setup along with the "classic" name.
     */
    private static ThemeFactory themeHelper = new ThemeFactory();

    /**
     * Stays -1 until onCreate asks ActionBarHelper for the theme; the same id then themes the
     * action bar, updates it in onStart and supplies the app title used as fallback share text.
     */
    int themeId = -1;
    /**
     * Starts as STREAM and is read again from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Display rotation captured at the end of onCreate; -1 remains when the default display could
     * not be obtained.
     */
    private int rotation = -1;

    /**
     * Main-thread handler that track-info error runnables are posted to, so they run after
     * onPrepareDialog has returned rather than inside it.
     */
    private final Handler handler = new Handler();

    // Used for displaying a toast.
    private Toast toast = null;

    /**
     * Root of the track info dialog layout, inflated once in onCreateDialog for id 2, then filled
     * in onPrepareDialog and read for its scroll offset in onSaveInstanceState.
     */
    private View trackInfoView;

    /**
     * Track info strings shown by dialog 2; each is saved to and restored from the instance
     * bundle, and a null or empty value hides that section of the dialog, except the title, which
     * shows a placeholder instead.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * True while the dialog holds fetched info; onPrepareDialog fills dialog 2 only when it is
     * set, and onCreate uses it to choose the maximum file age for loading the playlist.
     */
    boolean showingTrackInfo;
    /**
     * Vertical scroll of the dialog's scroll view, captured in onSaveInstanceState and read back
     * in onCreate with 0 as the default.
     */
    int trackInfoScrollY;

    /**
     * Background task that onStop cancels with interruption and then clears.
     */
    private AsyncTask<?, ?, ?> fetchTask;

    AudioCacheStore cacheStore;

    /**
     * Whether the track arrays describe an expandable playlist; it decides between building the
     * playlist in place and going through the playlist manager, and whether onStop saves and
     * onRestart reloads the playlist.
     */
    private boolean playlistExpandable;
    /**
     * Set in onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainingConfig;
    /**
     * Records a refresh requested before the refresh menu item existed; onCreateOptionsMenu turns
     * it into visible progress once the item is available.
     */
    private boolean refreshInProgress;
    /**
     * Whether the options menu keeps its refresh item; set for expandable playlists in onCreate
     * and carried through the bundle.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;

    // Saved instance state.
    private Parcelable listState;

    /**
     * Name of the shared preferences file for the shuffle and repeat settings, kept apart from the
     * activity preferences that getPreferences returns for list position and player state.
     */
    private static final String PREFS_NAME = "com.teldelor.cheb.bilal.AudioActivity";
    /**
     * Keys under PREFS_NAME; each stores an enum constant's name(), which getRepeatMode and
     * getPlaylistMode turn back into a constant with valueOf.
     */
    private static final String REPEAT_MODE = "REPEAT_MODE";
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";

    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Both connection objects receive this activity; serviceConnection is the one passed to
     * bindService in onStart and playTrack and to unbindService in onStop.
     */
    private ServiceConnection serviceConnection = new PlaybackServiceConnection77686(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection77686(this);

    /**
     * Created and registered in onStart and unregistered and nulled in onStop, so a null field
     * means that receiver is not registered.
     */
    private Audio77686$AudioServiceReceiver audioServiceReceiver;
    private Audio77686$SetRingtoneReceiver ringtoneReceiver;
    private Audio77686$PlaylistManagerReceiver playlistReceiver;

    /**
     * Track info fetch started by onPrepareDialog for dialog 3; onDestroy cancels it with
     * interruption.
     */
    ItemLoadTask infoTask;
    /**
     * Item whose info is being fetched; set before dialog 3 is shown, saved in the bundle under
     * "GettingTrackInfo", and cleared when an asset cannot be opened or the activity is destroyed.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Playback service reference; nearly every action checks it for null, since it is absent
     * before the connection supplies it and is nulled in onDestroy.
     */
    AudioService audioService;
    boolean cacheBound;
    AudioCacheService audioCacheService;

    /**
     * This screen's playlist; it can differ from the playlist the service is playing, which is
     * always read through audioService.getPlaylist().
     */
    Playlist playlist;
    
    boolean blinkVisible = false;

    // The current status text shown as the track title.
    String statusText;

    /**
     * isBound marks a completed binding and bindRequested a bindService call already made; onStart
     * and playTrack bind only when neither blocks it, and onStop unbinds when either is set.
     */
    boolean isBound = false;
    private boolean bindRequested = false;

    // Enables the ringtone context menu item.
    private boolean ringtoneEnabled = true;

    // Enables the notification sound context menu item.
    private boolean notificationSoundEnabled = true;

    // Enables the alarm sound context menu item.
    private boolean alarmSoundEnabled = true;

    // Enables the share context menu item.
    private boolean shareContextEnabled = true;

    // Enables the share action.
    private boolean shareActionEnabled = true;

    /**
     * Added to list positions to get playlist indices in onListItemClick and
     * onContextItemSelected; with its default of 0 a row's position is its playlist index.
     */
    private int listOffset;
    private TextView trackTitleView;
    private TextView totalTimeView;
    TextView currentTimeView;
    SeekBar seekBar;
    /**
     * Asks updateListAdapter to start playback from the first track; it is cleared there after one
     * use and reset to false in onCreate.
     */
    boolean restorePending;

    /**
     * Drives the blinking of the current time through ToggleVisibilityTask77686;
     * startProgressHelper starts it and showCurrentTime stops it.
     */
    ProgressUpdater progressHelper = new ProgressUpdater(new ToggleVisibilityTask77686(this));

    /**
     * Posted on the seek bar with a one second delay by updateSeekBar while the service is
     * playing.
     */
    Runnable seekUpdater = new SeekUpdater77686(this);

    // Builds the "listening to" text for the specified item.
    private String getNowPlayingText(AudioItem item) {
        // Worked example: title "Song", artist "A", no album and year "1999" on a local file give
        // "Song (A, 1999)"; a remote item would add a space and its URI. An item without a title
        // falls back to its URI alone, and a null item or empty result returns "" instead of the
        // formatted string.
        String nowPlayingText = "";
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                nowPlayingText = title;
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = (artist != null && artist.length() > 0) ? true : false;
                boolean hasAlbum = (album != null && album.length() > 0) ? true : false;
                boolean hasYear = (year != null && year.length() > 0) ? true : false;
                
                // Parentheses appear only when at least one of artist, album or year is present,
                // and the present parts are joined with ", " in that fixed order.
                if (hasArtist || hasAlbum || hasYear) {
                    nowPlayingText += " (";
                    if (hasArtist) {
                        nowPlayingText += artist;
                        if (hasAlbum) {
                            nowPlayingText += ", " + album;
                        }
                        if (hasYear) {
                            nowPlayingText += ", " + year;
                        }
                    } else if (hasAlbum) {
                        nowPlayingText += album;
                        if (hasYear) {
                            nowPlayingText += ", " + year;
                        }
                    } else if (hasYear) {
                        nowPlayingText += year;
                    }
                    
                    nowPlayingText += ")";
                }
                
                // Remote items get their URI appended after the metadata, so the text names where
                // the track comes from.
                if (item.isRemote()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += item.getUri();
                }
            } else {
                String filename = item.getUri();
                if (filename != null && filename.length() > 0) {
                    nowPlayingText = item.getUri();
                }
            }
        }
        // Wraps the built text in R.string.listening_to; an empty text returns "" so callers can
        // detect it and substitute their own fallback.
        return nowPlayingText.length() > 0 ? getString(R.string.listening_to, nowPlayingText) : "";
    }

    /**
     * Checks run in order: external storage mounted, playlist present, index valid, item not a
     * live stream, and telephony present when a ringtone is wanted. Each failure shows a long
     * toast and returns before SetRingtoneService is started.
     */
    private void setRingtone(int position, int ringtoneType) {
        AudioItem item;
        String externalState = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(externalState)) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }
        
        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                item = playlist.getItem(position);
            } else {
                item = null;
            }
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    return;
                }
                
                // Bail if the device has no telephony and a ringtone was selected.
                if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    return;
                }
                
                // The work itself is done by SetRingtoneService; its RINGTONE_SET and ERROR
                // broadcasts come back through ringtoneReceiver, registered in onStart. The
                // playlist folder goes along with the item and the type.
                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.teldelor.cheb.bilal.SetRingtoneService.AUDIO_ITEM", item);
                intent.putExtra("com.teldelor.cheb.bilal.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                intent.putExtra("com.teldelor.cheb.bilal.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                startService(intent);
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to read Audio77686_playlist.json; the outcome arrives as a
     * PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or ERROR broadcast to playlistReceiver. fileMaxAge is
     * in milliseconds, for example DateUtils.DAY_IN_MILLIS from onRestart, or 0 from onCreate
     * while track info is being restored.
     */
    private void loadPlaylist(long fileMaxAge) {
        // Load the playlist in the Playlist Manager from its JSON file.
        Intent intent = new Intent("com.teldelor.cheb.bilal.Audio77686.PlaylistManager.action.LOAD", null, this, Audio77686_PlaylistManager.class);
        intent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILENAME", "Audio77686_playlist.json");
        intent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.MAX_AGE_MILLISECS", fileMaxAge);
        startService(intent);
    }
    
    /**
     * Creates the adapter on first use and otherwise swaps the playlist into the existing one, so
     * the list keeps a single adapter across reloads. A null listView makes the whole method do
     * nothing.
     */
    void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio77686));
            } else {
                // Repopulate the list.
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restores the scroll position written by savePlaybackPosition: listIndex is the first
            // visible row and listTop that row's pixel offset, both 0 when nothing was saved.
            SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
            if (settings != null) {
                int index = settings.getInt("listIndex", 0);
                int top = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            
            // On a pending restore, start from the first track unless the service
            // is paused on this playlist.
            if (restorePending && playlist != null && audioService != null) {
                // Example: a stopped service starts track 0; a service paused on another playlist
                // also starts track 0; a service paused on this playlist, or playing, starts
                // nothing. restorePending is cleared either way, so this runs at most once per
                // request.
                boolean playingCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !playingCurrentPlaylist)) {
                    playTrack(0);
                }

                restorePending = false;
            }
        }
    }

    /**
     * SEQUENTIAL and any unexpected order show the off icon and only SHUFFLE shows the on icon; a
     * missing indicator view is ignored.
     */
    private void updateShuffleIndicator(PlayOrder playOrder) {
        ImageView indicatorImage = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicatorImage != null) {
            switch (playOrder) {
            case SEQUENTIAL:
                indicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            
            case SHUFFLE:
                indicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
            
            default:
                // Shouldn't ever get here so just default to off.
                indicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }
    
    /**
     * Applies the order to both playlists, updates the icon, persists it and optionally toasts; a
     * null or empty toastText gives no toast, which is how the options menu calls it.
     */
    private void setShuffleMode(PlayOrder playOrder, String toastText) {
        // Update the playlist.
        if (playlist != null) {
            playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        
        // Update the service.
        Playlist servicePlaylist = null;
        
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                boolean needsShuffle = true;
                if (playlist != null) {
                    // Shuffle the service playlist if it doesn't match the activity playlist.
                    needsShuffle = !servicePlaylist.hasSameOrder(playlist);
                }
                // After the activity playlist was just shuffled, hasSameOrder lets the service
                // keep that same order instead of reshuffling, so indices line up between the two;
                // with no activity playlist the service always reshuffles.
                if (needsShuffle) {
                    servicePlaylist.shuffle();
                }
            }
        }

        // Update the indicator.
        updateShuffleIndicator(playOrder);
        
        // Persist the setting.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                // Stored by enum name; getPlaylistMode reads it back with valueOf, so a stored
                // name that no longer matches a PlayOrder constant makes that read throw.
                editor.putString(PLAYLIST_MODE, playOrder.name());
                editor.commit();
            }
        }

        // Pop-up a toast.
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * OFF, ONE_TRACK and ALL_TRACKS each have their own icon; the default branch shows the off
     * icon too, and a missing view is ignored.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView indicatorImage = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicatorImage != null) {
            switch (repeatMode) {
            case OFF:
                indicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;

            case ONE_TRACK:
                indicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;

            case ALL_TRACKS:
                indicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;

            default:
                // Shouldn't ever get here. Just set it to off.
                indicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * Unlike shuffle, the repeat mode is set on the service itself rather than on the service's
     * playlist, and on this playlist; then the icon, the preference and the optional toast follow.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
        
        // Persist the setting.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE, repeatMode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Reuses one Toast, so rapid mode changes replace the visible text instead of queueing a new
     * toast each time; null or empty messages are ignored.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * The pause button shows only when isPlaying is true and the service plays this screen's
     * playlist; in every other case the play button shows. Both buttons are looked up once and
     * kept in fields.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean isPlayingCurrentPlaylist = isPlaying && isPlayingCurrentPlaylist();
        
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlayingCurrentPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlayingCurrentPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // Whether the cache service holds a file for the given URI.
    boolean isCached(String uri) {
        // Checks the file system at the path the cache service maps the URI to; returns false
        // without a bound cache service or with a null or empty URI.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }
    
    /**
     * Selects the index, hands this playlist to the service with a reset state and auto-resume
     * off, then starts the service with its play action and TRACK_INDEX. Nothing is sent when the
     * adapter has no item at that index or the service is not yet available.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        
        // Needs the list adapter set by updateListAdapter; getItem on a null adapter would throw
        // here.
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.resetState();
                audioService.setAutoResume(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.teldelor.cheb.bilal.extra.TRACK_INDEX", index);
                startService(intent);
                
                // Clearing the cached title view makes the next updateSeekBar set the title from
                // the service's now-playing text.
                trackTitleView = null;

                // Without a binding, one is requested with the same play intent; with a binding
                // the seek bar, times and buttons are refreshed at once.
                if (!isBound) {
                    bindRequested = true;
                    bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();        
                }
            }
        }
    }

    // Gives the service the new playlist while keeping its current track selected.
    void updateServicePlaylist(Playlist newPlaylist) {
        // Worked example: the service plays item X at index 2, and the new playlist has one track
        // inserted in front, so X is at 3. newPlaylist.getItem(2) is not X, so indexOf finds 3,
        // falling back to a URI match, and 3 becomes the new current index. An item found nowhere
        // leaves the index at -1, which isValidIndex rejects.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service's playlist has the same content as this screen's current
                // playlist, the index remapping is skipped and only the player state is copied.
                if (!servicePlaylist.contentEquals(playlist)) {
                    // A service playing a playlist unrelated to the new one is left untouched.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Carries the service's player state over to the new playlist before it replaces
                // the old one.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // Also reached when the service had no playlist at all, so the new playlist is
            // installed as is.
            audioService.setPlaylist(newPlaylist);
            audioService.resetState();
        }
    }

    private void setTotalTime(String timeText) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(timeText);
        }
    }

    /**
     * Maps the three RingtoneManager types to display strings and throws IllegalArgumentException
     * for any other value; setRingtone uses it only to fill failure messages.
     */
    private String getRingtoneTypeName(int ringToneType) {
        String ringtoneTypeName;
        switch(ringToneType) {
        case RingtoneManager.TYPE_RINGTONE:
            ringtoneTypeName = getString(R.string.ringtone);
            break;
        
        case RingtoneManager.TYPE_NOTIFICATION:
            ringtoneTypeName = getString(R.string.notification_sound);
            break;
        
        case RingtoneManager.TYPE_ALARM:
            ringtoneTypeName = getString(R.string.alarm_sound);
            break;
        
        default:
            throw new IllegalArgumentException("Invalid type: " + ringToneType);
        }

        return ringtoneTypeName;
    }

    void setCurrentTime(String timeText) {
        // The view is looked up on first use and kept; a layout without it turns the call into a
        // no-op.
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    // Stops the blinking of the current time and leaves it visible.
    void showCurrentTime() {
        // Does nothing when either the helper or the time view is missing, so the time keeps its
        // current visibility in that case.
        if (progressHelper != null && currentTimeView != null) {
            progressHelper.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    // Sets the track title in the currently loaded interface.
    final void setTrackTitle(String titleText) {
        // statusText is updated even when no title view exists, so onSaveInstanceState can carry
        // the text across recreation.
        statusText = titleText;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(titleText);
        }
    }

    // Called to start playlist expansion.
    final void expandPlaylist() {
        // Builds a bare playlist from path, source, modes and owner and hands it to the manager
        // through a static setter, since the intent carries only resource ids, the JSON file name
        // and a save-after-expanding flag. Completion is reported by a PLAYLIST_EXPANDED or ERROR
        // broadcast.
        Intent intent = new Intent("com.teldelor.cheb.bilal.Audio77686.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio77686_PlaylistManager.class);
        Playlist playlist = new PlaylistExpander(this).setPath("Audio77686/playlist_511975_532887_77686").setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
        if (playlist != null) {
            // Set the playlist for the Playlist Manager to expand.
            Audio77686_PlaylistManager.setPlaylist(playlist);

            // Send an intent telling the Playlist Manager to expand the playlist.
            intent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILES_RES_ID", R.array.Audio77686_track_files);
            intent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio77686_track_titles);
            intent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio77686_track_descriptions);
            intent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio77686_track_types);
            intent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILENAME", "Audio77686_playlist.json");
            intent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            // Shows progress now, or defers it to onCreateOptionsMenu when the refresh item does
            // not exist yet.
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            
            // Refresh the list with the current playlist.
            updateListAdapter(getListView());
        }
    }


    // Gets the current repeat mode.
    final RepeatMode getRepeatMode() {
        // The stored preference wins and defaults to OFF when nothing was saved; a stored name
        // matching no constant makes valueOf throw. The playlist, then the service, then OFF are
        // consulted only when no preferences object is returned.
        RepeatMode repeatMode = null;
        
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            repeatMode = RepeatMode.valueOf(settings.getString(REPEAT_MODE, RepeatMode.OFF.name()));
        }

        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    // Gets the current playlist mode.
    final PlayOrder getPlaylistMode() {
        // Same resolution as getRepeatMode: the stored name, with SEQUENTIAL as default, then the
        // playlist, the service and SEQUENTIAL when no preferences object is returned.
        PlayOrder playlistMode = null;
        
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            playlistMode = PlayOrder.valueOf(settings.getString(PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
        }

        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlayOrder();
            } else if (audioService != null) {
                playlistMode = audioService.getPlayOrder();
            } else {
                playlistMode = PlayOrder.SEQUENTIAL;
            }
        }

        return playlistMode;
    }

    // Persist the list scroll position and the playlist state in the preferences.
    private void savePlaybackPosition() {
        // Saves the first visible row and its top pixel offset, which is negative when that row is
        // partly scrolled off; updateListAdapter restores both with setSelectionFromTop. An empty
        // list saves a top of 0.
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = 0;
        if (view != null) {
            top = view.getTop();
        }

        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                // Player state and current track are written only when a playlist exists; commit
                // writes synchronously before returning.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    // Tests if the service is playing the current playlist.
    final boolean isPlayingCurrentPlaylist() {
        // False when either the service or this playlist is missing, which every caller relies on
        // before reaching into the service.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE means none,
     * which hides the ringtone menu entry and blocks setting a ringtone.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    // Builds the sharing intent for the current track.
    private Intent createShareIntent() {
        // Prefers the service's now-playing text when the service is prepared, skipping the
        // no_track placeholder; otherwise it uses the selected playlist item. Example: service
        // text "Song" for a remote item at URI u gives the listening_to string for "Song", a
        // space, then u.
        String shareText = "";
        
        if (audioService != null && audioService.isPrepared()) {
            // Shares the track the service is playing.
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0) {
                if (!title.equals(getString(R.string.no_track))) {
                    shareText = getString(R.string.listening_to, title);
                }
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.isRemote()) {
                    if (shareText.length() > 0) {
                        shareText += " ";
                    }
                    shareText += item.getUri();
                }
            }
        } else if (playlist != null) {
            // Shares the currently selected track.
            if (playlist.getCurrentIndex() != -1) {
                shareText = getNowPlayingText(playlist.getCurrentItem());
            }
        }
        
        // Both sources can yield nothing, for example with no prepared service and no selected
        // track, so the app title is shared instead.
        if (shareText.length() == 0) {
            // No track text, fall back to a generic one.
            shareText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
        }
        
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);

        return intent;
    }

    /**
     * refreshInProgress is true only while waiting for the menu item; once the item exists its
     * action view becomes an indeterminate progress layout and the flag is cleared.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    // Puts the seek bar and the current time back to the start.
    void resetSeekBar() {
        // The seek bar is looked up again if onStop cleared it; the time text is reset even when
        // no seek bar is found.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Clears both the progress view and any deferred request; onStop calls it too, so progress
     * never outlives a visible screen.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    // Updates the seek bar, the times and the play/pause buttons from the service.
    final void updateSeekBar() {
        // The seek bar is looked up on every call because onStop clears the field. It is enabled
        // only while the service plays this screen's playlist and disabled otherwise.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingCurrentPlaylist()) {
                 seekBar.setEnabled(true);
                 if (audioService.isPrepared()) {
                    // The bar's maximum and progress use the service's duration and position
                    // values, which TimeFormat formats directly; -1 from the service shows as
                    // 0:00.
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int currentPosition = audioService.getCurrentPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormat.format(currentPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int totalDuration = audioService.getDuration();
                    if (totalDuration != -1) {
                        setTotalTime(TimeFormat.format(totalDuration));
                    } else {
                        setTotalTime("0:00");
                    }

                    // seekUpdater is posted only while playing, so a paused or prepared-but-idle
                    // track leaves the bar where it is.
                    if (audioService.isPlaying()) {
                        // Refresh the seek bar position after one second.
                        seekBar.postDelayed(seekUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                
                // A new change listener is attached on every update, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener77686(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else  {
                seekBar.setEnabled(false);
             }
        }
    }

    /**
     * The playlist is handed to the manager through its static setter before the SAVE intent is
     * sent; the result arrives as a PLAYLIST_SAVED or ERROR broadcast.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.teldelor.cheb.bilal.Audio77686.PlaylistManager.action.SAVE", null, this, Audio77686_PlaylistManager.class);
        intent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILENAME", "Audio77686_playlist.json");
        Audio77686_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    void startProgressHelper() {
        if (progressHelper != null) {
            progressHelper.start();
        }
    }

    /**
     * Both indicators read the persisted modes, so they show the saved settings even before a
     * playlist has loaded.
     */
    void updateIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // LifecycleHelper sees the back press before the default handling finishes the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Routes control clicks by view id; a null view is ignored.
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play gives the service this playlist and resumes at its current index, or 0
                    // without a playlist, with PLAYER_TYPE 0.
                    audioService.setPlaylist(playlist);
                    audioService.resetState();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int index = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.teldelor.cheb.bilal.extra.TRACK_INDEX", index);
                    intent.putExtra("com.teldelor.cheb.bilal.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                // Pause and stop only send the action to the service; nothing changes locally.
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }   
            } else if (id == R.id.prev) {
                // Let the service skip back if it plays this playlist;
                // otherwise just move the selection.
                boolean isPlayingCurrentPlaylist = isPlayingCurrentPlaylist();

                // When the service plays a different playlist, prev and next only move this
                // playlist's selection and redraw the list, without starting playback.
                if (isPlayingCurrentPlaylist) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToPrevious();

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                // Let the service skip ahead if it plays this playlist;
                // otherwise just move the selection.
                boolean isPlayingCurrentPlaylist = isPlayingCurrentPlaylist();

                if (isPlayingCurrentPlaylist) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles between the two orders based on the persisted mode and toasts the new
                // state.
                PlayOrder playOrder = getPlaylistMode();
                if (playOrder == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Each click advances OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS, and ALL_TRACKS
                // back to OFF, with a toast for each.
                RepeatMode repeatMode = getRepeatMode();
                
                switch (repeatMode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                }
            }
            
        }
    }

    /**
     * Item ids hold the list position set by onCreateContextMenu, so adding listOffset yields the
     * playlist index, and the group id picks the action. An id of -1, or an unknown group, goes to
     * the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;

        int itemId = item.getItemId();
        if (itemId != -1) {
            int position = itemId + listOffset;
            handled = true;
            
            switch (item.getGroupId()) {
            // Groups 11 and 12 both download a cacheable item that is not a live stream, the first
            // with autoplay on and the second off; with the cache service bound the request goes
            // straight to it, otherwise through a DOWNLOAD intent.
            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isCacheable()) {
                        if (!audioItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.requestDownload(audioItem.getUri(), false, true);                        
                            } else {
                                // Ask the cache service to download the file and play it.
                                Intent intent = new Intent("com.teldelor.cheb.bilal.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.teldelor.cheb.bilal.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.teldelor.cheb.bilal.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                }
                break;

            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isCacheable()) {
                        if (!audioItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.requestDownload(audioItem.getUri(), false, false);                        
                            } else {
                                // Ask the cache service to download the file without playing it.
                                Intent intent = new Intent("com.teldelor.cheb.bilal.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.teldelor.cheb.bilal.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.teldelor.cheb.bilal.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                }
                break;

            case 13:
                // Cancelling needs the bound cache service and a playlist; without them the
                // request is dropped.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;

            // Groups 14 and 15 both play the item at that position.
            case 14:
                playTrack(position);
                break;

            case 15:
                playTrack(position);
                break;

            case 16:
                // Pause if this item is the one being played.
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                    if (playlist.isCurrentIndex(position)) {
                        audioService.resetState();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }                    
                }
                break;

            case 17:
                // Stop if this item is the one being played.
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                    if (playlist.isCurrentIndex(position)) {
                        audioService.resetState();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }                    
                }
                break;

            case 18:
                if (audioService != null && playlist != null) {
                    boolean refresh = false;
                    
                    // Rewind if this item is the one being played.
                    if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                        if (playlist.isCurrentIndex(position)) {
                            audioService.resetState();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            refresh = true;
                        }                    
                    }

                    // Reset the saved position of the item.
                    if (audioCacheService != null) {
                        // The cached playback position is reset even when the item is not playing,
                        // and the list is redrawn when either reset took place.
                        audioCacheService.setItemPosition(playlist.getUri(position), 0);
                        refresh = true;
                    }

                    if (refresh) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        // Deletes the cached file through the bound cache service or, without it,
                        // through a DELETE intent.
                        if (audioCacheService != null) {
                            // Tell the cache service to delete the cached file.
                            audioCacheService.deleteItem(audioItem.getUri());                        
                        } else {
                            Intent intent = new Intent("com.teldelor.cheb.bilal.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.teldelor.cheb.bilal.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;

            case 6:
                // Track info.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        // Stores the item and shows dialog 3, whose onPrepareDialog starts the
                        // info fetch.
                        pendingTrackInfoItem = audioItem;
                        showDialog(3);
                    }
                }
                break;

            case 1:
                // Groups 1 to 3 set the item as ringtone, notification sound or alarm sound, each
                // gated by its own flag.
                if (ringtoneEnabled) {
                    setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;
                
            case 2:
                if (notificationSoundEnabled) {
                    setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
                
            case 3:
                if (alarmSoundEnabled) {
                    setRingtone(position, RingtoneManager.TYPE_ALARM);
                }
                break;
                
            case 4:
                // Shares one item's text, falling back to the generic app-title text when the item
                // yields none; a missing playlist or item shows an error toast instead.
                if (shareContextEnabled) {
                    Intent intent = null;    
                    
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            String shareText = getNowPlayingText(audioItem);
                            if (shareText.length() == 0) {
                                // No track text, fall back to a generic one.
                                shareText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
                    
            default:
                handled = super.onContextItemSelected(item);
                break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Builds the UI, restores saved dialog and refresh state, then gets a playlist in one of three
     * ways: built directly from resources, loaded by the playlist manager, or awaited from a load
     * the manager already has running.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated controls keep the ids from the music_controls layout, so the
            // findViewById calls below for play, pause and the rest can find them.
            stub.setInflatedId(View.NO_ID);

            View musicControls = stub.inflate();
            if (musicControls == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackView = (TextView) musicControls.findViewById(R.id.track_title);
                if (trackView != null) {
                    // A color string that ColorParser rejects leaves the default text color.
                    try {
                        int trackColor = ColorParser.parse("#bebebe");
                        trackView.setTextColor(trackColor);
                    } catch(IllegalArgumentException e) {
                    }
                }
            }
        }

        
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        
        View shuffleIndicatorBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicatorBox != null) {
            shuffleIndicatorBox.setOnClickListener(this);
        }
        
        View repeatIndicatorBox = findViewById(R.id.indicator_repeat_box);
        if (repeatIndicatorBox != null) {
            repeatIndicatorBox.setOnClickListener(this);
        }
        
        // -1 means the theme is not resolved yet.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.create(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        
        ListView listView = getListView();
        // Registering the list is what makes long presses call onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(), R.drawable.audio77686_background_image);
        }

        // Tint the background behind the list.
        View frostingImage = findViewById(R.id.background_frosting);
        if (frostingImage != null) {
            int frostingColor = 0x7F333333;
            frostingImage.setBackgroundColor(frostingColor);
        }

        boolean restoringTrackInfo;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            // Track info is pending if it was showing or still being fetched.
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // Track info counts as being restored when a fetch was pending or the dialog was
            // showing; for example, a pending item with showingTrackInfo false still gives true.
            restoringTrackInfo = pendingTrackInfoItem != null ? true : showingTrackInfo;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // Restore the state of the refresh action (applied when the options menu is created).
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

            // Restore whether or not this is an expandable playlist.
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        
        } else {
            restoringTrackInfo = false;
        }

        // Cleared here, so updateListAdapter below never starts playback on its own during
        // creation.
        restorePending = false;
        // If the manager is not already loading, this screen starts its own load or build;
        // otherwise it waits for the manager's broadcast.
        if (!Audio77686_PlaylistManager.isLoading(this)) {
            // Check whether this is an expandable list.
            playlistExpandable = Playlist.isExpandable(this,
                R.array.Audio77686_track_types, R.array.Audio77686_track_files);
            
            if (playlistExpandable) {
                // A normal start loads the saved file with a one-day maximum age; while track info
                // is being shown or restored, 0 is passed instead.
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? DateUtils.DAY_IN_MILLIS : 0L);
                needRefreshAction = true;
            } else {
                PlaylistExpander expander = new PlaylistExpander(this);

                // Non-expandable playlists are built at once from the four track arrays and listed
                // without involving the manager.
                playlist = expander.setPath("Audio77686/playlist_511975_532887_77686")
                    .setResources(this, R.array.Audio77686_track_files, R.array.Audio77686_track_titles,
                        R.array.Audio77686_track_descriptions, R.array.Audio77686_track_types)
                    .setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName()).build();
                updateListAdapter(listView);
            }
        } else {
            // Check whether this is an expandable list.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio77686_track_types, R.array.Audio77686_track_files);
                needRefreshAction = playlistExpandable;
            }
            
            if (Audio77686_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }

        }

        // Hardware volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        UiHelper.init(this);

        // Remember the screen rotation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The display may be null, in which case rotation keeps -1.
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Menu items use the raw list position as item id and the action as group id;
     * onContextItemSelected adds listOffset back. Nothing is added without a playlist or for an
     * invalid position.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final int position = info.position + listOffset;

        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                AudioItem item = playlist.getItem(position);
                if (item != null) {
                    // Set the context menu header.
                    menu.setHeaderTitle(item.getTitle());

                    // Add the Track Info menu item.
                    menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
                } else {
                    // Set the context menu header.
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
    
                // The ringtone entry needs both its flag and telephony on the device.
                if (ringtoneEnabled && hasTelephony()) {
                    menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                }

                if (notificationSoundEnabled) {
                    menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
                }

                if (alarmSoundEnabled) {
                    menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }

                if (shareContextEnabled) {
                    // Add the Share menu item.
                    menu.add(4, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Dialog ids: 0 about, 2 track info, 3 indeterminate progress while info is fetched; other ids
     * go to the superclass. A managed dialog is created once and reused, with onPrepareDialog
     * refreshing it before each show.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
        case 0:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;

        case 2:
            // Track info dialog.
            LayoutInflater inflater = LayoutInflater.from(this);
            // Kept in trackInfoView because onPrepareDialog and onSaveInstanceState read the same
            // view later.
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

            dialog = new AlertDialog.Builder(this).setTitle(
                R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(
                android.R.string.ok, new DismissListener77686(this)).setOnCancelListener(
                new CancelListener77686(this)).create();
            break;

        case 3:
            // Create a progress dialog for use while getting track info.
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new ProgressCancelListener77686(this));
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }
    
        return dialog;
    }

    /**
     * Inflates the audio menu, then the default menu; the share provider gets a fresh intent from
     * createShareIntent each time the menu is built, and the refresh item stays only when
     * needRefreshAction is set.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {    
        MenuInflater inflater = getSupportMenuInflater();

        // Set the layout of the menu.
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // Set up the share action.
        if (shareActionEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareProvider =
                    (ShareActionProvider) item.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);

        // Save the refresh item so we can update its display later.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // Applies a refresh progress that was requested before the menu existed.
            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any info fetch with interruption, drops the service and item references, and clears
     * the background image's drawables so they are not held past the activity.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;

        // Release the background image.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Negative indices are ignored; the superclass is called either way.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * handled stays false for shuffle selections and for repeat selections without a playlist, so
     * ActionBarHelper and then the superclass still receive the item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle all of the possible menu actions.
        boolean handled = true;
        
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            break;
        
        case R.id.refresh:
            // The scroll position is saved before expanding so the refreshed list can return to
            // it.
            savePlaybackPosition();
            expandPlaylist();
            break;
        
        case R.id.share:
            startActivity(createShareIntent());
            break;
            
        case R.id.shuffle_mode_on:
            setShuffleMode(PlayOrder.SHUFFLE, null);
            handled = false;
            break;

        case R.id.shuffle_mode_off:
            setShuffleMode(PlayOrder.SEQUENTIAL, null);
            handled = false;
            break;

        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
            } else {
                handled = false;
            }
            break;

        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
            } else {
                handled = false;
            }
            break;

        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
            } else {
                handled = false;
            }
            break;

        case R.id.goto_current_track:
            if (playlist != null) {
                // Jumps to the service's current index only when the service plays this playlist;
                // the break inside the if skips the toast, and every other path shows
                // no_current_track.
                int index = isPlayingCurrentPlaylist() ? audioService.getPlaylist().getCurrentIndex() : -1;
                if (playlist.isValidIndex(index)) {
                    getListView().setSelection(index);
                    break;
                }
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            break;
        
        default:
            handled = false;
            break;
        }
                
        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Position and player state are saved on every pause; retainingConfig is cleared here and set
     * again by onRetainNonConfigurationInstance.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        savePlaybackPosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Fills the track info dialog, or starts the background task
        // that fetches the track info.
        super.onPrepareDialog(id, dialog);

        // Dialog 2 is filled from the trackInfo fields only when showingTrackInfo is set. For
        // artist, album, year, shoutcast and description, the heading, separator line and text are
        // shown together when the value is non-empty and hidden together otherwise.
        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView textView;
                    boolean hasText;
                    
                    textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            textView.setText(trackInfoTitle);
                        } else {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    hasText = false;
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                        hasText = true;
                    }
                    if (!hasText) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    hasText = false;
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                        hasText = true;
                    }
                    if (!hasText) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    hasText = false;
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                        hasText = true;
                    }
                    if (!hasText) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    hasText = false;
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                        hasText = true;
                    }
                    if (!hasText) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    hasText = false;
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);

                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The runnable is posted on the scroll view, so it runs after this
                                // method has set the dialog's text.
                                scrollView.post(new ScrollRunnable77686(this, scrollView));
                            }
                        }
                        hasText = true;
                    }
                    if (!hasText) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 picks a fetch task by item type: live streams use RingtoneTask with a
            // metadata callback, assets an AssetInfoTask on an opened descriptor, and everything
            // else a UrlInfoTask on the URI. Each task is stored in infoTask so onDestroy can
            // cancel it.
            AudioItem item = pendingTrackInfoItem;
            if (item != null) {
                    if (item.getType().isLiveStream()) {
                        MetadataDialogCallback77686 callback = new MetadataDialogCallback77686(this, item);
                        RingtoneTask infoTask = new RingtoneTask(callback);
                        this.infoTask = infoTask;
                        infoTask.execute(item.getUri());
                    } else {
                        InfoCallback77686 callback = new InfoCallback77686(this, item);
                        if (item.isAsset()) {
                            AssetInfoTask infoTask = new AssetInfoTask(callback);
                            this.infoTask = infoTask;
                            try {
                                String fileName = item.getUri();
                                
                                // Prepend the playlist's asset folder, if any.
                                String assetPath = playlist != null ? playlist.getFolder() : null;
                                if (assetPath != null && !"".equals(assetPath)) {
                                    fileName = assetPath + "/" + fileName;
                                }
                                AssetFileDescriptor assetFile = getAssets().openFd(fileName);
                                infoTask.execute(assetFile);
                            } catch (IOException e) {
                                // If the asset cannot be opened, the task and pending item are
                                // cleared and the error runnable is posted to run after this
                                // method returns.
                                e.printStackTrace();
                                this.infoTask = null;
                                pendingTrackInfoItem = null;
                                
                                // Report the error asynchronously.
                                if (handler != null) {
                                    handler.post(new ErrorRunnable77686(this, item));
                                }                    
                            }
                        } else {
                            UrlInfoTask infoTask = new UrlInfoTask(callback);
                            this.infoTask = infoTask;
                            infoTask.execute(item.getUri());
                        }
                    }
            } else {
                // Without a pending item a runnable is posted instead of starting a task.
                if (handler != null) {
                    handler.post(new NullItemRunnable77686(this));
                }                    
            }
        }
    }

    /**
     * Checks the submenu entries that match the persisted modes: shuffle_mode_on for any order
     * other than SEQUENTIAL, and the repeat entry for OFF, ONE_TRACK or ALL_TRACKS.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Check the selected repeat mode and playlist mode.
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                int id = R.id.shuffle_mode_off;
                
                PlayOrder playOrder = getPlaylistMode();
                if (playOrder != PlayOrder.SEQUENTIAL) {
                    id = R.id.shuffle_mode_on;
                }
                item = subMenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                int id = R.id.repeat_mode_off;
                
                RepeatMode repeatMode = getRepeatMode();
                if (repeatMode != null) {
                    switch (repeatMode) {
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;
                    
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    }
                }
                item = subMenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reload or re-expand an expandable playlist.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Audio77686_PlaylistManager.loadStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restore the list position.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and then cleared, so a later resume keeps the user's current scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        
        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that a configuration change is carrying this instance across; onPause clears the
        // flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The keys written here are read back in onCreate or onRestoreInstanceState; the pending
        // item is written only when non-null.
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);

        if (pendingTrackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo",
                pendingTrackInfoItem);
        }
        
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is written only while the dialog is showing; otherwise no
        // TrackInfoScrollY is stored and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY); 
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);

        // Save the track info.
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

        // Save the state of the refresh action (applied when the options menu is created).
        savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);

        // Save whether or not this is an expandable playlist.
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        // Save the status text.
        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service, registers the three receivers and refreshes the seek bar; onStop
     * undoes each step, so each start pairs with one stop.
     */
    @Override
    protected void onStart() {
        super.onStart();
    
        LifecycleHelper.onStart(this);
        
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getPlayerType(this);

        // Bind the audio service.
        if (!isBound && !bindRequested) {
            // bindRequested blocks a second bindService while the first is in progress; the START
            // intent carries PLAYER_TYPE 0.
            bindRequested = true;
            Intent startIntent = new Intent("com.teldelor.cheb.bilal.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.teldelor.cheb.bilal.extra.PLAYER_TYPE", 0);
            bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        
        // Create the audio service receiver.
        if (audioServiceReceiver == null) {
            // Service broadcasts for state, now-playing text, position, track changes and errors
            // go to audioServiceReceiver.
            IntentFilter filter = new IntentFilter("com.teldelor.cheb.bilal.broadcast.STATE_CHANGED");
            filter.addAction("com.teldelor.cheb.bilal.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.teldelor.cheb.bilal.broadcast.POSITION_CHANGED");
            filter.addAction("com.teldelor.cheb.bilal.broadcast.TRACK_CHANGED");
            filter.addAction("com.teldelor.cheb.bilal.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            
            audioServiceReceiver = new Audio77686$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        // Create the set ringtone service receiver.
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.teldelor.cheb.bilal.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.teldelor.cheb.bilal.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            
            ringtoneReceiver = new Audio77686$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        // Create the playlist manager receiver.
        if (playlistReceiver == null) {
            // Playlist manager results for load, save and expand reach this screen through
            // playlistReceiver.
            IntentFilter filter = new IntentFilter("com.teldelor.cheb.bilal.Audio77686.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.teldelor.cheb.bilal.Audio77686.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.teldelor.cheb.bilal.Audio77686.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.teldelor.cheb.bilal.Audio77686.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.teldelor.cheb.bilal.Audio77686.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            
            playlistReceiver = new Audio77686$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // Until audioService is available this leaves the seek bar disabled.
        updateSeekBar();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving, then releases the fetch
     * task, the binding, the receivers and the cached views.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Save the playlist.
        if (playlistExpandable) {
            if (!Audio77686_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }

        if (fetchTask != null) {
            fetchTask.cancel(true);
            fetchTask = null;
        }
        
        // Unbinds whether the bind completed or was only requested; both flags are reset so the
        // next onStart binds again.
        if (isBound || bindRequested) {
            unbindService(serviceConnection);
            isBound = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Cached views are dropped so the next start looks them up again.
        trackTitleView = null;
        seekBar = null;
        
        hideRefreshProgress();

        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

}
