/*
 * Where a playlist came from, stored by name; AUTOMATIC is PlaylistExpander's default.
 */
package com.teldelor.cheb.bilal;

enum PlaylistSource {
	AUTOMATIC
}
