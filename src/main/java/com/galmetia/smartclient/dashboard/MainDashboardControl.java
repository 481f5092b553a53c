/*
 * Models the main dashboard as one titled, numbered page tab. The factory sets the title and page
 * id, and the overrides supply the content fragment, a fixed content key and position index 2.
 */
package com.galmetia.smartclient.dashboard;

import androidx.fragment.app.Fragment;

import com.galmetia.smartclient.control.PageTabControl;

public class MainDashboardControl extends PageTabControl {

    public static MainDashboardControl newInstance(String title, int id) {
        MainDashboardControl dashboardControl = new MainDashboardControl();
        dashboardControl.setTitle(title);
        dashboardControl.setPageId(id);

        return dashboardControl;
    }

    /**
     * Adds nothing to the inherited resume handling.
     */
    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
    }

    @Override
    public Fragment createContentFragment() {
        return MainDashboardFragment.newInstance();
    }

    @Override
    public String getContentKey() {
        return "MainDashboardControl";
    }

    @Override
    public int getContentIndex() {
        return 2;
    }
}
