/*
 * Tab control for the map page. It reports content key "MainMapControl" with index 3 and creates a
 * MapPage as its content fragment. On every resume it sets the shared action bar to the map tab
 * title.
 */
package com.galmetia.smartclient.dashboard;

import androidx.fragment.app.Fragment;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.battexp.MapPage;
import com.galmetia.smartclient.control.ActionBar;
import com.galmetia.smartclient.control.PageTabControl;

import app.log.AppLog;

public class MainMapControl extends PageTabControl {

    public static MainMapControl newInstance(String title, int pageId) {
        MainMapControl muc = new MainMapControl();
        muc.setTitle(title);
        muc.setPageId(pageId);
        return muc;
    }

    /* ******************
     * Properties
     * ****************** */
    @Override
    public String getContentKey() {
        return "MainMapControl";
    }

    @Override
    public int getContentIndex() {
        // Content index 3, distinct from MainPageControl's 0.
        return 3;
    }

    /* ******************
     * Layout
     * ****************** */
    @Override
    public Fragment createContentFragment() {
        return MapPage.newInstance();
    }

    /* ******************
     *  Lifecycle
     * ****************** */
    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        // ActionBar is a singleton that may not exist yet. When it is absent, the title update is
        // skipped and an error is logged instead of failing.
        if (ActionBar.getInstance() != null) {
            ActionBar.getInstance().setTitleScene(host.getString(R.string.main_page_tab_map), 1, 0, true);
        } else {
            AppLog.error("MainMapControl onFragmentResumed: skip (action bar is null)");
        }
    }


}
