package com.teldelor.cheb.bilal;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Copies a track into the public ringtones / notifications / alarms folder, registers it in the MediaStore and
 * makes it the default sound of that type. Broadcasts RINGTONE_SET, or ERROR with a message. From Android 10 on,
 * the copy is written through the MediaStore (scoped storage); before, into the folder and then registered.
 * The screens have already refused live streams, missing storage and ringtones without telephony.
 */
public class SetRingtoneService extends IntentService {

	static final String EXTRA_AUDIO_ITEM = "com.teldelor.cheb.bilal.SetRingtoneService.AUDIO_ITEM";
	static final String EXTRA_AUDIO_FOLDER = "com.teldelor.cheb.bilal.SetRingtoneService.AUDIO_FOLDER";
	static final String EXTRA_RINGTONE_TYPE = "com.teldelor.cheb.bilal.SetRingtoneService.RINGTONE_TYPE";
	static final String EXTRA_ERROR_MESSAGE = "com.teldelor.cheb.bilal.extra.ERROR_MESSAGE";
	static final String BROADCAST_RINGTONE_SET = "com.teldelor.cheb.bilal.SetRingtoneService.RINGTONE_SET";
	static final String BROADCAST_ERROR = "com.teldelor.cheb.bilal.SetRingtoneService.ERROR";

