/*
 * Wraps ViewPager so touch paging can be switched off, and can tell the adapter's fragments when
 * the selected page changes. With makeGetInit, addPageChangeListener adds a second listener: on
 * each new selection it calls onFragmentPaused on the old page's fragment and onFragmentResumed on
 * the new one. It throws SuperNotCalled if the fragment's state flag shows the base method was not
 * reached. The adapter must be a StatePageAdapter, and currentPage starts at 0.
 */
package com.galmetia.smartclient.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.galmetia.smartclient.control.ble.StatePageAdapter;

public class GoPager extends ViewPager
{
    /**
     * Index of the page whose fragment was last resumed; used to find the fragment to pause next.
     */
    private int     currentPage;
    private boolean pagingEnabled = true;

    public GoPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean value)
    {
        this.pagingEnabled = value;
    }

    public void addPageChangeListener(ViewPager.OnPageChangeListener listener, boolean makeGetInit)
    {
        super.addOnPageChangeListener(listener);
        if(makeGetInit)
        {
            super.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageScrolled(int position, float fraction, int pixelOffset) {}

                @Override
                public void onPageScrollStateChanged(int state) {}

                @Override
                public void onPageSelected(int position)
                {
                    // Selecting the page that is already current does nothing.
                    if(currentPage == position)
                    {
                        return;
                    }
                    StatePageAdapter adapter = (StatePageAdapter)getAdapter();
                    BaseFragment fragment = (BaseFragment)adapter.getFragment(currentPage);
                    if(fragment != null)
                    {
                        fragment.onFragmentPaused();
                        // The flag is checked after the call, so an override that skips the
                        // superclass method leaves it unset and throws here.
                        if(!fragment.isPaused())
                        {
                            String msg = String.format("%s onFragmentPaused() not called...", fragment.getClass().getSimpleName());
                            throw new BaseFragment.SuperNotCalled(msg);
                        }
                    }
                    fragment = (BaseFragment)adapter.getFragment(position);
                    if(fragment != null)
                    {
                        fragment.onFragmentResumed();
                        if(!fragment.isFragmentResumed())
                        {
                            String msg = String.format("%s onFragmentResumed() not called...", fragment.getClass().getSimpleName());
                            throw new BaseFragment.SuperNotCalled(msg);
                        }
                    }
                    // Updated only after both callbacks pass, so a thrown exception leaves the old
                    // page recorded.
                    currentPage = position;
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // When disabled, touches are neither intercepted nor consumed, so swipes never page and
        // children still get the events.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
