/*
 * Copies the audio service's position into the Audio77669 seek bar and time text, formatted by
 * TimeFormat. It re-posts activity.seekUpdater after 1000 ms only while playing.
 */
package com.teldelor.cheb.bilal;

final class ProgressRunnableVariant implements Runnable
{

	final Audio77669 activity;
	
	ProgressRunnableVariant(Audio77669 audio)
	{
		activity = audio;
	}

	@Override
	public void run()
	{
		if (activity.audioService != null)
		{
			if (activity.seekBar != null)
			{
				int trackPosition = activity.audioService.getCurrentPosition();
				// -1 is treated as no position, and the text falls back to 0:00.
				if (trackPosition != -1)
				{
					activity.seekBar.setProgress(trackPosition);
					activity.setCurrentTimeText(TimeFormat.format(trackPosition));
				} else
				{
					activity.seekBar.setProgress(trackPosition);
					activity.setCurrentTimeText("0:00");
				}
				// Updates stop once playback stops, because nothing else is posted from here.
				if (activity.audioService.isPlaying())
					activity.seekBar.postDelayed(activity.seekUpdater, 1000L);
			} else
			{
			}
		}
	}
}
