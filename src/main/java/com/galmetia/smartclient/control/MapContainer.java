/*
 * RelativeLayout for a map area that never intercepts touch events: onInterceptTouchEvent always
 * returns false, so every touch passes on to child views, and the two-argument constructor
 * delegates with a default style attribute of 0.
 */
package com.galmetia.smartclient.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public final class MapContainer extends RelativeLayout {
    public MapContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ev.getAction();
        return false;
    }

    public void setOnTouchListener(MapContainer.TouchListener listener) {
    }

    public interface TouchListener {
    }
}
