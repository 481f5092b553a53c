/*
 * Turns touch events passed to onTouch into taps and horizontal swipes for a SwipeListener. The
 * GestureDetector calls back into this object. Returning true from onDown keeps the detector
 * tracking the gesture, so that later flings and confirmed taps are reported. A fling counts as a
 * swipe only when its horizontal travel exceeds minFlingDistance; vertical travel and velocity are
 * ignored.
 */
package com.galmetia.smartclient.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class SwipeDetector extends GestureDetector.SimpleOnGestureListener {
    //region [ Fields ]

    private SwipeListener listener;
    private GestureDetector detector;
    /**
     * Minimum horizontal travel, in pixels, for a fling to count as a swipe.
     */
    private int minFlingDistance = 75;

    //endregion

    //region [ Constructors ]

    public SwipeDetector(Context context, SwipeListener handler) {

        this.listener = handler;
        detector = new GestureDetector(context, this);
    }


    //endregion

    //region [ Helper methods ]


    public boolean onTouch(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    //region [ GestureDetector.SimpleOnGesture overriding ]

    @Override
    public boolean onDown(MotionEvent e) {
        return  true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return  true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean bConsumed = false;
        // Example: a fling from x=300 to x=200 travels 100 > 75 and moves left, so it reports 3. A
        // move of 60 pixels reports nothing and is not consumed.
        if (Math.abs(e1.getX() - e2.getX()) > minFlingDistance) {
            if (e1.getX() > e2.getX()) {
                // swiped to the left
                if(listener != null) listener.onSwipe(3);
            } else {
                // swiped to the right
                if(listener != null) listener.onSwipe(4);
            }
            bConsumed = true;
        }

        return bConsumed;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // This fires only after the detector rules out a double tap.
        if(listener != null) listener.onTap(e);
        return  true;
    }

    //endregion

    //endregion

    public interface SwipeListener {
        void onTap(MotionEvent event);
        /**
         * This class only ever sends 3 for a left swipe and 4 for a right swipe.
         */
        void onSwipe(int direction);
    }
}
