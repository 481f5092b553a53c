/*
 * Connects AutoHandlebarTutorialPage's bound fields and click handlers. The constructor looks up
 * each view by id in the inflated root and routes clicks on the settings and close buttons through
 * debouncing listeners to goToSetting and close.
 */
package com.galmetia.smartclient.pages.tutorial.handlebar;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmetia.smartclient.R;
import com.google.android.material.tabs.TabLayout;

public class AutoHandlebarTutorialPage_ViewBinding implements Unbinder {
    public AutoHandlebarTutorialPage_ViewBinding(AutoHandlebarTutorialPage page, View view) {
        // Each lookup throws if the id is missing or the view has the wrong type, and the quoted
        // text names the field in that error.
        page.viewPager = Utils.findRequiredViewAsType(view, R.id.tutorial_viewpager, "field 'viewPager'", ViewPager2.class);
        page.pagerIndicator = Utils.findRequiredViewAsType(view, R.id.view_pager_indicator, "field 'pagerIndicator'", TabLayout.class);
        page.gotoSettingButton = Utils.findRequiredView(view, R.id.goto_setting_button, "field 'gotoSettingButton' and method 'goToSetting'");
        // A DebouncingOnClickListener ignores further clicks until the main thread runs its
        // re-enable step, so a quick double tap calls goToSetting only once.
        page.gotoSettingButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                page.goToSetting();
            }
        });
        page.closeButton = Utils.findRequiredView(view, R.id.close_page_button, "field 'closeButton' and method 'close'");
        page.closeButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                page.close();
            }
        });
    }

    /**
     * Nothing is held here beyond the listeners set on the page's own views.
     */
    @Override
    public void unbind() {
    }
}
