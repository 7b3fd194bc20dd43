/*
 * Launches Audio77664 in Robolectric with native graphics and prints its title, every row of its
 * list and the now-playing text. It then renders the whole window to a PNG file. Host.setUp runs
 * before the activity is built, and Host.run runs after it is set up.
 */
package com.teldelor.cheb.bilal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric (mvn -q test -Dtest=StartApp): launches Audio77664 with the real services,
 * prints what the screen shows and saves a picture of it as target/Audio77664.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Host.setUp();
		// setup() takes the activity through create, start, resume and visible, so its views are
		// laid out before they are read or drawn.
		Audio77664 screen = Robolectric.buildActivity(Audio77664.class).setup().get();
		Host.run();

		System.out.println("Title: " + ActionBarHelper.getAppTitle(screen, ActionBarHelper.getThemeId(screen)));
		ListView list = screen.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each adapter item is cast to AudioItem, and rows are printed numbered from 1.
			AudioItem item = (AudioItem) list.getAdapter().getItem(i);
			System.out.println("  " + (i + 1) + ". " + item.getTitle() + " - " + item.getComment());
		}
		System.out.println("Now playing: " + ((TextView) screen.findViewById(R.id.track_title)).getText());

		View screenView = screen.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size. Under native graphics, draw writes real
		// pixels into it.
		Bitmap bitmap = Bitmap.createBitmap(screenView.getWidth(), screenView.getHeight(), Bitmap.Config.ARGB_8888);
		screenView.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream throws if the target
		// folder does not exist.
		File png = new File("target/Audio77664.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to " + png.getPath());
	}
}
