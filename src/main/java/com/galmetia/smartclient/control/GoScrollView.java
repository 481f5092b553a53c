/*
 * ScrollView whose touch scrolling can be turned off with setScrollable; when it is off, touches
 * are neither intercepted nor handled, so child views still get them and scrolling from code still
 * works.
 */
package com.galmetia.smartclient.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class GoScrollView extends ScrollView
{
    private boolean scrollable = true;

    public GoScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if(!scrollable)
        {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if(!scrollable)
        {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    public void setScrollable(boolean value)
    {
        this.scrollable = value;
    }
}
