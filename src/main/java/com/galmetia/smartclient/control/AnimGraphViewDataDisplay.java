/*
 * Draws nothing until its first animation starts, then animates the parent's "dataRange" int
 * property from 0 to a target index, redrawing each frame. A flag blocks a second animation while
 * one runs. The optional listener hears when the animation begins and, at its end, receives plot
 * position, value and interval read from GraphViewDataDisplay.
 */
package com.galmetia.smartclient.control;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import app.log.AppLog;

public class AnimGraphViewDataDisplay extends GraphViewDataDisplay {

    private boolean animating;

    /**
     * Becomes true in onAnimationStart; nothing in this class sets it back to false.
     */
    public boolean animated = false;

    public AnimGraphViewDataDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onDraw(Canvas canvas) {

        if( false == animated ){
            // Logged on every skipped draw, before any animation has started.
            AppLog.warn("AnimGraphViewDataDisplay:skip draw(isAnimationed is false)");
            return;
        }


        super.onDraw(canvas);
    }


    /**
     * An endIndex of 0 or less animates to the full data set; duration is used as given, with no
     * default. A call made while busy returns without notifying the listener.
     */
    public void animateDataRange( int endIndex, long duration, DataDisplayListener l ){
        if( true == animating ){
            return;
        }

        animating = true;

        // With 20 data points, endIndex 0 animates 0→20 and endIndex 5 animates 0→5;
        // ObjectAnimator calls setDataRange(int) each frame.
        final ObjectAnimator animator = ObjectAnimator.ofInt(this, "dataRange", 0, 0<endIndex ? endIndex : dataPoints.size());
        animator.setDuration(duration);

        animator.addListener( new Animator.AnimatorListener() {


            @Override
            public void onAnimationStart(Animator animation) {
                animated = true;
                // Frames are redrawn only after this point, once the draw gate above has opened.
                animator.addUpdateListener(mUpdateListener);

                if( l != null ){
                    l.onAnimationBegin();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if( l != null ){
                    // Read after the last frame, so they describe the final data range.
                    l.onAnimationResult( getPlotPosX(), getPlotPosY(), getDataValue(), getPlotInterval());
                }

                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

                // Android follows cancel with onAnimationEnd, so the listener still gets a result.
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

        });

        animator.start();
    }

    /**
     * One shared listener; it only requests a redraw.
     */
    private ValueAnimator.AnimatorUpdateListener mUpdateListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            invalidate();
        }
    };


 	public interface DataDisplayListener{
        public void onAnimationResult(float plotX, float plotY, float value, float dateTime);
		public void onAnimationBegin();
    }

}
