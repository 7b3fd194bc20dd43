package com.teldelor.cheb.bilal;

import android.os.Parcel;
import android.os.Parcelable;

/** One track of a playlist: an entry of the screen's track arrays, or of an expanded remote playlist. */
public final class AudioItem implements Parcelable {
	private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.ASSET);

	private final String uri;
	private final String title;
	private final String comment;
	private final TrackType type;

	AudioItem(String uri, String title, String comment, TrackType type) {
		this.uri = uri == null ? "" : uri;
		this.title = title;
		this.comment = comment;
		this.type = type == null ? TrackType.ASSET : type;
	}

	static AudioItem empty() {
		return EMPTY;
	}

	static boolean isSame(AudioItem a, AudioItem b) {
		return a != null && b != null && a != EMPTY && b != EMPTY && a.uri.equals(b.uri);
	}

	boolean isSameItem(AudioItem other) {
		return isSame(this, other);
	}

	String getUri() {
		return uri;
	}

	String getTitle() {
		return title;
	}

	String getComment() {
		return comment;
	}

	//	The track arrays carry no artist, album or year: the info dialog reads those from the file
	String getArtist() {
		return null;
	}

	String getAlbum() {
		return null;
	}

	String getYear() {
		return null;
	}

	TrackType getType() {
		return type;
	}

	boolean isAsset() {
		return type == TrackType.ASSET;
	}

	/** Whether a copy of the track can be downloaded into the cache. */
	boolean isCacheable() {
		return type == TrackType.URL;
	}

	/** Whether the track is played from the network, so its uri is worth sharing. */
	boolean isRemote() {
		return type == TrackType.URL || type == TrackType.LIVE_STREAM;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof AudioItem)) {
			return false;
		}
		AudioItem other = (AudioItem) o;
		return uri.equals(other.uri) && type == other.type
				&& (title == null ? other.title == null : title.equals(other.title));
	}

	@Override
	public int hashCode() {
		return uri.hashCode() * 31 + type.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uri);
		out.writeString(title);
		out.writeString(comment);
		out.writeString(type.name());
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			return new AudioItem(in.readString(), in.readString(), in.readString(),
					TrackType.valueOf(in.readString()));
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
