/*
 * A list screen for the tracks named in this screen's resource arrays. It shows the playlist,
 * drives the audio service through start-service intents, and offers per-track actions: ringtones,
 * sharing, track info, downloads and cache. An expandable playlist is loaded through the playlist
 * manager service, which expands it from the arrays when loading fails; otherwise onCreate builds
 * it directly. onStart binds to the audio service and registers three receivers, and onStop saves,
 * unbinds and unregisters them. The receivers call back into the package-visible fields and
 * methods here. Shuffle and repeat modes live in a named shared-preferences file, so
 * getPlaylistMode and getRepeatMode read them fresh on each call.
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

public class Audio77665 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Cancelled and dropped in onStop.
	 */
	private CacheRefreshTaskV2 backgroundTask;
	/**
	 * The refresh action item. It is set only while the options menu is built with
	 * needRefreshAction, and is null otherwise, in which case showRefreshProgress records the
	 * request in progressPending instead.
	 */
	private MenuItem refreshItem;
	
	/**
	 * Dropped through clearCacheStore.
	 */
	AudioCacheStore cacheStore;
	boolean cacheBound;
	/**
	 * Whether the options menu keeps its refresh item; carried across recreation in the saved
	 * state.
	 */
	private boolean needRefreshAction;
	/**
	 * True when the track resource arrays can be expanded by the playlist manager. It decides
	 * whether onCreate asks the manager for the playlist or builds it itself, and whether onStop
	 * saves and onRestart reloads.
	 */
	private boolean playlistExpandable;
	/**
	 * A spinner request made before the refresh item existed; onCreateOptionsMenu replays it, and
	 * it survives recreation.
	 */
	private boolean progressPending;
	/**
	 * When set, the next refreshListAdapter that finds both a playlist and a service may start
	 * track 0; that call clears it.
	 */
	boolean needsListSync;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingConfig;
	
	private Audio77665$PlaylistManagerReceiver playlistReceiver;
	private Audio77665$AudioServiceReceiver audioReceiver;
	private Audio77665$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Used to post track-info fallbacks and error toasts from onPrepareDialog.
	 */
	private final Handler handler = new Handler();
	
	//	Dialog variables
	boolean showingTrackInfo;
	/**
	 * The view of dialog 2, kept so onPrepareDialog and onSaveInstanceState can reach its fields.
	 */
	private View trackInfoView;
	/**
	 * Scroll offset of the track info panel; saved only while the panel shows and read back in
	 * onCreate with a default of 0.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoComment;
	/**
	 * The item whose info is being fetched; non-null counts as a dialog to restore after
	 * recreation.
	 */
	AudioItem infoItem;
	/**
	 * The running info loader; cancelled in onDestroy.
	 */
	ItemLoadTask infoLoadTask;
	
	private static ThemeFactory themeFactory = new ThemeFactory();
	
	private int groupOffset;	//	Used to map list view positions to playlist positions
	/**
	 * List scroll state taken in onSaveInstanceState and applied once in onResume.
	 */
	private Parcelable listState;
	
	/**
	 * The last title given to setTrackTitle, kept even when no title view exists so it can be
	 * saved and compared with the no-track text.
	 */
	String statusText;
	TextView timeCurrent;
	private TextView timeTotal;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private Toast toast = null;
	private ImageView backgroundImage;
	SeekBar seekBar;
	/**
	 * -1 until onCreate reads the display rotation.
	 */
	private int rotation = -1;
	
	/**
	 * Refreshed from preferences in each onStart.
	 */
	private PlayerType sourceType = PlayerType.STREAM;
	
	private ServiceConnection audioConnection;
	AudioService audioService;
	private ServiceConnection cacheConnection;
	AudioCacheService cacheService;
	/**
	 * Set to false in onStop; together with bindRequested it decides whether onStop unbinds.
	 */
	boolean serviceBound = false;
	/**
	 * True from a bindService call until onStop, so onStart and playTrack do not bind a second
	 * time while the connection is pending.
	 */
	private boolean bindRequested = false;
	/**
	 * Started while the service is paused and stopped on every other state.
	 */
	ProgressUpdater ticker;
	/**
	 * Posted one second ahead by updateSeekBar while the service is playing.
	 */
	Runnable seekUpdater;
	
	private static boolean firstRun = true;
	
	//	These fields control which context menu options are 
	//  enabled.
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	//  This controls the share icon in the menu
	private boolean shareMenuEnabled = true;
	
	/**
	 * This screen's index in the action bar navigation list; -1 until onCreate looks it up. It
	 * also picks the app title for share text, where an index outside the list gives the app name.
	 */
	int themeStyle = -1;
	boolean blinkVisible = false;

	/**
	 * The playlist shown in the list; compared with the service's playlist through isSamePlaylist
	 * rather than by identity.
	 */
	Playlist playlist;
	
	{
		// Created per instance, so the connections and runnables all refer to this activity.
		audioConnection = new PlaybackServiceConnection(this);
		cacheConnection = new CacheServiceConnection(this);
		ticker = new ProgressUpdater(new BlinkRunnable(this));
		seekUpdater = new ProgressUpdateRunnable(this);
	}
	
	/**
	 * Builds "title (artist, album, year)", leaving out absent parts, appends the URI for remote
	 * items, and wraps the result in the listening_to string. For example, title "Song" with no
	 * artist, album "A" and year "1999" gives "Song (A, 1999)". With no title only the URI is
	 * used, and a null item or empty result gives "".
	 */
	private String describeItem(AudioItem audioItem) {
		String summary = "";
		
		if (audioItem != null) {
			summary = audioItem.getTitle();
			if (summary != null && summary.length() > 0) {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				// The parentheses are added only when at least one of artist, album or year is
				// present.
				if (haveArtist || haveAlbum || haveYear) {
					summary += " (";
					if (haveArtist) {
						summary += artist;
						if (haveAlbum) summary += ", " + album;
						if (haveYear) summary += ", " + year;
					} else if (haveAlbum) {
						summary += album;
						if (haveYear) summary += ", " + year;
					} else if (haveYear) {
						summary += year;
					}
					summary += ")";
				}
				// Only reached with a non-empty title, so the URI is always separated by a space
				// here.
				if (audioItem.isRemote()) {
					if (summary.length() > 0) {
						summary += " ";
					}
					summary += audioItem.getUri();
				}
			} else {
				// Without a title the bare URI is used, whether or not the item is remote.
				summary = audioItem.getUri();
				if (summary == null || summary.length() == 0) {
					summary = "";
				} else {
					summary = audioItem.getUri();
				}
			}	
		}
	
		// An empty summary returns "" rather than a bare listening_to string, so callers can
		// choose their own fallback.
		return summary.length() > 0 ? getString(R.string.listening_to, summary) : "";
	}
	
	/**
	 * Checks, in order, that external storage is mounted, a playlist exists, the index is valid,
	 * the item is not a live stream, and a phone is present for ringtones. The first failure shows
	 * a toast. Otherwise the item, folder and type go to SetRingtoneService, whose RINGTONE_SET
	 * and ERROR broadcasts the ringtone receiver registered in onStart listens for.
	 */
	private void setAsSound(int which, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem audioItem = playlist.isValidIndex(which) ? playlist.getItem(which) : null;
				if (audioItem != null) {
					// Live streams have no file to copy, so every sound type is refused for them.
					if (audioItem.getType().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else {
						// Devices without telephony can still set notification and alarm sounds;
						// only the ringtone is refused.
						if (!isPhoneAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, 
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.teldelor.cheb.bilal.SetRingtoneService.AUDIO_ITEM", audioItem);
							intent.putExtra("com.teldelor.cheb.bilal.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.teldelor.cheb.bilal.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, 
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, 
					getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the playlist manager to load this screen's saved JSON file, passing maxAgeMsecs on as
	 * the age limit. onCreate passes one day, or 0 when a track-info dialog is being restored. The
	 * outcome arrives at the playlist receiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMsecs) {
		Intent intent = new Intent("com.teldelor.cheb.bilal.Audio77665.PlaylistManager.action.LOAD", null,
				this, Audio77665_PlaylistManager.class);
		intent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILENAME", "Audio77665_playlist.json");
		intent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMsecs);
		
		startService(intent);
	}
	
	/**
	 * Makes trackNum current, hands the playlist to the service and sends it PLAY with that index.
	 * Nothing is sent when the adapter gives no item or no service is bound.
	 */
	void playTrack(int trackNum) {
		if (playlist != null) {
			// The index is set before the service gets the playlist, so the service starts from
			// the chosen row.
			playlist.setCurrentIndex(trackNum);
		}
		
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(trackNum);
		if (audioItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.resetState();
				// The track starts from its beginning instead of resuming a saved position.
				audioService.setAutoResume(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.teldelor.cheb.bilal.extra.TRACK_INDEX", trackNum);
				startService(intent);
				// Cleared so the next updateSeekBar takes the title from the service again.
				trackTitleView = null;
				// If not yet bound, bindRequested is set before binding so onStop unbinds even
				// when the connection never arrived.
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}
	   
	/**
	 * Creates the adapter on first use and afterwards swaps in the current playlist. It then
	 * restores the scroll position saved by savePosition and, if needsListSync is set, may start
	 * playback. A null listView does nothing.
	 */
	void refreshListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, 
						R.layout.audio_list_row_audio77665);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// "listIndex" and "listTop" default to 0, so with nothing saved the list opens at the
			// top.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int selectedPosition = prefs.getInt("listIndex", 0);
				int selectionTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(selectedPosition, selectionTop);
			}
			// Only the first call with both a playlist and a service handles the request, and it
			// clears it whatever the outcome.
			if (needsListSync && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// Track 0 starts only when the service is stopped or paused on a different
				// playlist, so playback already running on this one is not interrupted.
				if (audioService.isStopped() || 
						(audioService.isPaused() && !samePlaylist)) {
					playTrack(0);
				}
				needsListSync = false;
			}
		}
	}
	
	//	Returns whether a cached copy of the given item exists
	boolean isCached(String uri) {
		// False while the cache service is unbound or the URI is null or empty; otherwise it
		// checks only that the cache file exists.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}
	
	//	Hands a freshly loaded playlist to the service, keeping the service's current track selected
	void syncServicePlaylist(Playlist loaded) {
		// Nothing happens without a bound service or a loaded playlist.
		if (audioService != null && loaded != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service already holds an equal playlist, only its player state is
				// copied over.
				if (!servicePlaylist.contentEquals(playlist)) {
					// A service busy with some other playlist keeps it, and the loaded one is not
					// pushed.
					if (!servicePlaylist.isSamePlaylist(loaded)) {
						return;
					}
					// Starts from the service's own index and keeps it only if the loaded playlist
					// has the same item there. For example, if the service is at 3 playing X and X
					// sits at 5 in the loaded list, the search below gives 5.
					int index = servicePlaylist.getCurrentIndex();
					// The current item is searched for first as an item and then by its URI, so a
					// matching track is still found after the list is reordered.
					if (index == -1 || !AudioItem.isSame(loaded.getItem(index), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = loaded.indexOf(current);
							if (index == -1) {
								index = loaded.indexOfUri(current.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index that was not found (-1) leaves the loaded playlist's own current
					// index.
					if (loaded.isValidIndex(index)) {
						loaded.setCurrentIndex(index);
					}
				}
				// The loaded playlist takes the service's state, so the list shows what the
				// service is doing.
				loaded.setPlayerState(audioService.getState());
			}
			// Also reached when the service has no playlist, which then adopts the loaded one.
			audioService.setPlaylist(loaded);
			audioService.resetState();
		}
	}
	
	/**
	 * The view is looked up once and then reused; a layout without it makes this a no-op.
	 */
	private void setTotalTime(String totalTime) {
		if (timeTotal == null) { 
			timeTotal = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotal != null) {
			timeTotal.setText(totalTime);
		}
	}
	
	/**
	 * Maps a RingtoneManager type to its display name. Any other value throws, so callers pass
	 * only the three types.
	 */
	private String getSoundTypeName(int soundType) {
    	String typeName = "";
    	
		switch (soundType) {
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
    		throw new IllegalArgumentException("Invalid type: " + soundType);
    	}
    	
    	return typeName;
    }
	
	/**
	 * Shows the shuffle-on icon for SHUFFLE and the off icon for every other order.
	 */
	private void updateShuffleIcon(PlayOrder playOrder) {
		ImageView shuffleButton = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null) {
			switch (playOrder) {
			case SHUFFLE:
				shuffleButton.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			case SEQUENTIAL:
				shuffleButton.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			default:
				shuffleButton.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
			}
		}
	}
	
	/**
	 * Each repeat mode has its own icon; any unlisted value shows the off icon.
	 */
	private void updateRepeatIcon(RepeatMode repeatMode) {
		ImageView repeatButton = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatButton != null) {
			switch (repeatMode) {
			case OFF:
				repeatButton.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatButton.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatButton.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatButton.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
	/**
	 * Both icons follow the stored preferences, not the fields of the playlist.
	 */
	void updateModeIcons() {
		updateShuffleIcon(getPlaylistMode());
		updateRepeatIcon(getRepeatMode());
	}
	
	/**
	 * Applies the mode to the service and to this playlist, updates the icon and stores the mode
	 * under REPEAT_MODE, where getRepeatMode reads it back. A null or empty message skips the
	 * toast, which is how menu choices call it.
	 */
	private void applyRepeatMode(RepeatMode repeatMode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
    	updateRepeatIcon(repeatMode);
		// Stored with commit, so the value is written before the next getRepeatMode reads it.
		SharedPreferences prefs = getSharedPreferences("com.teldelor.cheb.bilal.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	/**
	 * Exactly one of play and pause is visible; each button is looked up once and cached.
	 */
	void updatePlayButtons(boolean isPlaying) {
		//	Pause is only offered while the service is playing
		//	the playlist shown here
		boolean playable = isPlaying && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playable) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playable) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Looks up the seek bar on each call and fills it from the service: the max comes from the
	 * duration, and the progress and time labels come from the position. A -1 from the service
	 * shows as 0:00. While the service is playing it schedules seekUpdater a second later. When
	 * the service is not on this playlist the bar is disabled.
	 */
	final void updateSeekBar() {
		// Looked up again on every call, since onStop drops the reference.
		seekBar = (SeekBar)findViewById(R.id.seekbar);

		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);

				// An unprepared track has no duration yet, so only the progress is reset.
				if (audioService.isPrepared()) {

					//	Set the max for this media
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

					int total = audioService.getDuration();
					if (total != -1) {
						setTotalTime(TimeFormat.format(total));
					} else {
						setTotalTime("0:00");
					}

					// The update is only scheduled while playing; a paused or stopped service
					// leaves the bar still.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}

				// A new listener is attached on each call, bound to this activity.
				seekBar.setOnSeekBarChangeListener(new SeekBarListenerV2(this));
				// Button visibility follows the service's actual state instead of the caller's
				// guess.
				updatePlayButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * Puts the bar and the current-time label back to zero without asking the service.
	 */
	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	
	/**
	 * A null ticker makes this a no-op.
	 */
	void startTicker() {
		if (ticker != null) {
			ticker.start();
		}
	}
	
	/**
	 * Does nothing until the time label has been looked up.
	 */
	void stopTicker() {
		if (ticker != null && timeCurrent != null) {
			ticker.stop();
			// Leaves the label shown once the ticker stops.
			timeCurrent.setVisibility(View.VISIBLE);
		}
	}
	
	//	Called by the connections and the seek runnable
	static void startTicker(Audio77665 activity) {
		activity.startTicker();
	}
	
	static void refreshPlaybackUi() {
	}
	
	//	Passed to setAutoResume: the next PLAY starts its track from the beginning
	static boolean shouldAutoResume() {
		return false;
	}
	
	static void playFirstTrack(Audio77665 activity) {
		activity.playTrack(0);
	}
	
	static void clearListSyncRequest(Audio77665 activity) {
		activity.needsListSync = false;
	}
	
	static void updateModeIcons(Audio77665 activity) {
		activity.updateModeIcons();
	}
	
	static void clearCacheStore(Audio77665 activity) {
		activity.cacheStore = null;
	}
	
	static boolean isCached(Audio77665 activity, String uri) {
		return activity.isCached(uri);
	}
	
	//	Called by the receivers; nothing to do on this screen
	void prepareTrack() {
	}
	
	void updateTimeDisplay() {
	}
	
	void clearNowPlaying() {
	}
	
	void refreshPlaylistViews() {
	}
	
	/**
	 * The playlist is passed through the manager's static and set before the SAVE intent is
	 * started, so it is in place when the service handles the intent.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.teldelor.cheb.bilal.Audio77665.PlaylistManager.action.SAVE", null,
				this, Audio77665_PlaylistManager.class);
		intent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILENAME", "Audio77665_playlist.json");
		Audio77665_PlaylistManager.setSharedPlaylist(playlist);
		
		startService(intent);	
	}
	
    /**
     * True only when a service is bound, a playlist exists, and the service holds a playlist that
     * isSamePlaylist matches.
     */
    final boolean isPlayingPlaylist() {
    	return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }
    
    /**
     * Counts a missing TelephonyManager as a phone being present; only PHONE_TYPE_NONE counts as
     * no phone.
     */
    private boolean isPhoneAvailable() {
		boolean phoneAvailable = true;
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    	if (tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
    		phoneAvailable = false;
    	}
    	return phoneAvailable;
    }
    
    /**
     * Prefers the service's now-playing text, unless it is the no-track text, plus the URI of a
     * remote current item. This applies whenever the service is prepared, whatever playlist it
     * holds. Otherwise it describes this playlist's current item. If the text is still empty, it
     * shares listening_to with the screen's title.
     */
    private Intent createShareIntent() {
    	String shareText = "";

    	if (audioService != null && audioService.isPrepared()) {
    		String serviceTitle = audioService.getNowPlayingText();
    		if (serviceTitle != null && serviceTitle.length() > 0 && !serviceTitle.equals(getString(R.string.no_track))) {
    			shareText = getString(R.string.listening_to, serviceTitle);
    		}
    		AudioItem serviceTrack = audioService.getCurrentItem();
    		// The URI is appended even when there is no title text, giving a share of just the
    		// link.
    		if (serviceTrack != null && serviceTrack.isRemote()) {
    			if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += serviceTrack.getUri();
    		}
    	} else if (playlist != null && playlist.getCurrentIndex() != -1) { 
    		shareText = describeItem(playlist.getCurrentItem());
    	} 
    	
    	if (shareText.length() == 0) {
    		// A themeStyle of -1 or outside the title list gives the app name.
    		shareText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeStyle)); 
    	}
    	
    	Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
    	shareIntent.setType("text/plain");
    	shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
    	return shareIntent;
    }
    

	/**
	 * Builds a playlist with the current modes and owner class and publishes it through the
	 * manager's static. It then asks the manager to expand it from the track resource arrays and
	 * to save the result. The playlist receiver hears PLAYLIST_EXPANDED or ERROR later. If the
	 * builder returns null, a toast is shown and the current playlist stays on screen.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.teldelor.cheb.bilal.Audio77665.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio77665_PlaylistManager.class);
		// No resources are set on this builder; the arrays travel as resource ids in the intent
		// for the manager to read.
		Playlist expanded = new PlaylistExpander(this)
			.setPath("Audio77665/playlist_511975_532887_77665")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlayOrder(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		if (expanded != null) {
			Audio77665_PlaylistManager.setSharedPlaylist(expanded);
			intent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILES_RES_ID", R.array.Audio77665_track_files);
			intent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio77665_track_titles);
			intent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio77665_track_descriptions);
			intent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio77665_track_types);
			intent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILENAME", "Audio77665_playlist.json");
			
			//	Save whenever a new playlist is expanded
			intent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			
			// The spinner is requested after the service starts; if the menu is not built yet,
			// progressPending keeps the request.
			startService(intent);	
			showRefreshProgress();
		} else {
			// The list is still refreshed so the screen is not left empty.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			//	Allow current playlist to be displayed
			refreshListAdapter(getListView());
		}
	}
	
	/**
	 * Stores the first visible row and its pixel offset, which refreshListAdapter restores, and
	 * with a playlist also its player state and current index.
	 */
	private void savePosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View listItem = getListView().getChildAt(0);
		// An empty list has no child, so the offset becomes 0.
		int listTop = listItem == null ? 0 : listItem.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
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
	
	/**
	 * Shows the spinner in the refresh item, or records the request when the menu has not been
	 * built.
	 */
	private void showRefreshProgress() {
    	if (refreshItem != null) {
    		refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		progressPending = false;
    	} else {
    		progressPending = true;
    	}
		
	}
	
	
	/**
	 * Also clears progressPending, so a spinner that was hidden is not shown again on the next
	 * menu build.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}
	
	/**
	 * The view is looked up once; playTrack and onStop clear it so the next call finds it again.
	 */
	final void setTrackTitle(String trackTitle) {
		statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}
	
	/**
	 * The view is looked up once and reused; without it only nothing is shown.
	 */
	void setCurrentTime(String currentTime) {
		if (timeCurrent == null) {
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(currentTime);
		}
	}
	
	static void setCurrentTime(Audio77665 activity, String currentTime) {
		activity.setCurrentTime(currentTime);
	}
	
	static String formatTime(int msecs) {
		return TimeFormat.format(msecs);
	}
	
	//	Called by the track info callbacks
	static void clearInfoLoadState(Audio77665 activity) {
		activity.infoItem = null;
	}
	
	static void resetTrackInfoScroll(Audio77665 activity) {
		activity.trackInfoScrollY = 0;
	}
	
	static void clearInfoLoadTask(Audio77665 activity) {
		activity.infoLoadTask = null;
	}
	
	/**
	 * Sets the order on this playlist and reshuffles it for SHUFFLE. The service's playlist gets
	 * the same order but is reshuffled only when there is no playlist here or hasSameOrder reports
	 * a different order. The mode is then stored under PLAYLIST_MODE for getPlaylistMode, and the
	 * toast is shown only for a non-empty message.
	 */
	private void applyPlaylistMode(PlayOrder playOrder, String toastMessage) {
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(playOrder);
			// A service playlist that already has this playlist's order is left as it is.
			if (playOrder == PlayOrder.SHUFFLE && 
					(playlist == null || !servicePlaylist.hasSameOrder(playlist))) {
				servicePlaylist.shuffle();
			}
		}
    	updateShuffleIcon(playOrder);
		SharedPreferences prefs = getSharedPreferences("com.teldelor.cheb.bilal.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playOrder.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	/**
	 * One Toast is reused, so quick repeated messages replace its text instead of queuing new
	 * toasts.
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
	 * Reads REPEAT_MODE and defaults to OFF when nothing is stored; valueOf throws for a stored
	 * name that is not a RepeatMode.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		
		SharedPreferences prefs = getSharedPreferences("com.teldelor.cheb.bilal.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			String repeatModeStr = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(repeatModeStr);
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = (playlist.getRepeatMode());
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		
		return repeatMode;
	}
	
	/**
	 * Reads PLAYLIST_MODE and defaults to SEQUENTIAL when nothing is stored; valueOf throws for a
	 * stored name that is not a PlayOrder.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playOrder = null;
		
		SharedPreferences prefs = getSharedPreferences("com.teldelor.cheb.bilal.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			String playOrderStr = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
			playOrder = PlayOrder.valueOf(playOrderStr);
		}
		if (playOrder == null) {
			if (playlist != null) {
				playOrder = (playlist.getPlayOrder());
			} else if (audioService != null) {
				playOrder = audioService.getPlayOrder();
			} else {
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}
		
		return playOrder;
	}
    
    //	Android listeners
	@Override
	public void onClick(View view) {
		int viewId = -1;
		// Views without an id (0) are ignored.
		if (view != null && (viewId = view.getId()) != 0) {
			if (viewId == R.id.play) {
    			// Play hands this playlist to the service and starts from its current index, or
    			// from 0 with no playlist.
    			if (audioService != null) {
    				audioService.setPlaylist(playlist);
    				audioService.resetState();
    				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
    				intent.putExtra("com.teldelor.cheb.bilal.extra.TRACK_INDEX", 
    						playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.teldelor.cheb.bilal.extra.PLAYER_TYPE", 0);
    				startService(intent);
    			}
    		} else if (viewId == R.id.pause) {
    			if (audioService != null) {
    				Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
    				startService(intent);
    			}
    		} else if (viewId == R.id.stop) {
    			if (audioService != null) {
    				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
    				startService(intent);
    			}
    		} else if (viewId == R.id.prev) {
    	    	// Previous and next go to the service only while it plays this playlist. Otherwise
    	    	// the cursor moves locally and the list redraws, so the next Play starts from
    	    	// there.
    	    	if (isPlayingPlaylist()) {
    	    		Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
    	    		startService(intent);
    	    	} else if (playlist != null) {
	    	    	playlist.moveToPrevious();
	    	    	BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
    	    	} else {
        			Toast.makeText(this, 
        					R.string.error_no_playlist,
        					Toast.LENGTH_LONG).show();
    	    	}
    		} else if (viewId == R.id.next) {
    	    	if (isPlayingPlaylist()) {
    	    		Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
	    			startService(intent);
    	    	} else if (playlist != null) {
	    	    	// MANUAL, since the move comes from the user's button.
	    	    	playlist.moveToNext(AdvanceMode.MANUAL);
	    	    	BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
    	    	} else {
        			Toast.makeText(this, 
        					R.string.error_no_playlist,
        					Toast.LENGTH_LONG).show();
    	    	}
    		} else if (viewId == R.id.indicator_shuffle_box) {
    			// Shuffle toggles between the two orders, and repeat cycles OFF, ONE_TRACK,
    			// ALL_TRACKS and back to OFF, each with its own toast.
    			PlayOrder playOrder = getPlaylistMode();
    			if (playOrder == PlayOrder.SEQUENTIAL) {
    				applyPlaylistMode(PlayOrder.SHUFFLE, 
    						getString(R.string.audio_shuffle_is_on));
    			} else {
    				applyPlaylistMode(PlayOrder.SEQUENTIAL, 
    						getString(R.string.audio_shuffle_is_off));
    			}
    		} else if (viewId == R.id.indicator_repeat_box) {
    			RepeatMode repeatMode = getRepeatMode();
    			switch (repeatMode) {
    			case OFF:
    				applyRepeatMode(RepeatMode.ONE_TRACK, 
    						getString(R.string.repeating_current_song));
    				break;
    			case ONE_TRACK:
    				applyRepeatMode(RepeatMode.ALL_TRACKS, 
    						getString(R.string.repeating_all_songs));
    				break;
    			case ALL_TRACKS:
    				applyRepeatMode(RepeatMode.OFF, 
    						getString(R.string.repeat_is_off));
    				break;
    			}
    		}
		}
	}
	
	/**
	 * The item id carries the list position (see onCreateContextMenu) and the group id selects the
	 * action; position plus groupOffset gives the playlist index. Group 0, unknown groups and an
	 * item id of -1 go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		boolean handled = false;
		
		int menuRowID = menuItem.getItemId();
		int groupId = -1;
		if (menuRowID != -1) {
			int contextSelection = menuRowID + groupOffset;
			if ((groupId = menuItem.getGroupId()) != 0) {
				switch (groupId) {
				// The item is stored before showDialog(3), whose onPrepareDialog starts the info
				// loader for it.
				case 6:		//	track info
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(contextSelection);
						if (audioItem != null) {
							infoItem = audioItem;
							showDialog(3);
						}
					}
					break;
				case 1:		//	ringtone
					// The enabled flags are checked again here, besides when the menu is built.
					if (ringtoneEnabled) {
						setAsSound(contextSelection, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:		//	notification sound
					if (notificationEnabled) {
						setAsSound(contextSelection, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:		//	alarm sound
					if (alarmEnabled) {
						setAsSound(contextSelection, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:		//	share
					if (shareEnabled) {
						Intent shareIntent = null;
						String audioDescription = "";
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(contextSelection);
							if (audioItem != null) {
								audioDescription = describeItem(audioItem);
								// An item with neither title nor URI is shared as listening_to
								// with the screen's title.
								if (audioDescription.length() == 0) {
									audioDescription = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeStyle)); 
								}
								shareIntent = new Intent(android.content.Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, audioDescription);
							} else {
								Toast.makeText(this, 
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, 
									R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				// Groups 14 and 15 both start the chosen track at once.
				case 14:	//	play track
					playTrack(contextSelection);
					break;
				case 15:	//	enqueue track
					playTrack(contextSelection);
					break;
				case 16:	//	pause track
					// Pause and stop act only when the chosen row is the service's current track
					// on this playlist.
					if (audioService != null && playlist != null) {
						boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(contextSelection);
						if (isPlaying) {
							audioService.resetState();
							audioService.setAutoResume(false);
							Intent pauseIntent = new Intent(audioService.getPauseAction(), null, 
									this, audioService.getClass());
							startService(pauseIntent);
						}
					}
					break;
				case 17:	//	stop track
					if (audioService != null && playlist != null) {
						boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(contextSelection);
						if (isPlaying) {
							audioService.resetState();
							audioService.setAutoResume(false);
							Intent stopIntent = new Intent(audioService.getStopAction(), null, 
									this, audioService.getClass());
							startService(stopIntent);
						}
					}
					break;
				case 18:	//	reset play position
					// For the playing track this seeks to 0 and clears its cached position; for
					// any other track only the cached position is cleared, which needs the cache
					// service. The list redraws only if something changed.
					if (audioService != null && playlist != null) {
						boolean needRefresh = false;
						boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(contextSelection);
						if (isPlaying) {
							audioService.resetState();
							audioService.setAutoResume(false);
							audioService.seekTo(0);
							if (cacheService != null) {
								cacheService.setItemPosition(playlist.getUri(contextSelection), 0);
							}
							needRefresh = true;
						} else if (cacheService != null) {
							cacheService.setItemPosition(playlist.getUri(contextSelection), 0);
							needRefresh = true;
						}
						if (needRefresh) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 11:	//	download and play
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(contextSelection);
						// Live streams and items that are not cacheable are skipped.
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.requestDownload(audioItem.getUri(), false, true);
							} else {
								Intent downloadIntent = new Intent("com.teldelor.cheb.bilal.AudioCache.action.DOWNLOAD", null, 
										getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.teldelor.cheb.bilal.extra.FROM_URI", audioItem.getUri());
								downloadIntent.putExtra("com.teldelor.cheb.bilal.extra.AUTOPLAY", true);
								startService(downloadIntent);
							}
						}
					}
					break;
				case 12:	//	download only
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(contextSelection);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.requestDownload(audioItem.getUri(), false, false);
							} else {
								Intent downloadIntent = new Intent("com.teldelor.cheb.bilal.AudioCache.action.DOWNLOAD", null, 
										getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.teldelor.cheb.bilal.extra.FROM_URI", audioItem.getUri());
								downloadIntent.putExtra("com.teldelor.cheb.bilal.extra.AUTOPLAY", false);
								startService(downloadIntent);
							}
						}
					}
					break;
				case 13:	//	cancel download
					// Cancelling needs the bound cache service; without it nothing happens.
					if (playlist != null && cacheService != null) {
						AudioItem audioItem = playlist.getItem(contextSelection);
						if (audioItem != null) {
							cacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case 19:	//	delete
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(contextSelection);
						if (audioItem != null) {
							if (cacheService != null) {
								cacheService.deleteItem(audioItem.getUri());
							} else {
								Intent deleteIntent = new Intent("com.teldelor.cheb.bilal.AudioCache.action.DELETE", null, 
										getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra("com.teldelor.cheb.bilal.extra.FROM_URI", audioItem.getUri());
								startService(deleteIntent);
							}
						}
					}
					break;
				// Returning here skips setting handled to true.
				default:
					return super.onContextItemSelected(menuItem);
				}
				handled = true;
			} else {
				handled = super.onContextItemSelected(menuItem);
    		}
		} else {
			handled = super.onContextItemSelected(menuItem);
		}
		return handled;
	}

	//  Activity overrides
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// The helper runs before the default back handling finishes the screen.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Inflates the layout and music controls, wires the buttons and sets up action bar navigation,
	 * then restores dialog and title state. When the manager is idle it either asks for a load,
	 * with the result coming by broadcast, or builds the playlist at once. When the manager is
	 * busy, the screen waits for the manager's broadcast.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		ViewStub placeHolderView = 
			(ViewStub) findViewById(R.id.music_controls);
		if (placeHolderView != null) {
			placeHolderView.setLayoutResource(R.layout.music_controls);
			// With NO_ID the inflated controls keep the id from their own layout.
			placeHolderView.setInflatedId(View.NO_ID);
			View musicControls = placeHolderView.inflate();
			if (musicControls == null) {
				placeHolderView.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView)musicControls.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// A colour string that fails to parse leaves the title's default colour.
					try {
						int trackTitleColor = ColorParser.parse("#bebebe");
						trackTitle.setTextColor(trackTitleColor);
					} catch (IllegalArgumentException iae) {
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

		View shuffleButton = findViewById(R.id.indicator_shuffle_box);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}

		View repeatButton = findViewById(R.id.indicator_repeat_box);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}
		
		if (themeStyle == -1) {
			themeStyle = ActionBarHelper.getThemeId(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// Home-as-up is off for this screen.
			ActionBarHelper.setupActionBar(actionBar, false, themeFactory.create(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeStyle);
		}
		
		ListView listView = getListView();
		
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		
		//  Set the background image
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, 
					getResources(), R.drawable.audio77665_background_image);
		}
		
		View contentFrosting = findViewById(R.id.background_frosting);
		if (contentFrosting != null) {
			int contentColor = 0x7f333333;
			contentFrosting.setBackgroundColor(contentColor);
		}
		
		//	Restore any dialog state
		boolean restoreDialogFlag = false;
		// Without saved state every restored field keeps its default.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			infoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A track-info load in progress counts as a dialog to restore, the same as a dialog
			// that was showing.
			restoreDialogFlag = infoItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoComment = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);	
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			// A spinner wanted before recreation is shown again once the menu is built.
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}		
		
		needsListSync = false;
		
		// Only an idle manager gets a new request, so recreation during a load or expand does not
		// start a second one.
		if (!Audio77665_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, 
					R.array.Audio77665_track_types, R.array.Audio77665_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The age limit is one day unless a track-info dialog is being restored, in which
				// case 0 is passed.
				loadPlaylist(!showingTrackInfo && !restoreDialogFlag ? DateUtils.DAY_IN_MILLIS : 0L);
			} else {
				// Resources that cannot be expanded are built directly and shown at once, without
				// a broadcast round trip.
				playlist = new PlaylistExpander(this)
					.setPath("Audio77665/playlist_511975_532887_77665")
					.setResources(this, R.array.Audio77665_track_files,
							R.array.Audio77665_track_titles,
							R.array.Audio77665_track_descriptions,
							R.array.Audio77665_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlayOrder(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName())
					.build();
				refreshListAdapter(listView);
			}
		} else {
			// While the manager is busy, expandability is recomputed only on a fresh start; after
			// recreation the saved values stand.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, 
						R.array.Audio77665_track_types, R.array.Audio77665_track_files);
				needRefreshAction = playlistExpandable;
			}
			// A running expand shows the spinner at once; a load does not.
			if (Audio77665_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}			
		}
			
		// Volume keys on this screen adjust music volume.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		UiHelper.init(this);
		
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			this.rotation = display.getRotation();
		}
	}
	
	/**
	 * Each item's id is the row's list position, which onContextItemSelected turns back into a
	 * playlist index. It offers track info, a ringtone only when a phone is present, notification
	 * and alarm sounds, and sharing, each subject to its enabled flag. No items are added without
	 * a playlist or for a position outside it.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = info.position + groupOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(position)) {
				AudioItem audioItem = playlist.getItem(position);
				if (audioItem != null) {
					menu.setHeaderTitle(audioItem.getTitle());
					// Track info is offered only when the row has an item.
					menu.add(6, 
							info.position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (ringtoneEnabled && isPhoneAvailable()) {
					menu.add(1, 
							info.position, 0, R.string.audio_context_menu_ringtone);
				}
				if (notificationEnabled) {
					menu.add(2, 
							info.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled) {
					menu.add(3,
							info.position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					menu.add(4,
							info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}
	
	/**
	 * Builds dialogs by id: 0 comes from the about factory, 3 is an indeterminate progress dialog
	 * with a cancel listener, and 2 is an alert whose view is kept in trackInfoView for
	 * onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch(id) {
		case 0:		//	about
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case 3:		//	track info progress
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new TaskCancelListenerV2(this));
			break;
		case 2:		//	track info
			dialog = new AlertDialog.Builder(this)
			    .setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null))
				.setPositiveButton(android.R.string.ok, new PlaybackFlagClickListenerV2(this))
				.setOnCancelListener(new PlaybackFlagCancelListenerV2(this))
				.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**
	 * The share provider gets an intent built now, so it reflects the track at menu creation. The
	 * refresh item is kept only when needRefreshAction is set, and any spinner requested earlier
	 * is shown once the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider provider = (ShareActionProvider)shareMenuItem.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		// The default menu is inflated after the list menu; its items fall through to
		// ActionBarHelper in onOptionsItemSelected.
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} 
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels the info loader, drops the service and item references, and clears both drawables of
	 * the background image.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		
		super.onDestroy();
		
		// cancel(true) lets the loader be interrupted while running.
		if (infoLoadTask != null) { 
			infoLoadTask.cancel(true);
			infoLoadTask = null;
		}
		infoItem = null;
		audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}		
	}
	
	/**
	 * The row index plus groupOffset is the track to play; a negative result plays nothing, and
	 * the superclass is called either way.
	 */
	@Override
	protected void onListItemClick(ListView list, View view, int listIndex, long id) {
		int jumpTo = listIndex + groupOffset;  
		if (jumpTo >= 0) {
			playTrack(jumpTo);
		}
		super.onListItemClick(list, view, listIndex, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		int id = item.getItemId(); 
		switch (id) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				// Jumps to the service's current index only while it plays this playlist;
				// otherwise a toast says there is no current track.
				int index = isPlayingPlaylist() ? audioService.getPlaylist().getCurrentIndex() : -1;
				if (playlist.isValidIndex(index)) {
					getListView().setSelection(index - groupOffset);
					handled = true;
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first, so the rebuilt list returns to the same place.
			savePosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.repeat_mode_off:
			// Repeat choices need a playlist. The shuffle choices apply without one and leave
			// handled false, so those items also pass to ActionBarHelper and the superclass.
			if (playlist != null) {
				applyRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				applyRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				applyRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.shuffle_mode_off:
			applyPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.shuffle_mode_on:
			applyPlaylistMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.share:
			handled = true;
			startActivity(createShareIntent());
			break;
		default:
			handled = false;
			break;
		}
		
		// Items not handled here try the action bar helper's About handling, then the superclass.
		return handled ||
				ActionBarHelper.handleOptionsItem(this, item) ||
				super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		
		super.onPause();
		
		// Saved on every pause, so a later refreshListAdapter restores the scroll.
		savePosition();
		
		retainingConfig = false;
	}
	
	/**
	 * For dialog 2, it fills each optional field and hides its heading, line and text when empty;
	 * the title falls back to track_has_no_title. For dialog 3, it starts a loader for infoItem:
	 * stream stats for live streams, asset info for assets, and URL info otherwise. Each loader
	 * reports through a callback.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		// Fields are filled only while showingTrackInfo is set and the view exists.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {		
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoComment != null && trackInfoComment.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoComment);
						descriptionText.setVisibility(View.VISIBLE);
						final ScrollView scrollview = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollview != null) {
							// Posted so the scroll runs after the panel has been laid out.
							scrollview.post(new ScrollToPositionRunnableV2(this, scrollview));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			AudioItem target = infoItem;
			if (target != null) {
				// Live streams get a stream-stats callback, and the task is kept as infoLoadTask
				// so onDestroy can cancel it.
				if (target.getType().isLiveStream()) {
					StreamStatsCallback callback = new StreamStatsCallback(this, target);
					RingtoneTask task = new RingtoneTask(callback);
					infoLoadTask = task;
					task.execute(new String [] { target.getUri() });
				} else {
					TrackInfoCallbackV2 callback = new TrackInfoCallbackV2(this, target);
					if (target.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						infoLoadTask = task;
						AssetFileDescriptor afd = null;
						try {
							String audioPath = target.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// The asset path gets the playlist folder in front: folder "music" and
							// URI "x.mp3" open "music/x.mp3"; a null or empty folder leaves the
							// URI alone.
							if (folder != null && !"".equals(folder)) {
								audioPath = folder + '/' + audioPath;
							}
							afd = getAssets().openFd(audioPath);
							task.execute(new AssetFileDescriptor [] { afd } );
						} catch (IOException ioe) {
							//	The asset descriptor could not be opened
							ioe.printStackTrace();
							// When the asset cannot be opened, the load state is cleared and a
							// fallback is posted to the handler instead of starting a task.
							infoLoadTask = null;
							infoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoFallbackV2(this, target));
							}
						}
					} else {
						UrlInfoTask task = new UrlInfoTask(callback);
						infoLoadTask = task;
						task.execute(new String [] { target.getUri() } );
					}
				}
			} else {
				// With no item to look up, an error toast is posted.
				if (handler != null) {
					handler.post(new ToastTrackInfoErrorV2(this));
				}
			}
		}
	}

	/**
	 * Checks the submenu items that match the stored shuffle and repeat modes each time the menu
	 * is shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem modeMenuItem = menu.findItem(R.id.shuffle_mode);
		if (modeMenuItem != null) {
			SubMenu subMenu = modeMenuItem.getSubMenu();
			if (subMenu != null) {
				PlayOrder playOrder = getPlaylistMode();
				// Any order other than SEQUENTIAL checks the shuffle-on item.
				MenuItem modeItem = subMenu.findItem(
						playOrder == PlayOrder.SEQUENTIAL ?
								R.id.shuffle_mode_off :
									R.id.shuffle_mode_on);
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu repeatSubMenu = repeatItem.getSubMenu();
			if (repeatSubMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int repeatItemId = R.id.repeat_mode_off;
				switch (repeatMode) {
				case OFF:
					repeatItemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					repeatItemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					repeatItemId = R.id.repeat_mode_all;
					break;
				}
				MenuItem repeatModeItem = repeatSubMenu.findItem(repeatItemId);
				if (repeatModeItem != null) {
					repeatModeItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists react. An EXPANDED manager status triggers a new expand, SAVED
		// triggers a reload with the one-day limit, and any other status does nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio77665_PlaylistManager.getStatus(this);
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
	
		// Held until onResume, once the list has content to scroll.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		//	Restore the saved list position
		if (listState != null) {
			// Applied once and then dropped, so later resumes keep the user's scroll.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		LifecycleHelper.onResume(this);
	}
	
	/**
	 * Marks that the activity is being recreated for a configuration change; onPause clears it.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		// Also kept in the field for onResume of this same instance.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		
		if (infoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", infoItem);
		}
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The panel's scroll is saved only while it is visible; otherwise the key is left out and
		// onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			//	Save the scroll position of the current track info panel.  This
			//	is only saved if the panel was visible as of this instance state
			//	save.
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
		savedInstanceState.putString("TrackInfoDescription", trackInfoComment);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		LifecycleHelper.onStart(this);
		
		// Selects this screen in the navigation list again, since another entry may have been
		// picked.
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeStyle);
		
		//	Get media player type preference
		sourceType = PodcastPreferences.getPlayerType(this);
		
		//	Bind to AudioService
		if (!serviceBound) {
			// Binding happens at most once until onStop resets both flags.
			if (!bindRequested) {
				bindRequested = true;
				Intent intent = new Intent("com.teldelor.cheb.bilal.audio.action.START", null, this,
						AudioService.class);
				intent.putExtra("com.teldelor.cheb.bilal.extra.PLAYER_TYPE", 0);
				// Binding with BIND_AUTO_CREATE creates the service if it is not running.
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}
				
		//	Set up receivers
		if (audioReceiver == null) {
			// Receivers are registered once per start and unregistered in onStop, so each
			// broadcast reaches one receiver.
			IntentFilter audioFilter = new IntentFilter("com.teldelor.cheb.bilal.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.teldelor.cheb.bilal.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.teldelor.cheb.bilal.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.teldelor.cheb.bilal.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.teldelor.cheb.bilal.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Audio77665$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, audioFilter);
			}
		}		
		// Listens for the results of SetRingtoneService started by setAsSound.
		if (ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter("com.teldelor.cheb.bilal.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.teldelor.cheb.bilal.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio77665$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}
		// Receives the results of loadPlaylist, expandPlaylist and savePlaylist.
		if (playlistReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter("com.teldelor.cheb.bilal.Audio77665.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.teldelor.cheb.bilal.Audio77665.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.teldelor.cheb.bilal.Audio77665.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.teldelor.cheb.bilal.Audio77665.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.teldelor.cheb.bilal.Audio77665.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio77665$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, playlistFilter);					
			}
		}

		// Fills the seek bar now; with no service yet it is disabled.
		updateSeekBar();
	}

	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Saving is skipped while the manager is saving or expanding, so two writes do not
		// overlap.
		if (playlistExpandable && !Audio77665_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		//  Clean up any background tasks
		if (backgroundTask != null) {
			backgroundTask.cancel(true);
			backgroundTask = null;
		}
		
		//	Clean up any bindings
		if (serviceBound || bindRequested) {
			// A bind still pending is also undone, so the connection does not arrive after the
			// screen stops.
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
				
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		//	Release UI-linked fields
		trackTitleView = null;
		// Cached view references are dropped so the next start looks them up again.
		seekBar = null;
		// Also clears any pending spinner request.
		hideRefreshProgress();
		
		// The helper runs last, after the screen has released its bindings and receivers.
		LifecycleHelper.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
	}
}
