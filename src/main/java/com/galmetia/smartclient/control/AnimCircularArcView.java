/*
 * Animates the sweep angle of the arc drawn by CircularArcView and plays arcs one after another.
 * queueArc starts an ObjectAnimator on the "sweepAngle" property at once when nothing is running,
 * otherwise it appends the arc to a FIFO list. The shared ArcAnimatorListener clears the busy flag
 * when an animator ends and starts the next queued arc. ArcUpdateListener redraws each frame, or,
 * when a lead cap is on, only while the angle reaches a new maximum, re-arming a timeout that
 * restores the last angle. ArcBuilder maps a caller's value range onto the view's maximum sweep
 * angle.
 */
package com.galmetia.smartclient.control;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;

public class AnimCircularArcView extends CircularArcView {
    /**
     * Animator of the arc now playing; a new one is created by every animateSweep call and
     * resetAnimation cancels it.
     */
    private ObjectAnimator mObjectAnimator;
    /**
     * Arcs waiting behind the running one; onAnimationEnd takes them from the head, so they play
     * in the order they were queued.
     */
    private ArrayList<ArcData> mPendingArcList = new ArrayList<ArcData>();
    /**
     * Set before the animator starts so that a second animateSweep during the same animation is
     * ignored; cleared on end or cancel.
     */
    private boolean mAnimating;
    /**
     * A single listener instance is attached to every animator, so its start value is overwritten
     * for each arc.
     */
    private ArcAnimatorListener mAnimatorListener = new ArcAnimatorListener();
    private ArcUpdateListener mUpdateListener = new ArcUpdateListener();
    private ArcStateListener mStateListener;


    public AnimCircularArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * When idle the arc plays immediately; otherwise it waits, and no duplicate check is made.
     */
    public void queueArc( ArcData arcData ){
        if( false == mAnimating ){
            animateSweep( arcData.sweepStart, arcData.sweepEnd, arcData.duration, arcData.value);
        }else{
            mPendingArcList.add(arcData);
        }
    }


    public void resetAnimation(){
        // The queue is emptied before cancel because Android's cancel also delivers
        // onAnimationEnd, which would otherwise start the next queued arc.
        mPendingArcList.clear();
        if( null != mObjectAnimator ){
            mObjectAnimator.cancel();
        }
        mAnimating = false;
        // Leaves the arc at the last animated angle and forgets the tracked maximum, so the next
        // animation redraws from its first frame.
        mUpdateListener.reset();
    }


    /**
     * Returns silently while another arc is running, so that arc is dropped rather than queued;
     * queueArc is the way to keep order.
     */
    public void animateSweep(float sweepStartDegree, float newSweepDegree, long duration, float value){
        if( true == mAnimating ){
            return;
        }

        mAnimating = true;

        // ObjectAnimator calls setSweepAngle(float) on this view for each frame.
        mObjectAnimator = ObjectAnimator.ofFloat(this, "sweepAngle", sweepStartDegree, newSweepDegree);

        // A duration of 0 means "use the default", which is a fixed 300 ms whatever the angle
        // difference.
        if( 0 == duration ){
            duration = defaultDuration(newSweepDegree - sweepStartDegree);
        }

        mObjectAnimator.setDuration(duration);
        mObjectAnimator.setInterpolator(new DecelerateInterpolator());
        mObjectAnimator.addUpdateListener(mUpdateListener);
        // Stored before start so onAnimationStart reports this arc's value and not the previous
        // one's.
        mAnimatorListener.setStartValue(value);
        mObjectAnimator.addListener(mAnimatorListener);


        mObjectAnimator.start();
    }


    /**
     * Fires when the angle has not reached a new maximum within the lead timeout, and resets the
     * update listener.
     */
    private Runnable mRunnable_TimeOut = new Runnable()
    {
        @Override
        public void run()
        {
            mUpdateListener.reset();
        }
    };
    


    /**
     * Tracks the highest angle seen since the last reset and the latest angle, even when that
     * angle is not redrawn.
     */
    private class ArcUpdateListener implements ValueAnimator.AnimatorUpdateListener{
        private float mLastSweepAngle;
        private float mMaxSweepAngle;

