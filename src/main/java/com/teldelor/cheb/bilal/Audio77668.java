/*
 * Shows an audio playlist as a list screen with play, pause, stop, previous and next controls, a
 * seek bar, shuffle and repeat indicators and a per-track context menu. Playback is delegated to
 * AudioService, which is bound in onStart and unbound in onStop; its state comes back through
 * broadcast receivers that are also registered in onStart and unregistered in onStop. The playlist
 * is either built directly from resource arrays or, when it is expandable, loaded, expanded and
 * saved by Audio77668_PlaylistManager, whose results arrive as broadcasts. Shuffle and repeat
 * modes are stored in shared preferences and pushed to both the activity's playlist and the
 * service's playlist. List rows map to playlist indices by adding playlistOffset.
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

public class Audio77668 extends SherlockListActivity implements View.OnClickListener {
	private static boolean useAudioDefaults = true;
	/**
	 * Theme and title index; -1 means not yet resolved, and onCreate fills it once from
	 * ActionBarHelper.getThemeId before it is used for the action bar, the share text and
	 * updateActionBar.
	 */
	int listeningSourceIndex = -1;
	/**
	 * Added to every list row position and context menu item id to get a playlist index; with an
	 * offset of 0, row 3 is playlist index 3.
	 */
	private int playlistOffset;
	private static ThemeFactory themeFactory = new ThemeFactory();
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType playlistSourceMode = PlayerType.STREAM;
	/**
	 * Started by startProgressHelper and stopped by stopProgressHelper, which also makes
	 * timeCurrentView visible again.
	 */
	ProgressUpdater progressHelper = new ProgressUpdater(new BlinkRunnable2(this));
	/**
	 * One Toast is reused by showToast, so quick repeated mode changes replace the shown text
	 * instead of queueing several toasts.
	 */
	private Toast toast = null;
	/**
	 * Null until the service connection fills it, and set back to null in onDestroy; most controls
	 * quietly do nothing while it is null.
	 */
	AudioService audioService;
	private ServiceConnection audioServiceConnection = new PlayerServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection2(this);
	private CacheSyncTask cacheSyncTask;
	AudioCacheService audioCacheService;
	/**
	 * serviceBound is set once the connection is up; serviceBindRequested marks a bindService call
	 * still in progress, so onStart does not bind twice and onStop unbinds if either flag is set.
	 */
	boolean serviceBound = false;
	private boolean serviceBindRequested = false;
	/**
	 * These flags decide which context menu entries are added and whether a selected entry acts;
	 * onContextItemSelected checks them again.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	boolean blinkVisible = false;
	private Audio77668$AudioServiceReceiver audioReceiver;
	private Audio77668$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Main-thread handler used to post dialog follow-ups from onPrepareDialog so they run after it
	 * returns.
	 */
	private final Handler handler = new Handler();
	/**
	 * Posted to the seek bar one second ahead by updateSeekBar, and only while the service is
	 * playing.
	 */
	Runnable seekBarUpdater = new ProgressRunnable(this);
	Playlist playlist;
	AudioCacheStore cacheStore;
	private Audio77668$PlaylistManagerReceiver playlistReceiver;
	/**
	 * Last text given to setTrackTitle; it is kept even when the view is missing so
	 * onSaveInstanceState can carry it across recreation.
	 */
	String statusText;
	boolean cacheBound;
	/**
	 * Display rotation captured at the end of onCreate.
	 */
	private int displayRotation = -1;
	private View trackInfoView;
	/**
	 * True while the track info dialog (id 2) holds valid data; onPrepareDialog fills that dialog
	 * only when this is set.
	 */
	boolean showingTrackInfo;
	/**
	 * Whether the playlist comes from Audio77668_PlaylistManager instead of being built directly;
	 * it drives onRestart, onStop and the refresh action.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, the next updateListAdapter with a bound service may auto-play track 0, and then
	 * clears it.
	 */
	boolean pendingRestore;
	/**
	 * Values shown by dialog 2; a null or empty value hides that field's heading, divider and
	 * text.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingConfig;
	/**
	 * List scroll state from onRestoreInstanceState, applied once in onResume and then cleared.
	 */
	private Parcelable savedListState;
	/**
	 * Track whose info is being fetched; it is set before dialog 3 is shown and saved under
	 * "GettingTrackInfo" so a recreated activity can resume the fetch.
	 */
	AudioItem pendingTrackItem;
	/**
	 * Running info fetch started in onPrepareDialog; it is cancelled in onDestroy.
	 */
	ItemLoadTask pendingTask;

	/**
	 * Refresh action item, which stays null until onCreateOptionsMenu keeps it;
	 * progressWhenActionReady remembers a spinner request made before the item existed.
	 */
	private MenuItem refreshMenuItem;
	private boolean progressWhenActionReady;
	/**
	 * Whether the options menu keeps the refresh item; it is true only for expandable playlists.
	 */
	private boolean needRefreshAction;

	private ImageView backgroundImage;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Vertical scroll of the track info description, saved and restored with instance state.
	 */
	int trackInfoScrollY;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Lets LifecycleHelper act before the default back handling finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; buttons whose action needs the service do nothing
		// while it is not bound.
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Play hands the activity's playlist to the service, then starts it with the
					// play action, the current index (0 when there is no playlist) and player type
					// 0.
					audioService.setPlaylist(playlist);
					audioService.resetState();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.teldelor.cheb.bilal.extra.TRACK_INDEX", playlist != null ?
							playlist.getCurrentIndex() : 0);
					intent.putExtra("com.teldelor.cheb.bilal.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this,
							audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When the service is already on this playlist it moves tracks itself; otherwise
				// only the activity's own cursor moves, and the list is redrawn to show the new
				// current row.
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this,
							audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter playlistAdapter = (BaseAdapter)getListAdapter();
						if (playlistAdapter != null) {
							playlistAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this,
							audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceMode.MANUAL);
						BaseAdapter playlistAdapter = (BaseAdapter)getListAdapter();
						if (playlistAdapter != null) {
							playlistAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as shuffled, so this click switches it to
				// SEQUENTIAL.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Each click steps through the cycle OFF, ONE_TRACK, ALL_TRACKS and back to OFF,
				// with a toast naming the new mode.
				switch (getRepeatMode()) {
						case OFF:
							setRepeatMode(RepeatMode.ONE_TRACK,
									getString(R.string.repeating_current_song));
							break;
						case ONE_TRACK:
							setRepeatMode(RepeatMode.ALL_TRACKS,
									getString(R.string.repeating_all_songs));
							break;
						case ALL_TRACKS:
							setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
							break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id carries the raw list row set in onCreateContextMenu and the group id picks
		// the action; an id of -1 goes straight to the superclass.
		boolean handled = false;
		int index = item.getItemId();
		if (index != -1) {
			handled = true;
			// Row 5 with an offset of 0 becomes playlist index 5.
			index = playlistOffset + index;
			switch (item.getGroupId()) {
				case 1:
					// The feature flag is checked again here, so an entry for a disabled feature
					// does nothing.
					if (ringtoneEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationSoundEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmSoundEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					if (shareEnabled) {
						Intent intent = null;
						if (playlist != null) {
							AudioItem track = playlist.getItem(index);
								if (track != null) {
									String listeningTo = getNowPlayingText(track);
									// A track with neither title nor URI gives empty text, which
									// falls back to "listening to" followed by the app title.
									if (listeningTo.length() == 0) {
										listeningTo = getString(R.string.listening_to,
												ActionBarHelper.getAppTitle(this, listeningSourceIndex));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
										intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
									.show();
						}

						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				case 6:
					if (playlist != null) {
						AudioItem track = playlist.getItem(index);
						if (track != null) {
							// Stores the track and shows progress dialog 3; onPrepareDialog then
							// starts the actual fetch.
							pendingTrackItem = track;
							showDialog(3);
						}
					}
					break;
				case 11:
					if (playlist != null) {
						AudioItem track = playlist.getItem(index);
						// Groups 11 and 12 differ only in the autoplay flag (true for 11, false
						// for 12); live streams and tracks that are not cacheable are skipped.
						if (track != null && track.isCacheable()) {
							if (!track.getType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.requestDownload(track.getUri(), false, true);
								} else {
									Intent intent = new Intent("com.teldelor.cheb.bilal.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.teldelor.cheb.bilal.extra.FROM_URI", track.getUri());
									intent.putExtra("com.teldelor.cheb.bilal.extra.AUTOPLAY", true);
									startService(intent);
								}
							}
						}
					}
					break;
				case 12:
					if (playlist != null) {
						AudioItem track = playlist.getItem(index);
						if (track != null && track.isCacheable()) {
							if (!track.getType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.requestDownload(track.getUri(), false, false);
								} else {
									Intent intent = new Intent("com.teldelor.cheb.bilal.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.teldelor.cheb.bilal.extra.FROM_URI", track.getUri());
									intent.putExtra("com.teldelor.cheb.bilal.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
					break;
				case 13:
					// Cancelling needs the connected cache service; otherwise nothing happens.
					if (playlist != null && audioCacheService != null) {
						AudioItem track = playlist.getItem(index);
						if (track != null) {
							audioCacheService.cancelDownload(track.getUri());
						}
					}
					break;
				case 14:
					// Groups 14 and 15 both start playback of the selected row.
					playTrack(index);
					break;
				case 15:
					playTrack(index);
					break;
				case 16: // Pause
					// Pause acts only when this row is the current track of the playlist the
					// service is playing; auto-resume is turned off before the pause is sent.
					if (audioService != null && playlist != null) {
						if (playlist.isSamePlaylist(audioService.getPlaylist())) {
							if (playlist.isCurrentIndex(index)) {
								audioService.resetState();
								audioService.setAutoResume(false);
								startService(new Intent(audioService.getPauseAction(), null, this,
										audioService.getClass()));
							}
						}
					}
					break;
				case 17: // Stop
					if (audioService != null && playlist != null) {
						if (playlist.isSamePlaylist(audioService.getPlaylist())) {
							if (playlist.isCurrentIndex(index)) {
								audioService.resetState();
								audioService.setAutoResume(false);
								startService(new Intent(audioService.getStopAction(), null, this,
										audioService.getClass()));
							}
						}
					}
					break;
				case 18: // Reset
					if (audioService != null && playlist != null) {
						boolean needUpdate = false;
						// For the service's current track, the service seeks to 0 and the cached
						// position is cleared too; for any other row only the cached position is
						// reset, which needs the cache service.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.resetState();
							audioService.setAutoResume(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setItemPosition(playlist.getUri(index), 0);
							}
							needUpdate = true;
						} else {
							if (audioCacheService != null) {
								String uri = playlist.getUri(index);
								audioCacheService.setItemPosition(uri, 0);
								needUpdate = true;
							}
						}

						// The list is redrawn only when a position actually changed, so row
						// position displays refresh.
						if (needUpdate) {
							BaseAdapter playlistAdapter = (BaseAdapter)getListAdapter();
							if (playlistAdapter != null) {
								playlistAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19: // Delete
					if (playlist != null) {
						AudioItem track = playlist.getItem(index);
						if (track != null) {
							// Deletes through the connected cache service, or through a DELETE
							// intent to AudioCacheService when it is not connected.
							if (audioCacheService != null) {
								audioCacheService.deleteItem(track.getUri());
							} else {
								Intent intent = new Intent("com.teldelor.cheb.bilal.AudioCache.action.DELETE",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.teldelor.cheb.bilal.extra.FROM_URI", track.getUri());
								startService(intent);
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// Music controls are inflated from a stub; setInflatedId(View.NO_ID) lets the inflated
		// layout keep its own id.
		ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.music_controls);
			controlsStub.setInflatedId(View.NO_ID);
			View controlsLayout = controlsStub.inflate();
			if (controlsLayout == null) {
				controlsStub.setVisibility(View.GONE);
			} else {
				TextView textView = (TextView)controlsLayout.findViewById(R.id.track_title);
				if (textView != null) {
					// A parse failure is ignored, leaving the layout's own text colour.
					try {
						textView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException ex) {
					}
				}
			}
		}

		// Buttons are cached in fields; updatePlayButtons looks them up again if they are still
		// null.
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

		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}

		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		View playModeIndicator = findViewById(R.id.indicator_shuffle_box);
		if (playModeIndicator != null) {
			playModeIndicator.setOnClickListener(this);
		}
		View repeatModeIndicator = findViewById(R.id.indicator_repeat_box);
		if (repeatModeIndicator != null) {
			repeatModeIndicator.setOnClickListener(this);
		}

		// Resolved only once, so a value set earlier in the activity's life is kept.
		if (listeningSourceIndex == -1) {
			listeningSourceIndex = ActionBarHelper.getThemeId(this);
		}
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// Whether the action bar gets a background depends on the "classic" theme check.
			boolean useBackground = themeFactory.create(this, "classic");
				ActionBarHelper.setupActionBar(actionBar, false, useBackground);
			ActionBarHelper.applyTheme(this, actionBar, listeningSourceIndex);
		}

		ListView listView = getListView();
		// Long-pressing a row opens the context menu built by onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(),
					R.drawable.audio77668_background_image);
		}

		View frostView = findViewById(R.id.background_frosting);
		if (frostView != null) {
			// ARGB colour with alpha 0x7f, a half-transparent dark grey laid over the background
			// image.
			frostView.setBackgroundColor(0x7f333333);
		}

		boolean restoringTrackInfo = false;
		// Restores the track info dialog data, the title text and the refresh action state; a
		// saved pendingTrackItem means an info fetch was in progress.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackItem != null) {
				restoringTrackInfo = true;
			}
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
			progressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable =
					savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Auto-play on restore stays off until something sets this flag again.
		pendingRestore = false;

		// If the playlist manager is not already loading or expanding, this decides here how to
		// get the playlist.
		if (!Audio77668_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio77668_track_types,
					R.array.Audio77668_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long timeout = DateUtils.DAY_IN_MILLIS;
				// While track info is showing or being fetched, the load is asked with a max age
				// of 0 instead of one day.
				if (showingTrackInfo || restoringTrackInfo) {
						timeout = 0L;
						}
						loadPlaylist(timeout);
			} else {
				// A playlist that is not expandable is built at once from the resource arrays,
				// using the stored shuffle and repeat modes and this class's name as owner.
				playlist = new PlaylistExpander(this).setPath("Audio77668/playlist_511975_532887_77668")
						.setResources(this, R.array.Audio77668_track_files, R.array.Audio77668_track_titles,
								R.array.Audio77668_track_descriptions,
								R.array.Audio77668_track_types)
						.setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName()).build();
				updateListAdapter(listView);
			}
		} else {
			// The manager is busy and its broadcast will deliver the playlist; expandability is
			// recomputed only on a fresh start, so a restored value is kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio77668_track_types,
						R.array.Audio77668_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Shows the refresh spinner, or defers it until the menu exists.
			if (Audio77668_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this,
				(LinearLayout)findViewById(R.id.contentLayout));
		UiHelper.init(this);
		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	} // onCreate()
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Menu item ids are the raw list positions; onContextItemSelected adds the offset again,
		// so both places must use the same offset.
		int position = info.position + playlistOffset;
		// With no playlist or an invalid index, no entries are added beyond the superclass's.
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem track = playlist.getItem(position);
			if (track != null) {
				String title = track.getTitle();
				menu.setHeaderTitle(title);
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry is offered only on devices with phone service; the other entries
			// depend only on their flags.
			if (ringtoneEnabled && hasPhoneService()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog ids: 0 is the about box, 2 is track info and 3 is the fetch progress; other ids
		// go to the superclass.
		Dialog dialog = null;
		switch (id) {
			case 0:
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;
			case 2:
				LayoutInflater inflater = LayoutInflater.from(this);
				// The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
				// can read its scroll position.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogClickListener(this))
						.setOnCancelListener(new DialogCancelListener(this))
						.create();
				break;
			case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the progress dialog goes through CancelTaskListener.
				progressDialog.setOnCancelListener(new CancelTaskListener(this));
				dialog = progressDialog;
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
		// The share provider gets an intent built now, so it reflects the playback state when the
		// menu is created.
		if (shareMenuEnabled) {
			final MenuItem shareItem = menu.findItem(R.id.share);
				if (shareItem != null) {
					ShareActionProvider shareActionProvider =
							(ShareActionProvider)shareItem.getActionProvider();
					if (shareActionProvider != null) {
						shareActionProvider.setShareHistoryFileName("share_history.xml");
						shareActionProvider.setShareIntent(createShareIntent());
					}
				}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needed; a spinner that was asked for before the menu
		// existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenActionReady) {
				showRefreshProgress();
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
		// Stops an info fetch that is still running and drops the references that tie it to this
		// activity.
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingTrackItem = null;
		this.audioService = null;
		// Clears the background image drawables before dropping the view reference.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int listIndex, long id) {
		// Row positions plus the offset give the playlist index; a negative result is ignored.
		int index = playlistOffset + listIndex;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, listIndex, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// The shuffle items leave handled false, so after the mode change they still reach
		// ActionBarHelper and the superclass.
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this,
							audioService.getClass()));
				}
				handled = true;
				break;
			case R.id.refresh:
				saveListPosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				Intent intent = createShareIntent();
				startActivity(intent);
				handled = true;
				break;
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
					// Scrolls to the service's current track only when the service plays this
					// playlist; otherwise index -1 fails the check and the toast is shown.
					int index = isPlayingThisPlaylist() ? audioService.getPlaylist().getCurrentIndex() : -1;
					if (playlist.isValidIndex(index)) {
						getListView().setSelection(index);
						handled = true;
						// Breaking here skips the "no current track" toast below.
						break;
					}
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
		}

		if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item);
			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();

		// Saves the scroll position and playback cursor so updateListAdapter can restore them
		// later.
		saveListPosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Dialog 2 is filled from the trackInfo strings each time it is shown.
		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (titleTextView != null) {
						// A missing or empty title shows the "no title" text instead of hiding the
						// row.
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleTextView.setText(trackInfoTitle);
						} else {
							titleTextView.setText(getString(R.string.track_has_no_title));
						}
					}

					View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
					View artistLineView = trackInfoView.findViewById(R.id.artist_line);
					TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
					// Artist, album, year, stream info and description follow one rule: a null or
					// empty value hides heading, divider and text, otherwise all three are shown.
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeadingView != null) {
							artistHeadingView.setVisibility(View.VISIBLE);
						}
						if (artistLineView != null) {
							artistLineView.setVisibility(View.VISIBLE);
						}
						if (artistTextView != null) {
							artistTextView.setText(trackInfoArtist);
							artistTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeadingView != null) {
							artistHeadingView.setVisibility(View.GONE);
						}
						if (artistLineView != null) {
							artistLineView.setVisibility(View.GONE);
						}
						if (artistTextView != null) {
							artistTextView.setVisibility(View.GONE);
						}
					}

					View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
					View albumLineView = trackInfoView.findViewById(R.id.album_line);
					TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeadingView != null) {
							albumHeadingView.setVisibility(View.VISIBLE);
						}
						if (albumLineView != null) {
							albumLineView.setVisibility(View.VISIBLE);
						}
						if (albumTextView != null) {
							albumTextView.setText(trackInfoAlbum);
							albumTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeadingView != null) {
							albumHeadingView.setVisibility(View.GONE);
						}
						if (albumLineView != null) {
							albumLineView.setVisibility(View.GONE);
						}
						if (albumTextView != null) {
							albumTextView.setVisibility(View.GONE);
						}
					}

					View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
					View yearLineView = trackInfoView.findViewById(R.id.year_line);
					TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeadingView != null) {
							yearHeadingView.setVisibility(View.VISIBLE);
						}
						if (yearLineView != null) {
							yearLineView.setVisibility(View.VISIBLE);
						}
						if (yearTextView != null) {
							yearTextView.setText(trackInfoYear);
							yearTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeadingView != null) {
							yearHeadingView.setVisibility(View.GONE);
						}
						if (yearLineView != null) {
							yearLineView.setVisibility(View.GONE);
						}
						if (yearTextView != null) {
							yearTextView.setVisibility(View.GONE);
						}
					}

					View scHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
					View scLineView = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView scTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (scHeadingView != null) {
							scHeadingView.setVisibility(View.VISIBLE);
						}
						if (scLineView != null) {
							scLineView.setVisibility(View.VISIBLE);
						}
						if (scTextView != null) {
							scTextView.setText(trackInfoShoutcast);
							scTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (scHeadingView != null) {
							scHeadingView.setVisibility(View.GONE);
						}
						if (scLineView != null) {
							scLineView.setVisibility(View.GONE);
						}
						if (scTextView != null) {
							scTextView.setVisibility(View.GONE);
						}
					}


					View descriptionHeadingView =
							trackInfoView.findViewById(R.id.description_heading);
					View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionTextView =
							(TextView)trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeadingView != null) {
							descriptionHeadingView.setVisibility(View.VISIBLE);
						}
						if (descriptionLineView != null) {
							descriptionLineView.setVisibility(View.VISIBLE);
						}
						if (descriptionTextView != null) {
							descriptionTextView.setText(trackInfoDescription);
							descriptionTextView.setVisibility(View.VISIBLE);

							ScrollView scrollView =
									(ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Restoring the scroll is posted so it runs after the new text has
								// been laid out.
								scrollView.post(new ScrollRunnable(this, scrollView));
							}
						}
					} else {
						if (descriptionHeadingView != null) {
							descriptionHeadingView.setVisibility(View.GONE);
						}
						if (descriptionLineView != null) {
							descriptionLineView.setVisibility(View.GONE);
						}
						if (descriptionTextView != null) {
							descriptionTextView.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == 3) {
			// Dialog 3 starts a background fetch for pendingTrackItem; the task is picked by the
			// kind of track.
			AudioItem track = pendingTrackItem;
			if (track != null) {
				// Live streams use RingtoneTask with a stream statistics callback.
				if (track.getType().isLiveStream()) {
					StreamStatsCallbackV2 callback = new StreamStatsCallbackV2(this, track);
					RingtoneTask task = new RingtoneTask(callback);
					pendingTask = task;
					task.execute(track.getUri());
				} else {
					TrackInfoCallback2 callback = new TrackInfoCallback2(this, track);
					// Asset tracks are opened from the app's assets, with the playlist folder as
					// prefix; folder "music" and URI "a.mp3" give "music/a.mp3".
					if (track.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						pendingTask = task;
						try {
							String srcPath = track.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								srcPath = folder + "/" + srcPath;
							}
							AssetFileDescriptor afd = getAssets().openFd(srcPath);
							task.execute(afd);
						} catch (IOException ex) {
							ex.printStackTrace();
							pendingTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new ShowTrackDialogRunnable(this, track));
							}
						}
					} else {
						// Any other track is fetched from its URI by UrlInfoTask.
						UrlInfoTask task = new UrlInfoTask(callback);
						pendingTask = task;
						task.execute(track.getUri());
					}
				}
			} else {
				// With no pending track, an error runnable is posted instead.
				if (handler != null) {
					handler.post(new ShowTrackErrorRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the shuffle and repeat submenu entries that match the stored modes each time the
		// menu is prepared.
		MenuItem shuffleModeMenuItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeMenuItem != null) {
			SubMenu shuffleModeSubmenu = shuffleModeMenuItem.getSubMenu();
			if (shuffleModeSubmenu != null) {
				PlayOrder playlistMode = getPlaylistMode();
				MenuItem subMenuItem =
						shuffleModeSubmenu.findItem(playlistMode == PlayOrder.SEQUENTIAL ?
								R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (subMenuItem != null) {
					subMenuItem.setChecked(true);
				}
			}
		}
		MenuItem repeatModeMenuItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeMenuItem != null) {
			SubMenu repeatModeSubmenu = repeatModeMenuItem.getSubMenu();
			if (repeatModeSubmenu != null) {
				int repeatModeId = R.id.repeat_mode_off;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
					case OFF:
						repeatModeId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						repeatModeId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						repeatModeId = R.id.repeat_mode_all;
						break;
					// Any other repeat mode is shown as off.
					default:
						repeatModeId = R.id.repeat_mode_off;
						break;
				}
				MenuItem subItem = repeatModeSubmenu.findItem(repeatModeId);
				if (subItem != null) {
					subItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only managed playlists react here: an EXPANDED status triggers a new expansion, and a
		// SAVED status reloads the file with a one-day max age.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus playlistState = Audio77668_PlaylistManager.readStatus(this);
			if (playlistState == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistState == PlaylistStatus.SAVED) {
				long timeout = DateUtils.DAY_IN_MILLIS;
				loadPlaylist(timeout);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only stored here; it is applied in onResume.
		savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (savedListState != null) {
			// Applied once and cleared so later resumes do not jump back to an old scroll
			// position.
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change in progress; onPause sets it back to false.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ListView listView = getListView();
		// The list scroll state is saved every time; the dialog scroll is read only while track
		// info is showing.
		savedListState = listView.onSaveInstanceState();
		outState.putParcelable("listState", savedListState);

		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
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
		outState.putBoolean("StartProgressWhenActionReady", progressWhenActionReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);

		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.updateActionBar(actionBar, listeningSourceIndex);
		playlistSourceMode = PodcastPreferences.getPlayerType(this);
		// Binds at most once per start cycle; the request flag covers the time before the
		// connection callback runs.
		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent intent = new Intent("com.teldelor.cheb.bilal.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.teldelor.cheb.bilal.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// Receivers are created and registered only when null; onStop unregisters them and sets
		// them back to null, so each start cycle registers them once.
		if (audioReceiver == null) {
			// Playback broadcasts: state, now-playing text, position, track change and errors.
			IntentFilter filter = new IntentFilter("com.teldelor.cheb.bilal.broadcast.STATE_CHANGED");
				filter.addAction("com.teldelor.cheb.bilal.broadcast.NOW_PLAYING_TEXT_CHANGED");
				filter.addAction("com.teldelor.cheb.bilal.broadcast.POSITION_CHANGED");
				filter.addAction("com.teldelor.cheb.bilal.broadcast.TRACK_CHANGED");
				filter.addAction("com.teldelor.cheb.bilal.broadcast.ERROR");
				filter.addCategory(Intent.CATEGORY_DEFAULT);
				audioReceiver = new Audio77668$AudioServiceReceiver(this);
				if (audioReceiver != null) {
					registerReceiver(audioReceiver, filter);
				}
			}
			// Results of SetRingtoneService started by setAsRingtone.
			if (ringtoneReceiver == null) {
				IntentFilter filter =
						new IntentFilter("com.teldelor.cheb.bilal.SetRingtoneService.RINGTONE_SET");
					filter.addAction("com.teldelor.cheb.bilal.SetRingtoneService.ERROR");
					filter.addCategory(Intent.CATEGORY_DEFAULT);
					ringtoneReceiver = new Audio77668$SetRingtoneReceiver(this);
					if (ringtoneReceiver != null) {
						registerReceiver(ringtoneReceiver, filter);
					}
				}
				// Playlist manager results: loaded, not loaded, saved, expanded and error.
				if (playlistReceiver == null) {
					IntentFilter filter = new IntentFilter(
							"com.teldelor.cheb.bilal.Audio77668.PlaylistManager.broadcast.PLAYLIST_LOADED");
					filter.addAction(
							"com.teldelor.cheb.bilal.Audio77668.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					filter.addAction(
							"com.teldelor.cheb.bilal.Audio77668.PlaylistManager.broadcast.PLAYLIST_SAVED");
					filter.addAction(
							"com.teldelor.cheb.bilal.Audio77668.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
					filter.addAction("com.teldelor.cheb.bilal.Audio77668.PlaylistManager.broadcast.ERROR");
					filter.addCategory(Intent.CATEGORY_DEFAULT);
					playlistReceiver = new Audio77668$PlaylistManagerReceiver(this);
					if (playlistReceiver != null) {
						registerReceiver(playlistReceiver, filter);
					}
				}

		// The service may not be connected yet at this point, in which case the seek bar is just
		// disabled.
		updateSeekBar();
		} // onStart()

	@Override
	protected void onStop() {
		super.onStop();

			// Saves a managed playlist unless the manager is already saving or expanding.
			if (playlistExpandable) {
				if (!Audio77668_PlaylistManager.isSavingOrExpanding(this)) {
					savePlaylist();
				}
			}
			if (cacheSyncTask != null) {
				cacheSyncTask.cancel(true);
				cacheSyncTask = null;
			}
			// Unbinds if a bind was made or is still pending, and clears both flags so the next
			// onStart binds again.
			if (serviceBound || serviceBindRequested) {
				unbindService(audioServiceConnection);
				serviceBound = false;
				serviceBindRequested = false;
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
			// Cached views are dropped so they are looked up again after the restart.
			trackTitleView = null;
			seekBar = null;
			hideRefreshProgress();
			LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * The stored name wins, with OFF as its default; the playlist, then the service, then OFF are
	 * used only when no mode was obtained from preferences.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences sharedPref =
				getSharedPreferences("com.teldelor.cheb.bilal.AudioActivity", MODE_PRIVATE);
		if (sharedPref != null) {
			String repeatModeName =
					sharedPref.getString("REPEAT_MODE", RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(repeatModeName);
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else {
				if (audioService != null) {
					repeatMode = audioService.getRepeatMode();
				} else {
					repeatMode = RepeatMode.OFF;
				}
			}
		}
		return repeatMode;
	}

	/**
	 * Same lookup as getRepeatMode, using the PLAYLIST_MODE key with SEQUENTIAL as default.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder mode = null;
		SharedPreferences sharedPref =
				getSharedPreferences("com.teldelor.cheb.bilal.AudioActivity", MODE_PRIVATE);
		if (sharedPref != null) {
			String modeName = sharedPref.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
			mode = PlayOrder.valueOf(modeName);
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlayOrder();
			} else {
				if (audioService != null) {
					mode = audioService.getPlayOrder();
				} else {
					mode = PlayOrder.SEQUENTIAL;
				}
			}
		}
		return mode;
	}

	/**
	 * Builds "title (artist, album, year)" and leaves out missing parts; title "Song", artist "A"
	 * and year "2001" give "Song (A, 2001)".
	 */
	private String getNowPlayingText(AudioItem track) {
		String text = "";
		if (track != null) {
			text = track.getTitle();
			if (text != null && text.length() > 0) {
				String artist = track.getArtist();
				String album = track.getAlbum();
				String year = track.getYear();
				boolean haveArtist = (artist != null && artist.length() > 0);
				boolean haveAlbum = (album != null && album.length() > 0);
				boolean haveYear = (year != null && year.length() > 0);
				if (haveArtist || haveAlbum || haveYear) {
					text += " (";
					if (haveArtist) {
						text += artist;
						if (haveAlbum) {
							text += ", " + album;
						}
						if (haveYear) {
							text += ", " + year;
						}
					} else {
						if (haveAlbum) {
							text += album;
							if (haveYear) {
								text += ", " + year;
							}
						} else {
							if (haveYear) {
								text += year;
							}
						}
					}
					text += ")";
				}
				// Remote tracks also get their URI after the title, separated by a space.
				if (track.isRemote()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += track.getUri();
				}
			} else {
				// A track without a title falls back to its URI alone, or to empty text if there
				// is none.
				String uri = track.getUri();
				if (uri != null && uri.length() > 0) {
					text = track.getUri();
				} else {
					text = "";
				}
			}
		}
		// Non-empty text is wrapped in the "listening to" string; empty text stays empty so
		// callers can choose their own fallback.
		String str = text.length() > 0 ? getString(R.string.listening_to, text) : "";
		return str;
	}

	/**
	 * Asks the playlist manager to load Audio77668_playlist.json; the timeout travels as the
	 * MAX_AGE_MILLISECS extra.
	 */
	private void loadPlaylist(long timeout) {
		Intent intent =
				new Intent("com.teldelor.cheb.bilal.Audio77668.PlaylistManager.action.LOAD", null,
						this,
				Audio77668_PlaylistManager.class);
			intent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILENAME",
					"Audio77668_playlist.json");
		intent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.MAX_AGE_MILLISECS", timeout);
		startService(intent);
	}

	final void savePlaylist() {
		Intent intent = new Intent("com.teldelor.cheb.bilal.Audio77668.PlaylistManager.action.SAVE", null,
				this, Audio77668_PlaylistManager.class);
			intent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILENAME",
					"Audio77668_playlist.json");
			// The playlist is handed over through the static setter, not the intent, before the
			// service is started.
			Audio77668_PlaylistManager.setCurrentPlaylist(playlist);
			startService(intent);
	}

	final void expandPlaylist() {
		Intent intent = new Intent("com.teldelor.cheb.bilal.Audio77668.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio77668_PlaylistManager.class);
		// The template has only the path, source, modes and owner; the resource arrays travel as
		// intent extras instead.
		Playlist templatePlaylist = new PlaylistExpander(this)
				.setPath("Audio77668/playlist_511975_532887_77668")
				.setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName()).build();
		if (templatePlaylist != null) {
			Audio77668_PlaylistManager.setCurrentPlaylist(templatePlaylist);
			intent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio77668_track_files);
			intent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio77668_track_titles);
				intent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
						R.array.Audio77668_track_descriptions);
			intent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio77668_track_types);
			intent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.FILENAME", "Audio77668_playlist.json");
			// The manager is asked to save the result after expanding, and the refresh spinner
			// runs until a result arrives.
			intent.putExtra("com.teldelor.cheb.bilal.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			// If the template cannot be built, the user is told and the list is rebound to the
			// current playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
					.show();
			updateListAdapter(getListView());
		}
	}

	void updateListAdapter(ListView listView) {
		if (listView != null) {
			// The adapter is created on the first call; later calls only swap its playlist.
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio77668);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			int index = 0;
			int top = 0;
			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			if (preferences != null) {
				// Restores the scroll saved by saveListPosition, with row 0 and offset 0 when
				// nothing is stored.
				index = preferences.getInt("listIndex", 0);
				top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// Auto-play starts track 0 if the service is stopped, or paused on another playlist;
			// the flag is cleared only when both playlist and service are present.
			if (pendingRestore && playlist != null && audioService != null) {
				boolean playingCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped()
						|| (audioService.isPaused() && !playingCurrentPlaylist)) {
					playTrack(0);
				}
				pendingRestore = false;
			}
		}
	}

	/**
	 * True only when the service is bound and its playlist is the same as this activity's.
	 */
	final boolean isPlayingThisPlaylist() {
		boolean playing = false;
		if (audioService != null && playlist != null) {
			playing = playlist.isSamePlaylist(audioService.getPlaylist());
		}
		return playing;
	}

	final void setTrackTitle(String text) {
		statusText = text;
		// The view is looked up lazily because onStop and playTrack clear the cached reference.
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	void setCurrentTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	private void setTotalTimeText(String text) {
		if (timeTotalView == null) {
			timeTotalView = (TextView)findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(text);
		}
	}

	private Intent createShareIntent() {
		String text = "";
		// A prepared service gives its now-playing text (ignored if it equals the "no track"
		// string) plus the URI of a remote track.
		if (audioService != null && audioService.isPrepared()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, title);
			}
			AudioItem track = audioService.getCurrentItem();
			if (track != null && track.isRemote()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += track.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem track = playlist.getCurrentItem();
			text = getNowPlayingText(track);
		}

		// Falls back to "listening to" followed by the app title when nothing else gave text.
		if (text.length() == 0) {
			text = getString(R.string.listening_to,
					ActionBarHelper.getAppTitle(this, listeningSourceIndex));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		return shareIntent;
	}

	private void showRefreshProgress() {
		// Before the menu exists the request is only remembered, and onCreateOptionsMenu shows the
		// spinner later.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenActionReady = false;
		} else {
			progressWhenActionReady = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressWhenActionReady = false;
	}

	final void updateSeekBar() {
		// Looked up again on every call, because onStop clears the field.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The seek bar is enabled only when the service is bound and on this playlist;
			// otherwise it is disabled and the buttons are left as they are.
			if (audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					int max = audioService.getDuration();
					seekBar.setMax(max);
					// The title is refreshed from the service only when the cached title view was
					// cleared, as after playTrack or onStop.
					if (trackTitleView == null) {
						String trackTitle = audioService.getNowPlayingText();
						setTrackTitle(trackTitle);
					}
					int pos = audioService.getCurrentPosition();
					// A position of -1 means none is known, so the bar goes to 0 and shows "0:00";
					// the total time is handled the same way.
					if (pos != -1) {
						seekBar.setProgress(pos);
						setCurrentTimeText(TimeFormat.format(pos));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					max = audioService.getDuration();
					if (max != -1) {
						setTotalTimeText(TimeFormat.format(max));
					} else {
						setTotalTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						// Update seek bar once per second
						seekBar.postDelayed(seekBarUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on every refresh.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener2(this));
				updatePlayButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	void updatePlayButtons(boolean showPauseButton) {
		// Exactly one of play and pause is visible; pause needs both the flag and the service
		// playing this playlist.
		boolean trackIsPlaying = showPauseButton && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (trackIsPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (trackIsPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Pushes the mode to the service and the playlist, updates the indicator and stores the name;
	 * menu callers pass null text, so no toast is shown.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences sharedPref =
				getSharedPreferences("com.teldelor.cheb.bilal.AudioActivity", MODE_PRIVATE);
		if (sharedPref != null) {
			SharedPreferences.Editor editor = sharedPref.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				// commit writes synchronously, so getRepeatMode sees the new value at once.
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView indicatorView = (ImageView)findViewById(R.id.indicator_repeat);
		if (indicatorView != null) {
			switch (repeatMode) {
				case OFF:
					indicatorView.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					indicatorView.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					indicatorView.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_all));
					break;
				default:
					indicatorView.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	private void showToast(String text) {
		// Empty or null text shows nothing; otherwise the shared toast's text is replaced and
		// shown again.
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	private void setPlaylistMode(PlayOrder playlistMode, String toastText) {
		if (playlist != null) {
			playlist.setPlayOrder(playlistMode);
			// Shuffle
			if (playlistMode == PlayOrder.SHUFFLE) {
				// Choosing shuffle reshuffles the activity's playlist each time.
				playlist.shuffle();
			}
		}
		Playlist audioPlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (audioPlaylist != null) {
			audioPlaylist.setPlayOrder(playlistMode);
			// Shuffle
			if (playlistMode == PlayOrder.SHUFFLE) {
				// The service's playlist is reshuffled unless hasSameOrder reports it matches the
				// activity's playlist; with no activity playlist it is always reshuffled.
				if (playlist == null ? true : !audioPlaylist.hasSameOrder(playlist)) {
					audioPlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(playlistMode);
		SharedPreferences sharedPref =
				getSharedPreferences("com.teldelor.cheb.bilal.AudioActivity", MODE_PRIVATE);
		if (sharedPref != null) {
			SharedPreferences.Editor editor = sharedPref.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	private void updateShuffleIndicator(PlayOrder playlistMode) {
		// Any mode other than SHUFFLE shows the shuffle-off icon.
		ImageView indicatorView = (ImageView)findViewById(R.id.indicator_shuffle);
		if (indicatorView != null) {
			switch (playlistMode) {
				case SEQUENTIAL:
					indicatorView.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					indicatorView.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					indicatorView.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	void playTrack(int index) {
		if (playlist != null) {
			// The playlist cursor moves first, then the track is read through the list adapter at
			// the same index.
			playlist.setCurrentIndex(index);
		}
		AudioItem track = (AudioItem)getListAdapter().getItem(index);
		if (track != null) {
			if (audioService != null) {
				// The service gets this playlist with auto-resume off, and is started with the
				// play action and the index.
				audioService.setPlaylist(playlist);
				audioService.resetState();
				audioService.setAutoResume(false);
				Intent intent = new Intent(audioService.getPlayAction(), null,
						this, audioService.getClass());
				intent.putExtra("com.teldelor.cheb.bilal.extra.TRACK_INDEX", index);
				startService(intent);
				// Cleared so updateSeekBar refreshes the title from the service.
				trackTitleView = null;
				// If not bound yet, the same intent is used to bind; once connected the seek bar
				// is refreshed, otherwise it is refreshed now.
				if (!serviceBound) {
					serviceBindRequested = true;
					bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	private void setAsRingtone(int index, int ringtoneType) {
		// Checks in this order: external storage mounted, playlist present, valid index, not a
		// live stream, and phone service for ringtones; each failure shows its own toast.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem track = null;
				if (playlist.isValidIndex(index)) {
					track = playlist.getItem(index);
				}
				if (track != null) {
					if (track.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
								getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						// SetRingtoneService gets the track, the playlist folder and the type; its
						// result comes back through ringtoneReceiver.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.teldelor.cheb.bilal.SetRingtoneService.AUDIO_ITEM", track);
						intent.putExtra("com.teldelor.cheb.bilal.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.teldelor.cheb.bilal.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String name = "";
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}

	private boolean hasPhoneService() {
		boolean result = false;
		TelephonyManager telephonyManager =
				(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony manager counts as phone service; only PHONE_TYPE_NONE makes this
		// false.
		if (telephonyManager == null) {
			result = true;
		} else {
			if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
				result = true;
			}
		}
		return result;
	}

	private void saveListPosition() {
		// Records the first visible row and its pixel offset; row 12 scrolled 30 px past the top
		// is stored as index 12 with top -30.
		int index = getListView().getFirstVisiblePosition();
		View firstView = getListView().getChildAt(0);
		int top = firstView == null ? 0 : firstView.getTop();
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				// Also stores the playlist's player state name and current track when a playlist
				// exists.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	static String formatTime(int position) {
		return TimeFormat.format(position);
	}

	/**
	 * Cached only when the cache service is connected, the URI is non-empty and a file exists at
	 * the cache path for that URI.
	 */
	static boolean isTrackCached(Audio77668 activity, String uri) {
		return activity.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(activity.audioCacheService.getFilePath(uri)).exists();
	}

	// Hands a newly loaded playlist to the service, keeping the track the service is on.
	static void updateServicePlaylist(Audio77668 activity, Playlist newPlaylist) {
		if (activity.audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service's playlist has the same content as the activity's, the index
				// step is skipped and only the player state is copied.
				if (!servicePlaylist.contentEquals(activity.playlist)) {
					// A service playing some other playlist keeps it unchanged.
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// If the item at the old index no longer matches, the index is found again by
					// item and then by URI; if it is moved from 4 to 5, index 5 is used.
					if (index == -1 || !AudioItem.isSame(newPlaylist.getItem(index),
							activity.audioService.getCurrentItem())) {
						AudioItem item = activity.audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or one out of range leaves the new playlist's own cursor in
					// place.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlayerState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(newPlaylist);
			activity.audioService.resetState();
		}
	}

	static void stopProgressHelper(Audio77668 activity) {
		// Acts only once the current time view has been found, and makes that view visible again
		// after stopping.
		if (activity.progressHelper != null && activity.timeCurrentView != null) {
			activity.progressHelper.stop();
			activity.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	static void resetSeekBar(Audio77668 activity) {
		// Finds the seek bar again if it was cleared, then sets it and the time text to zero.
		if (activity.seekBar == null) {
			activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		activity.setCurrentTimeText("0:00");
	}

	static void startProgressHelper(Audio77668 activity) {
		if (activity.progressHelper != null) {
			activity.progressHelper.start();
		}
	}

	/**
	 * Syncs both indicators with the modes stored in preferences.
	 */
	static void updateModeIndicators(Audio77668 activity) {
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}
}
