/*
 * Animates the bar height ratio of VerticalBarView through a queue of bars, one animator at a
 * time. queueBar starts a bar when idle or appends it; when a bar's animator ends, all but the
 * last two waiting bars are applied at once without animation and the next one is animated.
 * BarUpdateListener redraws each frame, or only on new maxima when a lead outline is on, re-arming
 * a timeout that resets the bar. BarStateListener hears the start and end of each bar, including
 * the ones applied at once.
 */
package com.galmetia.smartclient.control;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;

public class AnimVerticalBarView extends VerticalBarView {
    private ObjectAnimator barAnimator;
    /**
     * Bars waiting behind the running one, consumed from the head.
     */
    private final ArrayList<BarData> pendingBarList = new ArrayList<>();
    /**
     * Set in animateBarHeight before start and cleared on end or cancel; while true, new bars go
     * to the queue.
     */
    private boolean animating;
    private final BarAnimatorListener animatorListener = new BarAnimatorListener();
    private final BarUpdateListener updateListener = new BarUpdateListener();
    private BarStateListener stateListener;

    public AnimVerticalBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void queueBar(BarData barData) {
        if (false == animating) {
            animateBarHeight(barData.startHeight, barData.endHeight, barData.duration, barData.value);
        } else {
            pendingBarList.add(barData);
        }
    }


    /**
     * Returns silently when busy, so the bar is dropped, not queued.
     */
    public void animateBarHeight(float startHeight, float endHeight, long duration, float value) {

        if (true == animating) {
            return;
        }

        animating = true;

        // ObjectAnimator calls setBarHeightRatio(float) for each frame.
        barAnimator = ObjectAnimator.ofFloat(this, "barHeightRatio", startHeight, endHeight);

        // 0 selects the fixed 300 ms default.
        if (0 == duration) {
            duration = defaultDuration(endHeight - startHeight);
        }

        barAnimator.setDuration(duration);
        barAnimator.setInterpolator(new DecelerateInterpolator());

        barAnimator.addUpdateListener(updateListener);
        // Stored before start so the state callbacks report this bar's value.
        animatorListener.setStartValue(value);


        barAnimator.addListener(animatorListener);
        barAnimator.start();
    }


    public void resetAnimation() {
        // The queue is cleared first because cancel also triggers onAnimationEnd, which would
        // start the next bar.
        pendingBarList.clear();
        // Resets the ratio to 0 and clears the timer; the busy flag is cleared by the cancel
        // callback.
        updateListener.reset();

        if (null != barAnimator) {
            barAnimator.cancel();
        }
    }


    /**
     * Runs when no new maximum arrived within the lead timeout; reset zeroes lastValue before
     * applying it, so the bar ratio drops to 0.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            updateListener.reset();
        }
    };

    /**************************************************************************************************************
     * Updater Listener
     **************************************************************************************************************/
    private class BarUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        /**
         * Both fields are also written directly by BarAnimatorListener when it applies queued bars
         * at once.
         */
        private float lastValue;
        private float maxValue;

