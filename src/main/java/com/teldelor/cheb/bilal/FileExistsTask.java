package com.teldelor.cheb.bilal;

import android.os.AsyncTask;

import java.io.File;

// Deletes a cached file in the background, then tells its callback how it went.
final class FileExistsTask extends AsyncTask {
	private final FileCheckCallback callback;
	private String path;

	FileExistsTask(FileCheckCallback callback) {
		this.callback = callback;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		path = (String) params[0];
		return Boolean.valueOf(new File(path).delete());
	}

	@Override
	protected final void onPostExecute(Object result) {
		if (((Boolean) result).booleanValue()) {
			callback.onFileDeleted();
		} else {
			callback.onDeleteFailed("Could not delete " + path);
		}
	}
}
