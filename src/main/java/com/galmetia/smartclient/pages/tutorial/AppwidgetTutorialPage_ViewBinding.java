/*
 * Wires AppwidgetTutorialPage's view pager, indicator, settings button and close button from its
 * inflated view. It attaches a click listener only to the close button, and unbind undoes both the
 * listener and the field assignments.
 */
package com.galmetia.smartclient.pages.tutorial;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmetia.smartclient.R;
import com.google.android.material.tabs.TabLayout;

public class AppwidgetTutorialPage_ViewBinding implements Unbinder {
    AppwidgetTutorialPage target;

    public AppwidgetTutorialPage_ViewBinding(final AppwidgetTutorialPage target, View source) {
        this.target = target;
        // A required lookup fails with the given description if the id is missing from the layout
        // or the view has a different type.
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.tutorial_viewpager, "field 'viewPager'", ViewPager2.class);
        target.pagerIndicator = Utils.findRequiredViewAsType(source, R.id.view_pager_indicator, "field 'pagerIndicator'", TabLayout.class);
        // Only a field is set for the settings button; no click handler is bound to it on this
        // page.
        target.gotoSettingButton = Utils.findRequiredView(source, R.id.goto_setting_button, "field 'gotoSettingButton'");
        target.closeButton = Utils.findRequiredView(source, R.id.close_page_button, "field \'closeButton\' and method \'close\'");
        // The listener calls close on the page passed to the constructor, with repeated rapid
        // clicks filtered out.
        target.closeButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.close();
            }
        });
    }

    /**
     * Clears the target reference, the bound views and the close listener. Calling it twice throws.
     */
    @Override  // butterknife.Unbinder
    public void unbind() {
        // A local copy is taken so the fields can still be cleared after this.target is set to
        // null.
        AppwidgetTutorialPage target = this.target;
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;
        // The listener is detached before the field is cleared; otherwise the view would keep
        // calling back into the page.
        target.closeButton.setOnClickListener(null);
        target.viewPager = null;
        target.pagerIndicator = null;
        target.gotoSettingButton = null;
        target.closeButton = null;
    }
}
