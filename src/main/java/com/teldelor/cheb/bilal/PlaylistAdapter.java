/*
 * List adapter over a Playlist that may be null or swapped later. Counts and items come from
 * whichever playlist is current at the time. Each row is inflated from the given layout, or
 * recycled, and shows a track's title in bold for the current index, plus its comment when the
 * layout has a description view.
 */
package com.teldelor.cheb.bilal;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** Shows a playlist's tracks in a screen's row layout; the current track's title is bold. */
class PlaylistAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final int rowLayout;
	/**
	 * May be null; it is not final so that setPlaylist can replace it.
	 */
	private Playlist playlist;

	PlaylistAdapter(Context context, Playlist playlist, int rowLayout) {
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.rowLayout = rowLayout;
	}

	/**
	 * Notifying makes the list view ask for the count and the rows again.
	 */
	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null playlist gives zero rows, so no getView call follows for it.
		return playlist != null ? playlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return playlist != null ? playlist.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows keep their old contents, so every shown field is set again below.
		View row = convertView != null ? convertView : inflater.inflate(rowLayout, parent, false);
		AudioItem item = playlist.getItem(position);
		TextView title = (TextView) row.findViewById(R.id.row_title);
		title.setText(item.getTitle());
		// Non-current rows are set back to NORMAL because a recycled row may still be bold.
		title.setTypeface(null, playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
		TextView description = (TextView) row.findViewById(R.id.row_description);
		// Layouts without row_description show only the title.
		if (description != null) {
			description.setText(item.getComment());
		}
		return row;
	}
}
