/*
 * Checks the launcher screen Audio77664 under Robolectric. After Host.setUp and a full activity
 * setup, its list must show three rows with known titles, and the action bar's selected navigation
 * entry must name the expected screen.
 */
package com.teldelor.cheb.bilal;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio77664Test {
	private Audio77664 screen;

	@Before
	public void launch() {
		Host.setUp();
		screen = Robolectric.buildActivity(Audio77664.class).setup().get();
		Host.run();
	}

	@Test
	public void opensWithItsTracksAndTitle() {
		ListView list = screen.getListView();
		assertEquals(3, list.getChildCount());
		assertEquals("Galbi Majrouh", ((TextView) list.getChildAt(0).findViewById(R.id.row_title)).getText().toString());
		assertEquals("Ya Lmima", ((TextView) list.getChildAt(2).findViewById(R.id.row_title)).getText().toString());
		String[] titles = screen.getResources().getStringArray(R.array.screen_titles);
		// The selected navigation index is used as a position into screen_titles, so that array
		// must follow the navigation list's order.
		assertEquals("Layali Wahran", titles[screen.getSupportActionBar().getSelectedNavigationIndex()]);
	}
}
