package com.teldelor.cheb.bilal;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import java.util.Arrays;

/** The action bar of the album screens: list navigation over the screens and the About item. */
final class ActionBarHelper {

	/** This screen's position in the navigation list (R.array.screen_classes); every screen is there. */
	static int getThemeId(Activity activity) {
		String[] classes = activity.getResources().getStringArray(R.array.screen_classes);
		return Arrays.asList(classes).indexOf(activity.getClass().getSimpleName());
	}

	/** The title of the screen at the index, or the app name when the index is not in the list. */
	static String getAppTitle(Activity activity, int index) {
		String[] titles = activity.getResources().getStringArray(R.array.screen_titles);
		if (index < 0 || index >= titles.length) {
			return activity.getString(R.string.app_name);
		}
		return titles[index];
	}

	/** The classic theme needs nothing more from the bar than the home-as-up choice. */
	static void setupActionBar(ActionBar actionBar, boolean homeAsUp, boolean classicTheme) {
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
	}

	/** Puts the bar in list navigation over the screens, this screen selected (onCreate). */
	static void applyTheme(final Activity activity, ActionBar actionBar, final int index) {
		final String[] classes = activity.getResources().getStringArray(R.array.screen_classes);
		final String[] titles = activity.getResources().getStringArray(R.array.screen_titles);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(actionBar.getThemedContext(),
				R.array.screen_titles, R.layout.sherlock_spinner_item);
		adapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		actionBar.setListNavigationCallbacks(adapter, new ActionBar.OnNavigationListener() {
			@Override
			public boolean onNavigationItemSelected(int position, long id) {
				if (position != index) {
					ActivityLauncher.launchByClassName(activity, classes[position], titles[position]);
				}
				return true;
			}
		});
		actionBar.setSelectedNavigationItem(index);
	}

	/** Shows this screen in the list again (onStart), e.g. after another one was chosen. */
	static void updateActionBar(ActionBar actionBar, int index) {
		if (actionBar != null && actionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {
			actionBar.setSelectedNavigationItem(index);
		}
	}

	/** Handles the items of default_options_menu: About opens dialog 0. */
	static boolean handleOptionsItem(Activity activity, MenuItem item) {
		if (item.getItemId() == R.id.about) {
			activity.showDialog(0);
			return true;
		}
		return false;
	}
}
