package com.teldelor.cheb.bilal;

/** Why the playlist moves on: the next button (MANUAL) or the end of a track (AUTOMATIC). */
enum AdvanceMode {
	MANUAL, AUTOMATIC
}
