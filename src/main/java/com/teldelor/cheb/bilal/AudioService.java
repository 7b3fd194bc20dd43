package com.teldelor.cheb.bilal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/** Plays the tracks of a screen's playlist through a MediaPlayer and tells the screens through broadcasts. */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	static final String ACTION_START = "com.teldelor.cheb.bilal.audio.action.START";
	static final String ACTION_PLAY = "com.teldelor.cheb.bilal.audio.action.PLAY";
	static final String ACTION_PAUSE = "com.teldelor.cheb.bilal.audio.action.PAUSE";
	static final String ACTION_STOP = "com.teldelor.cheb.bilal.audio.action.STOP";
	static final String ACTION_NEXT = "com.teldelor.cheb.bilal.audio.action.NEXT";
	static final String ACTION_PREVIOUS = "com.teldelor.cheb.bilal.audio.action.PREVIOUS";

	private static final String BROADCAST = "com.teldelor.cheb.bilal.broadcast.";
	private static final String EXTRA = "com.teldelor.cheb.bilal.extra.";
	private static final String CHANNEL_ID = "com.teldelor.cheb.bilal.channel.PLAYBACK";
	private static final int NOTIFICATION_ID = 1;

	private MediaPlayer player;
	private Playlist playlist;
	private PlayerState state = PlayerState.Stopped;
	/** The track in the player; empty when none is loaded */
	private AudioItem loadedItem = AudioItem.empty();
	private boolean prepared;
	private boolean streaming;
	private boolean autoResume = true;
	private boolean foreground;

	@Override
	public IBinder onBind(Intent intent) {
		//	Screens bind with START or with a PLAY intent: the action does not matter here
		return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent != null ? intent.getAction() : null;
		if (ACTION_PLAY.equals(action)) {
			//	EXTRA + "PLAYER_TYPE" names the only player there is (PlayerType.STREAM), so it is not read
			play(intent.getIntExtra(EXTRA + "TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : -1));
		} else if (ACTION_PAUSE.equals(action)) {
			pause();
		} else if (ACTION_STOP.equals(action)) {
			stop();
		} else if (ACTION_NEXT.equals(action)) {
			if (playlist != null && playlist.moveToNext(AdvanceMode.MANUAL)) {
				load(playlist.getCurrentItem());
			}
		} else if (ACTION_PREVIOUS.equals(action)) {
			if (playlist != null) {
				//	At the start of the list the current track starts over
				playlist.moveToPrevious();
				load(playlist.getCurrentItem());
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		releasePlayer();
		leaveForeground(true);
		super.onDestroy();
	}

	//	Player callbacks

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (mp != player) {
			return;
		}
		prepared = true;
		mp.start();
		setState(PlayerState.Playing);
		enterForeground();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mp != player) {
			return;
		}
		if (playlist != null && playlist.moveToNext(AdvanceMode.AUTOMATIC)) {
			load(playlist.getCurrentItem());
		} else {
			stop();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (mp == player) {
			fail("Unable to play " + getNowPlayingText() + " (error " + what + ", " + extra + ")");
		}
		return true;
	}

	//	Playback

	private void play(int index) {
		if (playlist == null) {
			return;
		}
		boolean resume = autoResume;
		autoResume = true;
		if (playlist.isValidIndex(index)) {
			playlist.setCurrentIndex(index);
		} else if (playlist.getCurrentIndex() == -1 && !playlist.moveToNext(AdvanceMode.MANUAL)) {
			return;
		}
		AudioItem item = playlist.getCurrentItem();
		if (resume && state == PlayerState.Paused && prepared && AudioItem.isSame(loadedItem, item)) {
			player.start();
			setState(PlayerState.Playing);
			enterForeground();
		} else {
			load(item);
		}
	}

	/** Loads the item into a new player and prepares it; it starts from 0 in onPrepared. */
	private void load(AudioItem item) {
		if (item == null) {
			return;
		}
		releasePlayer();
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		loadedItem = item;
		String uri = item.getUri();
		try {
			switch (item.getType()) {
			case ASSET:
				String path = uri;
				String folder = playlist != null ? playlist.getFolder() : null;
				if (folder != null && folder.length() > 0) {
					path = folder + "/" + uri;
				}
				AssetFileDescriptor afd = getAssets().openFd(path);
				try {
					player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				} finally {
					afd.close();
				}
				break;
			case FILE:
				player.setDataSource(uri);
				break;
			case URL:
				//	A finished download of the track plays instead of the network copy
				File cached = new File(AudioCacheMap.cachedFilePath(this, uri));
				if (cached.exists()) {
					player.setDataSource(cached.getPath());
				} else {
					player.setDataSource(uri);
					streaming = true;
				}
				break;
			default:
				player.setDataSource(uri);
				streaming = true;
				break;
			}
		} catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
			fail("Unable to play " + getNowPlayingText() + ": " + e.getMessage());
			return;
		}
		setState(PlayerState.Preparing);
		broadcastNowPlayingText();
		broadcast(new Intent(BROADCAST + "TRACK_CHANGED"));
		if (foreground) {
			enterForeground();
		}
		player.prepareAsync();
	}

	private void pause() {
		if (state == PlayerState.Playing) {
			player.pause();
			setState(PlayerState.Paused);
			leaveForeground(false);
		}
	}

	private void stop() {
		releasePlayer();
		setState(PlayerState.Stopped);
		leaveForeground(true);
	}

	/** Stops, then tells the message: the screens blank the title on Stopped and show the error after. */
	private void fail(String message) {
		stop();
		Intent intent = new Intent(BROADCAST + "ERROR");
		intent.putExtra(EXTRA + "ERROR_MESSAGE", message);
		broadcast(intent);
	}

	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
		loadedItem = AudioItem.empty();
		prepared = false;
		streaming = false;
	}

	private void setState(PlayerState state) {
		this.state = state;
		if (playlist != null) {
			playlist.setPlayerState(state);
		}
		Intent intent = new Intent(BROADCAST + "STATE_CHANGED");
		intent.putExtra(EXTRA + "STATE", state.name());
		intent.putExtra(EXTRA + "PLAYER_TYPE", 0);
		broadcast(intent);
	}

	private void broadcastNowPlayingText() {
		Intent intent = new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED");
		intent.putExtra(EXTRA + "NOW_PLAYING_TEXT", getNowPlayingText());
		broadcast(intent);
	}

	private void broadcast(Intent intent) {
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}

	//	Notification

	/** Goes (or stays) in the foreground with a notification showing the now-playing text. */
	private void enterForeground() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		}
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
		builder.setSmallIcon(R.drawable.ic_launcher_icon)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getNowPlayingText())
				.setOngoing(true);
		String owner = playlist != null ? playlist.getOwner() : null;
		if (owner != null) {
			//	A tap returns to the screen that plays the list
			Intent intent = new Intent().setClassName(this, owner)
					.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			builder.setContentIntent(PendingIntent.getActivity(this, 0, intent,
					PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		}
		startForeground(NOTIFICATION_ID, Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
				? builder.build() : builder.getNotification());
		foreground = true;
	}

	/** Leaves the foreground; a paused track keeps its notification. */
	private void leaveForeground(boolean removeNotification) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			stopForeground(removeNotification ? STOP_FOREGROUND_REMOVE : STOP_FOREGROUND_DETACH);
		} else {
			stopForeground(removeNotification);
		}
		foreground = false;
	}

	//	Members the screens call

	Playlist getPlaylist() {
		return playlist;
	}

	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		if (playlist != null) {
			playlist.setPlayerState(state);
		}
	}

	/** Only resets what the calling screen decides: playback is left alone. */
	void resetState() {
		autoResume = true;
	}

	/** false: the next PLAY starts its track from the beginning even if it is the paused one. */
	void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}

	AudioItem getCurrentItem() {
		return loadedItem;
	}

	PlayerState getState() {
		return state;
	}

	boolean isPrepared() {
		return prepared;
	}

	boolean isPlaying() {
		return state == PlayerState.Playing;
	}

	boolean isPaused() {
		return state == PlayerState.Paused;
	}

	boolean isStopped() {
		return state == PlayerState.Stopped;
	}

	/** Whether the current track is played from the network (not from assets, a file or the cache). */
	boolean isStreaming() {
		return streaming;
	}

	/** In ms; -1 when unknown */
	int getDuration() {
		return prepared ? player.getDuration() : -1;
	}

	/** In ms; -1 when unknown */
	int getCurrentPosition() {
		return prepared ? player.getCurrentPosition() : -1;
	}

	void seekTo(int ms) {
		if (prepared) {
			player.seekTo(ms);
			Intent intent = new Intent(BROADCAST + "POSITION_CHANGED");
			intent.putExtra(EXTRA + "SEEK_POSITION", ms);
			broadcast(intent);
		}
	}

	String getNowPlayingText() {
		if (loadedItem == AudioItem.empty()) {
			return getString(R.string.no_track);
		}
		String title = loadedItem.getTitle();
		return title != null && title.length() > 0 ? title : loadedItem.getUri();
	}

	RepeatMode getRepeatMode() {
		return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
	}

	void setRepeatMode(RepeatMode repeatMode) {
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
	}

	PlayOrder getPlayOrder() {
		return playlist != null ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
	}

	String getPlayAction() {
		return ACTION_PLAY;
	}

	String getPauseAction() {
		return ACTION_PAUSE;
	}

	String getStopAction() {
		return ACTION_STOP;
	}

	String getNextAction() {
		return ACTION_NEXT;
	}

	String getPreviousAction() {
		return ACTION_PREVIOUS;
	}
}
