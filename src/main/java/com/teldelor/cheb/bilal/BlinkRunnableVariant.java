/*
 * Toggles the current-time view of an Audio77669 between VISIBLE and INVISIBLE on each run, giving
 * a blink when run repeatedly; nothing happens while the view is null.
 */
package com.teldelor.cheb.bilal;

import android.view.View;

final class BlinkRunnableVariant implements Runnable
{

	final Audio77669 activity;
	
	BlinkRunnableVariant(Audio77669 audio)
	{
		activity = audio;
	}

	@Override
	public void run()
	{
		if (activity.currentTimeView != null)
		{
			if (activity.blinkVisible)
			{
				activity.currentTimeView.setVisibility(View.VISIBLE);
			} else
			{
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
