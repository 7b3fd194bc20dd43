package com.teldelor.cheb.bilal;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's part for remote tracks: Audio77664's track arrays hold only assets, so a test that needs a remote
 * track or a remote playlist names its one track here (its URL points at the test's server). Every array that no
 * test has set comes from the app's resources.
 */
@Implements(Resources.class)
public class TrackArrays extends ShadowResources {
	/**
	 * Static: overrides outlive a test until clear() runs.
	 */
	private static final Map<Integer, String[]> arrays = new HashMap<Integer, String[]>();

	@RealObject
	private Resources resources;

	/**
	 * Replaces all four track arrays together, one entry each, so their lengths stay equal.
	 */
	static void set(String file, String title, String description, String type) {
		arrays.put(R.array.Audio77664_track_files, new String[] { file });
		arrays.put(R.array.Audio77664_track_titles, new String[] { title });
		arrays.put(R.array.Audio77664_track_descriptions, new String[] { description });
		arrays.put(R.array.Audio77664_track_types, new String[] { type });
	}

	//	Any screen's array, as a test names it
	static void put(int id, String... items) {
		arrays.put(id, items);
	}

	//	Back to the app's own arrays (Host.setUp calls it before each test)
	static void clear() {
		arrays.clear();
	}

	@Implementation
	protected String[] getStringArray(int id) {
		String[] array = arrays.get(id);
		// A copy keeps callers from changing the stored override; unset ids fall to the real
		// resources.
		return array != null ? array.clone() : reflector(ResourcesArrays.class, resources).getStringArray(id);
	}

	@ForType(Resources.class)
	interface ResourcesArrays {
		/**
		 * Direct calls the real method, skipping this shadow; otherwise getStringArray would
		 * recurse into itself.
		 */
		@Direct
		String[] getStringArray(int id);
	}
}
