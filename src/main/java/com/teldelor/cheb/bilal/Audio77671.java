/*
 * Shows a playlist of audio tracks in a list with play, pause, previous, next, shuffle and repeat
 * controls, and hands playback to a bound AudioService. The playlist either comes straight from
 * resource arrays or, when Playlist.isExpandable says so, is loaded, expanded and saved by
 * Audio77671_PlaylistManager through intents, with results coming back to receivers that onStart
 * registers and onStop unregisters. Play order and repeat mode are kept in the shared preferences
 * file "com.teldelor.cheb.bilal.AudioActivity" and are copied onto both the local playlist and the
 * service's playlist. The list scroll position is written to the activity's own preferences by
 * saveListPosition and applied again whenever updatePlaylistListView refreshes the adapter. Most
 * service calls check whether the service holds this same playlist (isPlayingCurrentPlaylist)
 * before acting on it.
 */
package com.teldelor.cheb.bilal;

import android.app.Activity;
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

public class Audio77671 extends SherlockListActivity implements View.OnClickListener {
	private static boolean enabled = true;
	private static ThemeFactory themeFactory = new ThemeFactory();
	/**
	 * -1 means no theme yet; onCreate resolves it through ActionBarHelper only while it is still
	 * -1.
	 */
	int themeId = -1;
	/**
	 * Overwritten in onStart from PodcastPreferences, so this initial value only lasts until the
	 * first start.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	
	/**
	 * The playlist this screen lists. It can be a different object from
	 * audioService.getPlaylist(), which is why the two are compared with isSamePlaylist before
	 * service actions.
	 */
	Playlist playlist;
	/**
	 * Cleared in onDestroy; every use checks for null first.
	 */
	AudioService audioService;
	TextView currentTimeView;
	private TextView totalTimeView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	/**
	 * Saved as "ShowingTrackInfo"; onPrepareDialog fills the track info dialog only while this is
	 * true.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	boolean cacheBound;
	/**
	 * Cancelled and dropped in onStop.
	 */
	private AsyncTask<?, ?, ?> infoLoadTask;
	/**
	 * Item whose details dialog 3 is fetching. It is saved as "GettingTrackInfo" so a recreated
	 * activity knows a fetch was under way, and cleared in onDestroy or when the asset cannot be
	 * opened.
	 */
	AudioItem pendingItem;
	/**
	 * Set when showRefreshProgress runs before the refresh menu item exists; onCreateOptionsMenu
	 * then shows the spinner once the item is created.
	 */
	private boolean progressPending;
	/**
	 * Decides in onCreateOptionsMenu whether the refresh item is kept or removed from the menu.
	 */
	private boolean needRefreshAction;
	/**
	 * Decides in onRestart and onStop whether the playlist manager is asked to reload, re-expand
	 * or save.
	 */
	private boolean playlistIsExpandable;
	/**
	 * Scroll offset of the track info dialog. onSaveInstanceState reads it from the scroll view
	 * only while the dialog is showing, and onCreate restores it with a default of 0.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Last text passed to setTrackTitle. It is saved as "StatusText" so the title survives
	 * recreation even while the title view is missing.
	 */
	String nowPlayingText;
	/**
	 * The running track info fetch started in onPrepareDialog; onDestroy cancels it.
	 */
	ItemLoadTask loadTask;
	
	/**
	 * Gates the ringtone context menu entry and its action. The three flags that follow gate
	 * notification, alarm and share entries in the same way, and the last one gates the share
	 * action provider.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;
	boolean blinkVisible = false;
	
	private final Handler handler = new Handler();
	
	private MenuItem refreshMenuItem;
	/**
	 * Display rotation recorded at the end of onCreate.
	 */
	private int rotation = -1;
	// for tracking seek position
	SeekBar seekBar;

	/**
	 * List scroll state taken from onRestoreInstanceState, applied once in onResume and then
	 * cleared.
	 */
	private Parcelable listState;
	/**
	 * Added to list positions to get playlist indexes in onListItemClick, onCreateContextMenu and
	 * onContextItemSelected.
	 */
	private int listOffset;
	
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause resets it.
	 */
	private boolean retainingInstance;
	