        public void reset(){
            removeCallbacks(mRunnable_TimeOut);
            // The last angle is applied before the fields are zeroed; reversing the order would
            // snap the arc to 0.
            setSweepAngle(mLastSweepAngle);
            invalidate();

            this.mMaxSweepAngle = 0;
            this.mLastSweepAngle = 0;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (Float) animation.getAnimatedValue();

            // if leading cap enabled, redraw only while the sweep grows
            if( hasLeadCap() ){
                // Uses <=, so equal angles still redraw; for frames 10, 40, 30 only 10 and 40
                // request a redraw.
                if( mMaxSweepAngle <= value ){
                    invalidate();
                    mMaxSweepAngle = value;

                    long timeout = getLeadMaxTimeout();

                    // A timeout of 0 or less arms no timer.
                    if( 0 < timeout ){
                        // re-register the timer
                        removeCallbacks(mRunnable_TimeOut);
                        postDelayed(mRunnable_TimeOut, timeout);
                    }
                }
            }else{
                invalidate();
            }

            // Recorded for every frame, so reset can apply the newest angle even if it was never
            // drawn.
            mLastSweepAngle = value;
        }
    }


    private class ArcAnimatorListener implements Animator.AnimatorListener{
        private float mStartValue;

        public ArcAnimatorListener(){
        }

        public void setStartValue( float startValue ){
            mStartValue = startValue;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            if( mStateListener != null ){
                // Reports the value stored by setStartValue, which for built arcs is the unscaled
                // end of the range.
                mStateListener.onAnimationStart( mStartValue);
            }

            mAnimating = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Cleared before animateSweep is called below, otherwise that call would return early.
            mAnimating = false;

            if( 0 < mPendingArcList.size() ){

                // Takes the oldest queued arc; the rest wait for this one's end.
                ArcData pendingAngle = mPendingArcList.remove(0);
                if( pendingAngle != null ){
                    animateSweep( pendingAngle.sweepStart, pendingAngle.sweepEnd, pendingAngle.duration, pendingAngle.value);
                }

            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // Only clears the flag; queued arcs are resumed in onAnimationEnd.
            mAnimating = false;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }


    /**
     * Fields are private and filled only by ArcBuilder, which as a nested class of the same outer
     * class can set them.
     */
    public static final class ArcData {
        private float sweepStart;
        private float sweepEnd;
        private long duration;
        private float value;

    }

    public static final class ArcBuilder {
        private float startAngle;
        private float endAngle;
        private float angleRange;
        private long duration;
        private float maxSweepAngle;


        public ArcBuilder(float maxSweepAngle) {
            this.maxSweepAngle = maxSweepAngle;
        }


        /**
         * Example with maxSweepAngle 270 and setRange(0, 50, 100): range 100, sweepStart 0,
         * sweepEnd 50/100*270 = 135. An angleRange of 0 uses maxSweepAngle as the range, so the
         * angles pass through unchanged.
         */
        public ArcData build(){
            ArcData rst = new ArcData();
            float _angleRange = 0;

            if( 0 != this.angleRange ){
                _angleRange = this.angleRange;
            }else{
                _angleRange = this.maxSweepAngle;
            }

            rst.sweepStart = ( this.startAngle / _angleRange ) * this.maxSweepAngle;
            rst.sweepEnd = ( this.endAngle / _angleRange ) * this.maxSweepAngle;

            // The unscaled end is kept as the arc's value, passed to
            // ArcStateListener.onAnimationStart.
            rst.value = this.endAngle;

            // Left at 0 unless setDuration is called, which makes animateSweep use 300 ms.
            rst.duration = this.duration;

            return rst;
        }

        public ArcBuilder setRange( float startAngle, float endAngle, float angleRange ){
            this.startAngle = startAngle;
            this.endAngle = endAngle;
            this.angleRange = angleRange;

            return this;
        }

        public ArcBuilder setDuration( long duration ){
            this.duration = duration;
            return this;
        }

    }

    /**************************************************************************************************************
     * Util
     **************************************************************************************************************/

    private static final long defaultDuration(float degree) {
        // Every arc gets the same 300 ms.
        long totalDuration = 300;
        return totalDuration;
    }

    public void setAnimationStateListener( ArcStateListener listener ){
        // Pass null to stop the start callbacks.
        mStateListener = listener;
    }


    /**
     * onAnimationStart is called when each arc's animator starts, with that arc's value.
     */
    public interface ArcStateListener{
        public void onAnimationStart(float value );
    }

}
