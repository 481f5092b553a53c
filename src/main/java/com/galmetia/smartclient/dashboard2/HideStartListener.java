/*
 * Reacts to the start of the hide animator's circle-scale set. It reports the primary callback and
 * posts a HideDelayedRun on the circle view 100 ms later, which fades the root. End, cancel and
 * repeat are ignored, so once the scale has started a cancel does not stop the fade. The callbacks
 * must not be null, because onPrimary is called without a check.
 */
package com.galmetia.smartclient.dashboard2;

import android.animation.Animator;

class HideStartListener implements Animator.AnimatorListener
{
	final PowerMeterFragment.HideAnimator hideAnimator;
	final ActionHost.ActionCallbacks callbacks;

	HideStartListener(final PowerMeterFragment.HideAnimator hideAnimator, final ActionHost.ActionCallbacks callbacks)
	{
		this.hideAnimator = hideAnimator;
		this.callbacks = callbacks;
	}

	@Override
	public void onAnimationStart(Animator animation)
	{
		callbacks.onPrimary();
		// fade the root shortly after the circle starts scaling
		hideAnimator.circleView.postDelayed(new HideDelayedRun(this), 100);
	}

	@Override
	public void onAnimationEnd(Animator animation)
	{

	}

	@Override
	public void onAnimationCancel(Animator animation)
	{

	}

	@Override
	public void onAnimationRepeat(Animator animation)
	{

	}
}
