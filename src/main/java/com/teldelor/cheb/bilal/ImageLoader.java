package com.teldelor.cheb.bilal;

import android.content.res.Resources;
import android.widget.ImageView;

/** Puts a drawable of the app into an image view. */
final class ImageLoader {

	static void load(ImageView imageView, Resources resources, int drawableId) {
		imageView.setImageResource(drawableId);
	}
}
