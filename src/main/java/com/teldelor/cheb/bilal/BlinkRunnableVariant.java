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
		if (activity.timeCurrentView != null)
		{
			if (activity.wasPlaying)
			{
				activity.timeCurrentView.setVisibility(View.VISIBLE);
			} else
			{
				activity.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			activity.wasPlaying = !activity.wasPlaying;
		}
	}
}
