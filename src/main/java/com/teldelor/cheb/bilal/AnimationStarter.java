/*
 * Starts an animation on a view that is held only through a weak reference, so a queued runnable
 * does not keep the view alive. It skips silently when the view has been collected, when no
 * animation was given, or when the view is GONE.
 */
package com.teldelor.cheb.bilal;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {
	
	private final WeakReference viewRef;
	private final Animation animation;

	public AnimationStarter(View view, Animation animation) {
		viewRef = new WeakReference(view);
		this.animation = animation;
	}

	@Override
	public final void run() {
		final View view = (View) viewRef.get();
        // A collected view, a null animation and a GONE view each return early, so posting this
        // runnable late is harmless.
        if (view == null || animation == null || view.getVisibility() == View.GONE) {
            return;
        }
        view.startAnimation(animation);
    }
}
