/*
 * Wires LandingPageIntro's pager, indicator and both buttons from its inflated view and routes
 * their clicks to goToSetting and close. Unbinding detaches the listeners and nulls every bound
 * field.
 */
package com.galmetia.smartclient.pages.tutorial;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmetia.smartclient.R;
import com.google.android.material.tabs.TabLayout;

public class LandingPageIntro_ViewBinding implements Unbinder {
    LandingPageIntro target;

    public LandingPageIntro_ViewBinding(final LandingPageIntro target, View source) {
        this.target = target;
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.tutorial_viewpager, "field 'viewPager'", ViewPager2.class);
        target.pagerIndicator = Utils.findRequiredViewAsType(source, R.id.view_pager_indicator, "field 'pagerIndicator'", TabLayout.class);

        // The settings button gets both a field and a listener here, unlike the widget tutorial
        // binding, which sets only the field.
        target.gotoSettingButton = Utils.findRequiredView(source, R.id.goto_setting_button, "field \'gotoSettingButton\' and method \'goToSetting\'");
        // The debouncing listener calls goToSetting once per burst of rapid taps.
        target.gotoSettingButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goToSetting();
            }
        });

        target.closeButton = Utils.findRequiredView(source, R.id.close_page_button, "field \'closeButton\' and method \'close\'");
        // Close clicks go to the page passed into the constructor.
        target.closeButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.close();
            }
        });
    }

    /**
     * Detaches the click listeners and clears the bound view fields and the target reference. A second call throws.
     */
    @Override  // butterknife.Unbinder
    public void unbind() {
        // Kept in a local so the listeners and fields can be cleared after the target reference is
        // released.
        LandingPageIntro target = this.target;
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;
        // Both listeners are removed before the fields are nulled, while the views are still
        // reachable through them.
        target.gotoSettingButton.setOnClickListener(null);
        target.closeButton.setOnClickListener(null);
        target.viewPager = null;
        target.pagerIndicator = null;
        target.gotoSettingButton = null;
        target.closeButton = null;
    }
}
