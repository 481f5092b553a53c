/*
 * Runnable that asks the hide animator to fade the root view and report the secondary callback
 * once that fade ends.
 */
package com.galmetia.smartclient.dashboard2;

class HideDelayedRun implements Runnable
{
	final HideStartListener startListener;

	HideDelayedRun(final HideStartListener startListener)
	{
		this.startListener = startListener;
	}

	@Override
	public void run()
	{
		startListener.hideAnimator.fadeRootAndFinish(startListener.callbacks);
	}
}
