/*
 * Abstract data-binding base for a tabbed pager layout. It holds the six views passed to its
 * constructor as public final fields: two dividers, a logo image, a TabLayout, a title TextView
 * and a ViewPager2. It declares no binding variables, so callers use it only to reach these views.
 */
package com.galmetia.common.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

public abstract class TabPagerBinding extends ViewDataBinding {
        @NonNull
    public final View bottomDivider;
        @NonNull
    public final ImageView logoImage;
        @NonNull
    public final TabLayout tabLayout;
        @NonNull
    public final TextView titleText;
        @NonNull
    public final View topDivider;
        @NonNull
    public final ViewPager2 viewPager;
        protected TabPagerBinding(Object bindingComponent, View view, int localFieldCount,
            View topDivider,
            ImageView logoImage,
            TabLayout tabLayout,
            TextView titleText,
            View bottomDivider,
            ViewPager2 viewPager) {
        super(bindingComponent, view, localFieldCount);
        this.topDivider = topDivider;
        this.logoImage = logoImage;
        this.tabLayout = tabLayout;
        this.titleText = titleText;
        this.bottomDivider = bottomDivider;
        this.viewPager = viewPager;
    }
}
