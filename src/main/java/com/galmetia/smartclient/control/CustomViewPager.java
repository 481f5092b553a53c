/*
 * ViewPager whose swiping can be switched off: while touchEnabled is false, both touch hooks
 * return false without reaching ViewPager, so touches are neither intercepted nor consumed.
 */
package com.galmetia.smartclient.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
  /**
   * Set to true in init, so swiping works until setTouchEnable(false) is called.
   */
  private boolean touchEnabled;

  public CustomViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  private void init(@SuppressWarnings("UnusedParameters") Context context,
      @SuppressWarnings("UnusedParameters") AttributeSet attrs) {

    touchEnabled = true;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    return !touchEnabled ? false : super.onInterceptTouchEvent(event);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return !touchEnabled ? false : super.onTouchEvent(event);
  }

  public void setTouchEnable(boolean value) {
    touchEnabled = value;
  }
}
