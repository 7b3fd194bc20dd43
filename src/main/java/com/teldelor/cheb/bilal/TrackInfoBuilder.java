/*
 * Gathers up to six tag values through chained setters, each of which stores its argument and
 * returns the same builder. build() then passes them to a new TrackInfo. Any tag that is never set
 * stays null, so a fresh builder gives all-null info.
 */
package com.teldelor.cheb.bilal;

/** Collects the tags of a file, then makes the immutable TrackInfo. */
final class TrackInfoBuilder {
	private String title;
	private String artist;
	private String album;
	private String year;
	private String duration;
	private String genre;

	TrackInfoBuilder title(String title) {
		this.title = title;
		return this;
	}

	TrackInfoBuilder artist(String artist) {
		this.artist = artist;
		return this;
	}

	TrackInfoBuilder album(String album) {
		this.album = album;
		return this;
	}

	TrackInfoBuilder year(String year) {
		this.year = year;
		return this;
	}

	TrackInfoBuilder duration(String duration) {
		this.duration = duration;
		return this;
	}

	TrackInfoBuilder genre(String genre) {
		this.genre = genre;
		return this;
	}

	TrackInfo build() {
		return new TrackInfo(title, artist, album, year, duration, genre);
	}
}