        public void reset() {
            maxValue = 0.0f;
            lastValue = 0.0f;

            removeCallbacks(timeoutRunnable);
            setBarHeightRatio(lastValue);

            invalidate();
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();

            // if leading outline enabled, redraw only while the bar grows
            if (hasLeadOutline()) {
                // Frames 0.2, 0.6, 0.4 redraw for 0.2 and 0.6 only; equal values redraw because of
                // <=.
                if (maxValue <= value) {
                    invalidate();
                    maxValue = value;

                    long timeout = getLeadMaxTimeout();

                    // A timeout of 0 or less arms no timer.
                    if (0 < timeout) {
                        // re-register the timer
                        removeCallbacks(timeoutRunnable);
                        postDelayed(timeoutRunnable, timeout);
                    }
                }
            } else {
                invalidate();
            }
            lastValue = value;
        }
    }



    /**************************************************************************************************************
     * Animator Listener
     **************************************************************************************************************/

    private class BarAnimatorListener implements Animator.AnimatorListener {

        private float startValue;

        public void setStartValue(float value) {
            this.startValue = value;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            if (null != stateListener) {
                // startValue is this bar's value, set in animateBarHeight.
                stateListener.onBarStart(startValue);
            }

            animating = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (null != stateListener) {
                // Fired on cancel as well, since Android delivers onAnimationEnd after
                // onAnimationCancel.
                stateListener.onBarEnd(startValue);
            }
            // Cleared before animateBarHeight below, which would return early otherwise.
            animating = false;


            // apply older pending bars at once, keep the last two for animation
            float limitValue = 2;

            // With 5 waiting bars, 3 are applied at once (5-2, 4-2, 3-2 are positive), one more is
            // animated below and one stays queued. With 2 or fewer, none are applied at once.
            while (0 < (pendingBarList.size() - limitValue)) {
                BarData pendingBar = pendingBarList.remove(0);

                if (null != pendingBar) {
                    // Reuses the shared listener's start value so both callbacks for this bar
                    // carry its value.
                    animatorListener.setStartValue(pendingBar.value);


                    if (null != stateListener) {
                        stateListener.onBarStart(startValue);
                    }

                    // if leading outline is enabled...       if current value smaller then render value
                    if (hasLeadOutline() && updateListener.maxValue <= pendingBar.value) {

                        invalidate();
                        updateListener.maxValue = pendingBar.value;

                        long timeout = getLeadMaxTimeout();

                        if (0 < timeout) {
                            // re-register the timer
                            removeCallbacks(timeoutRunnable);
                            postDelayed(timeoutRunnable, timeout);
                        }

                    }

                    // Kept as the latest value, as the update listener does for animated frames.
                    updateListener.lastValue = pendingBar.value;
                    // Jumps straight to the end height with no animator.
                    setBarHeightRatio(pendingBar.endHeight);

                    if (null != stateListener) {
                        stateListener.onBarEnd(startValue);
                    }
                }
            }

            // Animates the oldest remaining bar; any other remaining bar waits for its end.
            if (0 < pendingBarList.size()) {
                BarData next = pendingBarList.remove(0);
                if (null != next) {
                    animateBarHeight(next.startHeight, next.endHeight, next.duration, next.value);
                }
            }
        }


        @Override
        public void onAnimationCancel(Animator animation) {
            animating = false;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**************************************************************************************************************
     * BarData and Builder
     **************************************************************************************************************/

    public static final class BarData {
        private float startHeight;
        private float endHeight;
        private long duration;
        private float value;
    }

    public static final class BarBuilder {
        private float startHeight;
        private float endHeight;
        private long durationMs;

        /**
         * Unlike the arc builder, no scaling is done: heights pass through and the value equals
         * the end height.
         */
        public BarData build() {
            BarData barData = new BarData();
            barData.startHeight = startHeight;
            barData.endHeight = endHeight;
            barData.value = endHeight;
            // Left at 0 unless setDuration is called, giving the 300 ms default.
            barData.duration = durationMs;

            return barData;
        }

        public BarBuilder setRange(float startHeight, float endHeight) {
            this.startHeight = startHeight;
            this.endHeight = endHeight;

            return this;
        }

        public BarBuilder setDuration(long durationMs) {
            this.durationMs = durationMs;
            return this;
        }

    }
    /**************************************************************************************************************
     * Some util functions
     **************************************************************************************************************/

    private static final long defaultDuration(float duration) {
        // Every bar gets the same 300 ms.
        final long totalDuration = 300;
        return totalDuration;
    }


    public void setAnimationStateListener(BarStateListener l) {
        // Pass null to stop the callbacks.
        stateListener = l;
    }


    public interface BarStateListener {
        public void onBarStart(float value);
        public void onBarEnd(float value);
    }

}
