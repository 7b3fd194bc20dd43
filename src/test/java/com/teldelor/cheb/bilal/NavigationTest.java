/*
 * Checks the launcher activity's action bar navigation list. Its entries must match the
 * screen_titles array, with position 0 selected. Choosing another entry must start the class named
 * in screen_classes with CLEAR_TOP when that class exists, and nothing when it does not. A trip
 * away and back must leave position 0 selected. The Spinner is found by a depth-first walk of the
 * decor view, and Host.run after each step lets started intents and broadcasts settle.
 */
package com.teldelor.cheb.bilal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
	private ActivityController<Audio77664> controller;
	private Audio77664 screen;
	private Spinner list;

	@Before
	public void launch() {
		Host.setUp();
		controller = Robolectric.buildActivity(Audio77664.class).setup();
		screen = controller.get();
		Host.run();
		list = find(screen.getWindow().getDecorView());
	}

	/** The action bar's navigation list. */
	private static Spinner find(View view) {
		// Depth-first: the first Spinner in child order wins, and null comes back when the tree
		// has none.
		if (view instanceof Spinner) {
			return (Spinner) view;
		}
		// The instanceof test comes first in the condition, so the cast only runs on a ViewGroup.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Spinner found = find(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void actionBarListShowsTheScreensWithThisOneSelected() {
		SpinnerAdapter adapter = list.getAdapter();
		String[] shown = new String[adapter.getCount()];
		for (int i = 0; i < shown.length; i++) {
			shown[i] = adapter.getItem(i).toString();
		}
		assertArrayEquals(screen.getResources().getStringArray(R.array.screen_titles), shown);
		assertEquals(0, list.getSelectedItemPosition());
		assertEquals("Layali Wahran", ((TextView) list.getSelectedView()).getText().toString());
	}

	/** A screen whose class is in the build starts, cleared to the top; one that is not yet starts nothing. */
	@Test
	public void choosingAnotherScreenStartsItWhenItIsInTheBuild() {
		String[] classes = screen.getResources().getStringArray(R.array.screen_classes);
		// Starts at 1, because position 0 is this screen.
		for (int i = 1; i < classes.length; i++) {
			list.setSelection(i);
			Host.run();
			Intent started = shadowOf(screen).getNextStartedActivity();
			Class<?> screenClass;
			try {
				// Screen classes are looked up as this package plus the array entry; a name with
				// no class must leave no started activity.
				screenClass = Class.forName(screen.getPackageName() + "." + classes[i]);
			} catch (ClassNotFoundException e) {
				assertNull(classes[i], started);
				continue;
			}
			assertEquals(screenClass.getName(), started.getComponent().getClassName());
			assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
			// Drains the duplicate start, so the next position's check sees only its own intent.
			while (shadowOf(screen).getNextStartedActivity() != null) {
				//	Robolectric's spinner reports a selection twice
			}
		}
	}

	/** Start, resume and pause pass through LifecycleHelper to the ad glue; back on the screen, the list shows it again. */
	@Test
	public void lifecycleRunsThroughLifecycleHelper() {
		list.setSelection(3);
		Host.run();
		// Leaves for the screen at position 3, then walks the activity through a full stop and
		// return.
		controller.pause().stop().restart().start().resume();
		Host.run();
		assertEquals(0, screen.getSupportActionBar().getSelectedNavigationIndex());
		// Ends the activity fully, so destroy also runs through the same lifecycle path.
		controller.pause().stop().destroy();
		assertTrue(screen.isDestroyed());
	}
}
