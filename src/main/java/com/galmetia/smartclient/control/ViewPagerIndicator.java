package com.galmetia.smartclient.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Row of page dots, the current page's dot solid and the others faded. It follows a ViewPager
 * given to setViewPager (and hands the pager's page events on to the listener set here), or is
 * driven alone through setIndicatorCount and setCurrentPage. Scene 0 draws white dots (on a dark
 * page), any other scene dark grey dots (on a light page).
 */
public class ViewPagerIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;
    private int count;
    private int current;
    private int scene;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        spacing = 12 * density;
    }

    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        count = viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
        current = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
    }

    public int getCurrentItem() {
        return current;
    }

    public void setIndicatorCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    /**
     * The dot moves at once; animate has no effect on a row of dots.
     */
    public void setCurrentPage(int page, boolean animate) {
        current = page;
        invalidate();
    }

    public void setScene(int scene) {
        this.scene = scene;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (count * spacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius + spacing / 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int color = scene == 0 ? Color.WHITE : Color.DKGRAY;
        float startX = (getWidth() - (count - 1) * spacing) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(color);
            paint.setAlpha(i == current ? 255 : 96);
            canvas.drawCircle(startX + i * spacing, y, radius, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageListener != null) {
            pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        current = position;
        invalidate();
        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageListener != null) {
            pageListener.onPageScrollStateChanged(state);
        }
    }
}
