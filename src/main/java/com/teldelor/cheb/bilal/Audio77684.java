/*
 * Runs an Android list screen that shows a playlist of audio tracks and drives a separately
 * running AudioService for playback. At creation the playlist is either built straight from
 * resource arrays or requested from the Audio77684_PlaylistManager service, which is told to load,
 * expand or save a JSON file. onStart binds to the playback service and registers three broadcast
 * receivers, and onStop undoes both. Buttons, list taps and menus become intents started against
 * the service class. Shuffle and repeat choices go to a shared preferences file and to both the
 * activity's and the service's playlist. Static helpers that take the activity as an argument
 * expose private steps to the receiver, connection and task classes.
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
import android.media.AudioManager;
import android.media.RingtoneManager;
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

/**
 * A single onClick handles the transport buttons and the two mode indicator boxes, telling them
 * apart by view id.
 */
public class Audio77684 extends SherlockListActivity implements
		View.OnClickListener {
	/**
	 * The load, expand and save intents all carry this one name, so the manager reads and writes
	 * the same file in every case.
	 */
	static final private String PLAYLIST_FILENAME = "Audio77684_playlist.json";
	private static final String THEME = "classic";
	/**
	 * Starting value for the five option flags below; the flags are per instance, but they all
	 * copy this one static value.
	 */
	private static boolean defaultEnabled = true;	// Default setting for options
	private static ThemeFactory themeFactory = new ThemeFactory();
	/**
	 * -1 means not yet resolved; onCreate replaces it from ActionBarHelper only while it still
	 * holds -1.
	 */
	int themeId = -1;
	
    /**
     * The playlist shown in the list; it can be null until it is built or loaded, so every user of
     * it checks for null first.
     */
    Playlist playlist;
	private PlayerType playerType = PlayerType.STREAM;
    /**
     * When this is null, download and delete requests fall back to intents started against
     * AudioCacheService, and isCached reports false.
     */
    AudioCacheService audioCacheService;
	AudioCacheStore cacheStore;
	
    /**
     * One toast is reused, so a new status message replaces the text of the one on screen rather
     * than queuing another.
     */
    private Toast statusToast = null;
	/**
	 * Null until a connection supplies it, and set back to null in onDestroy; most controls do
	 * nothing while it is null.
	 */
	AudioService audioService;
	boolean serviceBound = false;
	/**
	 * Set when a bind is issued so onStart does not bind a second time while a connection is still
	 * pending; onStop unbinds when either this or serviceBound is set, and clears both.
	 */
	private boolean bindRequested = false;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	/**
	 * Found lazily; setting it to null forces the next setTrackTitle or refreshSeekBar to look it
	 * up again, and refreshSeekBar writes the title only while it is null.
	 */
	private TextView titleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Null before the options menu exists or when the refresh item was removed; showProgress then
	 * records the request in progressWhenReady.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Each receiver field is non-null exactly while that receiver is registered, which is how
	 * onStart and onStop avoid double registration.
	 */
	private Audio77684$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio77684$AudioServiceReceiver audioServiceReceiver;
	private Audio77684$SetRingtoneReceiver ringtoneReceiver;

	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheStateUpdateTask77684 cacheUpdateTask;
	/**
	 * The inflated content of the track info dialog, kept so onPrepareDialog can fill it and
	 * onSaveInstanceState can read its scroll offset.
	 */
	private View trackInfoView;
	/**
	 * Scroll offset of the track info text, saved and restored across instance state and applied
	 * by a task posted from onPrepareDialog.
	 */
	int trackInfoScrollY;

	/**
	 * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	static final int DIALOG_ABOUT = 0;
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_WAIT_FOR_TRACK_INFO = 3;

	/**
	 * Values shown in the track info dialog; a null or empty value hides that row, heading and
	 * divider; all are saved in instance state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched; saved under "GettingTrackInfo", and on restore a non-null
	 * value makes onCreate load the playlist with a zero age limit.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * The running info load task; onDestroy cancels it.
	 */
	ItemLoadTask itemLoadTask;
	/**
	 * True when the resource arrays describe a playlist that the manager must expand; it gates
	 * saving in onStop, reloading in onRestart and the refresh action.
	 */
	private boolean playlistExpandable;
	/**
	 * Last text given to setTrackTitle, kept even when no title view exists so it survives a
	 * restart.
	 */
	String statusText;
	boolean cacheBound;
	/**
	 * When true, the next updateListAdapter that finds both a playlist and a service may start
	 * track 0, and then clears the flag.
	 */
	boolean pendingListSync;
	/**
	 * ListView state saved with the instance and applied once in onResume, then dropped.
	 */
	private Parcelable listState;
	/**
	 * Records a progress request made before the refresh item existed; onCreateOptionsMenu replays
	 * it.
	 */
	private boolean progressWhenReady;
	/**
	 * Whether the refresh item is kept in the options menu.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingInstance;
	/**
	 * Added to list positions to turn them into playlist indexes in list clicks and context menus.
	 */
	private int listOffset;

	// Control which options are currently enabled
	private boolean ringtoneEnabled = defaultEnabled;
	private boolean notificationEnabled = defaultEnabled;
	private boolean alarmEnabled = defaultEnabled;
	private boolean shareEnabled = defaultEnabled;			// Context menu item "share"
	private boolean shareActionEnabled = defaultEnabled;	// Action bar item "share"
	boolean blinkVisible = false;

	/**
	 * Created during construction on the UI thread, so runnables posted from onPrepareDialog run
	 * there after the current dialog callback returns.
	 */
	private final Handler handler = new Handler();

	/**
	 * Display rotation captured in onCreate; it stays -1 when no display is available.
	 */
	private int rotation = -1;

	private ServiceConnection audioServiceConnection = new PlaybackServiceConnection77684(this);

	private ServiceConnection cacheServiceConnection = new CacheServiceConnection77684(this);
	
    /**
     * Started and stopped through startTicker and stopTicker; stopTicker also leaves the current
     * time view visible.
     */
    ProgressUpdater ticker = new ProgressUpdater(new ToggleVisibilityTask77684(this));
    
	/**
	 * Posted on the seek bar with a one second delay from refreshSeekBar while the service is
	 * playing.
	 */
	Runnable progressRunnable = new ProgressUpdateTask77684(this);

	static String formatTime(int ms) {
		return TimeFormat.format(ms);
	}

	/**
	 * Builds the share or status line for one item. With title "Song", artist "A", no album and
	 * year "2001" it gives "Song (A, 2001)", and a remote item gets a space and its URI appended.
	 * With no title, the URI alone is used. An empty result stays empty rather than being wrapped
	 * in the listening_to string, so callers can pick their own fallback.
	 */
	private String describeItem(AudioItem item) {
		String text = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				
				boolean artistHasText = artist != null && artist.length() > 0;
				boolean albumHasText = album != null && album.length() > 0;
				boolean yearHasText = year != null && year.length() > 0;
				if (artistHasText || albumHasText || yearHasText) {
					title += " (";
					if (artistHasText) {
						title += artist;
						if (albumHasText) {
							title += ", " + album;
						}
						if (yearHasText) {
							title += ", " + year;
						}
					} else if (albumHasText) {
						title += album;
						if (yearHasText) {
							title += ", " + year;
						}
					} else if (yearHasText) {
						title += year;
					}
					title += ")";
				}
				
				// Remote items carry their link in the text so that shared text points to the
				// stream.
				if (item.isRemote()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.getUri();
				}
				text = title;
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					text = item.getUri();
				}
			}
		}
		return text.length() > 0 ? getString(R.string.listening_to, text) : "";
	}

	/**
	 * Checks run in a fixed order: mounted external storage, a playlist, a valid index, a non-live
	 * item, and then telephony for ringtones only. Each failure shows a long toast. On success
	 * SetRingtoneService does the work, and its RINGTONE_SET or ERROR broadcast reaches the
	 * receiver registered in onStart.
	 */
	private void setAsRingtone(int listIndex, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				boolean validIndex = playlist.isValidIndex(listIndex);
				if (validIndex) {
					item = playlist.getItem(listIndex);
				}
				if (item != null) {
					// A live stream has no fixed file, so it cannot be stored as a sound.
					if (item.getType().isLiveStream()) {
						String typeName = getRingtoneTypeName(ringtoneType);
						Toast.makeText(this, 
								getString(R.string.unable_to_set_live_stream, typeName), 
								Toast.LENGTH_LONG).show();
					} else {
						// Only the ringtone type needs a phone radio; notification and alarm
						// sounds are allowed on any device.
						if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.teldelor.cheb.bilal.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.teldelor.cheb.bilal.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.teldelor.cheb.bilal.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
						
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String typeName = getRingtoneTypeName(ringtoneType);
			Toast.makeText(this, 
					getString(R.string.unable_to_set_no_external_storage, typeName),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names and throws IllegalArgumentException
	 * for any other value; the only callers pass one of the three.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String typeName = "";
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE: 
				typeName = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION: 
				typeName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM: 
				typeName = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}

	/**
	 * Asks the manager service to load the saved playlist file; the age limit in milliseconds is
	 * passed through unchanged. The result comes back as one of the playlist broadcasts registered
	 * in onStart.
	 */
	private void loadPlaylist(long maxAgeMillisecs) {
		Intent i = new Intent("com.teldelor.cheb.bilal.Audio77684.PlaylistManager.action.LOAD", 
				null, this, Audio77684_PlaylistManager.class);
		i.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		i.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(i);
	}

	/**
	 * Creates the adapter on first use and afterwards only swaps its playlist, so the list view
	 * keeps one adapter. It then restores the scroll position that saveListPosition stored.
	 * Finally it handles a pending list sync.
	 */
	private void updateListAdapter(ListView list) {
		if (list == null) {
			return;
		}
		if (getListAdapter() == null) {
			PlaylistAdapter adapter = 
					new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio77684);
			setListAdapter(adapter);
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			int listIndex = settings.getInt("listIndex", 0);
			int listTop = settings.getInt("listTop", 0);
			// With nothing stored both values default to 0, which puts the first row at the top.
			getListView().setSelectionFromTop(listIndex, listTop);
		}
		if (pendingListSync) {
			if (playlist != null && audioService != null) {
				boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());	
				// Examples: service stopped gives track 0; service paused on this same playlist is
				// left paused; service paused on another playlist gives track 0 here.
				if (audioService.isStopped() || (audioService.isPaused() && !isPlayingPlaylist)) {
					playTrack(0);
				}
				// Cleared only once both playlist and service exist, so a call made before the
				// service connects leaves the sync pending.
				pendingListSync = false;
			}
		}
	}

	static void refreshListAdapter(Audio77684 activity, ListView list) {
		activity.updateListAdapter(list);
	}
	
	/**
	 * Any order other than SHUFFLE shows the "off" icon.
	 */
	private void updateShuffleIndicator(PlayOrder playOrder) {
		ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (playOrder) {
				case SEQUENTIAL:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}
	
	/**
	 * Applies the order to the activity's playlist, shuffling it when SHUFFLE is chosen, and then
	 * to the service's playlist. The service's playlist is reshuffled only when hasSameOrder does
	 * not report a match with the activity's one. The choice is then stored, and a toast appears
	 * only for a non-empty message; the menu paths pass null.
	 */
	private void setPlaylistMode(PlayOrder playOrder, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist audioServicePlaylist = null;
		if (audioService != null) {
			audioServicePlaylist = audioService.getPlaylist();
		}
		if (audioServicePlaylist != null) {
			audioServicePlaylist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				if (playlist == null || !audioServicePlaylist.hasSameOrder(playlist)) {
					audioServicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(playOrder);
		// This named file is the one getPlaylistMode and getRepeatMode read, so the choice
		// survives restarts; it is a different store from the activity-private preferences used
		// for the list position.
		SharedPreferences settings = getSharedPreferences("com.teldelor.cheb.bilal.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playOrder.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (repeatMode) {
				case OFF:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}
	
	/**
	 * Sets the mode on the service first, then on the activity's playlist, updates the icon,
	 * stores the mode name under REPEAT_MODE, and shows a toast only for a non-empty message.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences settings = getSharedPreferences("com.teldelor.cheb.bilal.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Empty or null messages are ignored; otherwise the one shared toast is created on first use
	 * and its text replaced.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	/**
	 * Exactly one of play and pause is shown. Pause appears only when the service reports playing
	 * and is holding this activity's playlist, so playback of another playlist still shows play
	 * here.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		isPlaying = isPlaying && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	static boolean isDefaultEnabled() {
		return true;
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty, and a file exists at the
	 * path the cache service gives for that URI.
	 */
	static boolean isCached(Audio77684 activity, String uri) {
		return activity.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(activity.audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Marks the track as current, then hands the whole playlist to the service, resets its state,
	 * turns off auto-resume, and starts the play action with the index. Nothing is started when
	 * the adapter has no item at that index or no service is bound.
	 */
	private void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		
		AudioItem startItem = (AudioItem)getListAdapter().getItem(trackIndex);
			
		if (startItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.resetState();
				audioService.setAutoResume(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, 
						audioService.getClass());
				intent.putExtra("com.teldelor.cheb.bilal.extra.TRACK_INDEX", trackIndex);
				startService(intent);
				
				// The next title update must look the view up again and write the text anew.
				titleView = null;	// Forces lookup again and set text
				
				// Binds here with the same intent when not yet bound and marks bindRequested so
				// onStart skips its own bind; when already bound the seek bar is refreshed at
				// once.
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				} else {
					refreshSeekBar();
				}
				
			}
		}
	}

	// Hands the given playlist to the service, keeping the track that is playing selected
	static void syncServicePlaylist(Audio77684 activity, Playlist newPlaylist) {
		// Without both a service and a new playlist nothing changes.
		if (activity.audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service's playlist has the same content as the activity's, the index
				// work is skipped and only the state is copied. Otherwise a service that is
				// playing some other playlist is left untouched.
				if (!servicePlaylist.contentEquals(activity.playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Keeps the service's index when the new playlist holds the same item there.
					// Otherwise it searches by item, then by URI. Example: the service is at 3, a
					// track was inserted, and the playing item now sits at 4, so the search finds
					// 4. With no current item the index becomes -1 and is not applied.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(newPlaylist.getItem(index), activity.audioService.getCurrentItem())) {
						AudioItem currentItem = activity.audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new playlist takes on the service's player state so the list can show it.
				newPlaylist.setPlayerState(activity.audioService.getState());
			}
			// Also reached when the service has no playlist yet, in which case the new one is
			// simply handed over.
			activity.audioService.setPlaylist(newPlaylist);
			activity.audioService.resetState();
		}
	}

	static void showPlayPauseState(Audio77684 activity, boolean isPlaying) {
		activity.updatePlayPauseButtons(isPlaying);
	}

	/**
	 * Looks the view up once and caches it; does nothing when the layout has no such view.
	 */
	private void setTotalTime(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	static boolean isDebugMode() {
		return false;
	}

	private void setCurrentTime(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	static boolean isTrackInfoEnabled() {
		return true;
	}

	static AudioItem clearPendingTrackInfoItem(Audio77684 activity) {
		activity.pendingTrackInfoItem = null;
		return null;
	}

	/**
	 * The text is stored even when no title view is found, so onSaveInstanceState can keep it.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (titleView == null) {
			titleView = (TextView)findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(text);
		}
	}

	static boolean isLoggingEnabled() {
		return false;
	}

	static int resetTrackInfoScrollY(Audio77684 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * Builds an empty playlist with the stored order and repeat mode and hands it to the manager
	 * through its static setter. It then starts the EXPAND action with the four resource array
	 * ids, the file name, and a request to save afterwards, and shows progress. If building fails,
	 * a toast is shown and the list is refreshed with the current playlist. The local variable
	 * shadows the field, so the field is not changed here.
	 */
	final void expandPlaylist() {
		
		Intent i = new Intent("com.teldelor.cheb.bilal.Audio77684.PlaylistManager.action.EXPAND", 
				null, getApplicationContext(), Audio77684_PlaylistManager.class);
		
		Playlist playlist = null;
		PlaylistExpander playlistExpander = new PlaylistExpander(this);
		playlist = playlistExpander.setPath("Audio77684/playlist_511975_532887_77684")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
		if (playlist != null) {
			// Handed over before the EXPAND intent is started.
			Audio77684_PlaylistManager.SetCurrentPlaylist(playlist);
			
			i.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILES_RES_ID", R.array.Audio77684_track_files);
			i.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio77684_track_titles);
			i.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio77684_track_descriptions);
			i.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio77684_track_types);
			i.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			i.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			
			startService(i);
			showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
		
	}

	static ItemLoadTask clearItemLoadTask(Audio77684 activity) {
		activity.itemLoadTask = null;
		return null;
	}

	/**
	 * Reads REPEAT_MODE from the named preferences, defaulting to OFF; a stored name that is not a
	 * RepeatMode constant makes valueOf throw IllegalArgumentException.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences settings = getSharedPreferences("com.teldelor.cheb.bilal.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			repeatMode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		// Fallback order when no stored mode is obtained: playlist, then service, then OFF.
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

	/**
	 * Same scheme as getRepeatMode, under PLAYLIST_MODE with SEQUENTIAL as the default.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playOrder = null;
		SharedPreferences settings = getSharedPreferences("com.teldelor.cheb.bilal.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			playOrder = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (playOrder == null) {
			if (playlist != null) {
				playOrder = playlist.getPlayOrder();
			} else if (audioService != null) {
				playOrder = audioService.getPlayOrder();
			} else {
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}
		return playOrder;
	}

	/**
	 * Stores the first visible row and the pixel offset of its top, for example 12 and -30, which
	 * updateListAdapter passes back to setSelectionFromTop. An empty list stores an offset of 0.
	 * The playlist's player state and current index are stored too.
	 */
	private void saveListPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int listTop = (v == null) ? 0 : v.getTop();
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	static void showCurrentTime(Audio77684 activity, String text) {
		activity.setCurrentTime(text);
	}

	/**
	 * True only when both exist and the service holds the same playlist; whether it is playing is
	 * not checked.
	 */
	final boolean isPlayingPlaylist() {
		if (audioService != null && playlist != null) {
			Playlist svcPlaylist = audioService.getPlaylist();
			return (playlist.isSamePlaylist(svcPlaylist));
		} else {
			return false;
		}
	}

	static void startTicker(Audio77684 activity) {
		if (activity.ticker != null) {
			activity.ticker.start();
		}
	}

	/**
	 * Reports true when no TelephonyManager is available, and false only when the device reports
	 * PHONE_TYPE_NONE.
	 */
	private boolean hasTelephony() {
		TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		if (manager != null) {
			if (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * Text priority: the prepared service's now-playing text, unless it is empty or equals the
	 * no_track string, plus the URI for remote items. Next, the playlist's current item through
	 * describeItem. Last, a listening_to line with the app title. The result is a plain-text
	 * ACTION_SEND intent.
	 */
	private Intent createShareIntent() {
		String text = "";
		if ((audioService != null) && audioService.isPrepared()) {			
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle == null || trackTitle.length() == 0 || trackTitle.equals(getString(R.string.no_track))) {
				trackTitle = "";
			} else {
				trackTitle = getString(R.string.listening_to, trackTitle);
			}
			text = trackTitle;

			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				boolean hasLink = item.isRemote();
				if (hasLink) {
					if (text.length() > 0) {
						text += " ";
					}
					text += item.getUri();
				}
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			AudioItem item = playlist.getCurrentItem();
			text = describeItem(item);
		}
		if (text.length() == 0) {
			text = getString(R.string.listening_to, 
					ActionBarHelper.getAppTitle(this, themeId)); 
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}

	/**
	 * Shows the indeterminate spinner in place of the refresh item, or defers it until the menu
	 * exists.
	 */
	private void showProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}

	/**
	 * Looks the seek bar up if needed, zeroes it, and shows "0:00".
	 */
	static void resetSeekBar(Audio77684 activity) {
		if (activity.seekBar == null) {
			activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		activity.setCurrentTime("0:00");
	}
	
	/**
	 * The pending flag is cleared even when no refresh item exists, so a later menu creation does
	 * not start the spinner.
	 */
	final void hideProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressWhenReady = false;
	}

	/**
	 * Always looks the seek bar up again, because onStop clears it. The bar is enabled only while
	 * the service holds this playlist; otherwise it is disabled and left as it is.
	 */
	final void refreshSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					if (titleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					// -1 means the service has no position yet, so the bar and time fall back to
					// zero.
					int position = audioService.getCurrentPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormat.format(position));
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
					// Progress updates are scheduled only while playing; a paused track keeps a
					// static position.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A fresh listener is attached on each refresh.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener77684(this));
				
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Publishes the current playlist through the manager's static setter, then starts the SAVE
	 * action for the shared file name.
	 */
	final void savePlaylist() {
		Intent i = new Intent("com.teldelor.cheb.bilal.Audio77684.PlaylistManager.action.SAVE", 
				null, this, Audio77684_PlaylistManager.class);
		i.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audio77684_PlaylistManager.SetCurrentPlaylist(playlist);
		startService(i);
	}

	/**
	 * Does nothing until the current time view has been found.
	 */
	static void stopTicker(Audio77684 activity) {
		if (activity.ticker != null && activity.currentTimeView != null) {
			activity.ticker.stop();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	static void refreshModeIndicators(Audio77684 activity) {
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	static void playFirstTrack(Audio77684 activity) {
		activity.playTrack(0);
	}

	static boolean clearPendingListSync(Audio77684 activity) {
		activity.pendingListSync = false;
		return false;
	}

	static AudioCacheStore clearCacheStore(Audio77684 activity) {
		activity.cacheStore = null;
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
	}

	/**
	 * LifecycleHelper is told before the framework handles the back press.
	 */
	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Guards against a null view before reading its id.
		if (v == null) { return; }
		switch (v.getId()) {
			case R.id.play: {
				if (audioService != null) {
					// Play resends the activity's playlist and resumes at its current index, or 0
					// without a playlist; player type 0 is the same value onStart binds with.
					audioService.setPlaylist(playlist);
					audioService.resetState();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, 
							audioService.getClass());
					intent.putExtra("com.teldelor.cheb.bilal.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.teldelor.cheb.bilal.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
				break;
			}

			case R.id.pause: {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, 
							audioService.getClass());
					startService(intent);
				}
				break;
			}

			case R.id.stop: {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, 
							audioService.getClass());
					startService(intent);
				}
				break;
			}

			// When the service is on this playlist, the service moves tracks. Otherwise only the
			// highlighted row in the playlist moves and the list redraws, with no playback
			// started.
			case R.id.prev: {
				boolean isPlayingPlaylist = isPlayingPlaylist();
				if (isPlayingPlaylist) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, 
							audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;
			}

			case R.id.next: {
				boolean isPlayingPlaylist = isPlayingPlaylist();
				if (isPlayingPlaylist) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, 
							audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
			
			// Toggles between the two orders and confirms with a toast.
			case R.id.indicator_shuffle_box: {
				PlayOrder playOrder = getPlaylistMode();
				if (playOrder == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				break;
			}
				
			case R.id.indicator_repeat_box: {
				RepeatMode repeatMode = getRepeatMode();
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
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
				break;
			}
				
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id holds the list position that onCreateContextMenu used as the id, and the
		// group id selects the action. An id of -1 goes straight to the superclass.
		boolean handled = true;
		int listIndex = item.getItemId();
		if (listIndex != -1) {
			listIndex += listOffset;
			int groupId = item.getGroupId();
			switch (groupId) {
				// Groups 1 to 3 repeat their option flag check before setting the sound.
				case 1:
					if (ringtoneEnabled) {
						setAsRingtone(listIndex, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationEnabled) {
						setAsRingtone(listIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmEnabled) {
						setAsRingtone(listIndex, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					// Shares the long-pressed row rather than the playing track, falling back to
					// the app title when describeItem returns nothing.
					if (shareEnabled) {
						Intent intent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(listIndex);
							if (audioItem != null) {
								String text = describeItem(audioItem);
								if (text.length() == 0) {
									text = getString(R.string.listening_to, 
											ActionBarHelper.getAppTitle(this, themeId)); 
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, text);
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
				// Only records the item and opens the wait dialog; onPrepareDialog starts the
				// actual load.
				case 6:
					// Track info
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(listIndex);
						if (audioItem != null) {
							pendingTrackInfoItem = audioItem;
							showDialog(DIALOG_WAIT_FOR_TRACK_INFO);
						}
					}
					break;
				// Downloads the item, asking for playback afterwards; group 12 differs only in
				// passing false for that request. Live streams and non-cacheable items are
				// ignored.
				case 11:
					// Download
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(listIndex);
						if ((audioItem != null) && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								// When bound, the cache service is called directly; otherwise an
								// intent wakes it with the same request.
								audioCacheService.requestDownload(audioItem.getUri(), false, true);
							} else {
								Intent i = new Intent("com.teldelor.cheb.bilal.AudioCache.action.DOWNLOAD", 
										null, getApplicationContext(), AudioCacheService.class);
								i.putExtra("com.teldelor.cheb.bilal.extra.FROM_URI", audioItem.getUri());
								i.putExtra("com.teldelor.cheb.bilal.extra.AUTOPLAY", true);
								startService(i);
							}
						}
					}
					break;
				case 12:
					// Download only
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(listIndex);
						if ((audioItem != null) && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.requestDownload(audioItem.getUri(), false, false);
							} else {
								Intent i = new Intent("com.teldelor.cheb.bilal.AudioCache.action.DOWNLOAD", 
										null, getApplicationContext(), AudioCacheService.class);
								i.putExtra("com.teldelor.cheb.bilal.extra.FROM_URI", audioItem.getUri());
								i.putExtra("com.teldelor.cheb.bilal.extra.AUTOPLAY", false);
								startService(i);
							}
						}
					}
					break;
				// Cancelling needs a bound cache service; without one nothing happens.
				case 13:
					// Cancel download
					if ((playlist != null) && (audioCacheService != null)) {
						AudioItem audioItem = playlist.getItem(listIndex);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case 14:
					playTrack(listIndex);
					break;
				case 15:
					playTrack(listIndex);
					break;
				// Pause and stop (group 17) act only when the long-pressed row is the service's
				// current track on this same playlist.
				case 16:
					if ((audioService != null) && (playlist != null)) {
						boolean playingTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex);
						if (playingTrack) {
							audioService.resetState();
							audioService.setAutoResume(false);
							Intent intent = new Intent(audioService.getPauseAction(), null, this, 
									audioService.getClass());
							startService(intent);
						}
					}
					break;
				case 17:
					if ((audioService != null) && (playlist != null)) {
						boolean playingTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex);
						if (playingTrack) {
							audioService.resetState();
							audioService.setAutoResume(false);
							Intent intent = new Intent(audioService.getStopAction(), null, this, 
									audioService.getClass());
							startService(intent);
						}
					}
					break;
				// For the current track it seeks to 0 and clears the stored position. For any
				// other row it only clears the stored position, which needs the cache service. The
				// list is redrawn only when something was reset.
				case 18:
					if ((audioService != null) && (playlist != null)) {
						boolean startOver = false;
						boolean playingTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex);
						if (playingTrack) {
							audioService.resetState();
							audioService.setAutoResume(false);
							audioService.seekTo(0);
							startOver = true;
							if (audioCacheService != null) {
								audioCacheService.setItemPosition(playlist.getUri(listIndex), 0);
							}
						} else {
							// Just set itemPosition of this URI to 0
							if (audioCacheService != null) {
								audioCacheService.setItemPosition(playlist.getUri(listIndex), 0);
								startOver = true;
							}
						}
						if (startOver) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					// Delete
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(listIndex);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteItem(audioItem.getUri());
							} else {
								Intent i = new Intent("com.teldelor.cheb.bilal.AudioCache.action.DELETE", 
										null, getApplicationContext(), AudioCacheService.class);
								i.putExtra("com.teldelor.cheb.bilal.extra.FROM_URI", audioItem.getUri());
								startService(i);
							}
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
	 * Inflates the layout and transport controls, wires click handlers, sets up the action bar and
	 * background, and restores the saved track-info and progress flags. It then obtains the
	 * playlist: it loads it through the manager, builds it from resources, or waits when the
	 * manager is already busy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.audio_list);
		
		// Look for transport layout and if it exists, inflate it
		ViewStub musicControlsViewStub = (ViewStub)findViewById(R.id.music_controls);
		if (musicControlsViewStub != null) {
			musicControlsViewStub.setLayoutResource(R.layout.music_controls);
			// With NO_ID the inflated controls keep the ids from their own layout, which
			// findViewById relies on below.
			musicControlsViewStub.setInflatedId(View.NO_ID);
			View musicControls = musicControlsViewStub.inflate();
			if (musicControls == null) {
				musicControlsViewStub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView)musicControls.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						// The title text gets a fixed color parsed from a literal string.
						int textColor = ColorParser.parse("#bebebe");
						titleView.setTextColor(textColor);
					} catch (IllegalArgumentException e) {
						; // Do nothing, text color isn't changed
					}
				}
			}
		}
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton button = (ImageButton)findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}
		button = (ImageButton)findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}
		View box = findViewById(R.id.indicator_shuffle_box);
		if (box != null) {
			box.setOnClickListener(this);
		}
		box = findViewById(R.id.indicator_repeat_box);
		if (box != null) {
			box.setOnClickListener(this);
		}
		
		// Keeps a theme id that was already set and resolves it only on first use.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeFactory.create(this, THEME));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		
		ListView list = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(list);				

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio77684_background_image);
		}
		
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// The frosting layer over the background image gets a fixed color.
			frosting.setBackgroundColor(0x7f333333);
		}
		
		boolean trackInfoActive = false;
		
		if (savedInstanceState != null) {
			
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");			
			pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// Track info counts as active when a fetch was pending or the dialog was showing.
			trackInfoActive = pendingTrackInfoItem != null || showingTrackInfo;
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
			
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// A fresh instance starts with no pending list sync.
		pendingListSync = false;
		boolean loadingOrExpanding = Audio77684_PlaylistManager.IsLoading(this);
		// Only when the manager is idle is a new load or build started here.
		if (!loadingOrExpanding) {
			playlistExpandable = Playlist.isExpandable(this, 
					R.array.Audio77684_track_types, R.array.Audio77684_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Example: a fresh start loads with an age limit of one day; a restart while track
				// info was open passes 0.
				long maxAgeMillisecs = (!showingTrackInfo && !trackInfoActive) ? DateUtils.DAY_IN_MILLIS : 0;
				loadPlaylist(maxAgeMillisecs);
			} else {
				// Playlists that need no expansion are built straight from the resource arrays and
				// shown at once.
				PlaylistExpander playlistExpander = new PlaylistExpander(this);
				playlist = playlistExpander.setPath("Audio77684/playlist_511975_532887_77684")
						.setResources(this, R.array.Audio77684_track_files, R.array.Audio77684_track_titles, 
								R.array.Audio77684_track_descriptions, R.array.Audio77684_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();
				updateListAdapter(list);
			}
		} else {
			// While the manager is busy, expandability is recomputed only for a fresh instance,
			// since a restored one already has it from the bundle.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, 
						R.array.Audio77684_track_types, R.array.Audio77684_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Shows the spinner again when the busy manager is expanding.
			if (Audio77684_PlaylistManager.IsExpanding(this)){
				showProgress();
			}
		}
		// Volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        UiHelper.init(this);
		
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
        	rotation = display.getRotation();
        }
	}

	/**
	 * Uses the adapter position as the item id, so onContextItemSelected can map it back with
	 * listOffset. Nothing is added when there is no playlist or the index is out of range. Track
	 * info appears only for a real item, and the ringtone entry also needs telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int positionIndex = adapterMenuInfo.position + listOffset;
		if (playlist != null && playlist.isValidIndex(positionIndex)) {
			AudioItem audioItem = playlist.getItem(positionIndex);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);   // Group 6
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasTelephony()) { 
				menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);     // Group 1
			}
			if (notificationEnabled) {
				menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound); // Group 2
			}
			if (alarmEnabled) {
				menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);  // Group 3
			}
			if (shareEnabled) {
				menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);        // Group 4
			}
		}
	}

	/**
	 * Builds each dialog; the contents are filled later in onPrepareDialog. The track info view is
	 * kept in a field so it can be filled and its scroll read.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_ABOUT:
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;
				
			case DIALOG_TRACK_INFO:
				LayoutInflater factory = LayoutInflater.from(this);
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogClickListener77684(this))
					.setOnCancelListener(new DialogCancelListener77684(this));
				dialog = builder.create();
				break;
			
			case DIALOG_WAIT_FOR_TRACK_INFO:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelTaskDialogListener77684(this));
				break;
				
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		// The share provider gets an intent built at the moment the menu is created.
		if (shareActionEnabled) {
			// Locate MenuItem with ShareActionProvider
			MenuItem shareItem = menu.findItem(R.id.share);

			if (shareItem != null) {
				ShareActionProvider actionProvider = 
						(ShareActionProvider) shareItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// Keeps the refresh item only for expandable playlists and replays a spinner request made
		// before the menu existed.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		// Cancels a running info load and drops the references to the service and pending item.
		if (itemLoadTask != null) {
			itemLoadTask.cancel(true);
			itemLoadTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		
		// Releases the background image drawables along with the view reference.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
		
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// Turns the row position into a playlist index and plays it.
		int trackIndex = listOffset + position;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, 
							this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
				
			case R.id.refresh:
				// Saves the scroll position first so the list can return to it after expansion.
				saveListPosition();
				expandPlaylist();
				handled = true;
				break;

			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;

			// The shuffle cases leave handled false, so the item also reaches
			// ActionBarHelper.handleOptionsItem and the superclass.
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlayOrder.SHUFFLE, null);
				break;
				
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
				break;
				
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
				
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
				
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			
			case R.id.goto_current_track:
				if (playlist != null) {
					// Scrolls to the service's current index only while the service holds this
					// playlist; otherwise, or for an invalid index, a toast says there is no
					// current track.
					int index = isPlayingPlaylist() ? audioService.getPlaylist().getCurrentIndex() : -1;
					if (playlist.isValidIndex(index)) {
						getListView().setSelection(index);
						handled = true;
						break;
					}
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
				
		}
		// Short-circuits: the helper and the superclass see the item only when it was not handled
		// here.
		return (handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item));
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		
		super.onPause();
		// Storing the list position on every pause lets updateListAdapter restore it later.
		saveListPosition();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		
			// Fills the kept view only while the dialog is flagged as showing. Each row's heading,
			// line and text are shown together or hidden together depending on whether its value
			// is empty.
			case DIALOG_TRACK_INFO:
				if (showingTrackInfo && (trackInfoView != null)) {
					TextView textView;
					
					textView = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (textView != null) {
						if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
							textView.setText(trackInfoTitle);
						} else {
							textView.setText(getString(R.string.track_has_no_title));
						}
					}
					
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
								
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					textView = (TextView)trackInfoView.findViewById(R.id.album_text);
					if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					textView = (TextView)trackInfoView.findViewById(R.id.year_text);
					if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					textView = (TextView)trackInfoView.findViewById(R.id.description_text);
					if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoDescription);
							textView.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// The scroll offset is applied by a posted task, which runs after
								// the text has been laid out.
								scrollView.post(new ScrollToOffsetTask77684(this, scrollView));
							}
						}
					} else {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
				}
				break;
				
			case DIALOG_WAIT_FOR_TRACK_INFO:
				// Chooses the loader by item kind: RingtoneTask with a metadata callback for live
				// streams, AssetInfoTask on a file descriptor for assets, and UrlInfoTask on the
				// URI otherwise. The task is kept in itemLoadTask so onDestroy can cancel it.
				final AudioItem item = pendingTrackInfoItem;
				if (item != null) { 
					final boolean isStream = item.getType().isLiveStream();
					if (isStream) {
						MetadataDialogCallback77684 taskHandler = new MetadataDialogCallback77684(this, item);
						RingtoneTask task = new RingtoneTask(taskHandler);
						itemLoadTask = task;
						task.execute(item.getUri());
					} else {
						TrackInfoDialogCallback77684 trackInfoTaskHandler = new TrackInfoDialogCallback77684(this, item);
						if (item.isAsset()) {
							AssetInfoTask task = new AssetInfoTask(trackInfoTaskHandler);
							itemLoadTask = task;
							try {
								String path = item.getUri();
								String folder = playlist != null ? playlist.getFolder() : null;
								// Example: folder "music" and URI "a.mp3" give "music/a.mp3"; a
								// null or empty folder leaves the URI as is.
								if ((folder != null) && !"".equals(folder)) {
									path = folder + "/" + path;
								}
								task.execute(getAssets().openFd(path));
							} catch (IOException e) {
								e.printStackTrace();
								itemLoadTask = null;
								pendingTrackInfoItem = null;
								if (handler != null) {
									handler.post(new ShowTrackInfoTask77684(this, item));
								}
							}
						} else {
							UrlInfoTask task = new UrlInfoTask(trackInfoTaskHandler);
							itemLoadTask = task;
							task.execute(item.getUri());
						}
					}	
				} else {
					// With no pending item, for example after a restore that lost it, an error
					// task is posted instead.
					if (handler != null) {
						handler.post(new ShowInfoErrorTask77684(this));
					}
				}
				break;
				
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entry that matches each stored mode, so the menu mirrors the
		// preferences each time it opens.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				PlayOrder playOrder = getPlaylistMode();
				int id = (playOrder == PlayOrder.SEQUENTIAL) ? 
						R.id.shuffle_mode_off : R.id.shuffle_mode_on;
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
				RepeatMode repeatMode = getRepeatMode();
				int id;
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
					default:
						id = R.id.repeat_mode_off;
						break;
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
		// Only expandable playlists are refreshed. EXPANDED expands again, SAVED reloads with a
		// one-day limit, and any other status does nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio77684_PlaylistManager.GetStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAgeMillisecs = DateUtils.DAY_IN_MILLIS;
				loadPlaylist(maxAgeMillisecs);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Applied to the list in onResume rather than here.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The keys written here are the ones onCreate and onRestoreInstanceState read back.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live view only while the dialog is showing; otherwise
		// it is not written to the bundle.
		if (showingTrackInfo && (trackInfoView != null)) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		
		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
		
		// Refreshes playerType from PodcastPreferences.
		playerType = PodcastPreferences.getPlayerType(this);
		// Binds with the START action and player type 0 unless a bind is already pending or done.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.teldelor.cheb.bilal.audio.action.START", null, this, 
					AudioService.class);
			intent.putExtra("com.teldelor.cheb.bilal.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered only when its field is null, matching the unregister and
		// clear in onStop.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.teldelor.cheb.bilal.broadcast.STATE_CHANGED");
			filter.addAction("com.teldelor.cheb.bilal.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.teldelor.cheb.bilal.broadcast.POSITION_CHANGED");
			filter.addAction("com.teldelor.cheb.bilal.broadcast.TRACK_CHANGED");
			filter.addAction("com.teldelor.cheb.bilal.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio77684$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.teldelor.cheb.bilal.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.teldelor.cheb.bilal.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio77684$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.teldelor.cheb.bilal.Audio77684.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.teldelor.cheb.bilal.Audio77684.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.teldelor.cheb.bilal.Audio77684.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.teldelor.cheb.bilal.Audio77684.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.teldelor.cheb.bilal.Audio77684.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio77684$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Brings the seek bar, times and buttons up to date as the screen becomes visible.
		refreshSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves an expandable playlist unless the manager is already saving.
		if (playlistExpandable && !Audio77684_PlaylistManager.IsSaving(this)) {
			savePlaylist();
		}
		if (cacheUpdateTask != null) {
			cacheUpdateTask.cancel(true);
			cacheUpdateTask = null;
		}
		// Unbinds when bound or when a bind is still pending, and clears both flags so the next
		// onStart binds again.
		if (serviceBound || bindRequested) {
			unbindService(audioServiceConnection);
			serviceBound = false;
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
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// The views are dropped so they are looked up afresh after a restart; the spinner is
		// removed too.
		titleView = null;
		seekBar = null;
		hideProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

}
