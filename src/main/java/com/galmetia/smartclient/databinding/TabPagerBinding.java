/*
 * Abstract binding exposing the tab strip and ViewPager2 of a tab-pager layout; the constructor
 * takes the pager before the tab layout, so subclasses must pass them in that order.
 */
package com.galmetia.smartclient.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

public abstract class TabPagerBinding extends ViewDataBinding {
    @NonNull
    public final TabLayout tabLayout;
    @NonNull
    public final ViewPager2 viewPager;
    protected TabPagerBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ViewPager2 viewPager, TabLayout tabLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.viewPager = viewPager;
        this.tabLayout = tabLayout;
    }
}
