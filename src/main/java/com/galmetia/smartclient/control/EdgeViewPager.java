/*
 * ViewPager that lets pages draw outside its bounds, takes its page margin from styled attribute 0
 * and disables overscroll effects. When its height is wrap-content, it measures twice so its
 * height matches the first child's. setAdapter keeps every page alive by setting the offscreen
 * limit to the page count.
 */
package com.galmetia.smartclient.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galmetia.smartclient.Styleable;

public class EdgeViewPager extends ViewPager {
  public EdgeViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    setClipChildren(false);
    setOverScrollMode(OVER_SCROLL_NEVER);

    final TypedArray ta = context.obtainStyledAttributes(attrs, Styleable.EdgeViewPager);
    int pageMargin = ta.getDimensionPixelSize(0, 0);
    ta.recycle();

    setPageMargin(pageMargin);

  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // AT_MOST is the mode that wrap-content height produces.
    boolean wrapHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST;

    if (wrapHeight) {
      int width = getMeasuredWidth();
      int height = getMeasuredHeight();
      int specWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);

      // Only child 0 sets the height, capped at the first-pass height; with no children that
      // height is kept.
      if (getChildCount() > 0) {
        View child = getChildAt(0);
        child.measure(specWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        height = child.getMeasuredHeight();
      }

      // The second pass fixes the height as EXACTLY, so the pages are laid out at the child's
      // height.
      super.onMeasure(specWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
  }

  @Override
  public void setAdapter(PagerAdapter adapter) {
    super.setAdapter(adapter);
    if (adapter != null) {
      // Keeps all pages attached; ViewPager raises a limit below 1, as with an empty adapter, to
      // its default.
      setOffscreenPageLimit(adapter.getCount());
    }
  }
}
