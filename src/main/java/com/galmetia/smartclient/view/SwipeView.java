/*
 * Horizontal swipe-to-reveal row where child 0 is the content and child 1 is a menu laid out just
 * to its right, shown by scrolling this view's contents left. onInterceptTouchEvent records the
 * press and, once the finger moves more than 10 pixels sideways, claims the gesture so
 * onTouchEvent drags the scroll offset. On release the row snaps open or shut through a Scroller
 * that computeScroll advances frame by frame. The static openView field, shared by all instances,
 * lets a touch on another row close the one left open.
 */
package com.galmetia.smartclient.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class SwipeView extends ViewGroup {

  /**
   * Last row whose menu snapped open; it is cleared only when that row leaves the window, so later touches may call
   * closeMenu on an already closed row, which only scrolls it to 0 again.
   */
  private static SwipeView openView;

  private int touchDownX;
  private int lastTouchX;
  private boolean menuOpen;
  /**
   * Menu child's width, refreshed on every ACTION_DOWN; it is both the full-open scroll offset and
   * the point where over-drag damping starts.
   */
  private int menuWidth;
  private Scroller scroller;

  public SwipeView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    initScroller(context);
  }

  private void initScroller(Context context) {
    scroller = new Scroller(context);
  }

  /**
   * Applies each animated width to the menu by reassigning its layout params, which requests a new
   * layout of the menu.
   */
  private void applyAnimatedWidth(WidthLayoutParams widthLayoutParams, View menuView, ValueAnimator animation) {
    int animatedValue = (Integer) animation.getAnimatedValue();
    // never grow the menu beyond its measured width
    if (animatedValue > menuWidth) animatedValue = menuWidth;
    widthLayoutParams.setWidth(animatedValue);
    menuView.setLayoutParams(widthLayoutParams);
  }

  /**
   * Runs after release past half open, springing the menu width toward menuWidth over 500 ms so a
   * menu stretched by over-drag settles back; a fresh copy of the menu's params is animated.
   */
  private void animateMenuWidth() {
    final View menuView = getChildAt(1);
    final WidthLayoutParams widthLayoutParams = new WidthLayoutParams(menuView.getLayoutParams());
    ObjectAnimator animator = ObjectAnimator.ofInt(widthLayoutParams, "width", menuWidth).setDuration(500);
    animator.setInterpolator(new SpringInterpolator());
    animator.addUpdateListener(animation -> applyAnimatedWidth(widthLayoutParams, menuView, animation));
    animator.start();
  }

  /**
   * Only starts the Scroller; nothing moves until invalidate leads to a draw that calls
   * computeScroll. The distance is relative, e.g. going from 120 to 0 passes dx = -120.
   */
  private void animateScrollTo(int newScrollX) {
    int currentScrollX = getScrollX();
    scroller.startScroll(currentScrollX, 0, newScrollX - currentScrollX, 0, 500);
    invalidate();
  }

  /**
   * menuOpen flips immediately, before the 500 ms scroll finishes.
   */
  public void closeMenu() {
    animateScrollTo(0);
    menuOpen = false;
  }

  /**
   * Called during drawing; each pass applies the Scroller's current position and posts another
   * redraw until computeScrollOffset reports the animation done.
   */
  @Override public void computeScroll() {
    if (scroller.computeScrollOffset()) {
      scrollTo(scroller.getCurrX(), scroller.getCurrY());
      postInvalidate();
    }
  }

  /**
   * Children inflated from XML get margin-capable params, so their margin attributes are read.
   */
  @Override public LayoutParams generateLayoutParams(AttributeSet attributeSet) {
    return new MarginLayoutParams(getContext(), attributeSet);
  }

  /**
   * Closes whichever row is open, not necessarily this one, whenever any row leaves the window.
   */
  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (openView != null) openView.closeMenu();
    if (openView == this) openView = null;
  }

  @Override public boolean onInterceptTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // ACTION_DOWN never intercepts, so the content child still receives taps; this raw X is
        // the origin for all later drag math.
        touchDownX = (int) event.getRawX();
        if (openView != null && openView != this) openView.closeMenu();
        menuWidth = getChildAt(1).getWidth();
        break;

      case MotionEvent.ACTION_MOVE:
        lastTouchX = (int) event.getRawX();
        // Travel beyond 10 pixels in either direction makes this a swipe; returning true sends the
        // rest of the gesture to onTouchEvent.
        if (Math.abs(lastTouchX - touchDownX) > 10) {
          //don't allow list scrolling
          getParent().requestDisallowInterceptTouchEvent(true);
          return true;
        }
        break;

    }
    return super.onInterceptTouchEvent(event);
  }

  /**
   * The menu is as tall as child 0 and starts at child 0's right edge, so it stays off-screen
   * until scrollX becomes positive.
   */
  @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
    View child = getChildAt(0);

    if (child != null) {
      child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
    }

    View menuView = getChildAt(1);
    if (menuView != null) {
      int left = child.getMeasuredWidth();
      menuView.layout(left, 0, left + menuView.getMeasuredWidth(), child.getMeasuredHeight());
    }
  }

  /**
   * Width comes straight from the parent's spec size and height from child 0 alone, so the menu
   * never changes the row height.
   */
  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = 0;

    View child = getChildAt(0);
    if (child != null) {
      measureChild(child, widthMeasureSpec, heightMeasureSpec);
      height = child.getMeasuredHeight();
    }

    child = getChildAt(1);
    if (child != null) {
      measureChild(child, widthMeasureSpec, heightMeasureSpec);
    }
    setMeasuredDimension(width, height);
  }

  @Override public boolean onTouchEvent(MotionEvent event) {

    // Touches are refused while a snap animation is still running.
    if (!scroller.isFinished()) return false;

    switch (event.getAction()) {
      case MotionEvent.ACTION_MOVE:
        lastTouchX = (int) event.getRawX();

        int diffX = lastTouchX - touchDownX;
        // The offset is measured from where the drag began: closed with a 150 px left drag gives
        // diffX -150 and scrollX 150; open with menuWidth 200 and a 50 px right drag gives -(50 -
        // 200) = 150.
        int scrollX = menuOpen ? -(diffX - menuWidth) : -diffX;
        if (scrollX <= menuWidth) {
          scrollTo(scrollX, 0);
        } else {
          //limit over-drag
          int red = ((scrollX - menuWidth) / 5);
          // Past full open the drag is damped and the menu stretched to fill the gap: menuWidth
          // 200 and scrollX 300 give red 20 and extra 0.9 × 100 = 90, so the menu becomes 290 wide
          // and the row scrolls to 290.
          int extra = (int) (((float) (menuWidth - red) / (float) menuWidth) * (scrollX - menuWidth));

          View menuView = getChildAt(1);
          ViewGroup.LayoutParams params = menuView.getLayoutParams();
          params.width = menuWidth + extra;
          menuView.setLayoutParams(params);
          scrollTo(menuWidth + extra, 0);
        }
        // Dragging right past the closed position is clamped so the content never rests at a
        // negative offset.
        if (getScrollX() <= 0) scrollTo(0, 0);
        break;

      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:

        // A release at or past half the menu opens it, e.g. with menuWidth 200 at scrollX 100 or
        // more; anything less closes it.
        if (getScrollX() >= menuWidth / 2) {
          menuOpen = true;
          openView = this;
          animateMenuWidth();
          animateScrollTo(menuWidth);
        } else {
          menuOpen = false;
          animateScrollTo(0);
        }
        break;
    }
    return true;
  }

  private static class WidthLayoutParams extends ViewGroup.LayoutParams {
    public WidthLayoutParams(LayoutParams copy) {
      super(copy);
    }

    public void setWidth(int width) {
      this.width = width;
    }
  }

  /**
   * Easing for the menu's width animation; easeCurve is divided by easeCurve(1) so input 1 maps to
   * 1, which also makes offset work out to zero.
   */
  static class SpringInterpolator implements Interpolator {

    private final static float scale = 1f / easeCurve(1);
    private final static float offset = 1 - scale * easeCurve(1);

    private static float easeCurve(float v) {
      v *= 8;
      return v < 1 ? v - (1 - (float) Math.exp(-v)) : 0.36787945f + (1 - (float) Math.exp(1 - v)) * 0.63212055f;
    }

    @Override
    public float getInterpolation(float v) {
      v = scale * easeCurve(v);
      return v > 0 ? v + offset : v;
    }
  }
}