	/**
	 * onCreate resets this to false. When it is true, updatePlaylistListView may start track 0
	 * once and then clears it.
	 */
	boolean pendingAutoSelect;
	
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// The saved list state is only stored here; it cannot be applied to the list until
		// onResume.
		listState = state.getParcelable("listState");
	}

	/**
	 * Checks in order that external storage is mounted, that there is a playlist, that the index
	 * is valid, that the track is not a live stream, and that a ringtone request has telephony;
	 * each failure shows its own toast. On success SetRingtoneService receives the item, the
	 * playlist folder and the type, and its RINGTONE_SET or ERROR broadcast arrives at
	 * setRingtoneReceiver.
	 */
	private void setAsRingtone(int position, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
			
				if (item != null) {
					// Live streams have no fixed file to use as a sound, so they are refused for
					// every ringtone type.
					if (item.getType().isLiveStream()) {
						Toast.makeText(
							this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.teldelor.cheb.bilal.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.teldelor.cheb.bilal.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.teldelor.cheb.bilal.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
				this,
				getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
				Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the playlist manager to load the saved playlist file, passing maxAgeMillis along;
	 * onCreate passes 0 when returning to track info and one day otherwise. The outcome arrives as
	 * a PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or ERROR broadcast to playlistManagerReceiver.
	 */
	private void requestPlaylistLoad(long maxAgeMillis) {
		Intent intent = new Intent("com.teldelor.cheb.bilal.Audio77671.PlaylistManager.action.LOAD", null, this, Audio77671_PlaylistManager.class);
		intent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILENAME", "Audio77671_playlist.json");
		intent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * The first call creates the adapter; later calls hand the current playlist to the existing
	 * adapter, so the list object stays the same across reloads. After that the saved scroll
	 * position is reapplied and a pending auto-select may start playback.
	 */
	void updatePlaylistListView(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio77671));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
			if (prefs != null) {
				// listIndex and listTop come from saveListPosition; on a first run both default to
				// 0, the top of the list.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			
			if (pendingAutoSelect && playlist != null && audioService != null) {
				boolean matches = playlist.isSamePlaylist(audioService.getPlaylist());
				
				// Starts track 0 only when the service is stopped, or paused on a different
				// playlist; a service that is playing, or paused on this same playlist, is left
				// alone. For example, paused on this playlist gives matches=true, so nothing
				// starts.
				if (audioService.isStopped() || (audioService.isPaused() && !matches)) {
					playTrack(0);
				}

				// Cleared whether or not playback started, so auto-select happens at most once per
				// request.
				pendingAutoSelect = false;
			}
		}
	}
	
	private void updatePlayOrderIndicator(PlayOrder playOrder) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			// Any order other than SHUFFLE shows the shuffle-off icon.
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
	 * Applies the order to the local playlist, then to the service's playlist, updates the
	 * indicator, stores the order under "PLAYLIST_MODE", and shows toastText only when it is
	 * non-empty. Menu callers pass null to skip the toast.
	 */
	private void setPlayOrder(PlayOrder playOrder, String toastText) {
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		Playlist currentPlaylist;
		if (audioService != null) {
			currentPlaylist = audioService.getPlaylist();
		} else {
			currentPlaylist = null;
		}
		
		if (currentPlaylist != null) {
			currentPlaylist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				// The local playlist has just been shuffled; the service's playlist is reshuffled
				// only when there is no local playlist or hasSameOrder says the two orders differ.
				if ((playlist == null) || !currentPlaylist.hasSameOrder(playlist)) {
					currentPlaylist.shuffle();
				}
			}
		}
		
		updatePlayOrderIndicator(playOrder);

		// Same file and key that getPlayOrder reads, so the saved order decides what the menu and
		// indicators show next time.
		SharedPreferences settings =
			getSharedPreferences("com.teldelor.cheb.bilal.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playOrder.name());
				editor.commit();
			}
		}
		
		if ((toastText != null) && (toastText.length() > 0)) {
			showToast(toastText);
		}
	}
	
	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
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
	 * Unlike play order, repeat mode goes to the service itself rather than to its playlist, then
	 * to the local playlist, the indicator and the "REPEAT_MODE" preference.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		
		updateRepeatIndicator(repeatMode);

		SharedPreferences settings =
			getSharedPreferences("com.teldelor.cheb.bilal.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if ((toastText != null) && (toastText.length() > 0)) {
			showToast(toastText);
		}
	}
	
	/**
	 * Reuses one Toast object, so quick repeated taps on the mode boxes replace the text on screen
	 * instead of queuing several toasts.
	 */
	private void showToast(String text) {
		if ((text != null) && (text.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}
	
	// Shows the play or the pause button.
	void updatePlayPauseButtons(boolean isPlaying) {
		// The pause button replaces the play button only when the service is playing and holds
		// this screen's playlist; playback of another playlist still shows play here.
		final boolean showPlayingIndicator = isPlaying && isPlayingCurrentPlaylist();
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPlayingIndicator) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPlayingIndicator) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * False when the cache service is not bound or the uri is null or empty; otherwise checks
	 * whether the file path the cache service maps the uri to exists on disk.
	 */
	boolean isCached(String uri) {
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
			&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	// Hands a loaded playlist to the service, carrying over the service's current track and state.
	void updateServicePlaylist(Playlist loadedPlaylist) {
		if ((audioService != null) && (loadedPlaylist != null)) {
			// When the service has no playlist yet, the loaded one is handed over without carrying
			// any index or state.
			Playlist current = audioService.getPlaylist();
			if (current != null) {
				// If the service's playlist has the same content as the local one, no index
				// remapping is needed and only the player state is carried across.
				if (!current.contentEquals(playlist)) {
					if (!current.isSamePlaylist(loadedPlaylist)) {
						// A service playlist that is a different playlist is left untouched; the
						// loaded one is not handed to the service at all.
						return;
					}
					int index = current.getCurrentIndex();
					// Keeps the service's index if the loaded playlist has the service's current
					// item at that same slot. Otherwise it looks the item up first by indexOf and
					// then by uri; for example service index 3 with the item now at slot 5 gives
					// index 5, and an item not found gives -1.
					if (index == -1 || !AudioItem.isSame(loadedPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = loadedPlaylist.indexOf(item);
							if (index == -1) {
								index = loadedPlaylist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1, or one outside the loaded playlist, leaves the loaded
					// playlist's own current index as it was.
					if (loadedPlaylist.isValidIndex(index)) {
						loadedPlaylist.setCurrentIndex(index);
					}
				}
				loadedPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(loadedPlaylist);
			audioService.resetState();
		}
	}
	
	/**
	 * Marks the position as current in the local playlist, gives that playlist to the service and
	 * asks it by intent to play the position. If the activity is not yet bound, the same intent is
	 * also used to bind, and the connection refreshes the controls later; otherwise the controls
	 * refresh straight away. Nothing happens when the adapter has no item at that position or
	 * there is no service.
	 */
	void playTrack(int position) {
		if (playlist != null) playlist.setCurrentIndex(position);
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (null != item) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.resetState();

				// Auto-resume is turned off so that the service plays the chosen track rather than
				// resuming a previous one.
				audioService.setAutoResume(false);
				Intent intent = new Intent(
					audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.teldelor.cheb.bilal.extra.TRACK_INDEX", position);
				startService(intent);

				// Forces updatePlayerControls to look up the title view again and refill it with
				// the service's now-playing text.
				trackTitleView = null;

				if (!bound) {
					bindRequested = true;
					bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
				} else {
					updatePlayerControls();
				}
			}
		}
	}
				
	/**
	 * Maps the three RingtoneManager types to display names; any other type throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String rv = "";

		switch (ringtoneType) {
		case RingtoneManager.TYPE_NOTIFICATION:
			rv = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			rv = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_ALARM:
			rv = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return rv;
	}
	
	/**
	 * Builds "Title (Artist, Album, Year)" using only the parts that are present, then adds the
	 * uri for remote items; without a title the uri alone is used. For example title "Song" with
	 * only an album "Live" gives "Song (Live)". The result is wrapped in the listening_to string,
	 * or is empty when there is nothing to show.
	 */
	private String getListeningText(AudioItem item) {
		String text = "";
		
		if (item != null) {
			String rv = item.getTitle();
			if ((rv != null) && (rv.length() > 0)) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean haveArtist = (artist != null) && (artist.length() > 0);
				boolean haveAlbum = (album != null) && (album.length() > 0);
				boolean haveYear = (year != null) && (year.length() > 0);
				
				if (haveArtist || haveAlbum || haveYear) {
					rv += " (";
					
					if (haveArtist) {
						rv += artist;

						if (haveAlbum) {
							rv += ", " + album;
						}
						if (haveYear) {
							rv += ", " + year;
						}
					} else if (haveAlbum) {
						rv += album;
						
						if (haveYear) {
							rv += ", " + year;
						}
					} else if (haveYear) {
						rv += year;
					}
					
					rv += ")";
				}
				
				if (item.isRemote()) {
					if (rv.length() > 0) rv += " ";
					rv += item.getUri();
				}
			} else {
				rv = item.getUri();
				if ((rv == null) || (rv.length() <= 0)) {
					rv = "";
				} else {
					rv = item.getUri();
				}
			}
			
			text = rv;
		}

		return text.length() > 0 ? getString(R.string.listening_to, text) : "";
	}
	
	/**
	 * bound and bindRequested track this connection; onStop unbinds when either is set, so a bind
	 * still in progress is also undone.
	 */
	private ServiceConnection playerConnection = new PlaybackServiceConnection77671(this);
	boolean bound = false;
	private boolean bindRequested = false;
	
	/**
	 * Stores the text even when the title view cannot be found, so onSaveInstanceState still saves
	 * it.
	 */
	final void setTrackTitle(String title) {
		nowPlayingText = title;
		
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	private TextView trackTitleView;
	AudioCacheService audioCacheService;

	/**
	 * Drives the blinking of the current time through ToggleVisibilityTask77671; startTicker and
	 * stopTicker start and stop it.
	 */
	ProgressUpdater ticker = new ProgressUpdater(new ToggleVisibilityTask77671(this));
	
	/**
	 * Posted on the seek bar one second later by updatePlayerControls while the service is
	 * playing.
	 */
	Runnable seekUpdater = new ProgressUpdateTask77671(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection77671(this);
	private Audio77671$AudioServiceReceiver audioServiceReceiver;

	private Audio77671$SetRingtoneReceiver setRingtoneReceiver;
	
	private Audio77671$PlaylistManagerReceiver playlistManagerReceiver;

	private Toast toast = null;
	AudioCacheStore cacheStore;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		// The helper runs before the default handling, which may finish the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View view) {
		if (view != null) {
			final int id = view.getId();
			// Play always hands the local playlist to the service first, so the service plays this
			// screen's list from its current index, or from 0 when there is no playlist, with
			// player type 0.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.resetState();

					Intent intent = new Intent(
						audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra(
						"com.teldelor.cheb.bilal.extra.TRACK_INDEX",
						playlist != null ? playlist.getCurrentIndex() : 0);

					intent.putExtra("com.teldelor.cheb.bilal.extra.PLAYER_TYPE", 0);

					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					final Intent intent = new Intent(
						audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					final Intent intent = new Intent(
						audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// When the service holds this playlist, the service moves to the previous track.
				// Otherwise only the local cursor moves and the list is redrawn to show the new
				// current row, without starting playback.
				if (isPlayingCurrentPlaylist()) {
					final Intent intent = new Intent(
						audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToPrevious();

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				// Same split as previous: the service advances when it owns this playlist,
				// otherwise the local cursor moves with AdvanceMode.MANUAL.
				if (isPlayingCurrentPlaylist()) {
					final Intent intent = new Intent(
						audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceMode.MANUAL);

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles between the two orders based on the stored preference rather than on the
				// playlist object.
				final PlayOrder playOrder = getPlayOrder();
				
				if (playOrder == PlayOrder.SEQUENTIAL) {
					setPlayOrder(
						PlayOrder.SHUFFLE,
						getString(R.string.audio_shuffle_is_on));
				} else {
					setPlayOrder(
						PlayOrder.SEQUENTIAL,
						getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				
				// Each tap moves one step through the cycle OFF → ONE_TRACK → ALL_TRACKS → OFF,
				// with a toast naming the new mode.
				switch (repeatMode) {
					case ONE_TRACK:
						setRepeatMode(
							RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(
							RepeatMode.OFF,
							getString(R.string.repeat_is_off));
						break;
					case OFF:
						setRepeatMode(
							RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
						break;
				}
			}
		}
	}
	
	/**
	 * Reads the stored name, defaulting to OFF. The playlist, the service and then OFF are
	 * consulted only if no preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		
		SharedPreferences settings =
			getSharedPreferences("com.teldelor.cheb.bilal.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			String name = settings.getString(
				"REPEAT_MODE", RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(name);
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

	/**
	 * Same lookup as getRepeatMode for "PLAYLIST_MODE", defaulting to SEQUENTIAL.
	 */
	final PlayOrder getPlayOrder() {
		PlayOrder playOrder = null;
		
		SharedPreferences settings =
			getSharedPreferences("com.teldelor.cheb.bilal.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			String name = settings.getString(
				"PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
			playOrder = PlayOrder.valueOf(name);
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
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean rv = false;
		
		final int itemId = item.getItemId();
		if (itemId != -1) {
			int index = itemId + listOffset;
			
			switch (item.getGroupId()) {
			case 1:
				// The feature flags are checked again here as well as when the menu is built.
				if (ringtoneEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					// When the item yields no listening text, the share text falls back to
					// listening_to with the app title.
					Intent shareIntent = null;
					
					if (playlist != null) {
						AudioItem itemShare = playlist.getItem(index);
						if (itemShare != null) {
							String shareText = getListeningText(itemShare);
							if (shareText.length() == 0) {
								shareText = getString(
										R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					final AudioItem itemTrack = playlist.getItem(index);
					if (itemTrack != null) {
						// The item is kept in pendingItem because dialog 3's onPrepareDialog reads
						// it there to start the fetch.
						pendingItem = itemTrack;
						showDialog(3);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					final AudioItem selectedItem = playlist.getItem(index);
					// Only cacheable, non-live items are downloaded. The bound cache service is
					// called directly; otherwise an intent starts AudioCacheService with the uri
					// and AUTOPLAY true.
					if ((selectedItem != null)
							&& selectedItem.isCacheable()
							&& !selectedItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.requestDownload(
								selectedItem.getUri(), false, true);
						} else {
							Intent intent = new Intent(
								"com.teldelor.cheb.bilal.AudioCache.action.DOWNLOAD", null,
					                getApplicationContext(),
					                AudioCacheService.class);
							intent.putExtra(
								"com.teldelor.cheb.bilal.extra.FROM_URI", selectedItem.getUri());
							intent.putExtra(
								"com.teldelor.cheb.bilal.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					final AudioItem selectedItem = playlist.getItem(index);
					if ((selectedItem != null)
							&& selectedItem.isCacheable()
							&& !selectedItem.getType().isLiveStream()) {
						// Same download as the previous group but with autoplay off, both in the
						// direct call's last argument and in the intent extra.
						if (audioCacheService != null) {
							audioCacheService.requestDownload(
								selectedItem.getUri(), false, false);
						} else {
							Intent intent = new Intent(
								"com.teldelor.cheb.bilal.AudioCache.action.DOWNLOAD", null,
					                getApplicationContext(),
					                AudioCacheService.class);
							intent.putExtra(
								"com.teldelor.cheb.bilal.extra.FROM_URI", selectedItem.getUri());
							intent.putExtra(
								"com.teldelor.cheb.bilal.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				if (playlist != null) {
					// Cancelling needs the bound cache service; there is no intent fallback here.
					if (audioCacheService != null) {
						final AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null) {
							audioCacheService.cancelDownload(selectedItem.getUri());
						}
					}
				}
				break;
			// Groups 14 and 15 both start the chosen track.
			case 14:
				playTrack(index);
				break;
			case 15:
				playTrack(index);
				break;
			case 16:
				if (audioService != null) {
					if (playlist != null) {
						boolean matching = false;

						// Pause applies only when the chosen row is the current track of the
						// playlist the service holds; any other row does nothing.
						if (playlist.isSamePlaylist(audioService.getPlaylist())
								&& playlist.isCurrentIndex(index)) {
							matching = true;
						}

						if (matching) {
							audioService.resetState();

							audioService.setAutoResume(false);
							Intent intent = new Intent(
								audioService.getPauseAction(), null,
									this, audioService.getClass());
							startService(intent);
						}
					}
				}
				break;
			case 17:
				if (audioService != null) {
					if (playlist != null) {
						boolean matching = false;
						
						// Same match rule as pause, but sends the stop action.
						if (playlist.isSamePlaylist(audioService.getPlaylist())
								&& playlist.isCurrentIndex(index)) {
							matching = true;
						}
						
						if (matching) {
							audioService.resetState();

							audioService.setAutoResume(false);
							Intent intent = new Intent(
								audioService.getStopAction(), null,
									this, audioService.getClass());
							startService(intent);
						}
					}
				}
				break;
			case 18:
				boolean changed = false;

				if (audioService != null) {
					if (playlist != null) {
						boolean matching = false;

						if (playlist.isSamePlaylist(audioService.getPlaylist())
								&& playlist.isCurrentIndex(index)) {
							matching = true;
						}
						
						// For the service's current track, playback seeks to 0 and the cached
						// position is cleared. For any other row only the cached position is
						// cleared, which needs the cache service. The list is redrawn only if
						// something changed.
						if (matching) {
							audioService.resetState();

							audioService.setAutoResume(false);
							audioService.seekTo(0);

							if (audioCacheService != null) {
								audioCacheService.setItemPosition(
									playlist.getUri(index), 0);
							}

							changed = true;
						} else if (audioCacheService != null) {
							audioCacheService.setItemPosition(
								playlist.getUri(index), 0);

							changed = true;
						}
					}
				}

				if (changed) {
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				}
				break;
			case 19:
				if (playlist != null) {
					final AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						// Deletes through the bound cache service when available, otherwise
						// through a DELETE intent carrying the uri.
						if (audioCacheService != null) {
							audioCacheService.deleteItem(selectedItem.getUri());
						} else {
							Intent intent = new Intent(
								"com.teldelor.cheb.bilal.AudioCache.action.DELETE", null,
										getApplicationContext(),
										AudioCacheService.class);
							intent.putExtra(
								"com.teldelor.cheb.bilal.extra.FROM_URI", selectedItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			
			rv = true;
		} else {
			rv = super.onContextItemSelected(item);
		}
		
		return rv;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// With NO_ID the inflated layout keeps the id it declares, so findViewById(R.id.play)
			// and the others still find its views.
			stub.setInflatedId(View.NO_ID);
			View musicControls = stub.inflate();
			if (musicControls != null) {
				TextView tv = (TextView)
					musicControls.findViewById(R.id.track_title);
				if (tv != null) {
					try {
						// A parse failure throws IllegalArgumentException, which leaves the text
						// color as the layout set it.
						int color = ColorParser.parse("#bebebe");
						tv.setTextColor(color);
					} catch (IllegalArgumentException iae) {
						// do nothing, leave text color unchanged
					}
				}
			} else {
				stub.setVisibility(View.GONE);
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

		View indicatorShuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (indicatorShuffleBox != null) {
			indicatorShuffleBox.setOnClickListener(this);
		}

		View indicatorRepeatBox = findViewById(R.id.indicator_repeat_box);
		if (indicatorRepeatBox != null) {
			indicatorRepeatBox.setOnClickListener(this);
		}

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActionBarHelper.setupActionBar(ab, false, themeFactory.create(this, "classic"));
			ActionBarHelper.applyTheme(this, ab, themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(
				backgroundImage, getResources(),
					R.drawable.audio77671_background_image);
		}

		View backgroundFrosting = 
				findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}
		
		boolean restoringTrackInfo = false;
		
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// Track info counts as being restored when a fetch was in progress (pendingItem saved)
			// or the dialog was showing.
			restoringTrackInfo = (pendingItem != null) ? true : showingTrackInfo;
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			nowPlayingText = savedInstanceState.getString("StatusText");

			if (nowPlayingText != null) setTrackTitle(nowPlayingText);
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		pendingAutoSelect = false;
		
		// When the manager is already loading or expanding, no new request is sent; its broadcast
		// will deliver the playlist to the receiver.
		boolean loadingOrExpanding = Audio77671_PlaylistManager.isLoadingOrExpanding(this);
		if (!loadingOrExpanding)	{
			playlistIsExpandable = Playlist.isExpandable(
					this,
					R.array.Audio77671_track_types,
					R.array.Audio77671_track_files);
			
			if (playlistIsExpandable) {
				needRefreshAction = true;
				
				boolean returning = (showingTrackInfo || restoringTrackInfo);
				
				// Returning to track info asks for a load with max age 0 instead of one day.
				requestPlaylistLoad(returning ? 0L : DateUtils.DAY_IN_MILLIS);
			} else {
				// A playlist that is not expandable is built at once from the resource arrays with
				// the stored order and repeat mode, and shown without any round trip through the
				// manager.
				playlist = new PlaylistExpander(this)
					.setPath("Audio77671/playlist_511975_532887_77671")
					.setResources(
						this,
						R.array.Audio77671_track_files,
						R.array.Audio77671_track_titles,
						R.array.Audio77671_track_descriptions,
						R.array.Audio77671_track_types)
							.setSource(PlaylistSource.AUTOMATIC)
							.setPlayOrder(getPlayOrder())
							.setRepeatMode(getRepeatMode())
							.setOwner(getClass().getName())
							.build();
				updatePlaylistListView(listView);
			}
		} else {
			// On a fresh start the expandability is worked out here; after recreation the restored
			// flags are kept.
			if (savedInstanceState == null) {
				playlistIsExpandable = Playlist.isExpandable(
					this,
					R.array.Audio77671_track_types,
					R.array.Audio77671_track_files);
				needRefreshAction = playlistIsExpandable;
			}

			if (Audio77671_PlaylistManager.isExpanding(this)) showRefreshProgress();
		}
		
		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LinearLayout contentLayout = 
				(LinearLayout) findViewById(R.id.contentLayout);
	
		LifecycleHelper.onCreate(this, contentLayout);
		UiHelper.init(this);
		
		Display display = ((WindowManager)
				getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(
			ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info =
			(AdapterView.AdapterContextMenuInfo) menuInfo;
		
		// info.position is an adapter position; adding listOffset turns it into a playlist index.
		int position = info.position + listOffset;
			
		if ((playlist != null) && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			
			if (shareEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog rv = null;

		switch (id) {
		case 0:
			rv = AboutDialogFactory.createAboutDialog(this);
			break;
		case 2:
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			rv = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new DialogClickListener77671(this))
			.setOnCancelListener(new DialogCancelListener77671(this))
			.create();
			break;
		case 3:
			final ProgressDialog pd = new ProgressDialog(this);
			rv = pd;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new CancelTaskDialogListener77671(this));
			break;
		default:
			rv = super.onCreateDialog(id);
			break;
		}

		return rv;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean rv = false;
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareActionEnabled) {
			MenuItem miShare = menu.findItem(R.id.share);
			if (miShare != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) miShare.getActionProvider();
				if (shareActionProvider != null) {	
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}				
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		rv = super.onCreateOptionsMenu(menu);
		return rv;
	}

	@Override
	protected void onDestroy() {
		// Cancels the pending info fetch and drops the service and background references and the
		// drawables.
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		pendingItem = null;
		audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;
		// Negative indexes are ignored, so only non-negative playlist indexes start playback.
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rv = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				final Intent intent = new Intent(
					audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			rv = true;
			break;
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			rv = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			rv = true;
			break;
		case R.id.shuffle_mode_on:
			setPlayOrder(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlayOrder(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				rv = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				rv = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				rv = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				// Uses the service's current index only when the service holds this playlist;
				// otherwise -1, which fails isValidIndex and falls through to the no-current-track
				// toast.
				int index = isPlayingCurrentPlaylist() ? audioService.getPlaylist().getCurrentIndex() : -1;
				if (playlist.isValidIndex(index)) {
					getListView().setSelection(index);
					rv = true;
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			rv = true;
			break;
		}

		if (!rv) {
			rv = ActionBarHelper.handleOptionsItem(this, item);
		}
		if (!rv) {
			rv = super.onOptionsItemSelected(item);
		}
		return rv;
	}
	
	@Override
	protected void onPause() {
		// Saving the list position here lets the next updatePlaylistListView put the list back
		// where the user left it.
		LifecycleHelper.onPause(this);

		super.onPause();

		saveListPosition();

		retainingInstance = false;
	}

	/**
	 * Stores the first visible row and the pixel offset of its top edge, so setSelectionFromTop
	 * can restore the exact scroll; an empty list stores offset 0. The player state and current
	 * track are stored too when there is a playlist.
	 */
	private void saveListPosition() {
		final int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View child = getListView().getChildAt(0);
		int top = (child == null) ? 0 : child.getTop();
		
		SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
		
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", top);
				
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				editor.commit();
			}
		}
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						tv.setText(trackInfoTitle);
					} else {
						// An empty or missing title shows the track_has_no_title text rather than
						// a blank line.
						tv.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeadingBox = trackInfoView.findViewById(R.id.artist_heading);
				View artistLineBox = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextBox = (TextView) trackInfoView.findViewById(R.id.artist_text);

				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (artistHeadingBox != null) artistHeadingBox.setVisibility(View.VISIBLE);
					if (artistLineBox != null) artistLineBox.setVisibility(View.VISIBLE);
					if (artistTextBox != null) {
						artistTextBox.setText(trackInfoArtist);
						artistTextBox.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeadingBox != null) artistHeadingBox.setVisibility(View.GONE);
					if (artistLineBox != null) artistLineBox.setVisibility(View.GONE);
					if (artistTextBox != null) artistTextBox.setVisibility(View.GONE);
				}
			
				View albumHeadingBox = trackInfoView.findViewById(R.id.album_heading);
				View albumLineBox = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextBox = (TextView) trackInfoView.findViewById(R.id.album_text);

				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (albumHeadingBox != null) albumHeadingBox.setVisibility(View.VISIBLE);
					if (albumLineBox != null) albumLineBox.setVisibility(View.VISIBLE);
					if (albumTextBox != null) {
						albumTextBox.setText(trackInfoAlbum);
						albumTextBox.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeadingBox != null) albumHeadingBox.setVisibility(View.GONE);
					if (albumLineBox != null) albumLineBox.setVisibility(View.GONE);
					if (albumTextBox != null) albumTextBox.setVisibility(View.GONE);
				}
			
				View yearHeadingBox = trackInfoView.findViewById(R.id.year_heading);
				View yearLineBox = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextBox = (TextView) trackInfoView.findViewById(R.id.year_text);

				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (yearHeadingBox != null) yearHeadingBox.setVisibility(View.VISIBLE);
					if (yearLineBox != null) yearLineBox.setVisibility(View.VISIBLE);
					if (yearTextBox != null) {
						yearTextBox.setText(trackInfoYear);
						yearTextBox.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeadingBox != null) yearHeadingBox.setVisibility(View.GONE);
					if (yearLineBox != null) yearLineBox.setVisibility(View.GONE);
					if (yearTextBox != null) yearTextBox.setVisibility(View.GONE);
				}
			
				View shoutcastHeadingBox = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineBox = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextBox = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (shoutcastHeadingBox != null) shoutcastHeadingBox.setVisibility(View.VISIBLE);
					if (shoutcastLineBox != null) shoutcastLineBox.setVisibility(View.VISIBLE);
					if (shoutcastTextBox != null) {
						shoutcastTextBox.setText(trackInfoShoutcast);
						shoutcastTextBox.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeadingBox != null) shoutcastHeadingBox.setVisibility(View.GONE);
					if (shoutcastLineBox != null) shoutcastLineBox.setVisibility(View.GONE);
					if (shoutcastTextBox != null) shoutcastTextBox.setVisibility(View.GONE);
				}
			
				View descriptionHeadingBox = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineBox = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextBox = (TextView) trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (descriptionHeadingBox != null) descriptionHeadingBox.setVisibility(View.VISIBLE);
					if (descriptionLineBox != null) descriptionLineBox.setVisibility(View.VISIBLE);
					if (descriptionTextBox != null) {
						descriptionTextBox.setText(trackInfoDescription);
						descriptionTextBox.setVisibility(View.VISIBLE);
						
						ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							// Posted instead of run directly, so it runs after the description
							// text has been laid out.
							sv.post(new ScrollToOffsetTask77671(this, sv));
						}
					}
				} else {
					if (descriptionHeadingBox != null) descriptionHeadingBox.setVisibility(View.GONE);
					if (descriptionLineBox != null) descriptionLineBox.setVisibility(View.GONE);
					if (descriptionTextBox != null) descriptionTextBox.setVisibility(View.GONE);
				}
			}
		} else if (id == 3) {
			AudioItem item = pendingItem;
			
			if (item != null) {
				if (!item.getType().isLiveStream()) {
					final TrackInfoDialogCallback77671 callback = new TrackInfoDialogCallback77671(this, item);
					if (item.isAsset()) {
						final AssetInfoTask task = new AssetInfoTask(callback);
						loadTask = task;
						try {
							String url = item.getUri();
							String folderName = playlist != null ? playlist.getFolder() : null;
							// Asset tracks are opened inside the playlist's folder when it has
							// one; for example folder "a" and uri "b.mp3" open "a/b.mp3".
							if (folderName != null && !"".equals(folderName)) {
								url = folderName + "/" + url;
							}
							AssetFileDescriptor afd = getAssets().openFd(url);
							task.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							loadTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new ShowTrackInfoTask77671(this, item));
							}
						}
					} else {
						// Non-asset, non-live tracks are fetched by uri with UrlInfoTask.
						final UrlInfoTask task = new UrlInfoTask(callback);
						loadTask = task;
						
						task.execute(item.getUri());
					}
				} else {
					// Live streams are read with RingtoneTask and reported through the metadata
					// callback instead of the track info callback.
					final MetadataDialogCallback77671 callback = new MetadataDialogCallback77671(this, item);
					final RingtoneTask task = new RingtoneTask(callback);
					loadTask = task;
					
					task.execute(item.getUri());
				}
			} else {
				if (handler != null) {
					// Without a pending item, for example when the dialog is prepared again after
					// pendingItem was cleared, an error task is posted instead.
					handler.post(new ShowInfoErrorTask77671(this));
				}
			}

		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean rv = false;

		final MenuItem itemShuffleMode = menu.findItem(R.id.shuffle_mode);
		if (itemShuffleMode != null) {
			final SubMenu submenu = itemShuffleMode.getSubMenu();
			if (submenu != null) {
				final PlayOrder playOrder = getPlayOrder();
				
				final MenuItem checkItem;
				if (playOrder == PlayOrder.SEQUENTIAL) {
					checkItem = submenu.findItem(R.id.shuffle_mode_off);
				} else {
					checkItem = submenu.findItem(R.id.shuffle_mode_on);
				}

				if (checkItem != null) {
					checkItem.setChecked(true);
				}
			}
		}

		final MenuItem itemRepeatMode = menu.findItem(R.id.repeat_mode);
		if (itemRepeatMode != null) {
			final SubMenu submenu = itemRepeatMode.getSubMenu();
			if (submenu != null) {
				final RepeatMode repeatMode = getRepeatMode();
				
				final int checkId;
				switch (repeatMode) {
					case OFF:
						checkId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						checkId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						checkId = R.id.repeat_mode_all;
						break;
					default:
						checkId = R.id.repeat_mode_off;
						break;
				}
				
				final MenuItem item = submenu.findItem(checkId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		
		rv = super.onPrepareOptionsMenu(menu);
		
		return rv;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistIsExpandable) {
			LifecycleHelper.onRestart();
			
			PlaylistStatus loadStatus =
					Audio77671_PlaylistManager.getStatus(this);
			if (loadStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (loadStatus == PlaylistStatus.SAVED) {
				requestPlaylistLoad(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onResume() {
		// The list state from onRestoreInstanceState is applied once, after the list exists, and
		// then dropped.
		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleHelper.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that a configuration change is under way; onPause resets the flag.
		retainingInstance = true;
		
		Object rv = super.onRetainNonConfigurationInstance();
		return rv;
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		
		listState = getListView().onSaveInstanceState();
		state.putParcelable("listState", listState);
		
		if (pendingItem != null) {
			state.putParcelable("GettingTrackInfo", pendingItem);
		}
		
		state.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null)) {
			View v = trackInfoView.findViewById(R.id.scrollview);
			if (v != null) {
				trackInfoScrollY = v.getScrollY();
				state.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);
		state.putBoolean("StartProgressWhenActionReady", progressPending);
		state.putBoolean("NeedRefreshAction", needRefreshAction);
		state.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		state.putString("StatusText", nowPlayingText);
	}

	/**
	 * True whenever the service holds the same playlist as this screen, whether it is playing,
	 * paused or stopped.
	 */
	final boolean isPlayingCurrentPlaylist() {
		boolean rv = (audioService != null) && (playlist != null) &&
			playlist.isSamePlaylist(audioService.getPlaylist());
		return rv;
	}

	static String getTimeCodeString(int millisecs) {
		return TimeFormat.format(millisecs);
	}

	// Called by the receivers; nothing to do on this screen
	static void updatePlayerInfo() {
	}

	static void invalidateSeekBarAndTextView() {
	}

	static void invalidateNowPlayingAndDuration() {
	}

	static void updateState() {
	}
	
	/**
	 * A null TelephonyManager counts as having telephony; otherwise any phone type other than
	 * PHONE_TYPE_NONE does.
	 */
	private boolean hasTelephony() {
		boolean rv = false;
		TelephonyManager tm =
			(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			rv = true;
		} else {
			rv = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return rv;
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
		
		playerType = PodcastPreferences.getPlayerType(this);
		if (!bound && !bindRequested) {
			bindRequested = true;

			Intent serviceIntent = new Intent(
				"com.teldelor.cheb.bilal.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra(
				"com.teldelor.cheb.bilal.extra.PLAYER_TYPE", 0);
			
			bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (audioServiceReceiver == null) {
			// The receiver gets state, now-playing text, position, track change and error
			// broadcasts from the audio service.
			IntentFilter filter =
				new IntentFilter("com.teldelor.cheb.bilal.broadcast.STATE_CHANGED");
			filter.addAction("com.teldelor.cheb.bilal.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.teldelor.cheb.bilal.broadcast.POSITION_CHANGED");
			filter.addAction("com.teldelor.cheb.bilal.broadcast.TRACK_CHANGED");
			filter.addAction("com.teldelor.cheb.bilal.broadcast.ERROR");

			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new Audio77671$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (setRingtoneReceiver == null) {
			IntentFilter filter =
				new IntentFilter("com.teldelor.cheb.bilal.SetRingtoneService.RINGTONE_SET");
			
			filter.addAction("com.teldelor.cheb.bilal.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			setRingtoneReceiver = new Audio77671$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			// The receiver gets loaded, not loaded, saved, expanded and error broadcasts from the
			// playlist manager.
			IntentFilter filter =
				new IntentFilter("com.teldelor.cheb.bilal.Audio77671.PlaylistManager.broadcast.PLAYLIST_LOADED");
			
			filter.addAction("com.teldelor.cheb.bilal.Audio77671.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			
			filter.addAction("com.teldelor.cheb.bilal.Audio77671.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.teldelor.cheb.bilal.Audio77671.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			
			filter.addAction("com.teldelor.cheb.bilal.Audio77671.PlaylistManager.broadcast.ERROR");

			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistManagerReceiver = new Audio77671$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		
		updatePlayerControls();
	}
	
	// Saves the playlist through the playlist manager.
	final void savePlaylist() {
		// The playlist is published through the manager's static setter before the service starts,
		// so the SAVE request has a playlist to write to the named file.
		Intent intent = new Intent(
			"com.teldelor.cheb.bilal.Audio77671.PlaylistManager.action.SAVE", null, this, Audio77671_PlaylistManager.class);
		intent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILENAME", "Audio77671_playlist.json");
		Audio77671_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	// Starts the current time blinking.
	void startTicker() {
		if (ticker != null) {
			ticker.start();
		}
	}

	// Stops the blinking and shows the current time.
	void stopTicker() {
		if ((ticker != null) && (currentTimeView != null)) {
			// The time view is made visible after stopping, in case the blink left it hidden.
			ticker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Both indicators follow the stored preferences, not the playlist objects.
	 */
	void updateModeIndicators() {
		updatePlayOrderIndicator(getPlayOrder());
		updateRepeatIndicator(getRepeatMode());
	}

	void onPlaybackStopped() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		// Resets the seek bar to the start and the current time text to 0:00.
		setCurrentTimeText("0:00");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistIsExpandable) {
			boolean managerIsRunning = Audio77671_PlaylistManager.isSavingOrExpanding(this);
			if (!managerIsRunning) {
				savePlaylist();
			}
		}

		if (infoLoadTask != null) {
			infoLoadTask.cancel(true);
			infoLoadTask = null;
		}
		
		if (bound || bindRequested) {
			unbindService(playerConnection);
			bound = false;
			bindRequested = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		// The cached views are dropped so the next updatePlayerControls and setTrackTitle look
		// them up again.
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshProgress();
	
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
	
	/**
	 * The seek bar is enabled only when the service holds this playlist. When the service is
	 * prepared, its range is the duration and the position and total time are shown, with -1 shown
	 * as 0:00. The seek updater is scheduled one second ahead only while playing.
	 */
	final void updatePlayerControls() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (!(audioService != null) || !isPlayingCurrentPlaylist()) {
				seekBar.setEnabled(false);
			} else {
				seekBar.setEnabled(true);
				
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());

					if (trackTitleView == null) {
						// Fills the title only when the view reference was dropped, for example by
						// playTrack or onStop.
						setTrackTitle(audioService.getNowPlayingText());
					}

					int position = audioService.getCurrentPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormat.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
	
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTimeText(TimeFormat.format(duration));
					} else {
						setTotalTimeText("0:00");
					}
				
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}

				// A new listener is attached on every refresh while the seek bar is enabled.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener77671(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}
	
	/**
	 * Without a refresh item, only the request is recorded; onCreateOptionsMenu shows the spinner
	 * later and clears the flag.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}
	
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}
	
	private void setTotalTimeText(String s) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(s);
		}
	}
	
	void setCurrentTimeText(String s) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(s);
		}
	}
	
	// Builds the playlist from the track arrays through the playlist manager.
	final void expandPlaylist() {
		// The intent is built on the application context so it does not hold on to the activity.
		Intent intent = new Intent(
				"com.teldelor.cheb.bilal.Audio77671.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio77671_PlaylistManager.class);
			
		// Builds a playlist shell from path, source, order, repeat mode and owner only. The
		// manager receives the four resource array ids and fills it in, then saves it because
		// SAVE_AFTER_EXPANDING is true.
		PlaylistExpander expander = new PlaylistExpander(Audio77671.this)
			.setPath("Audio77671/playlist_511975_532887_77671")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlayOrder(getPlayOrder())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName());
			
		Playlist playlist = expander.build();
		if (playlist != null) {
			Audio77671_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILES_RES_ID", R.array.Audio77671_track_files);
			intent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio77671_track_titles);
			intent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio77671_track_descriptions);
			intent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio77671_track_types);
			intent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILENAME", "Audio77671_playlist.json");
			intent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			// When no playlist can be built, the list is redrawn with the playlist already held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updatePlaylistListView(getListView());
		}
	}
	
	/**
	 * The share text comes from the service's now-playing text, skipping the no_track text, plus
	 * the uri for remote items when the service is prepared. Otherwise it comes from the local
	 * playlist's current item, and failing both from the app title.
	 */
	private Intent createShareIntent() {
		String shareText = "";

	    String s = "";
	    
		if ((audioService != null) && audioService.isPrepared()) {
			String title = audioService.getNowPlayingText();
			if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track))) {
				s = getString(R.string.listening_to, title);
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.isRemote()) {
					if (s.length() > 0) s += " ";
					s += item.getUri();
				}
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			s = getListeningText(playlist.getCurrentItem());
		}

		if (s.length() != 0) shareText = s;
		
	    if (shareText.length() == 0) {
	    	shareText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
	    }
	    
	    Intent shareIntent = new Intent(Intent.ACTION_SEND);
	    shareIntent.setType("text/plain");
	    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
	    
	    return shareIntent;
	}
	
}