	private static final int TIMEOUT_MILLIS = 15000;

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		final AudioItem item = (AudioItem) intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
		final String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
		// Without the extra, the type defaults to the ringtone. An unknown value reaches
		// directoryFor, whose IllegalArgumentException ends in an ERROR broadcast.
		final int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		try {
			// An empty uri gives neither a file name nor a source to copy, so it fails before
			// anything is written.
			if (item == null || item.getUri().length() == 0) {
				throw new IOException("No track to set");
			}
			final Uri uri;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				uri = writeToMediaStore(item, folder, type);
			} else {
				uri = register(copyToSoundFolder(item, folder, type), item, type);
			}
			// Either route ends here without a row when the MediaStore insert returned null.
			if (uri == null) {
				throw new IOException("The sound could not be added to the media store");
			}
			// The default is set only after the copy is complete and registered, so a failed copy
			// leaves the previous default in place.
			RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
			broadcast(new Intent(BROADCAST_RINGTONE_SET));
		} catch (IOException e) {
			broadcastError(e);
		} catch (SecurityException e) {
			//	no permission to write the storage or the system settings
			broadcastError(e);
		} catch (IllegalArgumentException e) {
			//	unknown sound type, or an unusable uri
			broadcastError(e);
		}
	}

	/** The copy's file name: the uri's last segment. */
	private static String fileName(AudioItem item) throws IOException {
		// A uri with no path, such as one made of only a scheme and host, has no last segment and
		// fails here.
		final String name = Uri.parse(item.getUri()).getLastPathSegment();
		if (name == null || name.length() == 0) {
			throw new IOException("No file name in " + item.getUri());
		}
		return name;
	}

	/** Copies the track into the public folder for the type (before Android 10). */
	private File copyToSoundFolder(AudioItem item, String folder, int type) throws IOException {
		final String name = fileName(item);
		final File dir = Environment.getExternalStoragePublicDirectory(directoryFor(type));
		// mkdirs also fails when the path exists as a plain file; both cases stop before any
		// write.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Could not create " + dir);
		}
		final File target = new File(dir, name);
		// If copy throws, the partly written file is deleted, so no truncated sound stays in the
		// folder.
		boolean done = false;
		try {
			copy(item, folder, new FileOutputStream(target));
			done = true;
		} finally {
			if (!done) {
				target.delete();
			}
		}
		return target;
	}

	/** Copies the track into a new MediaStore sound in the public folder for the type (Android 10 on). */
	private Uri writeToMediaStore(AudioItem item, String folder, int type) throws IOException {
		final ContentValues values = soundValues(item, type);
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName(item));
		values.put(MediaStore.MediaColumns.RELATIVE_PATH, directoryFor(type) + "/");
		// The pending row stays hidden until the bytes are written; the update below then sets
		// IS_PENDING to 0.
		values.put(MediaStore.MediaColumns.IS_PENDING, 1);
		final Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		if (uri == null) {
			return null;
		}
		boolean done = false;
		try {
			final OutputStream out = getContentResolver().openOutputStream(uri);
			if (out == null) {
				throw new IOException("Could not write " + uri);
			}
			copy(item, folder, out);
			done = true;
		} finally {
			// On failure the pending row is deleted, so the MediaStore keeps no empty entry.
			if (!done) {
				getContentResolver().delete(uri, null, null);
			}
		}
		final ContentValues published = new ContentValues();
		published.put(MediaStore.MediaColumns.IS_PENDING, 0);
		getContentResolver().update(uri, published, null, null);
		return uri;
	}

	/** Copies the asset, local file or remote file into out, and closes both. */
	private void copy(AudioItem item, String folder, OutputStream out) throws IOException {
		HttpURLConnection connection = null;
		InputStream in = null;
		try {
			if (item.isAsset()) {
				in = getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri());
			} else if (item.getType() == TrackType.FILE) {
				final Uri local = Uri.parse(item.getUri());
				in = new FileInputStream("file".equals(local.getScheme()) ? local.getPath() : item.getUri());
			} else {
				connection = (HttpURLConnection) new URL(item.getUri()).openConnection();
				connection.setConnectTimeout(TIMEOUT_MILLIS);
				connection.setReadTimeout(TIMEOUT_MILLIS);
				// Any status but 200 fails the copy. The message starts with "HTTP" and the code,
				// and the ERROR broadcast carries it.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + connection.getResponseCode() + " for " + item.getUri());
				}
				in = connection.getInputStream();
			}
			final byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} catch (ClassCastException e) {
			throw new IOException("Not an HTTP uri: " + item.getUri());
		} finally {
			try {
				out.close();
			} finally {
				if (in != null) {
					in.close();
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
	}

	/** Adds the file to the MediaStore as a sound of the type; returns its content uri, or null (before Android 10). */
	private Uri register(File file, AudioItem item, int type) {
		// Before Android 10 the row points at the file through its DATA path.
		final String path = file.getAbsolutePath();
		final Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(path);
		//	a row left from an earlier copy of the same file would make the insert fail
		getContentResolver().delete(contentUri, MediaStore.MediaColumns.DATA + "=?", new String[] { path });
		final ContentValues values = soundValues(item, type);
		values.put(MediaStore.MediaColumns.DATA, path);
		return getContentResolver().insert(contentUri, values);
	}

	/** The MediaStore columns of a sound of the type. */
	private static ContentValues soundValues(AudioItem item, int type) {
		final ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
		// The MIME type is always audio/mpeg, whatever the source's format.
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
		// For a known type exactly one of the three flags is true, and IS_MUSIC is always false.
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
		return values;
	}

	private static String directoryFor(int type) {
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			return Environment.DIRECTORY_RINGTONES;
		case RingtoneManager.TYPE_NOTIFICATION:
			return Environment.DIRECTORY_NOTIFICATIONS;
		case RingtoneManager.TYPE_ALARM:
			return Environment.DIRECTORY_ALARMS;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	private void broadcastError(Exception e) {
		e.printStackTrace();
		final Intent intent = new Intent(BROADCAST_ERROR);
		// An exception without a message still sends non-empty text through toString.
		intent.putExtra(EXTRA_ERROR_MESSAGE, e.getMessage() != null ? e.getMessage() : e.toString());
		broadcast(intent);
	}

	private void broadcast(Intent intent) {
		// Every broadcast carries CATEGORY_DEFAULT, so a receiver's filter must list that category
		// to match.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}
}
