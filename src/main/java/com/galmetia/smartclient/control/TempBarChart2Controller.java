/*
 * Animates the bars of two temperature charts in step with one ValueAnimator from 0 to 1 over 800
 * ms with deceleration. Every frame hands the same progress to both charts and redraws them; the
 * animator's start and end events bracket the charts' own bar animation.
 */
package com.galmetia.smartclient.control;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

/**
 * Grows the bars of the battery and motor temperature charts together: one animation drives the
 * progress of both charts from 0 to 1 and redraws them on every frame.
 */
public class TempBarChart2Controller {
    /**
     * Milliseconds for the whole bar growth.
     */
    private static final long DURATION = 800L;

    private final TempBarChart2 batteryChart;
    private final TempBarChart2 motorChart;
    private ValueAnimator animator;

    public TempBarChart2Controller(TempBarChart2 batteryChart, TempBarChart2 motorChart) {
        this.batteryChart = batteryChart;
        this.motorChart = motorChart;
    }

    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    public void startAnimation() {
        // A call while the animation runs is ignored, so only one animator drives the charts at a
        // time.
        if (isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> setProgress((float) animation.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                batteryChart.startBarAnimation();
                motorChart.startBarAnimation();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Forces the final frame to exactly 1 before the charts end their bar animation.
                setProgress(1f);
                batteryChart.endBarAnimation();
                motorChart.endBarAnimation();
            }
        });
        animator.start();
    }

    /**
     * Both charts get the same value, so their bars grow in step.
     */
    private void setProgress(float progress) {
        batteryChart.setAnimProgress(progress);
        batteryChart.invalidate();
        motorChart.setAnimProgress(progress);
        motorChart.invalidate();
    }
}
