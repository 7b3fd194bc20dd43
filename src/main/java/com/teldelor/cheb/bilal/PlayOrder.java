package com.teldelor.cheb.bilal;

/**
 * Order of play; PlaylistExpander shuffles a built SHUFFLE playlist once.
 */
enum PlayOrder {
	SEQUENTIAL, SHUFFLE
}
