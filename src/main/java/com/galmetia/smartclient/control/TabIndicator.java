/*
 * Builds a horizontally scrolling tab strip that mirrors a ViewPager. setViewPager creates one
 * equal-width TextView per adapter page, registers this view as the pager's page listener and
 * marks the current page. As the pager scrolls, onPageScrolled records position and offset, and
 * dispatchDraw draws an underline that slides between neighbouring tabs by interpolation.
 * onPageSelected moves the selected styling, either a styled locale font or full versus half text
 * alpha, depending on highlightSelected. A listener given to setOnPageChangeListener receives the
 * pager callbacks after this view has updated itself, since this view takes the pager's listener
 * slot.
 */
package com.galmetia.smartclient.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galmetia.smartclient.Styleable;
import com.galmetia.smartclient.customize.CustomizeMgr;
import com.galmetia.smartclient.util.LocaleTypefaces;

public class TabIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private LinearLayout tabContainer;
    private Paint indicatorPaint;
    private int indicatorColor;
    private int indicatorHeight;
    private int currentPos;
    private float positionOffset;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;
    private TextView selectedTab;
    private boolean highlightSelected;

    private TabStyle style;

    //--------------------------------------------------------------------------
    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Stretches the container to the scroll view's width, so the weighted tabs share that
        // width when they fit.
        this.setFillViewport(true);
        this.setWillNotDraw(false);

        this.tabContainer = new LinearLayout(context);
        this.tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        this.tabContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        this.addView(this.tabContainer);

        // Indices read from this array are positions in Styleable.TAB_INDICATOR; TabStyle reads
        // its own before the array is recycled.
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.TAB_INDICATOR);

        this.style = new TabStyle(a);

        // Underline color at index 3, falling back to the customized line indicator color.
        this.indicatorColor = a.getColor(3, CustomizeMgr.getInstance().getLineIndicatorColor());

        // Underline height at index 4, falling back to 2.7 dp converted to pixels.
        this.indicatorHeight = a.getDimensionPixelSize(
                4, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.7f, this.getResources().getDisplayMetrics())
        );

        // Recycled only after TabStyle and both reads above, since a recycled array must not be
        // read again.
        a.recycle();

        this.indicatorPaint = new Paint();
        // Overwritten with indicatorColor at the start of each underline draw.
        this.indicatorPaint.setColor(0xFF00D7FF);
    }

    //--------------------------------------------------------------------------
    public TextView addTab(String title) {
        TextView tv = new TextView(this.getContext());
        tv.setGravity(Gravity.CENTER);
        // Zero width with weight 1 splits the container width equally among all tabs.
        tv.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        this.style.apply(this.getContext(), tv);

        tv.setText(title);
        this.tabContainer.addView(tv);
        return tv;
    }

    //--------------------------------------------------------------------------
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // No underline is drawn until a pager is attached.
        if (this.viewPager == null)
            return;

        final int pos = this.currentPos;
        final int count = this.tabContainer.getChildCount();
        // getChildAt returns null for a position with no tab, such as before the tabs are built.
        final View currentTab = this.tabContainer.getChildAt(pos);

        if (currentTab == null)
            return;

        float left = currentTab.getLeft();
        float right = currentTab.getRight();

        // positionOffset is the fraction, 0 to 1, scrolled toward the next page. Example: current
        // tab 0 to 100, next tab 100 to 200, offset 0.25 gives an underline from 25 to 125.
        if (this.positionOffset > 0.f && pos < count - 1) {
            final View nextTab = this.tabContainer.getChildAt(pos + 1);

            final float nextLeft = nextTab.getLeft();
            final float nextRight = nextTab.getRight();

            left = this.positionOffset * nextLeft + (1f - this.positionOffset) * left;
            right = this.positionOffset * nextRight + (1f - this.positionOffset) * right;
        }

        // The underline sits along the bottom edge of the tab container.
        int y = this.tabContainer.getBottom() - this.indicatorHeight;

        this.indicatorPaint.setColor(this.indicatorColor);
        canvas.drawRect(left, y, right, y + this.indicatorHeight, this.indicatorPaint);
    }

    //--------------------------------------------------------------------------
    public int getCurrentPos() {
        return this.currentPos;
    }

    //--------------------------------------------------------------------------
    @Override
    public void onPageScrollStateChanged(int state) {
        if (this.pageListener != null)
            this.pageListener.onPageScrollStateChanged(state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Stored for dispatchDraw; invalidate makes the underline follow every scroll step.
        this.positionOffset = positionOffset;
        this.currentPos = position;
        this.invalidate();
        if (this.pageListener != null)
            this.pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        TextView tab;
        if (this.highlightSelected) {
            if (this.selectedTab != null) {
                // The previously selected tab goes back to the unselected font style before the
                // new one is styled.
                LocaleTypefaces.applyLocaleFontStyled(this.getContext(), this.selectedTab, false);
            }

            tab = (TextView)this.tabContainer.getChildAt(position);

            // With no tab at this position, this returns before the forwarding below, so the
            // outside listener does not get this selection.
            if (tab == null)
                return;

            this.selectedTab = tab;
            LocaleTypefaces.applyLocaleFontStyled(this.getContext(), this.selectedTab, true);

        } else {
            if (this.selectedTab != null) {
                // The previous tab is dimmed to half alpha and the new one restored to full alpha
                // below.
                this.selectedTab.setTextColor(this.selectedTab.getTextColors().withAlpha(128));
            }

            tab = (TextView)this.tabContainer.getChildAt(position);

            if (tab == null)
                return;

            this.selectedTab = tab;
            this.selectedTab.setTextColor(this.selectedTab.getTextColors().withAlpha(255));
        }

        this.invalidate();

        if (this.pageListener != null)
            this.pageListener.onPageSelected(position);
    }

    //--------------------------------------------------------------------------
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageListener = listener;
    }

    //--------------------------------------------------------------------------
    public void setViewPager(ViewPager viewPager) {
        // Detaches the previous pager so it stops calling this view.
        if (this.viewPager != null)
            this.viewPager.setOnPageChangeListener(null);

        this.viewPager = viewPager;
        this.tabContainer.removeAllViews();

        // Requires the pager to already have an adapter, and each page title must be non-null,
        // because toString is called on it.
        final int count = this.viewPager.getAdapter().getCount();
        this.viewPager.setOnPageChangeListener(this);
        // Read before the tabs are built so the loop can style the current tab as selected.
        this.currentPos = this.viewPager.getCurrentItem();

        for (int i = 0; i < count; ++i) {
            String name = this.viewPager.getAdapter().getPageTitle(i).toString();
            TextView tab = this.addTab(name);
            boolean selected = i == this.currentPos;
            if (selected)
                this.selectedTab = tab;

            if (this.highlightSelected)
                LocaleTypefaces.applyLocaleFontStyled(this.getContext(), tab, selected);
            else
                tab.setTextColor(tab.getTextColors().withAlpha((selected ? 255 : 128)));

            // The tag holds the page index, which the click handler reads back to scroll the pager
            // smoothly to that page.
            tab.setTag(i);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer)v.getTag();
                    TabIndicator.this.viewPager.setCurrentItem(pos, true);
                }
            });
        }
    }

    //--------------------------------------------------------------------------
    private static class TabStyle {
        public float textSize;
        public int textColor;

        /**
         * Reads text size from index 2 and text color from index 0, both defaulting to zero.
         */
        public TabStyle(TypedArray a) {
            this.textSize = a.getDimensionPixelSize(2, 0);
            a.getDimensionPixelSize(7, 0);
            this.textColor = a.getColor(0, 0);
        }

        public void apply(Context context, TextView tv) {
            tv.setTextColor(this.textColor);
            // PX because getDimensionPixelSize has already converted the size to pixels.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
            LocaleTypefaces.applyLocaleFontStyled(context, tv, false);
        }
    }
}
